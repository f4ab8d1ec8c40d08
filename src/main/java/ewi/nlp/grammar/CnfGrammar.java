/*
 * Turns the counted grammar into a binary, unit-free form and records which intermediate symbol
 * each derived rule passed through. generateIndices first lets Grammar compute probabilities. It
 * then drops anonymous tokens from any earlier run, splits long rules into binary ones, and closes
 * the unit rules (A -> B) under chaining. Last, it folds that closure into the terminal and binary
 * rules. The order matters because the last two steps read unitProbability and need it already
 * closed. The getParent overloads return the recorded intermediates, so a derivation through
 * collapsed unit chains can be rebuilt.
 */
package ewi.nlp.grammar;

import ewi.nlp.types.Triple;
import ewi.nlp.types.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CnfGrammar extends Grammar {

    /**
     * Binary rules keyed (lhs, rhs1, rhs2) with their probability. convertProductionRules builds
     * this map and propagateUnitRulesForCnf extends it. It is protected so RhsIndexedCnfGrammar
     * can index it.
     */
    protected Map<Triple<Integer, Integer, Integer>, Double> cnfProbability = new HashMap<Triple<Integer, Integer, Integer>, Double>();
    /**
     * Unit rules keyed (lhs, rhs), taken from two-element production rules and then extended with
     * every chained rule that propagateUnitRules finds.
     */
    private Map<Tuple<Integer, Integer>, Double> unitProbability = new HashMap<Tuple<Integer, Integer>, Double>();
    
    /**
     * These three maps store, for each rule whose best probability came from a chain A -> B ->
     * ..., the middle symbol B. A rule keeps no entry while its own grammar probability has not
     * been beaten by a chain.
     */
    private Map<Tuple<Integer, Integer>, Integer> parentUnitIndex = new HashMap<Tuple<Integer, Integer>, Integer>();
    private Map<Triple<Integer, Integer, Integer>, Integer> parentCnfIndex = new HashMap<Triple<Integer, Integer, Integer>, Integer>();
    private Map<Tuple<Integer, String>, Integer> parentTerminalIndex = new HashMap<Tuple<Integer, String>, Integer>();
    
    /**
     * Counts the tokens splitRule creates during the current generateIndices run; numTokens adds
     * it to the LHS count.
     */
    private int numAnonymousTokens;

    @Override
    public void generateIndices() {
        super.generateIndices();
        // The rule maps are rebuilt below, so split symbols from a previous run are no longer
        // referenced. Clearing them lowers Token's counter so their ids can be handed out again.
        Token.clearAnonymousTokens();
        numAnonymousTokens = 0;
        // Progress messages go to registered observers, or to standard output when there are none;
        // the same pattern repeats before each step.
        if (countObservers() > 0) {
            this.setChanged();
            notifyObservers("Converting rules to CNF...");
        } else {
            System.out.println("Converting rules to CNF...");
        }
        convertProductionRules();
        if (countObservers() > 0) {
            this.setChanged();
            notifyObservers("Propagating Unit Rules...");
        } else {
            System.out.println("Propagating Unit Rules...");
        }
        propagateUnitRules();
        if (countObservers() > 0) {
            this.setChanged();
            notifyObservers("Propagating Unit Rules for Terminals...");
        } else {
            System.out.println("Propagating Unit Rules for Terminals...");
        }
        propagateUnitRulesForTerminals();
        if (countObservers() > 0) {
            this.setChanged();
            notifyObservers("Propagating Unit Rules for CNF production rules...");
        } else {
            System.out.println("Propagating Unit Rules for CNF production rules...");
        }
        propagateUnitRulesForCnf();
    }

    /**
     * Reads productionProbability, where each list holds the LHS at index 0 followed by the RHS
     * symbols. Two entries become a unit rule, three become a binary rule, and longer lists are
     * split. Terminal rules are not touched here.
     */
    private void convertProductionRules() {
        cnfProbability = new HashMap<Triple<Integer, Integer, Integer>, Double>();
        unitProbability = new HashMap<Tuple<Integer, Integer>, Double>();

        for (Map.Entry<ArrayList<Integer>, Double> rule : productionProbability.entrySet()) {

            ArrayList<Integer> inputRule = rule.getKey();
            Double probability = rule.getValue();

            switch (inputRule.size()) {
            case 0:
            case 1:
                // Grammar.addRule never stores lists shorter than two, so rules added through it
                // do not reach this branch.
                assert false : "productionRules should have at least two entries";
                break;

            case 2:
                unitProbability.put(new Tuple<Integer, Integer>(
                        inputRule.get(0), inputRule.get(1)), probability);
                break;

            case 3:
                cnfProbability.put(new Triple<Integer, Integer, Integer>(
                        inputRule.get(0), inputRule.get(1), inputRule.get(2)),
                        probability);
                break;

            default:
                // Starts at the last RHS symbol, since splitting proceeds from the right.
                splitRule(inputRule.get(0), inputRule,
                        inputRule.size() - 1, probability);
                break;
            }
        }
    }

    /**
     * Peels RHS symbols off the right. Each step binds LHS to a fresh anonymous token plus
     * inputRule.get(i), then recurses with i - 1 until only the first two RHS symbols remain. For
     * A -> B C D (size 4, i = 3) it creates X, stores A -> X D with the rule's probability, then
     * stores X -> B C with 1.0.
     */
    private void splitRule(Integer LHS, ArrayList<Integer> inputRule, int i,
            Double probability) {

        assert inputRule.size() > 3 : "Rule must have at least 3 entries for splitting";

        if (i == 2) {
            cnfProbability.put(new Triple<Integer, Integer, Integer>(LHS,
                    inputRule.get(1), inputRule.get(2)), probability);
        } else {
            // Each split gets its own token even when two rules share a prefix, so every anonymous
            // token is the LHS of exactly one binary rule.
            Integer newLHS = Token.getToken();
            numAnonymousTokens++;
            cnfProbability.put(new Triple<Integer, Integer, Integer>(LHS, newLHS,
                    inputRule.get(i)), probability);
            // Inner rules get 1.0, so the product along the split chain equals the original rule's
            // probability.
            splitRule(newLHS, inputRule, i - 1, 1.0);
        }
    }

    /**
     * Repeats passes until one improves nothing. Each pass joins pairs A -> B (p1) and B -> C (p2)
     * into A -> C with p1 * p2 and keeps the higher probability. For example, A -> B 0.5 and B ->
     * C 0.4 give A -> C 0.2 with parent B, which replaces a direct A -> C 0.1.
     */
    private void propagateUnitRules() {

        parentUnitIndex = new HashMap<Tuple<Integer, Integer>, Integer>();
        boolean changed = true;
        
        while (changed) {
            
            changed = false;
            // The pairs are read from a snapshot while unitProbability is written. Rules added in
            // this pass are chained on the next pass.
            HashMap<Tuple<Integer, Integer>, Double> oldRules = 
                    new HashMap<Tuple<Integer, Integer>, Double>(unitProbability);

            for (Map.Entry<Tuple<Integer, Integer>, Double> rule1 : oldRules.entrySet()) {
                
                Tuple<Integer, Integer> unitRule1 = rule1.getKey();
                Double probability1 = rule1.getValue();

                for (Map.Entry<Tuple<Integer, Integer>, Double> rule2 : oldRules.entrySet()) {
                    
                    Tuple<Integer, Integer> unitRule2 = rule2.getKey();
                    Double probability2 = rule2.getValue();

                    if (Objects.equals(unitRule1.var2(), unitRule2.var1())) {
                        
                        Tuple<Integer, Integer> newRule = 
                                new Tuple<Integer, Integer>(unitRule1.var1(), unitRule2.var2());
                        
                        Double newProbability = probability1 * probability2;
                        
                        Double oldProbability = unitProbability.get(newRule);
                        
                        // Only a strict improvement sets changed. A detour through a cycle such as
                        // A -> B -> A multiplies in factors of at most 1, so it cannot keep the
                        // loop running.
                        if ((oldProbability == null) || 
                                (oldProbability < newProbability)) {
                            
                            unitProbability.put(newRule, newProbability);
                            parentUnitIndex.put(newRule, unitRule1.var2());
                            changed = true;
                        }
                    }
                }
            }
        }   
    }

    /**
     * One pass is enough because the unit rules are already closed: A -> C is stored directly,
     * which covers A -> B -> C -> 'w'. For example, A -> B 0.5 and B -> 'dog' 0.2 give A -> 'dog'
     * 0.1 with parent B.
     */
    private void propagateUnitRulesForTerminals() {

        parentTerminalIndex = new HashMap<Tuple<Integer, String>, Integer>();
        // The snapshot is iterated while terminalProbability gains new keys. Adding keys to a
        // HashMap during its own iteration would throw ConcurrentModificationException.
        HashMap<Tuple<Integer, String>, Double> oldTerminalProbability = 
                new HashMap<Tuple<Integer, String>, Double>(terminalProbability);

        for (Map.Entry<Tuple<Integer, Integer>, Double> rule1 : unitProbability.entrySet()) {
            
            Tuple<Integer, Integer> unitRule = rule1.getKey();
            Double probability1 = rule1.getValue();

            for (Map.Entry<Tuple<Integer, String>, Double> rule2 : 
                    oldTerminalProbability.entrySet()) {
                
                Tuple<Integer, String> terminalRule = rule2.getKey();
                Double probability2 = rule2.getValue();

                if (Objects.equals(unitRule.var2(), terminalRule.var1())) {
                    
                    Tuple<Integer, String> newRule = 
                            new Tuple<Integer, String>(unitRule.var1(), terminalRule.var2());
                    
                    Double newProbability = probability1 * probability2;
                    
                    Double oldProbability = terminalProbability.get(newRule);
                    
                    if ((oldProbability == null) || 
                            (oldProbability < newProbability)) {
                        
                        terminalProbability.put(newRule, newProbability);
                        parentTerminalIndex.put(newRule, unitRule.var2());
                    }
                }
            }
        }
    }

    /**
     * Works like the terminal step, but for binary rules: A -> B (p1) and B -> C D (p2) give A ->
     * C D with p1 * p2, recorded with parent B.
     */
    private void propagateUnitRulesForCnf() {

        parentCnfIndex = new HashMap<Triple<Integer, Integer, Integer>, Integer>();
        HashMap<Triple<Integer, Integer, Integer>, Double> oldCnfProbability = 
                new HashMap<Triple<Integer, Integer, Integer>, Double>(cnfProbability);

        for (Map.Entry<Tuple<Integer, Integer>, Double> rule1 : unitProbability.entrySet()) {
            
            Tuple<Integer, Integer> unitRule = rule1.getKey();
            Double probability1 = rule1.getValue();

            for (Map.Entry<Triple<Integer, Integer, Integer>, Double> rule2 : 
                    oldCnfProbability.entrySet()) {
                
                Triple<Integer, Integer, Integer> cnfRule = rule2.getKey();
                Double probability2 = rule2.getValue();

                if (Objects.equals(unitRule.var2(), cnfRule.var1())) {
                    
                    Triple<Integer, Integer, Integer> newRule = 
                            new Triple<Integer, Integer, Integer>(unitRule.var1(), 
                                    cnfRule.var2(), cnfRule.var3());
                    
                    Double newProbability = probability1 * probability2;
                    
                    Double oldProbability = cnfProbability.get(newRule);
                    
                    if ((oldProbability == null) || 
                            (oldProbability < newProbability)) {
                        
                        cnfProbability.put(newRule, newProbability);
                        parentCnfIndex.put(newRule, unitRule.var2());
                    }
                }

            }
        }
    }
    
    /**
     * Returns the intermediate B of the best chain for unit rule lhs -> rhs, or null if no chain
     * produced the stored probability.
     */
    public Integer getParent(Integer tokenLhs, Integer tokenRhs) {

        Tuple<Integer, Integer> key = new Tuple<Integer, Integer>(tokenLhs,
                tokenRhs);
        return parentUnitIndex.get(key);
    }

    /**
     * Same lookup for a binary rule reached through a unit chain.
     */
    public Integer getParent(Integer tokenLhs, Integer tokenRhs1,
            Integer tokenRhs2) {

        Triple<Integer, Integer, Integer> key = new Triple<Integer, Integer, Integer>(
                tokenLhs, tokenRhs1, tokenRhs2);
        return parentCnfIndex.get(key);
    }

    /**
     * Same lookup for a terminal rule reached through a unit chain.
     */
    public Integer getParent(Integer tokenLhs, String stringRhs) {

        Tuple<Integer, String> key = new Tuple<Integer, String>(tokenLhs,
                stringRhs);
        return parentTerminalIndex.get(key);
    }
    
    /**
     * Adds the split tokens of the current run to the count of distinct LHS tokens from Grammar.
     */
    public int numTokens() {
        return super.numTokens() + numAnonymousTokens;
    }
}
