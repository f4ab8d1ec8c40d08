package ewi.nlp.parser;

import ewi.nlp.grammar.LhsIndexedGrammar;
import ewi.nlp.grammar.Token;
import ewi.nlp.types.TreeLeaf;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeObject;
import ewi.nlp.types.Tuple;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Earley parser whose chart[j] holds states ending after j words. The chart has one more set than
 * the sentence has words.
 */
public class Earley {
	private ArrayList<EarleyRule>[] chart;
	private HashSet<EarleyRule>[] completedToChart;
	private LhsIndexedGrammar grammar;
	private ArrayList<Integer>[] addedToChart;
	
	public Earley(LhsIndexedGrammar grammar){
		this.grammar = grammar;
	}
	
	public TreeObject<Integer, String> parseSentence(String[] sentence){
		
		// addedToChart[j] lists nonterminals already predicted in set j, so each is expanded once
		// per set.
		this.addedToChart = (ArrayList<Integer>[]) new ArrayList[sentence.length+1];
		for(int i = 0; i < addedToChart.length; i++){
			this.addedToChart[i] = new ArrayList<Integer>();
		}
		// completedToChart[j] holds the states already advanced into set j, keyed by production,
		// dot and origin, so each advanced state enters a set once.
		this.completedToChart = (HashSet<EarleyRule>[]) new HashSet[sentence.length+1];
		for(int i = 0; i < completedToChart.length; i++){
			this.completedToChart[i] = new HashSet<EarleyRule>();
		}
		this.chart = (ArrayList<EarleyRule>[]) new ArrayList[sentence.length+1];
		for(int i = 0; i < chart.length; i++){
			this.chart[i] = new ArrayList<EarleyRule>();
		}
		
		
		// Dummy start rule startToken -> S. The parse succeeds when it appears with the dot after
		// S in the last set.
		Integer startToken = Token.getToken();
		ArrayList<Integer> initialRule = new ArrayList<Integer>();
		initialRule.add(startToken);
		initialRule.add(Token.getToken("S"));
		
		this.chart[0].add(new EarleyRule(0, initialRule, 0));
		
		
		for(int j = 0; j < this.chart.length; j++){
			System.out.println("== S(" + j + "):");
			// An indexed loop is used because prediction and completion append to chart[j] while
			// it is walked. New states are processed in the same pass.
			for(int i = 0; i < this.chart[j].size(); i++){
				EarleyRule currentRule = this.chart[j].get(i);
				if(currentRule.isProduction() && !currentRule.dotAtEnd()){
					if(!addedToChart[j].contains(currentRule.getTokenAfterDot())){
						for(EarleyRule newRule : this.predictor(currentRule, j)){
							this.chart[j].add(newRule);
						}
						this.addedToChart[j].add(currentRule.getTokenAfterDot());
					}
				}
				
				// Scanner: a terminal rule before its word moves to the next set when it matches
				// sentence[j]. The length check keeps j inside the sentence at the last set.
				if(!currentRule.isProduction() && currentRule.getDotPosition() == 0 && sentence.length != j){
					if(sentence[j].equals(currentRule.getTerminalRule().var2())){
						System.out.println("Adding: " + new EarleyRule(1,currentRule.getTerminalRule(),j));
						this.chart[j+1].add(new EarleyRule(1,currentRule.getTerminalRule(),j));
					}
				}
				if(currentRule.dotAtEnd()){
					// Only the set where this state began holds rules waiting on this LHS just
					// before its words.
					for(EarleyRule waitingRule : this.chart[currentRule.getOrigin()]){
						if(waitingRule.isProduction() && !waitingRule.dotAtEnd() && Objects.equals(waitingRule.getTokenAfterDot(), currentRule.getLHS())){
							EarleyRule earleyRule = new EarleyRule(waitingRule.getDotPosition() + 1, waitingRule.getProductionRule(), waitingRule.getOrigin());
							// add is false when the state already entered this set; back pointers
							// are not part of equals, so they can be set after.
							if(this.completedToChart[j].add(earleyRule)){
								// Earlier children come first, then the completed state, keeping
								// back pointers in right-hand-side order.
								earleyRule.addBackPointers(waitingRule.getBackPointers());
								earleyRule.addBackPointer(currentRule);
								this.chart[j].add(earleyRule);
							}
						}
					}
				}
			}
		}
		
		// equals ignores back pointers, so this finds the completed start rule whatever its
		// derivation. Without it the sentence has no parse and null is returned.
		int ruleno = this.chart[this.chart.length-1].indexOf(new EarleyRule(1, initialRule, 0));
		if(ruleno < 0) return null;
		EarleyRule currentRule = this.chart[this.chart.length-1].get(ruleno);
		System.out.println("Found sentence:" + currentRule);
		return this.followBackPointers(currentRule);
	}
	
	/**
	 * Terminal states become leaves. Productions become nodes with one child per back pointer, in
	 * order.
	 */
	private TreeObject<Integer,String> followBackPointers(EarleyRule currentRule){
		if(!currentRule.isProduction()){
			return new TreeLeaf<Integer, String>(Token.getName(currentRule.getLHS()), currentRule.getTerminalRule().var2());
		} else {
			TreeNode<Integer, String> retval = new TreeNode<Integer, String>(Token.getName(currentRule.getLHS()));
			for(EarleyRule child : currentRule.getBackPointers()){
				retval.addChild(followBackPointers(child));
			}
			return retval;
		}
	}
	
	
	/**
	 * Returns dot-0 states, beginning at origin, for every production and terminal rule of the
	 * token after the dot. A null set from the grammar adds nothing.
	 */
	private ArrayList<EarleyRule> predictor(EarleyRule earleyRule, int origin){
		ArrayList<EarleyRule> retval = new ArrayList<EarleyRule>();
		if(earleyRule.isProduction()){
			Set<ArrayList<Integer>> ps = this.grammar.getProductionRulesForLHS(earleyRule.getTokenAfterDot());
			if(ps != null){
				for(ArrayList<Integer> p : ps){
					// skip rules of the form A -> A
					if(p.size() == 2 && Objects.equals(p.get(1), p.get(0)))
						continue;
					
					retval.add(new EarleyRule(0,p,origin));
				}
			}
			
			Set<Tuple<Integer, String>> pt = this.grammar.getTerminalRulesForLHS(earleyRule.getTokenAfterDot());
			if(pt != null){
				for(Tuple<Integer, String> p : pt){
					retval.add(new EarleyRule(0,p,origin));
				}
			}
		}
		return retval;
	}
}
