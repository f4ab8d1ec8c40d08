/*
 * Adds lookup by left-hand side on top of Grammar. After the probabilities are computed, each
 * production rule and terminal rule is grouped under its LHS token, so a caller can enumerate a
 * symbol's expansions. The groups come from the probability maps' key sets, so they hold exactly
 * the rules generateIndices scored.
 */
package ewi.nlp.grammar;

import ewi.nlp.types.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LhsIndexedGrammar extends Grammar {

    /**
     * generateIndices does not reset these maps. Because the entries are sets of equal keys, a
     * rerun adds no duplicate rules.
     */
    protected Map<Integer, Set<ArrayList<Integer>>> productionRulesByLHS;
    protected Map<Integer, Set<Tuple<Integer, String>>> terminalRulesByLHS;
    
    public LhsIndexedGrammar() {
        super();
        productionRulesByLHS = new HashMap<Integer, Set<ArrayList<Integer>>>();
        terminalRulesByLHS = new HashMap<Integer, Set<Tuple<Integer, String>>>();
    }
    
    public void generateIndices() {
        // The superclass runs first because it rebuilds the probability maps these indices are
        // read from.
        super.generateIndices();
        if (countObservers() > 0) {
            this.setChanged();
            notifyObservers("Calculating Production Rule Indices...");
        } else {
            System.out.println("Calculating Production Rule Indices...");
        }
        generateProductionRuleLHSIndex();
        if (countObservers() > 0) {
            this.setChanged();
            notifyObservers("Calculating Terminal Rule Indices...");
        } else {
            System.out.println("Calculating Terminal Rule Indices...");
        }
        generateTerminalRuleLHSIndex();
    }

    private void generateProductionRuleLHSIndex() {

        for(ArrayList<Integer> rule:productionProbability.keySet()) {

            if (!productionRulesByLHS.containsKey(rule.get(0))) {
                productionRulesByLHS.put(rule.get(0), 
                        new HashSet<ArrayList<Integer>>());
            }
            productionRulesByLHS.get(rule.get(0)).add(rule);
        }
    }

    private void generateTerminalRuleLHSIndex() {
        
        for(Tuple<Integer,String> rule:terminalProbability.keySet()) {
            
            if (!terminalRulesByLHS.containsKey(rule.var1())) {
                terminalRulesByLHS.put(rule.var1(), 
                        new HashSet<Tuple<Integer, String>>());
            }
            
            terminalRulesByLHS.get(rule.var1()).add(rule);
        }   
    }
    
    /**
     * Returns the live index set, or null for a token with no production rules.
     */
    public Set<ArrayList<Integer>> getProductionRulesForLHS(Integer tokenLhs) {
        return productionRulesByLHS.get(tokenLhs);
    }
    
    /**
     * Returns the live index set, or null for a token with no terminal rules.
     */
    public Set<Tuple<Integer, String>> getTerminalRulesForLHS(Integer tokenLhs) {
        return terminalRulesByLHS.get(tokenLhs);
    }
}
