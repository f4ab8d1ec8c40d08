/*
 * Parses one node label into its parts using three patterns from SusanneTag. The word-tag pattern
 * is tried first, then the form-tag pattern, then the ghost pattern. The first one that matches
 * the whole label decides which fields are filled and which TagRank is set. Fields the chosen
 * pattern does not supply stay null.
 */
package ewi.nlp.corpus;

import ewi.nlp.corpus.SusanneTag.NonTermTag;
import ewi.nlp.corpus.SusanneTag.TagRank;

import java.util.regex.Matcher;

public class SusanneNode {
    private NonTermTag formTag;
    private TagRank tagRank;
    private String functionTag;
    private String index;
    private String suffix;
    private String tagSuffix;
    protected String wordTag;

    /**
     * Uses matches(), so a pattern must cover the whole label; a label matching none is printed
     * and a RuntimeException is thrown, which the corpus reader shown does not catch.
     */
    public SusanneNode(String nodeLabel) {
        Matcher formTagMatcher = SusanneTag.FormTagPattern.matcher(nodeLabel);
        Matcher wordTagMatcher = SusanneTag.WordTagPattern.matcher(nodeLabel);
        Matcher ghostTagMatcher = SusanneTag.GhostTagPattern.matcher(nodeLabel);

        if (wordTagMatcher.matches()) {
            wordTag = wordTagMatcher.group(1);
            tagSuffix = wordTagMatcher.group(2);
            suffix = wordTagMatcher.group(3);
            functionTag = wordTagMatcher.group(4);
            index = wordTagMatcher.group(5);

            tagRank = TagRank.WORD;
        } else if (formTagMatcher.matches()) {
            String tagString = formTagMatcher.group(1);

            // For a form tag, the rank comes from the NonTermTag found for the tag text, and the
            // tag's suffix is split off by SusanneTag.getSuffix.
            formTag = NonTermTag.get(tagString);
            tagSuffix = SusanneTag.getSuffix(tagString);

            suffix = formTagMatcher.group(2);
            functionTag = formTagMatcher.group(3);
            index = formTagMatcher.group(4);

            tagRank = formTag.rank();
        } else if (ghostTagMatcher.matches()) {
            functionTag = ghostTagMatcher.group(1);
            index = ghostTagMatcher.group(2);

            tagRank = TagRank.GHOST;
        } else {
            System.out.println("Invalid nodeLabel: " + nodeLabel);
            throw new RuntimeException("Invalid nodeLabel: " + nodeLabel);
        }
    }

    public NonTermTag getFormTag() {
        return formTag;
    }

    public String getFunctionTag() {
        return functionTag;
    }

    public String getIndex() {
        return index;
    }

    public String getSuffix() {
        return suffix;
    }

    public TagRank getTagRank() {
        return tagRank;
    }

    public String getTagSuffix() {
        return tagSuffix;
    }

    public String getWordTag() {
        return wordTag;
    }

    @Override
    public String toString() {
        // The output format follows the rank: word nodes show the word tag, ghost nodes only the
        // function tag and index, and all other ranks the form tag; tagSuffix and suffix are
        // printed back to back.
        if (tagRank == TagRank.WORD) {
            return tagRank + " " + wordTag + ": { tagSuffix: " + tagSuffix + suffix +
                    ", functionTag: " + functionTag + ", index: " + index + "}";
        } else if (tagRank == TagRank.GHOST) {
            return tagRank + ": { functionTag: " + functionTag + ", index: " + index + "}";
        } else {
            return formTag + ": { tagSuffix: " + tagSuffix + suffix +
                    ", functionTag: " + functionTag + ", index: " + index + "}";
        }

    }
}
