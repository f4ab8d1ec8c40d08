/*
 * Indexes the finished CNF grammar by right-hand side for bottom-up lookup: given two adjacent
 * child symbols, or a single word, it yields each parent symbol with the rule's probability.
 * CnfGrammar.generateIndices runs first, so the index already holds split binary rules and rules
 * derived through unit chains. Unit rules themselves are not indexed. Callers walk getRhs1Tokens,
 * then getRhs2Tokens, then getRulesForNonTerm, which keeps the asserted preconditions met.
 */
package ewi.nlp.grammar;

import ewi.nlp.types.Triple;
import ewi.nlp.types.Tuple;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RhsIndexedCnfGrammar extends CnfGrammar {

    /**
     * Maps rhs1, then rhs2, to the set of (lhs, probability) pairs of the binary rules lhs -> rhs1
     * rhs2.
     */
    protected Map<Integer, Map<Integer, Set<Tuple<Integer, Double>>>> 
            nonTermRulesByRHS;
    /**
     * Maps a word to the (lhs, probability) pairs of every terminal rule producing it.
     */
    protected Map<String, Set<Tuple<Integer, Double>>> termRulesByRHS;
    
    public RhsIndexedCnfGrammar() {
        super();
        nonTermRulesByRHS = new HashMap<Integer, Map<Integer,Set<Tuple<Integer,Double>>>>();
        termRulesByRHS = new HashMap<String, Set<Tuple<Integer, Double>>>();
    }
    
    public void generateIndices() {
        super.generateIndices();
        if (countObservers() > 0) {
            this.setChanged();
            notifyObservers("Calculating Production Rule Indices...");
        } else {
            System.out.println("Calculating Production Rule Indices...");
        }
        generateNonTermRuleIndex();
        if (countObservers() > 0) {
            this.setChanged();
            notifyObservers("Calculating Terminal Rule Indices...");
        } else {
            System.out.println("Calculating Terminal Rule Indices...");
        }
        generateTermRuleIndex();
    }

    private void generateNonTermRuleIndex() {
        
        // Rebuilt on each call, so rules from an earlier run, including old anonymous tokens, do
        // not remain.
        nonTermRulesByRHS = new HashMap<Integer, Map<Integer,Set<Tuple<Integer,Double>>>>();
        
        for (Map.Entry<Triple<Integer, Integer, Integer>, Double> rules : 
                cnfProbability.entrySet()) {
            
            Integer lhs = rules.getKey().var1();
            Integer rhs1 = rules.getKey().var2();
            Integer rhs2 = rules.getKey().var3();
            Double probability = rules.getValue();
            
            if (!nonTermRulesByRHS.containsKey(rhs1)) {
                nonTermRulesByRHS.put(rhs1, 
                        new HashMap<Integer, Set<Tuple<Integer,Double>>>());
            }
            
            if (!nonTermRulesByRHS.get(rhs1).containsKey(rhs2)) {
                nonTermRulesByRHS.get(rhs1).put(rhs2, 
                        new HashSet<Tuple<Integer, Double>>());
            }
            
            // For example, S -> NP VP with 0.75 is stored under [NP][VP] as (S, 0.75).
            nonTermRulesByRHS.get(rhs1).get(rhs2).add(new Tuple<Integer, Double>(lhs, probability));
        }
    }

    private void generateTermRuleIndex() {
        
        termRulesByRHS = new HashMap<String, Set<Tuple<Integer,Double>>>();
        
        for (Map.Entry<Tuple<Integer, String>, Double> rules : terminalProbability.entrySet()) {
            
            Integer lhs = rules.getKey().var1();
            String rhs = rules.getKey().var2();
            Double probability = rules.getValue();
            
            if (!termRulesByRHS.containsKey(rhs)) {
                termRulesByRHS.put(rhs, new HashSet<Tuple<Integer, Double>>());
            }
            
            termRulesByRHS.get(rhs).add(new Tuple<Integer, Double>(lhs, probability));
        }    
    }
    
    /**
     * Returns null for a word that no terminal rule produces.
     */
    public Set<Tuple<Integer, Double>> getNonTermsForTerm(String term) {
        return termRulesByRHS.get(term);
    }
    
    public Set<Integer> getRhs1Tokens() {

        // Lists every symbol that appears first on the right-hand side of a binary rule; the live
        // key set is returned.
        return nonTermRulesByRHS.keySet();
    }
    
    public Set<Integer> getRhs2Tokens(Integer tokenRhs1) {

        // The check applies only with assertions enabled. Without them, an unknown tokenRhs1 fails
        // with a NullPointerException on keySet().
        assert nonTermRulesByRHS.containsKey(tokenRhs1);
        
        return nonTermRulesByRHS.get(tokenRhs1).keySet();
    }

    public Set<Tuple<Integer, Double>> getRulesForNonTerm(Integer tokenRhs1, 
            Integer tokenRhs2) {

        assert nonTermRulesByRHS.containsKey(tokenRhs1);
        assert nonTermRulesByRHS.get(tokenRhs1).containsKey(tokenRhs2);
        
        return nonTermRulesByRHS.get(tokenRhs1).get(tokenRhs2);
    }
}
