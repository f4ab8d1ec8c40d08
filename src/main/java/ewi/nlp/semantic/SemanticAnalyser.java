package ewi.nlp.semantic;

import java.util.Vector;

import org.eclipse.swt.widgets.TreeItem;

/**
 * The Semantic Analyser splits a sentence into frames.
 * 
 * 
 */
public class SemanticAnalyser {
	private Vector<Frame> frames;

	public SemanticAnalyser() {
		this.frames = new Vector<Frame>();
	}

	/**
	 * Analyse the string using its parsed tree and the grammar rules
	 * 
	 * @param item
	 * @param sentence
	 */
	public void analyse(TreeItem item, String sentence) {
		// Frames left unlocked by earlier calls are removed before new ones are added; locked
		// frames persist across calls. The index steps back so the element shifted into place is
		// checked too.
		for (int i = 0; i < frames.size(); i++) {
			if (!frames.elementAt(i).keep()) {
				frames.removeElementAt(i);
				i--;
			}
			frames.trimToSize();
		}

		Vector<String> splitWords = new Vector<String>();
		if (item != null) {
			// Collects, depth first, the text of the first child of every node labelled "S".
			splitWords = SemanticAnalyser.getSentences(item, new Vector<String>());
			Vector<String> allSentences = new Vector<String>();
			// An end marker is appended so that each collected start has a following entry to pair
			// with.
			splitWords.add(": @_@");
			for (int q = 0; q < splitWords.size() - 1; q++) {
				allSentences.add(createSubSentence(sentence, splitWords.get(q), splitWords
						.get(q + 1)));
			}
			for (String sub : allSentences) {
				Frame frame = new Frame("UNKNOWN");
				frame.processSentence(sub);
				addFrame(frame);
			}
		} else {
			Frame frame = new Frame("UNKNOWN");
			frame.processSentence(sentence);
			addFrame(frame);
		}
	}

	/**
	 * @param sentence
	 *            Original sentence
	 * @param start
	 *            The part to cut off the beginning
	 * @param end
	 *            The part to cut off the end (actually, only the word after the to be created
	 *            substring)
	 * @return New sentence that is a part of the oldSentence, from start to end the part that
	 *         should be frames
	 */
	private static String createSubSentence(String sentence, String start, String end) {
		// Start and end hold "label: text". If start has no ": " or its text is not followed by
		// more of the sentence, the whole sentence is used.
		if (start.split(": ").length > 1 && sentence.split(start.split(": ")[1]).length > 1) {
			return (start.split(": ")[1] + sentence.split(start.split(": ")[1])[1]
					.split(end.split(": ")[1])[0]);
		} else {
			return sentence;
		}
	}

	/**
	 * ! helper method !
	 * 
	 * @param item
	 *            The item in which we search for new sentences
	 * @param splitter
	 *            The Vector in which we put new sentences to re-analyse
	 * @return the filled splitter vector
	 */
	private static Vector<String> getSentences(TreeItem item, Vector<String> splitter) {

		// split sentence
		if (item.getText().equals("S")) {
			splitter.add(item.getItem(0).getText());
		}
		for (TreeItem child : item.getItems()) {
			getSentences(child, splitter);
		}
		return splitter;
	}

	/**
	 * @param f
	 *            add the Frame f to our analysis
	 */
	private void addFrame(Frame f) {
		// Frame does not override equals, so only the same instance counts as already present.
		if (!frames.contains(f)) {
			frames.ensureCapacity(frames.size() + 1);
			frames.add(f);
		}
	}

	/**
	 * @return get all frames!
	 */
	public Vector<Frame> getFrames() {
		return this.frames;
	}
}
