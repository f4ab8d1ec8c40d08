/*
 * Runs the same corpus-to-grammar pipeline as Main, but on an LhsIndexedGrammar, and hands the
 * whole tokenized sentence to an Earley parser in one parseSentence call, timed as a single unit.
 * Indices are generated once all rules are added and before the parser is built. A TreeNode result
 * goes to a TreeVisitor, and any other result is ignored.
 */
package ewi.nlp;

import ewi.nlp.corpus.CorpusVisitor;
import ewi.nlp.corpus.SusanneCorpus;
import ewi.nlp.corpus.SusanneLeaf;
import ewi.nlp.corpus.SusanneNode;
import ewi.nlp.corpus.SusanneVisitor;
import ewi.nlp.grammar.LhsIndexedGrammar;
import ewi.nlp.grammar.Token;
import ewi.nlp.parser.Earley;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeObject;
import ewi.nlp.types.TreeVisitor;

import java.util.Arrays;

public class MainEarley {
    public static void main(String[] args) {
        System.out.println("Loading corpus");
        SusanneCorpus corpus = new SusanneCorpus("susanne/");

        LhsIndexedGrammar grammar = new LhsIndexedGrammar();

        CorpusVisitor<SusanneNode, SusanneLeaf> visitor = new SusanneVisitor(grammar);
        for (TreeNode<SusanneNode, SusanneLeaf> nextNode : corpus) {
            visitor.visit(nextNode);
        }
        grammar.generateIndices();

        System.out.println("Number of Tokens: " + Token.getNumTokens());

        Earley parser = new Earley(grammar);

        String[] sentence = splitSentence("The horse raced past the barn fell.");
        System.out.println(Arrays.toString(sentence));
        long start = System.currentTimeMillis();
        TreeObject<Integer,String> result = parser.parseSentence(sentence);
        long end = System.currentTimeMillis();
        System.out.println("Time taken for parse (ms): " + (end-start));

        TreeVisitor<Integer, String> printVisitor = new TreeVisitor<Integer, String>();
        if (result instanceof TreeNode) {
            printVisitor.visit((TreeNode)result);
        }
    }

    /**
     * Tokenizes as in Main, so "don't" becomes "do n't" and then [do, n't]. A leading space or
     * hyphen yields an empty first token, because split keeps the empty string before a match at
     * the start.
     */
    private static String[] splitSentence(String sentence) {
        return sentence
                .replace("n't", " n't")
                .replace("'s", " 's")
                .replace(",","")
                .replaceAll("' ", " ' ")
                .replace(".", "")
                .replaceAll("\\$", " \\$ ")
                .toLowerCase()
                .split("[^\\'\\$a-zA-Z\\d]+");
    }
}
