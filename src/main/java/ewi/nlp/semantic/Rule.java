package ewi.nlp.semantic;

import java.util.Vector;

/**
 * 
 * The Rule class is a simple container for frame Rules
 * 
 */
public class Rule implements Comparable<Rule> {
	private String first;
	private String key;
	private Vector<String> rest;
	private Vector<String> info;
	private String type;
	private Integer ruleNumber;

	/**
	 * @param num
	 *            the line number in the original grammar file
	 * @param identifier
	 *            the "left hand side" of the rule
	 * @param keyword
	 *            the key word used for this rule to be findable!
	 * @param remainder
	 *            the "right hand side" of the rule
	 * @param cType
	 *            the type of Rule.
	 */
	public Rule(Integer num, String identifier, String keyword, String remainder, String cType) {
		this.first = identifier;
		this.key = keyword;
		// Set by SemanticGrammar from a line counter that starts at 0 and restarts for each file,
		// so numbers repeat across files.
		this.ruleNumber = num;
		// String.split drops trailing empty parts, so "a;b;" gives [a, b].
		String[] tmpRest = remainder.split(";");
		this.rest = new Vector<String>();
		for (int i = 0; i < tmpRest.length; i++) {
			this.rest.add(tmpRest[i]);
		}
		this.type = cType;
	}

	/**
	 * @return type of this Rule
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the "left hand side" of the rule
	 */
	public String getFirst() {
		return first;
	}

	/**
	 * @return the "right hand side" of the rule
	 */
	public Vector<String> getRest() {
		// This is the rule's own vector, not a copy.
		return rest;
	}

	/**
	 * @return additional information for this rule. Not yet supported.
	 */
	public Vector<String> getInfo() {
		return info;
	}

	/**
	 * @return the key word that needs to be found before trying to apply this rule. This key is a
	 *         word that is essential in the sentence for the sentence to have this rule in it. If
	 *         the rule is about BOY, having BOY in the sentence is essential. See the definition
	 *         of Frame for more details
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the line number of this rule in the original grammar file
	 */
	public Integer getNumber() {
		return ruleNumber;
	}

	@Override
	public String toString() {
		// Example output: init(3) A -> k -> [x, y].
		return getType() + "(" + getNumber() + ") " + getFirst() + " -> " + getKey() + " -> " + getRest();
	}

	@Override
	public int compareTo(Rule b) {
		// Rules are ordered by type, then by number; the same type and number compare equal.
		int byType = this.type.compareTo(b.getType());
		return byType != 0 ? byType : this.ruleNumber.compareTo(b.getNumber());
	}
}
