/*
 * Collects grammar rules as counts and turns them into relative-frequency probabilities. addRule
 * records either a production rule (a token list, LHS first) or a terminal rule (LHS token and a
 * word). Both kinds also raise the LHS total in rulesByLHS. generateIndices divides each count by
 * that total, so it must run after all rules are added and before getProbability is used.
 */
package ewi.nlp.grammar;

import ewi.nlp.types.Tuple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class Grammar extends Observable implements Serializable {

    private static final long serialVersionUID = 5329873214257755003L;
    
    /**
     * Counts how often each production list was added. The list is used as a hash key, so callers
     * must not modify it after passing it in.
     */
    private Map<ArrayList<Integer>, Integer> productionRules;
    private Map<Tuple<Integer, String>, Integer> terminalRules;
    /**
     * Holds the number of production and terminal rules added per LHS, which is the denominator
     * for both kinds; its size is numTokens.
     */
    private Map<Integer, Integer> rulesByLHS;
    protected Map<ArrayList<Integer>, Double> productionProbability;
    protected Map<Tuple<Integer, String>, Double> terminalProbability;
    
    public Grammar() {
        productionRules = new HashMap<ArrayList<Integer>, Integer>();
        terminalRules = new HashMap<Tuple<Integer, String>, Integer>();
        rulesByLHS = new HashMap<Integer, Integer>();
        this.productionProbability = new HashMap<ArrayList<Integer>, Double>();
        this.terminalProbability = new HashMap<Tuple<Integer, String>, Double>();
    }
    
    public void addRule(ArrayList<Integer> rule) {
        
        // Lists with fewer than two entries are ignored without notice.
        if (rule.size() >= 2) {
            
            rule.trimToSize();
            
            if (!productionRules.containsKey(rule)) {
                productionRules.put(rule, 1);
            } else {
                productionRules.put(rule, productionRules.get(rule) + 1);
            }

            if (!rulesByLHS.containsKey(rule.get(0))) {
                rulesByLHS.put(rule.get(0), 1);
            } else {
                rulesByLHS.put(rule.get(0), rulesByLHS.get(rule.get(0))+1);
            }
        }
    }
    
    public void addRule(Integer tokenLhs, String stringRhs) {
        
        Tuple<Integer, String> rule = new Tuple<Integer, String>(tokenLhs, stringRhs);
        
        if (!terminalRules.containsKey(rule)) {
            terminalRules.put(rule, 1);
        } else {
            terminalRules.put(rule, terminalRules.get(rule)+1);
        }
        
        if (!rulesByLHS.containsKey(tokenLhs)) {
            rulesByLHS.put(tokenLhs, 1);
        } else {
            rulesByLHS.put(tokenLhs, rulesByLHS.get(tokenLhs)+1);
        }
    }
    
    public void generateIndices() {
        
        // The maps are replaced rather than reused, so a rerun reflects the current counts and
        // drops derived entries added by subclasses.
        this.productionProbability = new HashMap<ArrayList<Integer>, Double>();
        this.terminalProbability = new HashMap<Tuple<Integer, String>, Double>();
        
        if (countObservers() > 0) {
            this.setChanged();
            notifyObservers("Generating probabilities...");
        } else {
            System.out.println("Generating probabilities...");
        }
        
        // Generate probabilities for rules
        for (Map.Entry<ArrayList<Integer>, Integer> rhsRule : productionRules.entrySet()) {
            // S -> NP VP added 3 times and S -> VP once give a total of 4, so the probabilities
            // are 0.75 and 0.25. Terminal and production rules share the total, so all of one
            // LHS's rules together sum to 1.
            Double probability = (double) rhsRule.getValue() 
                    / (double) rulesByLHS.get(rhsRule.getKey().get(0));
            productionProbability.put(rhsRule.getKey(), probability);
        }

        for (Map.Entry<Tuple<Integer, String>, Integer> terminalRule : terminalRules.entrySet()) {
            Double probability = (double) terminalRule.getValue()
                    / (double) rulesByLHS.get(terminalRule.getKey().var1());
            terminalProbability.put(terminalRule.getKey(), probability);
        }
    }
    
    /**
     * Counts only tokens that appear as an LHS, not those seen only on a right-hand side.
     */
    public int numTokens() {
        return rulesByLHS.size();
    }
    
    /**
     * Returns null before generateIndices or for a rule never added.
     */
    public Double getProbability(ArrayList<Integer> key) {
        return this.productionProbability.get(key);
    }
    
    /**
     * In CnfGrammar this map also holds terminal rules derived through unit chains.
     */
    public Double getProbability(Tuple<Integer, String> key) {
        return this.terminalProbability.get(key);
    }
}
