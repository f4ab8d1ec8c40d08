/*
 * Describes the tag vocabulary for tree node labels: regular expressions for word tags, ghost
 * links and nonterminal form tags, plus enums for the form tags, their ranks and the category
 * letters each phrase type may carry. The static block builds FormTagPattern from NonTermTag and
 * the category enums, so adding a constant to any of them changes what the pattern accepts.
 * NonTermTag.get maps a label to its form tag, falling back to the first letter, and getSuffix
 * uses that result to split off a phrase label's category letters.
 */
package ewi.nlp.corpus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SusanneTag {

	/**
	 * Group 3 collects trailing symbols such as "&" or "=", and after an optional colon group 5
	 * holds digits, so "NN1c:s101" gives NN, 1c, an empty group 3, s and 101.
	 */
	public static final Pattern WordTagPattern = Pattern.compile("([A-Z]{2,5})([a-zA-Z\\d]*)([&@+=-]*)(?::([A-Za-z]+)?(\\d+)?)?"); //groups 1-2 makes on the main pos-word tag, Group four makes the function tag
	public static final Pattern GhostTagPattern = Pattern.compile("([a-z])?(\\d+)"); //preceeding lowercase letter indicates relationship, followed by the id of the node it's linked to
	public static final Pattern FormTagPattern; //First group makes the form-tag, and the other groups make the function tag

	static {
		// Builds one alternation over every NonTermTag label, giving each phrase label a class of
		// its category letters, such as "G[qv]*". Alternatives are tried in enum order, so "O" is
		// tried before "Oh": a full-string match backtracks to "Oh", but a prefix match stops at
		// "O".
		String regex = "(";
		for (NonTermTag tag : NonTermTag.values()) {
			regex += tag.tag();
			switch (tag) {
			case VERB:
				regex += "[";
				for (VerbCategory cat : VerbCategory.values()) {
					regex += cat.tag();
				}
				regex += "]*";
				break;
			case NOUN:
				regex += "[";
				for (NounCategory cat : NounCategory.values()) {
					regex += cat.tag();
				}
				regex += "]*";
				break;
			case ADJECTIVE:
				regex += "[";
				for (AdjectiveCategory cat : AdjectiveCategory.values()) {
					regex += cat.tag();
				}
				regex += "]*";
				break;
			case ADVERB:
				regex += "[";
				for (AdverbCategory cat : AdverbCategory.values()) {
					regex += cat.tag();
				}
				regex += "]*";
				break;
			case PREPOSITIONAL:
				regex += "[";
				for (PrepositionalCategory cat : PrepositionalCategory.values()) {
					regex += cat.tag();
				}
				regex += "]*";
				break;
			case DETERMINER:
				regex += "[";
				for (DeterminorCategory cat : DeterminorCategory.values()) {
					regex += cat.tag();
				}
				regex += "]*";
				break;
			case NUMERAL:
				regex += "[";
				for (NumeralCategory cat : NumeralCategory.values()) {
					regex += cat.tag();
				}
				regex += "]*";
				break;
			case GENITIVE:
				regex += "[";
				for (GenitiveCategory cat : GenitiveCategory.values()) {
					regex += cat.tag();
				}
				regex += "]*";
				break;
			// Root and clause labels take no category letters, so "Fa", for example, appears as a
			// bare alternative.
			default:
				break;
			}		
			// Every label, including the last, gets a trailing pipe; the final one is cut off once
			// the loop ends.
			regex += "|";
		}

		regex = regex.substring(0, regex.length() - 1); //remove last pipe
		// Group 1 is the form tag and group 2 its run of suffix symbols; group 3 holds the function
		// letters after a colon and group 4 the index number, with or without the colon.
		regex += ")([?*%!\"+\\-@&]*)(?::([A-Za-z]+)?)?(\\d+)?";

		FormTagPattern = Pattern.compile(regex);
	}

	/**
	 * NonTermTag uses only ROOT, CLAUSE and PHRASE; WORD and GHOST are never assigned to a form
	 * tag here.
	 */
	public enum TagRank {
		WORD, PHRASE, CLAUSE, ROOT, GHOST
	}

	public enum VerbCategory {
		o, r, m, a, s, z, w, j, d, i, g, n, c, k, e, f, u, p, b, x, t;

		/**
		 * tag() relies on the default toString, which is the constant's name, so each category
		 * yields its own single letter; the same holds for every category enum below.
		 */
		public String tag() {
			return this.toString();
		}
	}

	public enum NounCategory {
		q, v, e, y, i, j, n, u, a, o, s, p;

		public String tag() {
			return this.toString();
		}
	}

	public enum AdjectiveCategory {
		q, v, x, r, h;

		public String tag() {
			return this.toString();
		}
	}

	public enum AdverbCategory {
		q, v, x, r, s, w;

		public String tag() {
			return this.toString();
		}
	}

	public enum PrepositionalCategory {
		o, b, q, v;

		public String tag() {
			return this.toString();
		}
	}

	public enum DeterminorCategory {
		q, v, s, p;

		public String tag() {
			return this.toString();
		}
	}

	public enum NumeralCategory {
		s, p, q;

		public String tag() {
			return this.toString();
		}
	}

	public enum GenitiveCategory {
		q, v;

		public String tag() {
			return this.toString();
		}
	}

	/**
	 * Each constant pairs its label text with a rank; lookup, get and the form-tag regex all key
	 * on tag(), never on the overridden toString.
	 */
	@SuppressWarnings("unused")
	public enum NonTermTag {
		PARAGRAPH("O", TagRank.ROOT),
		HEADING("Oh", TagRank.ROOT),
		TITLE("Ot", TagRank.ROOT),
		QUOTATION("Q", TagRank.ROOT),
		INTERPOLATION("I", TagRank.ROOT),
		TAGQUESTION("Iq", TagRank.ROOT),
		TECHNICALREFERENCE("Iu", TagRank.ROOT),
		MAIN("S", TagRank.CLAUSE),
		EMBEDDEDQUOTING("Ss", TagRank.CLAUSE),
		ADVERBIAL("Fa", TagRank.CLAUSE),
		NOMINAL("Fn", TagRank.CLAUSE),
		RELATIVE("Fr", TagRank.CLAUSE),
		FUSEDRELATIVE("Ff", TagRank.CLAUSE),
		COMPARATIVE("Fc", TagRank.CLAUSE),
		PRESENTPARTICIPLE("Tg", TagRank.CLAUSE),
		PASTPARTICIPLE("Tn", TagRank.CLAUSE),
		INFINITIVAL("Ti", TagRank.CLAUSE),
		FORTO("Tf", TagRank.CLAUSE),
		BARENONFINITE("Tb", TagRank.CLAUSE),
		INFINITIVALRELATIVE("Tq", TagRank.CLAUSE),
		WITH("W", TagRank.CLAUSE),
		SPECIALAS("A", TagRank.CLAUSE),
		REDUCEDRELATIVE("Z", TagRank.CLAUSE),
		MISCELLANEOUSVERBLESS("L", TagRank.CLAUSE),
		VERB("V", TagRank.PHRASE),
		NOUN("N", TagRank.PHRASE),
		ADJECTIVE("J", TagRank.PHRASE),
		ADVERB("R", TagRank.PHRASE),
		PREPOSITIONAL("P", TagRank.PHRASE),
		DETERMINER("D", TagRank.PHRASE),
		NUMERAL("M", TagRank.PHRASE),
		GENITIVE("G", TagRank.PHRASE);

		private static final Map<String, NonTermTag> lookup = new HashMap<String, NonTermTag>();
		static {
			for (NonTermTag t : NonTermTag.values()) {
				lookup.put(t.tag(), t);
			}
		}
		/**
		 * Tries the exact label first, then its first character. "Fa" gives ADVERBIAL, "Nns" falls
		 * back to "N" and gives NOUN, and "Ohx" falls back to "O" and gives PARAGRAPH rather than
		 * HEADING. A label such as "Xy" returns null, and an empty string throws from substring.
		 */
		public static NonTermTag get(String tag) {
			NonTermTag lookuptag = lookup.get(tag);
			if (lookuptag == null) {
				lookuptag = lookup.get(tag.substring(0, 1));
			}
			return lookuptag;
		}

		private final String tag;
		private final TagRank rank;

		private NonTermTag(String tag, TagRank rank) {
			this.tag = tag;
			this.rank = rank;
		}

		public TagRank rank() {
			return this.rank;
		}

		public String tag() {
			return this.tag;
		}

		/**
		 * Prints the constant name and rank, such as "NOUN PHRASE", so the result cannot be passed
		 * back to get.
		 */
		@Override
		public String toString() {
			return super.toString() + " " + this.rank();
		}

	}
	
	/**
	 * For a phrase label, everything after the first letter is returned, so "Vsp" gives "sp",
	 * while clause and root labels give an empty string. tagName must resolve through
	 * NonTermTag.get before tag.rank can be read.
	 */
	public static String getSuffix(String tagName) {
		SusanneTag.NonTermTag tag = SusanneTag.NonTermTag.get(tagName);
		if (tag.rank == SusanneTag.TagRank.PHRASE) {
			return tagName.substring(1);
		}
		return "";
	}
}
