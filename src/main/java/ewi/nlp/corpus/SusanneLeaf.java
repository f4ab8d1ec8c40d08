/*
 * Carries one corpus line's word and lemma on top of a node parsed from its word tag, which must
 * match a SusanneNode pattern or construction throws.
 */
package ewi.nlp.corpus;

public class SusanneLeaf extends SusanneNode {
    private String lemma;
    private String word;

    public SusanneLeaf(String wordtag, String word, String lemma) {
        super(wordtag);
        this.word = word;
        this.lemma = lemma;
    }

    public String getLemma() {
        return lemma;
    }

    public String getWord() {
        return word;
    }

    @Override
    public String toString() {
        return word + " { wordtag: " + wordTag + ", lemma: " + lemma + "}";
    }
}
