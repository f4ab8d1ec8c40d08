/*
 * Builds a grammar from the corpus trees and then feeds a test sentence to an OnlineCYKParser one
 * word at a time, timing each addWord call. Each corpus tree goes through a SusanneVisitor that
 * adds rules to the grammar. generateIndices runs once all trees are visited and before the parser
 * is built on the grammar. After each word, a result that is a TreeNode is passed to a
 * TreeVisitor.
 */
package ewi.nlp;

import ewi.nlp.corpus.CorpusVisitor;
import ewi.nlp.corpus.SusanneCorpus;
import ewi.nlp.corpus.SusanneLeaf;
import ewi.nlp.corpus.SusanneNode;
import ewi.nlp.corpus.SusanneVisitor;
import ewi.nlp.grammar.RhsIndexedCnfGrammar;
import ewi.nlp.grammar.Token;
import ewi.nlp.parser.OnlineCYKParser;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeObject;
import ewi.nlp.types.TreeVisitor;

import java.util.Arrays;

public class Main {


    public static void main(String[] args) {
        System.out.println("Loading corpus");
        SusanneCorpus corpus = new SusanneCorpus("susanne/");

        RhsIndexedCnfGrammar grammar = new RhsIndexedCnfGrammar();

        CorpusVisitor<SusanneNode, SusanneLeaf> visitor = new SusanneVisitor(grammar);
        for (TreeNode<SusanneNode, SusanneLeaf> nextNode : corpus) {
            visitor.visit(nextNode);
        }
        grammar.generateIndices();

        System.out.println("Number of Tokens: " + Token.getNumTokens());

        OnlineCYKParser parser = new OnlineCYKParser(grammar);

        String[] sentence = splitSentence("The horse raced past the barn fell.");
        System.out.println(Arrays.toString(sentence));
        for (String word : sentence) {
            long start = System.currentTimeMillis();
            TreeObject<Integer,String> result = parser.addWord(word);
            long end = System.currentTimeMillis();
            System.out.println("Time taken for parse (ms): " + (end-start));

            TreeVisitor<Integer, String> printVisitor = new TreeVisitor<Integer, String>();
            if (result instanceof TreeNode) {
                printVisitor.visit((TreeNode)result);
            }
        }
    }

    /**
     * Splits off n't and 's, drops commas and periods, spaces out $, lowercases, then splits on
     * runs of anything but letters, digits, ' and $; the test sentence becomes [the, horse, raced,
     * past, the, barn, fell].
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
