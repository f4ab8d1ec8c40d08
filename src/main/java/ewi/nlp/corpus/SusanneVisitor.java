package ewi.nlp.corpus;

import ewi.nlp.corpus.SusanneTag.NonTermTag;
import ewi.nlp.corpus.SusanneTag.TagRank;
import ewi.nlp.grammar.Grammar;
import ewi.nlp.grammar.Token;

public class SusanneVisitor extends CorpusVisitor<SusanneNode, SusanneLeaf> {

	public SusanneVisitor(Grammar grammar) {
		super(grammar);
	}
	
	@Override
	protected String getTerminal(SusanneLeaf node) {
		// Order matters: the n't, 's and 'd forms are rewritten before the lone <apos>, and every
		// remaining occurrence becomes an apostrophe; dots and commas are stripped anywhere, so
		// "3,000" becomes "3000".
		String word = node.getWord();
		word = word.replaceFirst("^\\+", "");
		word = word.replaceAll("\\.", "");
		word = word.replaceAll("\\,", "");
		word = word.replace("<dollar>", "$");
		word = word.replace("n<apos>t", "n't");
		word = word.replace("<apos>s", "'s");
		word = word.replace("<apos>d", "'d");
		word = word.replace("<apos>", "'");
		word = word.replace("<hyphen>", "-");
		word = word.replace(".", "");
		return word;
			
	}

	@Override
	protected Integer getToken(SusanneNode node) {
		
		switch (node.getTagRank()) {
		case WORD:
			return Token.getToken(node.getWordTag());
		case ROOT: case GHOST:
				throw new RuntimeException("Invalid item requested");
		default:
			// A function tag takes precedence, and its ":" prefix keeps it apart from form-tag
			// tokens; otherwise phrase category letters are appended, e.g. "N" + "ns".
			if (node.getFunctionTag() != null) {
				 return Token.getToken(":" + node.getFunctionTag());
			}
			return Token.getToken(node.getFormTag().tag() + node.getTagSuffix());
		} 

	}

	@Override
	protected boolean inSkipList(SusanneNode node) {
		if (node.getTagRank() == TagRank.ROOT && node.getFormTag() == NonTermTag.PARAGRAPH) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean inGrammar(SusanneNode node) {
		if (node.getTagRank() == TagRank.ROOT && node.getFormTag() != NonTermTag.PARAGRAPH
				|| node.getTagRank() == SusanneTag.TagRank.GHOST) {
			//Keep only paragraph roots so the tree has a single root node; ghost nodes are dropped too
			return false;
		} else if (node.getTagRank() == TagRank.WORD && node.getWordTag().startsWith("Y")) {
			//Skip punctuation
			return false;
		} else if (node.getTagRank() == TagRank.WORD && node.getWordTag().startsWith("FO")) {
			//Skip formulas
			return false;
		} else {
			return true;
		}
	}

}
