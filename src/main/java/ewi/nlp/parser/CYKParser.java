/*
 * Finds the most probable parse of a sentence under a grammar in Chomsky normal form. It fills a
 * chart bottom-up and then reads a tree out of it. parseSentence seeds one-word cells from the
 * grammar's word rules and combines adjacent shorter cells through binary rules into longer ones.
 * For each cell it keeps in back the split and child tokens that gave the best probability.
 * buildTree then walks back from the whole-sentence cell for S. pi and back are rebuilt on each
 * parseSentence call, so buildTree and printPI read the last parse.
 */
package ewi.nlp.parser;

import ewi.nlp.grammar.RhsIndexedCnfGrammar;
import ewi.nlp.grammar.Token;
import ewi.nlp.types.TreeLeaf;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeObject;
import ewi.nlp.types.Triple;
import ewi.nlp.types.Tuple;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CYKParser {
	/**
	 * pi[span-1][begin-1][token] is the best probability found for token deriving span words from
	 * 1-based begin. A zero means no derivation has been found.
	 */
	double[][][] pi;
	/**
	 * Maps (span index, 0-based begin, token) of each binary cell to (words in left part, left
	 * token B, right token C); one-word cells get no key.
	 */
	Map<Triple<Integer, Integer, Integer>, Triple<Integer, Integer, Integer>> back;
	protected RhsIndexedCnfGrammar grammar;
	/**
	 * Third dimension of pi, fixed at the token count read when the parser is built.
	 */
	protected int numTokens;
	
	public CYKParser(RhsIndexedCnfGrammar grammar){
		this.grammar = grammar;
		
		// pi is indexed by token ids, which every grammar in the process shares.
		numTokens = Token.getNumTokens();
	}
	
	/**
	 * span is the length index (length minus one) and begin is 0-based, matching the keys of back.
	 * A cell with no back entry covers a single word. A token that cannot cover the cell, such as
	 * S over a sentence the grammar does not derive, gives null: there is no parse.
	 */
	protected TreeObject<Integer, String> buildTree(int span, int begin, Integer entry, String[] sentence) {
		if(this.pi[span][begin][entry] == 0) return null;
		Triple<Integer, Integer, Integer> backentry = this.back.get(new Triple<Integer, Integer, Integer>(span, begin, entry));
		if(backentry == null){
			if(this.grammar.getParent(entry, sentence[begin]) != null){
				Integer leafParent = this.grammar.getParent(entry, sentence[begin]);
				Integer parent = entry;
				TreeNode<Integer, String> bottomObject = new TreeNode<Integer, String>(Token.getName(entry));
				TreeNode<Integer, String> retval = bottomObject;
				// Each step asks the grammar for the next token between the current one and
				// leafParent and nests a node for it, until getParent gives null; the leaf then
				// hangs under the deepest node.
				while((parent = this.grammar.getParent(parent, leafParent)) != null){
					TreeNode<Integer, String> newNode = new TreeNode<Integer, String>(Token.getName(parent));
					bottomObject.addChild(newNode);
					bottomObject = newNode;
				}
				bottomObject.addChild(new TreeLeaf<Integer, String>(Token.getName(leafParent), sentence[begin]));
				return retval;
			}
			return new TreeLeaf<Integer, String>(Token.getName(entry), sentence[begin]);
		} else {
			Integer part = backentry.var1();
			Integer B = backentry.var2();
			Integer C = backentry.var3();
			TreeNode<Integer, String> retval = new TreeNode<Integer, String>(Token.getName(entry));
			TreeNode<Integer, String> bottomNode = retval;
			// Binary cells use the same chaining, inserting nodes between entry and the parent
			// token, whose node takes the B, C children.
			Integer ourToken = this.grammar.getParent(entry, B, C);
			if(ourToken != null){
				Integer parent = entry;
				while((parent = this.grammar.getParent(parent, ourToken)) != null){
					TreeNode<Integer, String> newNode = new TreeNode<Integer, String>(Token.getName(parent));
					bottomNode.addChild(newNode);
					bottomNode = newNode;
				}
				TreeNode<Integer, String> parentNode = new TreeNode<Integer, String>(Token.getName(ourToken));
				bottomNode.addChild(parentNode);
				bottomNode = parentNode;
			}
			
			// part is a word count, so part-1 is the left cell's span index. For example, span
			// index 2 (three words) with part 1 gives a one-word left cell at begin and a right
			// cell of index 2-1=1 (two words) at begin+1.
			TreeObject<Integer, String> leftChild = this.buildTree(part-1, begin, B, sentence);
			// children of a fake_ node are attached directly to this node
			if(leftChild.getName().startsWith("fake_")){
				if(leftChild instanceof TreeNode<?, ?>){
					for(TreeObject<Integer, String> fakeChild : ((TreeNode<Integer, String>)leftChild).getChildren()){
						bottomNode.addChild(fakeChild);
					}
				}
			} else {
				bottomNode.addChild(leftChild);
			}
			bottomNode.addChild(this.buildTree(span-part, begin+part, C, sentence));
			return retval;
		}
	}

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
		for(int span = 2; span < numWords+1; span++){
			// begin is 1-based and stops at numWords-span+1 so the span ends inside the sentence;
			// for example, numWords 3 with span 3 allows only begin 1, tried with parts 1 and 2.
			for(int begin = 1; begin < numWords-span+2; begin++){				
				for(int part = 1; part < span; part++){
					for(int B : this.grammar.getRhs1Tokens()){
						if(this.pi[part-1][begin-1][B] == 0)
							continue;
						
						for(int C : this.grammar.getRhs2Tokens(B)){
							if(this.pi[span-part-1][begin+part-1][C] == 0)
								continue;

							for(Tuple<Integer, Double> possibleEntry : this.grammar.getRulesForNonTerm(B,C)){
								double prob = this.pi[part-1][begin-1][B]*this.pi[span-part-1][begin+part-1][C]*possibleEntry.var2();
								// Strict comparison keeps the first of equally probable
								// derivations and never records a zero product, since cells start
								// at 0.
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
		end = System.currentTimeMillis();
		System.out.println("Time taken for recursive (ms): " + (end-start));
		// The whole-sentence cell is span index numWords-1 at begin 0.
		return this.buildTree(sentence.length-1, 0, Token.getToken("S"), sentence);
	}
	
	public void printPI(){
		// Prints one line per span length, listing each cell's nonzero tokens in begin order with
		// cells separated by ;;.
		for(double[][] outer : this.pi){
			for(int a = 0; a < outer.length;a++){
				for(int b = 0; b < outer[a].length; b++){
					if(outer[a][b] == 0) continue;
					System.out.print(Token.getName(b) + ", ");
				}
				System.out.print(";;\t");
			}
			System.out.println();
		}
	}
}
