/*
 * Tests a grammar that, after generateIndices, indexes rules by right-hand side: a pair of symbols
 * leads to the left-hand sides producing it and a word to its left-hand sides, each paired with a
 * probability. Rules longer than two symbols are expected to be split into binary rules over new
 * token ids, which the tests find as the last ids handed out, Token.getNumTokens() minus one, two
 * or three. Unit rules are folded into the rules they lead to with multiplied probabilities, and
 * getParent gives the intermediate left-hand side of such a folded rule or null for a direct one.
 * Fixtures come from the inherited setUp, and JUnit also runs the inherited GrammarTest tests
 * against this class.
 */
package ewi.nlp.tests;

import ewi.nlp.grammar.CnfGrammar;
import ewi.nlp.grammar.RhsIndexedCnfGrammar;
import ewi.nlp.grammar.Token;
import ewi.nlp.types.Tuple;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RhsIndexedCnfGrammarTest extends GrammarTest
{

	@Test
	public void testAddRuleLonger() 
	{
		RhsIndexedCnfGrammar grammar = new RhsIndexedCnfGrammar();

		// With N = Token.getNumTokens(), the four-symbol rule is expected to become lhs0 -> N-3
		// rhs3, N-3 -> N-2 rhs2 and N-2 -> rhs0 rhs1.
		rules[0].add(lhsTokens[0]);
		rules[0].add(rhsTokens[0]);
		rules[0].add(rhsTokens[1]);
		rules[0].add(rhsTokens[2]);
		rules[0].add(rhsTokens[3]);
		
		grammar.addRule(rules[0]);
		grammar.addRule(rules[0]);
		grammar.addRule(rules[0]);
		
		// The three-symbol rule gets its own N-1 -> rhs0 rhs1 and lhs0 -> N-1 rhs2; the prefix
		// rhs0 rhs1 is not shared with the longer rule's split token.
		rules[1].add(lhsTokens[0]);
		rules[1].add(rhsTokens[0]);
		rules[1].add(rhsTokens[1]);
		rules[1].add(rhsTokens[2]);
		
		grammar.addRule(rules[1]);
		
		grammar.generateIndices();
		
		// Only the top binary rule carries the original 3/4 or 1/4; the rules built for split
		// tokens get 1.0.
		assertEquals(2, grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).size());
		assertTrue(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).contains(new Tuple<Integer, Double>(Token.getNumTokens() - 2, 1.0)));
		assertTrue(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).contains(new Tuple<Integer, Double>(Token.getNumTokens() - 1, 1.0)));
		
		assertEquals(1, grammar.getRulesForNonTerm(Token.getNumTokens() - 2, rhsTokens[2]).size());
		assertTrue(grammar.getRulesForNonTerm(Token.getNumTokens() - 2, rhsTokens[2]).contains(new Tuple<Integer, Double>(Token.getNumTokens() - 3, 1.0)));
		
		assertEquals(1, grammar.getRulesForNonTerm(Token.getNumTokens() - 3, rhsTokens[3]).size());
		assertTrue(grammar.getRulesForNonTerm(Token.getNumTokens() - 3, rhsTokens[3]).contains(new Tuple<Integer, Double>(lhsTokens[0], 0.75)));
		
		
		assertEquals(1, grammar.getRulesForNonTerm(Token.getNumTokens() - 1, rhsTokens[2]).size());
		assertTrue(grammar.getRulesForNonTerm(Token.getNumTokens() - 1, rhsTokens[2]).contains(new Tuple<Integer, Double>(lhsTokens[0], 0.25)));
	
	}
	
	@Test
	public void testAddRuleProduction()
	{
		RhsIndexedCnfGrammar grammar = new RhsIndexedCnfGrammar();
	
		// The grammar is reused over four rounds, so earlier counts stay and each generateIndices
		// rebuilds the index from all rules added so far.
		rules[0].add(lhsTokens[0]);
		rules[0].add(rhsTokens[0]);
		rules[0].add(rhsTokens[1]);
		grammar.addRule(rules[0]);
		
		grammar.generateIndices();
		
		assertEquals(1, grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).size());
		assertTrue(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).contains(new Tuple<Integer, Double>(lhsTokens[0], 1.0)));
		
		rules[1].add(lhsTokens[1]);
		rules[1].add(rhsTokens[2]);
		rules[1].add(rhsTokens[2]);
		
		grammar.addRule(rules[1]);
		
		grammar.generateIndices();
		
		assertEquals(1, grammar.getRulesForNonTerm(rhsTokens[2], rhsTokens[2]).size());
		assertTrue(grammar.getRulesForNonTerm(rhsTokens[2], rhsTokens[2]).contains(new Tuple<Integer, Double>(lhsTokens[1], 1.0)));
	
		rules[2].add(lhsTokens[2]);
		rules[2].add(rhsTokens[0]);
		rules[2].add(rhsTokens[1]);

		// Adding rules[0] again gives lhs0 two counts, still all on one rule, so it stays at 1.0;
		// lhs2 gets its own entry for the same pair.
		grammar.addRule(rules[0]);
		grammar.addRule(rules[2]);
		
		grammar.generateIndices();
		
		assertEquals(2, grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).size());
		assertTrue(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).contains(new Tuple<Integer, Double>(lhsTokens[0], 1.0)));
	
		System.out.println(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]));

		assertTrue(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).contains(new Tuple<Integer, Double>(lhsTokens[2], 1.0)));
	
		rules[3].add(lhsTokens[0]);
		rules[3].add(rhsTokens[0]);
		rules[3].add(rhsTokens[2]);
		
		// lhs0 now has rules[0] twice and rules[3] three times: 3/5 = 0.6 for rhs0 rhs2 and 2/5 =
		// 0.4 for rhs0 rhs1, replacing the earlier 1.0.
		grammar.addRule(rules[3]);
		grammar.addRule(rules[3]);
		grammar.addRule(rules[3]);
		
		grammar.generateIndices();
		
		System.out.println(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[2]));
		System.out.println(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]));
		assertEquals(1, grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[2]).size());
		assertTrue(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[2]).contains(new Tuple<Integer, Double>(lhsTokens[0], 0.6)));

		assertEquals(2, grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).size());
		assertTrue(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).contains(new Tuple<Integer, Double>(lhsTokens[0], 0.4)));

	}

	@Test
	public void testAddRuleTerminal()
	{
		RhsIndexedCnfGrammar grammar = new RhsIndexedCnfGrammar();
	
		grammar.addRule(lhsTokens[0], rhsStrings[0]);
		grammar.generateIndices();
		assertEquals(1, grammar.getNonTermsForTerm(rhsStrings[0]).size());
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[0]).contains(new Tuple<Integer, Double>(lhsTokens[0], 1.0)));
		
		// lhs1 splits its two counts over two words, 0.5 each.
		grammar.addRule(lhsTokens[1], rhsStrings[1]);
		grammar.addRule(lhsTokens[1], rhsStrings[2]);
		grammar.generateIndices();
		
		assertEquals(1, grammar.getNonTermsForTerm(rhsStrings[1]).size());
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[1]).contains(new Tuple<Integer, Double>(lhsTokens[1], 0.5)));
		assertEquals(1, grammar.getNonTermsForTerm(rhsStrings[2]).size());
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[2]).contains(new Tuple<Integer, Double>(lhsTokens[1], 0.5)));
	
		// The same word twice under lhs2 stays one entry with 1.0.
		grammar.addRule(lhsTokens[2], rhsStrings[3]);
		grammar.addRule(lhsTokens[2], rhsStrings[3]);
		grammar.generateIndices();
		
		assertEquals(1, grammar.getNonTermsForTerm(rhsStrings[3]).size());
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[3]).contains(new Tuple<Integer, Double>(lhsTokens[2], 1.0)));
		
		// One word under two left-hand sides gives two entries, each normalised within its own
		// left-hand side.
		grammar.addRule(lhsTokens[3], rhsStrings[4]);
		grammar.addRule(lhsTokens[4], rhsStrings[4]);
		grammar.generateIndices();
		
		assertEquals(2, grammar.getNonTermsForTerm(rhsStrings[4]).size());
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[4]).contains(new Tuple<Integer, Double>(lhsTokens[3], 1.0)));
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[4]).contains(new Tuple<Integer, Double>(lhsTokens[4], 1.0)));
		
		// Three of lhs5's four counts go to term5 and one to term6.
		grammar.addRule(lhsTokens[5], rhsStrings[5]);
		grammar.addRule(lhsTokens[5], rhsStrings[5]);
		grammar.addRule(lhsTokens[5], rhsStrings[5]);
		grammar.addRule(lhsTokens[5], rhsStrings[6]);
		
		grammar.generateIndices();
		
		assertEquals(1, grammar.getNonTermsForTerm(rhsStrings[5]).size());
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[5]).contains(new Tuple<Integer, Double>(lhsTokens[5], 0.75)));
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[6]).contains(new Tuple<Integer, Double>(lhsTokens[5], 0.25)));
	

	}
	
	/**
	 * Unit rules, including lhs2 -> lhs0, which links two of them. The link gives lhs2 -> rhs0
	 * through lhs0, while the rules added directly have no intermediate token.
	 */
	@Test
	public void testAddRuleUnit()
	{
		// Each added rule is a left-hand side and one right-hand symbol, so all four added rules
		// are unit rules; lhs2 has two of them, 0.5 each.
		rules[0].add(lhsTokens[0]);
		rules[0].add(rhsTokens[0]);
		rules[1].add(lhsTokens[1]);
		rules[1].add(rhsTokens[1]);
		
		rules[2].add(lhsTokens[2]);
		rules[2].add(rhsTokens[2]);

		rules[3].add(rhsTokens[0]);
		
		rules[4].add(lhsTokens[2]);
		rules[4].add(lhsTokens[0]);

		
		CnfGrammar grammar = new RhsIndexedCnfGrammar();
		grammar.addRule(rules[0]);
		grammar.addRule(rules[1]);
		grammar.addRule(rules[2]);
		grammar.addRule(rules[4]);
		
		grammar.generateIndices();
	
		assertEquals(lhsTokens[0], grammar.getParent(lhsTokens[2], rhsTokens[0]));
		assertNull(grammar.getParent(lhsTokens[2], lhsTokens[0]));
		// No rule chain leads from lhs1 to rhs0, so there is no parent either.
		assertNull(grammar.getParent(lhsTokens[1], rhsTokens[0]));
	}

	/**
	 * A word reached through a unit rule is indexed under both left-hand sides; an unknown word
	 * has no entry.
	 */
	@Test
	public void testGetNonTermsForTerm()
	{
		RhsIndexedCnfGrammar grammar = unitToWordGrammar();

		// lhs0 reaches term0 with 1.0 x 1.0; a word no rule produces gives null rather than an
		// empty set, so callers must check for null.
		assertEquals(2, grammar.getNonTermsForTerm(rhsStrings[0]).size());
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[0]).contains(new Tuple<Integer, Double>(lhsTokens[0], 1.0)));
		assertTrue(grammar.getNonTermsForTerm(rhsStrings[0]).contains(new Tuple<Integer, Double>(lhsTokens[1], 1.0)));
		assertNull(grammar.getNonTermsForTerm(rhsStrings[1]));
	}

	/**
	 * lhs0 -> lhs1 and lhs1 -> term0.
	 */
	private RhsIndexedCnfGrammar unitToWordGrammar()
	{
		// Fills rules[0] from setUp, so a test may call this at most once; a second call would
		// append to the same list.
		RhsIndexedCnfGrammar grammar = new RhsIndexedCnfGrammar();
		rules[0].add(lhsTokens[0]);
		rules[0].add(lhsTokens[1]);
		grammar.addRule(rules[0]);
		grammar.addRule(lhsTokens[1], rhsStrings[0]);
		grammar.generateIndices();
		return grammar;
	}

	/**
	 * In a unit chain the derived rule gets the intermediate token only when it beats the direct
	 * rule: lhs0 -> lhs1 -> rhs0 (0.75) beats lhs0 -> rhs0 (0.25), while lhs2 -> lhs3 -> rhs1
	 * (0.25) loses to lhs2 -> rhs1 (0.75).
	 */
	@Test
	public void testGetParentIntegerInteger()
	{
		CnfGrammar grammar = new RhsIndexedCnfGrammar();
		rules[0].add(lhsTokens[0]);
		rules[0].add(rhsTokens[0]);
		rules[1].add(lhsTokens[0]);
		rules[1].add(lhsTokens[1]);
		rules[2].add(lhsTokens[1]);
		rules[2].add(rhsTokens[0]);
		rules[3].add(lhsTokens[2]);
		rules[3].add(rhsTokens[1]);
		rules[4].add(lhsTokens[2]);
		rules[4].add(lhsTokens[3]);
		rules[5].add(lhsTokens[3]);
		rules[5].add(rhsTokens[1]);
		grammar.addRule(rules[0]);
		// The loop adds rules[1] and rules[3] three times each, so lhs0 -> lhs1 and lhs2 -> rhs1
		// each hold 3 of their left-hand side's 4 counts, while lhs1 and lhs3 have one rule each
		// at 1.0.
		for (int i = 0; i < 3; i++) {
			grammar.addRule(rules[1]);
			grammar.addRule(rules[3]);
		}
		grammar.addRule(rules[2]);
		grammar.addRule(rules[4]);
		grammar.addRule(rules[5]);
		grammar.generateIndices();

		assertEquals(lhsTokens[1], grammar.getParent(lhsTokens[0], rhsTokens[0]));
		assertNull(grammar.getParent(lhsTokens[2], rhsTokens[1]));
	}

	@Test
	public void testGetParentIntegerIntegerInteger()
	{
		CnfGrammar grammar = new RhsIndexedCnfGrammar();
		rules[0].add(lhsTokens[0]);
		rules[0].add(lhsTokens[1]);
		rules[1].add(lhsTokens[1]);
		rules[1].add(rhsTokens[0]);
		rules[1].add(rhsTokens[1]);
		grammar.addRule(rules[0]);
		grammar.addRule(rules[1]);
		grammar.generateIndices();

		// lhs0 -> lhs1 folds into lhs1 -> rhs0 rhs1, so the pair under lhs0 has lhs1 as parent;
		// lhs1's own binary rule is direct and gives null.
		assertEquals(lhsTokens[1], grammar.getParent(lhsTokens[0], rhsTokens[0], rhsTokens[1]));
		assertNull(grammar.getParent(lhsTokens[1], rhsTokens[0], rhsTokens[1]));
	}

	@Test
	public void testGetParentIntegerString()
	{
		CnfGrammar grammar = unitToWordGrammar();

		// lhs0 reaches term0 through lhs1, while lhs1's own word rule is direct.
		assertEquals(lhsTokens[1], grammar.getParent(lhsTokens[0], rhsStrings[0]));
		assertNull(grammar.getParent(lhsTokens[1], rhsStrings[0]));
	}

	/**
	 * lhs0 -> rhs0 rhs1 rhs2 is split into lhs0 -> X rhs2 and X -> rhs0 rhs1, X being the newest
	 * token, so both rhs0 and X start a right-hand side.
	 */
	@Test
	public void testGetRhs1Tokens()
	{
		RhsIndexedCnfGrammar grammar = splitRuleGrammar();
		// Read straight after the split, while the newest id is still the split token.
		Integer split = Token.getNumTokens() - 1;

		// Set equality compares contents, so the order of the returned tokens is not checked.
		assertEquals(new HashSet<Integer>(Arrays.asList(rhsTokens[0], split)), grammar.getRhs1Tokens());
	}

	@Test
	public void testGetRhs2Tokens()
	{
		RhsIndexedCnfGrammar grammar = splitRuleGrammar();
		Integer split = Token.getNumTokens() - 1;

		// For each first symbol the expected set holds the second symbols it pairs with: rhs1
		// after rhs0 from X -> rhs0 rhs1, and rhs2 after X from lhs0 -> X rhs2.
		assertEquals(Collections.singleton(rhsTokens[1]), grammar.getRhs2Tokens(rhsTokens[0]));
		assertEquals(Collections.singleton(rhsTokens[2]), grammar.getRhs2Tokens(split));
	}

	private RhsIndexedCnfGrammar splitRuleGrammar()
	{
		// Like unitToWordGrammar, this fills rules[0] and may be called once per test.
		RhsIndexedCnfGrammar grammar = new RhsIndexedCnfGrammar();
		rules[0].add(lhsTokens[0]);
		rules[0].add(rhsTokens[0]);
		rules[0].add(rhsTokens[1]);
		rules[0].add(rhsTokens[2]);
		grammar.addRule(rules[0]);
		grammar.generateIndices();
		return grammar;
	}

	/**
	 * lhs0 -> lhs1 (1/2) and lhs1 -> rhs0 rhs1 (3/4) give lhs0 -> rhs0 rhs1 with their product.
	 */
	@Test
	public void testGetUnitRuleProb()
	{
		RhsIndexedCnfGrammar grammar = new RhsIndexedCnfGrammar();
		rules[0].add(lhsTokens[0]);
		rules[0].add(lhsTokens[1]);
		rules[1].add(lhsTokens[1]);
		rules[1].add(rhsTokens[0]);
		rules[1].add(rhsTokens[1]);
		// Word rules share their left-hand side's count with production rules: lhs0 has one unit
		// and one word rule, 1/2 each; lhs1 has rules[1] three times and one word rule, so 3/4;
		// 1/2 x 3/4 = 0.375.
		grammar.addRule(rules[0]);
		grammar.addRule(lhsTokens[0], rhsStrings[0]);
		grammar.addRule(rules[1]);
		grammar.addRule(rules[1]);
		grammar.addRule(rules[1]);
		grammar.addRule(lhsTokens[1], rhsStrings[1]);
		grammar.generateIndices();

		assertTrue(grammar.getRulesForNonTerm(rhsTokens[0], rhsTokens[1]).contains(new Tuple<Integer, Double>(lhsTokens[0], 0.375)));
	}

	/**
	 * lhs0 -> lhs1 -> lhs2 -> rhs0 gives lhs0 the word with 1.0. Three lhs0 -> lhs3 rules added
	 * afterwards lower lhs0 -> lhs1 to 1/4, and the next generateIndices lowers the word with it.
	 */
	@Test
	public void testGenerateIndicesAgain()
	{
		CnfGrammar grammar = new RhsIndexedCnfGrammar();
		rules[0].add(lhsTokens[0]);
		rules[0].add(lhsTokens[1]);
		rules[1].add(lhsTokens[1]);
		rules[1].add(lhsTokens[2]);
		grammar.addRule(rules[0]);
		grammar.addRule(rules[1]);
		grammar.addRule(lhsTokens[2], rhsStrings[0]);
		grammar.generateIndices();

		// lhs3 needs no rules of its own; the three extra counts alone take lhs0 -> lhs1 from 1/1
		// to 1/4, and 1/4 x 1 x 1 = 0.25 for the word.
		rules[2].add(lhsTokens[0]);
		rules[2].add(lhsTokens[3]);
		grammar.addRule(rules[2]);
		grammar.addRule(rules[2]);
		grammar.addRule(rules[2]);
		grammar.generateIndices();

		// A tolerance is used because the value is a product of doubles.
		assertEquals(0.25, grammar.getProbability(new Tuple<Integer, String>(lhsTokens[0], rhsStrings[0])), 1e-9);
	}

	/**
	 * Clearing the anonymous tokens frees no id of a token named after them.
	 */
	@Test
	public void testClearAnonymousTokens()
	{
		// Token is used through static calls, so tokens made here live beyond this test; the check
		// compares ids only relative to each other.
		Token.getToken();
		Integer named = Token.getToken("afterAnonymous");
		Token.clearAnonymousTokens();

		assertTrue(Token.getToken("afterClear") > named);
		assertEquals("afterAnonymous", Token.getName(named));
	}

}
