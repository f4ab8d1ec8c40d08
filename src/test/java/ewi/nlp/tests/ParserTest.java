package ewi.nlp.tests;

import ewi.nlp.grammar.LhsIndexedGrammar;
import ewi.nlp.grammar.RhsIndexedCnfGrammar;
import ewi.nlp.grammar.Token;
import ewi.nlp.parser.CYKParser;
import ewi.nlp.parser.Earley;
import ewi.nlp.parser.OnlineCYKParser;
import ewi.nlp.types.TreeLeaf;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeObject;

import java.io.IOException;
import java.util.StringJoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CYK and Earley parsers over grammars learned from a corpus.
 */
public class ParserTest
{
	private static final String[] HORSE = {"the", "horse", "raced", "past", "the", "barn", "fell"};
	private static final String HORSE_TREE =
			"S(:s(AT the, NN horse, Tn(Vn(VVN raced), :p(II past, Ns(AT the, NN barn)))), Vd(VVD fell))";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Names a tree in one line: a node as name(children), a leaf as name and word.
	 */
	static String describe(TreeObject<Integer, String> tree)
	{
		if (tree instanceof TreeLeaf<?, ?>) {
			return tree.getName() + " " + ((TreeLeaf<Integer, String>) tree).getData();
		}
		StringJoiner children = new StringJoiner(", ", tree.getName() + "(", ")");
		for (TreeObject<Integer, String> child : ((TreeNode<Integer, String>) tree).getChildren()) {
			children.add(describe(child));
		}
		return children.toString();
	}

	/**
	 * The corpus holds [O [S [Ns:s [Ns The dog]] [Vd barked] .]], so :s reaches AT NN through
	 * the unit rule :s -> Ns.
	 */
	private RhsIndexedCnfGrammar dogGrammar() throws IOException
	{
		return CorpusTest.learn(CorpusTest.writeCorpus(folder,
				"A01:0010a - AT The the [O[S[Ns:s[Ns.",
				"A01:0010b - NN1c dog dog .Ns]Ns:s]",
				"A01:0010c - VVDv barked bark [Vd.Vd]",
				"A01:0010d - YF +. - .S]O]"), new RhsIndexedCnfGrammar());
	}

	@Test
	public void testOnlineCYKParser()
	{
		OnlineCYKParser parser = new OnlineCYKParser(CorpusTest.learn("susanne/", new RhsIndexedCnfGrammar()));
		TreeObject<Integer, String> result = null;
		for (String word : HORSE) {
			result = parser.addWord(word);
		}
		assertEquals(HORSE_TREE, describe(result));

		parser.clear();
		assertEquals("Unknown Term()", describe(parser.addWord("unicorn")));
	}

	@Test
	public void testCYKParseSentence()
	{
		CYKParser parser = new CYKParser(CorpusTest.learn("susanne/", new RhsIndexedCnfGrammar()));
		String whole = describe(parser.parseSentence(HORSE));
		assertEquals(HORSE_TREE, whole);
		assertTrue(whole, !whole.contains("fake_"));

		assertNull(parser.parseSentence(new String[] {"john", "likes"}));
	}

	/**
	 * The tree hangs under the parser's start token.
	 */
	@Test
	public void testEarleyParseSentence()
	{
		Earley parser = new Earley(CorpusTest.learn("susanne/", new LhsIndexedGrammar()));
		TreeObject<Integer, String> result = parser.parseSentence(HORSE);

		assertEquals(1, ((TreeNode<Integer, String>) result).getChildren().size());
		assertEquals(HORSE_TREE, describe(((TreeNode<Integer, String>) result).getChildren().get(0)));

		assertNull(parser.parseSentence(new String[] {"john", "likes"}));
	}

	/**
	 * Each rule is "LHS RHS...", and a lowercase right-hand side is a word. "a b c" parses only as
	 * S -> T -> (B -> A B) C, while X -> A T waits on T after "a" and leads nowhere.
	 */
	@Test
	public void testEarleyAdvancesOnlyFromOrigin()
	{
		LhsIndexedGrammar grammar = new LhsIndexedGrammar();
		for (String rule : new String[] {"S T", "S X Z", "X A T", "T B C", "B A B", "B b", "A a", "C c", "Z z"}) {
			String[] names = rule.split(" ");
			if (Character.isLowerCase(names[1].charAt(0))) {
				grammar.addRule(Token.getToken(names[0]), names[1]);
			} else {
				grammar.addRule(CorpusTest.rule(names));
			}
		}
		grammar.generateIndices();

		TreeObject<Integer, String> result = new Earley(grammar).parseSentence(new String[] {"a", "b", "c"});
		assertEquals("S(T(B(A a, B b), C c))", describe(((TreeNode<Integer, String>) result).getChildren().get(0)));
	}

	/**
	 * Tokens made before the corpus is read give the grammar's tokens ids beyond its own count.
	 */
	@Test
	public void testChartHoldsEveryTokenId() throws IOException
	{
		for (int i = 0; i < 40; i++) {
			Token.getToken("before" + i);
		}
		RhsIndexedCnfGrammar grammar = dogGrammar();

		assertEquals("S", new CYKParser(grammar).parseSentence(new String[] {"the", "dog", "barked"}).getName());
	}

	@Test
	public void testUnitParentOfBinaryRule() throws IOException
	{
		CYKParser parser = new CYKParser(dogGrammar());

		assertEquals("S(:s(Ns(AT the, NN dog)), Vd(VVD barked))",
				describe(parser.parseSentence(new String[] {"the", "dog", "barked"})));
	}
}
