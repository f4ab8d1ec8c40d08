package ewi.nlp.semantic;

import java.util.Vector;

/**
 * This Frame class represents a frame to be used by the SemanticAnalyser class' instance
 * It represents a single item in the sentence, and can be moved or edited according to the
 * sentence. It is an essential part of the frame analysis.
 * 
 * 
 */
public class Frame {
	private String title;
	/**
	 * Rebuilt from the sentence on every processSentence call, including each recursive one.
	 */
	private Vector<String> words; // Processing vector
	private Vector<String> slots;
	private boolean keep;

	public Frame(String t) {
		this.title = t;
		this.slots = new Vector<String>();
		this.keep = false;
	}

	/**
	 * @param newTitle
	 *            set a new title
	 */
	public void setTitle(String newTitle) {
		this.title = newTitle;
	}

	/**
	 * @return get the current title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @param s
	 *            String to be added as slot of the frame
	 */
	public void addSlot(String s) {
		slots.ensureCapacity(slots.size() + 1);
		// Duplicate slot text is ignored, so each slot string is stored at most once.
		if (!slots.contains(s)) {
			slots.add(s);
		}
	}

	/**
	 * @param old
	 *            old slot value to be replaced
	 * @param newSlot
	 *            new slot value to be added
	 */
	public void replaceSlot(String old, String newSlot) {
		// Every slot equal to old is replaced; if none matches, the slots stay as they are.
		for (int i = 0; i < slots.size(); i++) {
			if (slots.elementAt(i).equals(old)) {
				slots.setElementAt(newSlot, i);
			}
		}
	}

	/**
	 * @return get all slots in this frame
	 */
	public Vector<String> getSlots() {
		// This is the frame's own vector, so changes made by the caller show up in the frame.
		return slots;
	}

	/**
	 * Lock this frame, indicating that it represents a single topic and can be kept in the parse
	 * tree
	 */
	public void lock() {
		this.keep = true;
	}

	/**
	 * Unlock this frame, indicating that it represents more than one topic and should be deleted
	 * from the parse tree soon
	 */
	public void unlock() {
		this.keep = false;
	}

	/**
	 * @return is this frame locked
	 */
	public boolean keep() {
		return this.keep;
	}

	/**
	 * @param sentence
	 *            process specified sentence according to Semantic rules as found in rule files
	 *            located in the grammar directory.
	 */
	public void processSentence(String sentence) {
		// A null sentence stops the whole program with exit status 1.
		if (sentence == null) {
			System.out.println("No sentence to analyse");
			System.exit(1);
		}
		words = new Vector<String>();
		String[] split = new String[0];

		// divide sentence into individual words
		if (sentence.split(" ").length > 1) {
			split = sentence.split(" ");
		} else {
			addSlot("s: " + sentence);
			unlock();
			return;
		}
		for (int i = 0; i < split.length; i++) {
			words.add(split[i]);
		}
		// find initial words in Frame
		Rule iRule = SemanticGrammar.findInitialRule(words);
		Rule oRule = null;
		Rule tRule = SemanticGrammar.findTerminalRule(words);
		// set titles from iRule
		if (iRule != null) {
			setTitle(iRule.getFirst());
			// find objects in Frame, if any
			oRule = SemanticGrammar.findConceptRule(words);
			// set slots from oRule, if any and put to further processing
			if (oRule != null) {
				System.out.println("object: " + oRule.getFirst());
				// add (sub)titles
				addSlot(iRule.getFirst() + ": " + oRule.getFirst());
				addSlot("--> details of " + oRule.getFirst());

				// add slots
				createDetails(oRule.getRest());

				// find relationship in terminalRules
				if (tRule != null) {
					// fill in details
					fillInSlots(tRule, sentence);
				}
			} else if (tRule != null) {
				// With no concept word but a terminal word, the rule chain is followed from the
				// initial rule's right hand side towards the terminal rule's key to find the
				// concept.
				Vector<Vector<String>> begin = new Vector<Vector<String>>();
				begin.add(iRule.getRest());
				Vector<String> connection = SemanticGrammar.makeConnection(begin, tRule.getKey());
				oRule = SemanticGrammar.getObjectRule(connection);
				if (oRule != null) {
					addSlot(iRule.getFirst() + ": " + oRule.getFirst());
					addSlot("--> details of " + oRule.getFirst());

					// add slots
					createDetails(oRule.getRest());

					// fill in details
					fillInSlots(tRule, sentence);
				} else {
					// The slot value is the sentence with each occurrence of the key plus a space
					// removed, e.g. key "likes" turns "john likes mary" into "john mary".
					addSlot(iRule.getFirst() + ": " + strip(sentence, iRule.getKey()));
				}
			} else {
				addSlot(iRule.getFirst() + ": " + strip(sentence, iRule.getKey()));
			}
			// Prepare sentence for further analysis
			String first = iRule.getKey(); // get first word indicator
			String last = "";
			// split sentence disregarding information already found

			// if a relation exists, use the first of its terminals that occurs in the sentence
			if (tRule != null) {
				for (String s : tRule.getRest()) {
					if (sentence.contains(s)) {
						last = s;
						break;
					}
				}
			} else if (oRule != null) {
				// Concept rule names are bracketed, so the brackets are cut off: "[boy]" gives
				// "boy".
				last = oRule.getFirst().substring(1, oRule.getFirst().length() - 1);
			} else {
				// With last equal to first, skipping ends on the key word itself, so only that
				// word is replaced.
				last = first; // don't remove second part of sentence if necessary at all!
			}

			Vector<String> newWords = new Vector<String>();
			// The key word is replaced by the initial rule's first right hand item without its
			// outer characters, and the words after it up to and including last are dropped.
			// Example: words "a b c d", key "b", last "c", item "[X]" give "a X d". If last never
			// follows the key, everything after the key is dropped.
			boolean add = true; // remove word only if first and last are known!
			for (String word : words) {
				if (word.equals(first)) {
					newWords.add(iRule.getRest().firstElement().substring(1,
							iRule.getRest().firstElement().length() - 1));
					add = false;
				}
				if (add) {
					newWords.add(word);
				}
				if (word.equals(last)) {
					add = true;
				}
			}
			newWords.trimToSize();
			// Recursion continues only while at least two words remain; otherwise the frame is
			// complete and locked.
			if (newWords.size() > 1) {
				String newSentence = "";
				for (String newWord : newWords) {
					newSentence += newWord + " ";
				}
				addSlot("further analysis: " + newSentence);
				// The recursive call works on this same frame, so slots accumulate and the title
				// is the one from the last level that found an initial rule.
				processSentence(newSentence);
			} else {
				// Nothing else to do.
				lock();
			}
		} else {
			// no valid sentence found, so unlock this frame.
			addSlot("s: " + sentence);
			unlock();
		}
	}

	/**
	 * ! helper method !
	 * 
	 * @param details
	 *            Vector containing details as Strings like how you would expect them in Rules. This
	 *            method will add them as slots to the Frame.
	 */
	private void createDetails(Vector<String> details) {
		for (String detail : details) {
			// Parts joined by "&" become separate open slots, e.g. "age&name" adds "age: ?" and
			// "name: ?".
			String[] fDetail = detail.split("&");
			for (int i = 0; i < fDetail.length; i++) {
				addSlot(fDetail[i] + ": " + "?");
			}
		}
	}

	/**
	 * ! helper method !
	 * 
	 * @param rule
	 *            The Rule that matches the sentence with which the slots should be filled in
	 * @param sentence
	 *            The sentence that we're trying to analyse
	 */
	private void fillInSlots(Rule rule, String sentence) {
		// Matching uses contains, so a word also matches inside a longer word. Once a slot is
		// filled it no longer reads "?", so only the first matching word in rule order fills it.
		for (String word : rule.getRest()) {
			if (sentence.contains(word)) {
				replaceSlot(rule.getFirst() + ": " + "?", rule.getFirst() + ": " + word);
			}
		}
	}

	/**
	 * @param s
	 *            the String that must be stripped from a substring!
	 * @param removeWord
	 *            the substring that must be removed from s
	 * @return the first string, after removing removeWord.
	 */
	private String strip(String s, String removeWord) {
		// removeWord is used as a regular expression by split.
		String[] tmpSentence = s.split(removeWord + " ");
		String retValue = "";
		for (int i = 0; i < tmpSentence.length; i++) {
			retValue += tmpSentence[i];
		}
		return retValue;
	}
}
