package ewi.nlp.tests;

import ewi.nlp.semantic.Frame;
import ewi.nlp.semantic.SemanticAnalyser;
import ewi.nlp.semantic.SemanticGrammar;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Frames from the rule files in semanticgrammar/: LIKE and BE are initial rules keyed by "likes"
 * and "is", [girl] a concept with the details name&amp;age and mood, and mood a terminal rule that
 * [State] leads to.
 */
public class SemanticTest
{
	@BeforeClass
	public static void readRules()
	{
		new SemanticGrammar("semanticgrammar/").createRules();
	}

	private static Frame analyse(SemanticAnalyser analyser, String sentence)
	{
		analyser.analyse(null, sentence);
		return analyser.getFrames().lastElement();
	}

	@Test
	public void testConceptGivesSlots()
	{
		Frame likes = analyse(new SemanticAnalyser(), "john likes the girl");
		assertEquals("LIKE", likes.getTitle());
		assertTrue(likes.getSlots().containsAll(Arrays.asList("LIKE: [girl]", "name: ?", "age: ?", "mood: ?")));

		Frame happy = analyse(new SemanticAnalyser(), "the girl is happy");
		assertEquals("BE", happy.getTitle());
		assertTrue(happy.getSlots().contains("mood: happy"));
		assertFalse(happy.getSlots().contains("mood: ?"));
	}

	/**
	 * "mary" names no concept, so [girl] is found through [State], mood and its word "happy".
	 */
	@Test
	public void testTerminalLeadsToConcept()
	{
		Frame frame = analyse(new SemanticAnalyser(), "mary is happy");

		assertTrue(frame.getSlots().contains("BE: [girl]"));
		assertTrue(frame.getSlots().contains("mood: happy"));
	}

	@Test
	public void testFrameWithoutInitialWord()
	{
		SemanticAnalyser analyser = new SemanticAnalyser();
		Frame frame = analyse(analyser, "john girl");
		assertFalse(frame.keep());
		assertTrue(frame.getSlots().contains("s: john girl"));

		analyse(analyser, "likes the girl");
		assertEquals(1, analyser.getFrames().size());
		assertEquals("LIKE", analyser.getFrames().get(0).getTitle());
	}
}
