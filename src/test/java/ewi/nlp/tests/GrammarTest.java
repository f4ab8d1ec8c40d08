/*
 * Checks how a grammar turns repeated addRule calls into probabilities per left-hand side once
 * generateIndices runs. A subclass exposes the two protected probability maps so the tests can
 * read them. setUp gives each test twenty token ids on each side, twenty words and twenty empty
 * rule lists, which the tests fill with the left-hand side first.
 */
package ewi.nlp.tests;

import ewi.nlp.grammar.Grammar;
import ewi.nlp.grammar.Token;
import ewi.nlp.types.Tuple;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class GrammarTest
{
	
	/**
	 * Reads back the protected probability maps; nothing of Grammar is overridden.
	 */
	public class GrammarReader extends Grammar { 
		public Map<ArrayList<Integer>, Double> getProductionProbability()
		{
			return productionProbability;
		}
		
		public Map<Tuple<Integer,String>,Double> getTerminalProbability()
		{
			return terminalProbability;
		}

	}
	
	
	protected Integer[] lhsTokens, rhsTokens;
	protected String[] rhsStrings;
	
	protected ArrayList<Integer>[] rules;
	
	/**
	 * JUnit runs this before each test, so lists filled by one test are replaced with empty ones
	 * for the next.
	 */
	@Before
	public void setUp()
	{
		lhsTokens = new Integer[20];
		rhsTokens = new Integer[20];
		rhsStrings = new String[20];
		
		rules = new ArrayList[20];
		
		
		for(int i = 0; i < lhsTokens.length; i++)
		{
			lhsTokens[i] = Token.getToken("lhs" + i);
			rhsTokens[i] = Token.getToken("rhs" + i);
			rhsStrings[i] = "term" + i;
			
			rules[i] = new ArrayList<>(2);
		}
	
	}

	@Test
	public void testAddRuleIntListOfInteger()
	{
		GrammarReader grammar = new GrammarReader();
		
		// rules[0] is added three times against one for rules[1], so lhs0's two rules get 3/4 =
		// 0.75 and 1/4 = 0.25.
		rules[0].add(lhsTokens[0]);
		rules[0].add(rhsTokens[0]);
		grammar.addRule(rules[0]);
		grammar.addRule(rules[0]);
		grammar.addRule(rules[0]);
		
		rules[1].add(lhsTokens[0]);
		rules[1].add(rhsTokens[1]);
		grammar.addRule(rules[1]);
		
		rules[2].add(lhsTokens[1]);
		rules[2].add(rhsTokens[2]);
		rules[2].add(rhsTokens[2]);
		grammar.addRule(rules[2]);
		grammar.addRule(rules[2]);
		grammar.addRule(rules[2]);

		rules[3].add(lhsTokens[1]);
		rules[3].add(rhsTokens[2]);
		rules[3].add(rhsTokens[3]);
		grammar.addRule(rules[3]);
		
		// Rules of four and three right-hand symbols are expected to stay whole here, giving one
		// map entry per distinct list.
		rules[4].add(lhsTokens[2]);
		rules[4].add(rhsTokens[4]);
		rules[4].add(rhsTokens[5]);
		rules[4].add(rhsTokens[6]);
		rules[4].add(rhsTokens[7]);
		grammar.addRule(rules[4]);
		grammar.addRule(rules[4]);
		grammar.addRule(rules[4]);
		
		rules[5].add(lhsTokens[2]);
		rules[5].add(rhsTokens[4]);
		rules[5].add(rhsTokens[5]);
		rules[5].add(rhsTokens[6]);
		grammar.addRule(rules[5]);
		
		grammar.generateIndices();
		
		// Repeated additions of one rule collapse into one key, so six distinct lists give six
		// entries; the lookups below match by ArrayList's element-wise equality.
		assertEquals(6, grammar.getProductionProbability().size());
		
		assertEquals((Double)0.75, grammar.getProductionProbability().get(rules[0]));
		assertEquals((Double)0.25, grammar.getProductionProbability().get(rules[1]));
		assertEquals((Double)0.75, grammar.getProductionProbability().get(rules[2]));
		assertEquals((Double)0.25, grammar.getProductionProbability().get(rules[3]));
		assertEquals((Double)0.75, grammar.getProductionProbability().get(rules[4]));
		assertEquals((Double)0.25, grammar.getProductionProbability().get(rules[5]));
	}
	
	@Test
	public void testAddRuleIntegerString()
	{
		GrammarReader grammar = new GrammarReader();
		
		// Three counts of term0 and one of term1 under lhs0 give 0.75 and 0.25, while lhs1's
		// single rule gives 1.0, so term1 is normalised per left-hand side, not per word.
		grammar.addRule(lhsTokens[0], rhsStrings[0]);
		grammar.addRule(lhsTokens[0], rhsStrings[0]);
		grammar.addRule(lhsTokens[0], rhsStrings[0]);
		grammar.addRule(lhsTokens[0], rhsStrings[1]);

		grammar.addRule(lhsTokens[1], rhsStrings[1]);
		
		grammar.generateIndices();
		
		assertEquals(3,grammar.getTerminalProbability().size());
		
		// Each lookup builds a new Tuple, so it relies on Tuple matching by its contents.
		assertEquals((Double)0.75, grammar.getTerminalProbability().get(new Tuple<Integer, String>(lhsTokens[0], rhsStrings[0])));
		assertEquals((Double)0.25, grammar.getTerminalProbability().get(new Tuple<Integer, String>(lhsTokens[0], rhsStrings[1])));
		assertEquals((Double)1.0, grammar.getTerminalProbability().get(new Tuple<Integer, String>(lhsTokens[1], rhsStrings[1])));
	}
	
	@Test
	public void testGenerateIndices()
	{
		GrammarReader grammar = new GrammarReader();
		
		grammar.addRule(lhsTokens[0], rhsStrings[0]);
		grammar.addRule(lhsTokens[0], rhsStrings[0]);
		grammar.addRule(lhsTokens[0], rhsStrings[0]);
		grammar.addRule(lhsTokens[0], rhsStrings[1]);

		grammar.addRule(lhsTokens[1], rhsStrings[1]);
		
		grammar.generateIndices();
		
		assertEquals(3, grammar.getTerminalProbability().size());
		
		// A second call must not change the number of terminal entries; only the size is checked.
		grammar.generateIndices();
		assertEquals(3, grammar.getTerminalProbability().size());
	}
	
	@Test
	public void testNumTokens()
	{
		GrammarReader grammar = new GrammarReader();

		rules[0].add(lhsTokens[0]);
		rules[0].add(rhsTokens[0]);
		grammar.addRule(rules[0]);

		rules[1].add(lhsTokens[1]);
		rules[1].add(rhsTokens[0]);
		grammar.addRule(rules[1]);

		grammar.addRule(lhsTokens[0], rhsStrings[0]);
		
		grammar.addRule(lhsTokens[2], rhsStrings[0]);
		
		grammar.generateIndices();
		
		// The expected 3 matches the distinct left-hand sides lhs0, lhs1 and lhs2, where lhs0 has
		// both a production and a word rule and rhs0 appears only on the right.
		assertEquals(3, grammar.numTokens());
	}

}
