package ewi.nlp.tests;

import ewi.nlp.Main;
import ewi.nlp.corpus.CorpusVisitor;
import ewi.nlp.corpus.SusanneCorpus;
import ewi.nlp.corpus.SusanneLeaf;
import ewi.nlp.corpus.SusanneNode;
import ewi.nlp.corpus.SusanneTag.NonTermTag;
import ewi.nlp.corpus.SusanneTag.TagRank;
import ewi.nlp.corpus.SusanneVisitor;
import ewi.nlp.grammar.Grammar;
import ewi.nlp.grammar.RhsIndexedCnfGrammar;
import ewi.nlp.grammar.Token;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.Tuple;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Learning a grammar from a corpus in the SUSANNE format, as the programs do it.
 */
public class CorpusTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Visits every sentence of the corpus in dirName into the grammar and generates its indices.
	 */
	static <G extends Grammar> G learn(String dirName, G grammar)
	{
		CorpusVisitor<SusanneNode, SusanneLeaf> visitor = new SusanneVisitor(grammar);
		for (TreeNode<SusanneNode, SusanneLeaf> sentence : new SusanneCorpus(dirName)) {
			visitor.visit(sentence);
		}
		grammar.generateIndices();
		return grammar;
	}

	/**
	 * Writes the lines, their fields separated by single spaces here, as a corpus file in a new
	 * folder, with tabs between the fields.
	 */
	static String writeCorpus(TemporaryFolder folder, String... lines) throws IOException
	{
		File dir = folder.newFolder();
		ArrayList<String> tabbed = new ArrayList<String>();
		for (String line : lines) {
			tabbed.add(line.replace(' ', '\t'));
		}
		Files.write(new File(dir, "A01.dat").toPath(), tabbed, StandardCharsets.UTF_8);
		return dir.getPath();
	}

	static ArrayList<Integer> rule(String... names)
	{
		ArrayList<Integer> rule = new ArrayList<Integer>();
		for (String name : names) {
			rule.add(Token.getToken(name));
		}
		return rule;
	}

	/**
	 * S heads three rules in the sample, NN three words, and AT only "the", which the reader
	 * lowercases.
	 */
	@Test
	public void testLearnSampleGrammar()
	{
		RhsIndexedCnfGrammar grammar = learn("susanne/", new RhsIndexedCnfGrammar());

		assertEquals(1.0 / 3, grammar.getProbability(rule("S", ":s", "Vd")), 1e-9);
		assertEquals(1.0 / 3, grammar.getProbability(new Tuple<Integer, String>(Token.getToken("NN"), "horse")), 1e-9);
		assertEquals(1.0, grammar.getProbability(new Tuple<Integer, String>(Token.getToken("AT"), "the")), 1e-9);
		assertEquals(0.5, grammar.getProbability(rule("Vz", "VBZ")), 1e-9);
	}

	@Test
	public void testReadLabels()
	{
		SusanneNode word = new SusanneNode("NN1c");
		assertEquals(TagRank.WORD, word.getTagRank());
		assertEquals("NN", word.getWordTag());
		assertEquals("1c", word.getTagSuffix());

		SusanneNode form = new SusanneNode("Nns:s");
		assertEquals(TagRank.PHRASE, form.getTagRank());
		assertEquals(NonTermTag.NOUN, form.getFormTag());
		assertEquals("ns", form.getTagSuffix());
		assertEquals("s", form.getFunctionTag());
		assertEquals("102", new SusanneNode("Ns:102").getIndex());

		SusanneNode ghost = new SusanneNode("s101");
		assertEquals(TagRank.GHOST, ghost.getTagRank());
		assertEquals("s", ghost.getFunctionTag());
		assertEquals("101", ghost.getIndex());

		assertThrows(RuntimeException.class, () -> new SusanneNode("x!"));
	}

	/**
	 * A heading root is dropped with its words; punctuation and a ghost stay out of the rule of
	 * the clause that holds them.
	 */
	@Test
	public void testVisitorLeavesOut() throws IOException
	{
		String dir = writeCorpus(folder,
				"A01:0010a - NP1s Rex Rex [Oh[Nns.Nns]Oh]",
				"A01:0020a - NP1m John John [O[S[Nns:s.Nns:s]",
				"A01:0020b - VVDv left leave [Vd.Vd]",
				"A01:0020c - YG - - [s101.s101]",
				"A01:0020d - YF +. - .S]O]");
		Grammar grammar = learn(dir, new Grammar());

		assertEquals(1.0, grammar.getProbability(rule("S", ":s", "Vd")), 1e-9);
		assertEquals(1.0, grammar.getProbability(new Tuple<Integer, String>(Token.getToken("NP"), "john")), 1e-9);
		assertNull(grammar.getProbability(new Tuple<Integer, String>(Token.getToken("NP"), "rex")));
		assertNull(grammar.getProbability(new Tuple<Integer, String>(Token.getToken("YF"), "")));
	}

	/**
	 * Main in a folder whose susanne/ holds no .dat file ends with the corpus reader's message.
	 */
	@Test
	public void testEmptyCorpusFolder() throws Exception
	{
		File dir = folder.newFolder();
		new File(dir, "susanne").mkdir();
		String classes = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		Process main = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classes, Main.class.getName())
				.directory(dir).redirectErrorStream(true).start();
		String output = new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

		assertEquals(1, main.waitFor());
		assertTrue(output, output.contains("Could not find corpus .dat files"));
	}
}
