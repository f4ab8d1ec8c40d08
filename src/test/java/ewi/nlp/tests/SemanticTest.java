package ewi.nlp.tests;

import ewi.nlp.semantic.Frame;
import ewi.nlp.semantic.Rule;
import ewi.nlp.semantic.SemanticAnalyser;
import ewi.nlp.semantic.SemanticGrammar;

import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Frames from the rule files in semanticgrammar/: LIKE and BE are initial rules keyed by "likes"
 * and "is", [girl] a concept with the details name&amp;age and mood, and mood a terminal rule that
 * [State] leads to through its one item.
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

	/**
	 * Each rule is in the rule list once, however many files were read.
	 */
	@Test
	public void testPathsFromRule()
	{
		Vector<Vector<String>> start = new Vector<Vector<String>>();
		start.add(new Vector<String>(Arrays.asList("[State]")));

		assertEquals(Arrays.asList(Arrays.asList("[State]", "mood", "happy"), Arrays.asList("[State]", "mood", "sad")),
				SemanticGrammar.findRulesStartingWith(start));
	}

	@Test
	public void testRuleOrder()
	{
		Rule first = new Rule(0, "LIKE", "likes", "[Person]", "init");
		Rule second = new Rule(1, "BE", "is", "[Person]", "init");

		assertEquals(0, first.compareTo(first));
		assertTrue(first.compareTo(second) < 0 && second.compareTo(first) > 0);
	}

	/**
	 * An S whose first child is the word "john" makes a frame of the sentence from that word on.
	 */
	@Test
	public void testClauseCutFromSentence()
	{
		Display display = new Display();
		TreeItem clause = new TreeItem(new Tree(new Shell(display), SWT.NONE), SWT.NONE);
		clause.setText("S");
		new TreeItem(clause, SWT.NONE).setText("NP: john");
		SemanticAnalyser analyser = new SemanticAnalyser();
		analyser.analyse(clause, "yesterday john likes the girl");
		display.dispose();

		assertTrue(analyser.getFrames().get(0).getSlots().contains("further analysis: john Person "));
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
