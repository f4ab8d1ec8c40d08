/*
 * One Earley parser state: a production or a terminal rule with a dot position and the origin set
 * where its words begin, plus back pointers to the completed child states that advanced it. A
 * production is a token list whose index 0 is the left-hand side, so the dot counts right-hand
 * symbols passed. A terminal rule pairs a token with one word and uses dot 0 or 1. equals and
 * hashCode use rule, dot and origin but not back pointers, so sets and indexOf treat states with
 * different derivations as the same.
 */
package ewi.nlp.parser;

import ewi.nlp.grammar.Token;
import ewi.nlp.types.Tuple;

import java.util.ArrayList;

public class EarleyRule {
	private int dotPosition;
	private ArrayList<Integer> productionRule;
	private Tuple<Integer, String> terminalRule;
	/**
	 * Completed child states in right-hand order; a newly advanced state copies its predecessor's
	 * list and appends one child.
	 */
	private ArrayList<EarleyRule> backPointers = new ArrayList<EarleyRule>();
	/**
	 * The set the state was predicted in, where the words it covers begin.
	 */
	private int origin;
	
	public EarleyRule(int dotPosition, ArrayList<Integer> rule, int origin){
		this.dotPosition = dotPosition;
		this.productionRule = rule;
		this.origin = origin;
	}

	public EarleyRule(int dotPosition, Tuple<Integer, String> rule, int origin) {
		this.dotPosition = dotPosition;
		this.terminalRule = rule;
		this.origin = origin;
	}

	public int getOrigin() {
		return origin;
	}

	public ArrayList<EarleyRule> getBackPointers() {
		return backPointers;
	}

	public void addBackPointers(ArrayList<EarleyRule> addval) {
		this.backPointers.addAll(addval);
	}
	
	public void addBackPointer(EarleyRule addval){
		this.backPointers.add(addval);
	}

	public int getDotPosition() {
		return dotPosition;
	}

	public ArrayList<Integer> getProductionRule() {
		assert this.isProduction();
		return productionRule;
	}

	public Tuple<Integer, String> getTerminalRule() {
		assert !this.isProduction();
		return terminalRule;
	}
	
	public boolean isProduction(){
		if(this.terminalRule == null) return true;
		return false;
	}
	
	/**
	 * Index dotPosition+1 skips the left-hand side; for example, [S, NP, VP] at dot 1 gives VP.
	 * Callers check dotAtEnd first, since at the end the index is past the list.
	 */
	public Integer getTokenAfterDot(){
		assert this.isProduction();
		return this.productionRule.get(this.dotPosition+1);
	}
	
	@Override
	public String toString(){
		String retval = "";
		// For example, [S, NP, VP] at dot 1 prints "S -> NP . VP "; a terminal rule with a dot
		// other than 0 or 1 prints an empty string.
		if(this.isProduction()){
			retval = retval + Token.getName(this.productionRule.get(0)) + " -> ";
			if(this.dotPosition==0) retval = retval + ". ";
			for(int i = 1; i < this.productionRule.size(); i++){
				retval = retval + Token.getName(this.productionRule.get(i)) + " ";
				if(i == this.dotPosition) retval = retval + ". ";
			}
			return retval;
		} else {
			switch(this.dotPosition){
			case 0:
				return Token.getName(this.terminalRule.var1()) + " -> . " + this.terminalRule.var2();
			case 1:
				return Token.getName(this.terminalRule.var1()) + " -> " + this.terminalRule.var2() + " .";
				
			}
		}
		return retval;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + dotPosition;
		result = prime * result + origin;
		result = prime * result
				+ ((productionRule == null) ? 0 : productionRule.hashCode());
		result = prime * result
				+ ((terminalRule == null) ? 0 : terminalRule.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof EarleyRule))
			return false;
		EarleyRule other = (EarleyRule) obj;
		if (dotPosition != other.dotPosition || origin != other.origin)
			return false;
		if (productionRule == null) {
			if (other.productionRule != null)
				return false;
		} else if (!productionRule.equals(other.productionRule))
			return false;
		if (terminalRule == null) {
			if (other.terminalRule != null)
				return false;
		} else if (!terminalRule.equals(other.terminalRule))
			return false;
		return true;
	}

	public boolean dotAtEnd() {
		if(isProduction()){
			// The dot is at the end once it has passed all size-1 right-hand symbols.
			if(this.dotPosition+1 == this.productionRule.size())
				return true;
			else
				return false;
		} else {
			switch(this.dotPosition){
			case 0:
				return false;
			case 1:
				return true;
			}
		}
		return false;
	}

	public Integer getLHS() {
		if(this.isProduction())
			return this.productionRule.get(0);
		else
			return this.terminalRule.var1();
	}
}
