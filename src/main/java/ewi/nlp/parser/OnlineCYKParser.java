/*
 * Extends the chart parser so a sentence can be parsed one word at a time, reusing cells already
 * filled for earlier words. addWord grows pi by one row and column, seeds the new word's cell, and
 * fills only cells of spans ending at that word. It then returns the best S tree for the words so
 * far, with back carried over between calls. clear makes the next addWord start a new sentence,
 * and parseSentence fills all cells through the same step.
 */
package ewi.nlp.parser;

import ewi.nlp.grammar.RhsIndexedCnfGrammar;
import ewi.nlp.grammar.Token;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeObject;
import ewi.nlp.types.Triple;
import ewi.nlp.types.Tuple;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class OnlineCYKParser extends CYKParser {
	/**
	 * Words added since the last clear; null means the next addWord starts a new chart.
	 */
	private String[] sentence;

	public OnlineCYKParser(RhsIndexedCnfGrammar grammar) {
		super(grammar);
	}
	
	public void clear(){
		this.sentence = null;
	}
	
	public TreeObject<Integer, String> addWord(String word){
		if(this.sentence != null) {
			this.sentence = Arrays.copyOf(this.sentence, this.sentence.length+1);
			this.sentence[this.sentence.length-1] = word;
			
			double[][][] newpi = new double[this.sentence.length][this.sentence.length][this.numTokens];
			// The old chart is square with side pi.length, one less than the new one. Its inner
			// token arrays are placed into the new chart as they are, and the new word's cells
			// stay zero.
			for(int i = 0; i < this.pi.length; i++){
				for(int j = 0; j < this.pi.length; j++){
					newpi[i][j] = this.pi[i][j];
				}
			}
			this.pi = newpi;
		} else {
			this.sentence = new String[]{word};
			this.pi = new double[1][1][this.numTokens];
			this.back = new HashMap<Triple<Integer, Integer, Integer>, Triple<Integer, Integer, Integer>>();
		}
		
		Set<Tuple<Integer, Double>> tokensForTerm = this.grammar.getNonTermsForTerm(word);
		if(tokensForTerm == null){
			return new TreeNode<Integer, String>("Unknown Term");
		}
		for(Tuple<Integer, Double> entry : tokensForTerm){
			this.pi[0][this.sentence.length-1][entry.var1()] = entry.var2();
		}
		

		this.doRecursive(this.sentence.length);
				
		return	this.buildTree(sentence.length-1, 0, Token.getToken("S"), this.sentence);		
	}
	
	@Override
	public TreeObject<Integer, String> parseSentence(String[] sentence) {
		long start = System.currentTimeMillis();
		int numWords = sentence.length;
		this.pi = new double[numWords][numWords][this.numTokens];
		this.back = new HashMap<Triple<Integer, Integer, Integer>, Triple<Integer, Integer, Integer>>();
		long end = System.currentTimeMillis();
		
		System.out.println("Time taken for base (ms): " + (end-start));
		for(int i = 0; i < numWords; i++){
			Set<Tuple<Integer, Double>> tokensForTerm = this.grammar.getNonTermsForTerm(sentence[i]);
			if(tokensForTerm == null){
				return new TreeNode<Integer, String>("Unknown Term");
			}
			for(Tuple<Integer, Double> entry : tokensForTerm){
				this.pi[0][i][entry.var1()] = entry.var2();
			}
		}
		start = System.currentTimeMillis();
		// Ascending word counts keep every left part, which ends at an earlier word, filled before
		// it is read.
		for(int words = 2; words < numWords+1; words++){
			this.doRecursive(words);	
		}
		end = System.currentTimeMillis();
		System.out.println("Time taken for recursive (ms): " + (end-start));
		return this.buildTree(sentence.length-1, 0, Token.getToken("S"), sentence);
	}
	
	// fills in only the cells of spans that end at the given word
	private void doRecursive(int words){
		for(int span = 2; span < words+1; span++){
			// begin is 1-based and set so each span ends at word number words; for example, words
			// 3 gives begin 2 for span 2 and begin 1 for span 3. Right parts ending there are
			// shorter spans filled earlier in this loop.
			int begin = words-span+1;
			for(int part = 1; part < span; part++){
				for(int B : this.grammar.getRhs1Tokens()){
					if(this.pi[part-1][begin-1][B] == 0)
						continue;
					
					for(int C : this.grammar.getRhs2Tokens(B)){
						if(this.pi[span-part-1][begin+part-1][C] == 0)
							continue;
						for(Tuple<Integer, Double> possibleEntry : this.grammar.getRulesForNonTerm(B,C)){
							double prob = this.pi[part-1][begin-1][B]*this.pi[span-part-1][begin+part-1][C]*possibleEntry.var2();
							if(prob > this.pi[span-1][begin-1][possibleEntry.var1()]) {
								this.pi[span-1][begin-1][possibleEntry.var1()] = prob;
								this.back.put(new Triple<Integer, Integer, Integer>(span-1, begin-1, possibleEntry.var1()), new Triple<Integer,Integer,Integer>(part, B, C));
							}
						}
					}
				}
			}
		}
	}
}
