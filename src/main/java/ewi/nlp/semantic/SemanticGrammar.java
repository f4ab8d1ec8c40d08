package ewi.nlp.semantic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Observable;
import java.util.Vector;

/**
 * 
 * This class is a container for all rules found in all the .dat files in the grammar directory To
 * change the grammar, please change the .dat files!
 * 
 * 
 */
public class SemanticGrammar extends Observable implements Serializable {
	private static final long serialVersionUID = -2948835169530581648L;

	/**
	 * These lists are static, so every instance loads into and every lookup searches the same
	 * shared lists.
	 */
	private static Vector<Rule> initialRules = new Vector<Rule>();
	private static Vector<Rule> continueRules = new Vector<Rule>();
	private static Vector<Rule> conceptRules = new Vector<Rule>();
	private static Vector<Rule> terminalRules = new Vector<Rule>();
	private static Vector<Rule> allRules = new Vector<Rule>();

	private File[] datFiles;
	private BufferedReader fileReader;
	private String nextLine;

	/**
	 * @param dirName
	 *            the directory in which the .dat files can be found.
	 */
	public SemanticGrammar(String dirName) {

		// check args
		File directory = new File(dirName);
		if (!directory.exists() || !directory.isDirectory()) {
			System.out.println("Cannot open semantic grammar directory " + directory
					+ ", bailing out");
			System.out.println("Current working directory is:" + System.getProperty("user.dir"));
			System.exit(1);
		}

		// find names of datfiles to read
		String[] datFileNames = directory.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".dat");
			}
		});
		// Files are read in name order, which fixes rule order within each list and thus which
		// rule wins a lookup.
		Arrays.sort(datFileNames);
		if (datFileNames == null) {
			System.out.println("Could not find semantic grammar .dat files in" + directory
					+ ", bailing out");
			System.out.println("Current working directory is:" + System.getProperty("user.dir"));
			System.exit(1);
		}
		this.datFiles = new File[datFileNames.length];
		for (int i = 0; i < datFileNames.length; i++) {
			datFiles[i] = new File(directory, datFileNames[i]);
		}
	}

	/**
	 * Create Rules from all the .dat files in the directory specified by this class' instance
	 */
	public void createRules() {
		// notifyObservers does nothing unless setChanged was called first; with no observers,
		// progress goes to standard output.
		if (countObservers() > 0) {
			setChanged();
			notifyObservers("Reading Semantic Grammar...");
		} else {
			System.out.println("Reading Semantic Grammar...");
		}
		for (File curFile : datFiles) {
			try {
				if (countObservers() > 0) {
					setChanged();
					notifyObservers("Reading " + curFile);
				} else {
					System.out.println("Reading " + curFile);
				}
				fileReader = new BufferedReader(new FileReader(curFile));
				nextLine = fileReader.readLine();
				// Counts every line, including blank or skipped ones, from 0 within each file; the
				// count becomes the rule number.
				int ruleCounter = 0;
				while (nextLine != null) {
					processLine(nextLine, ruleCounter, curFile.getName());
					ruleCounter++;
					nextLine = fileReader.readLine();
				}
				// be sure to close files
				fileReader.close();

				// after-processing
				// gather all rules in one place for easy handling; it is refilled after each file,
				// so every rule is in it once
				allRules.clear();
				allRules.addAll(initialRules);
				allRules.addAll(continueRules);
				allRules.addAll(conceptRules);
				allRules.addAll(terminalRules);

			} catch (FileNotFoundException e) {
				// A missing file or read error stops the program with exit status 1.
				System.out.println("File not found: " + e.getLocalizedMessage());
				System.exit(1);
			} catch (IOException e) {
				System.out.println("IO Exception: " + e.getLocalizedMessage());
				System.exit(1);
			}
		}
	}

	/**
	 * ! helperMethod !
	 * 
	 * @param line
	 *            A line extracted from the .dat files representing a Frame rule
	 * @param lineNumber
	 *            The linecounter representing the linenumber in the grammar
	 * @param curFile
	 *            The filename of the current file that we are reading from. This must be one of the
	 *            .dat files so we can faithfully recreate a comparable tree structure from the
	 *            rule files
	 */
	private void processLine(String line, int lineNumber, String curFile) {
		// A line holds name, key and right hand side separated by tabs; more than three fields
		// stops the program, fewer are ignored.
		String[] splitline = line.split("\\t");
		// the sixth character of the file name selects the kind of rule
		int current = curFile.charAt(5);
		if (splitline.length > 3) {
			System.out.println("Found abnormally formed grammar entry, bailing out.");
			System.exit(1);
		}
		if (splitline.length == 3) {
			if (splitline[0] == null || splitline[1] == null || splitline[2] == null) {
				System.out.println("Found an abnormally formed rule (" + current + "," + lineNumber
						+ "), bailing out.");
				System.exit(1);
			}
			switch (current) {
			case '1':
				initialRules
						.add(new Rule(lineNumber, splitline[0], splitline[1], splitline[2], "init"));
				break;
			case '2':
				continueRules.add(new Rule(lineNumber, splitline[0], splitline[1], splitline[2],
						"cont"));
				break;
			case '3':
				conceptRules.add(new Rule(lineNumber, splitline[0], splitline[1], splitline[2],
						"conc"));
				break;
			case '4':
				terminalRules.add(new Rule(lineNumber, splitline[0], splitline[1], splitline[2],
						"term"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param words
	 *            Get the next rule from the rule base that starts with one of the words I supply
	 * @return Rule starting with one of the words specified as parameter
	 */
	public static Rule findInitialRule(Vector<String> words) {
		// The outer loop runs over the words, so the earliest word in the sentence wins; among
		// rules with the same key, the first one read wins.
		for (String s : words) {
			for (Rule r : initialRules) {
				if (r.getKey().equals(s)) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * @param words
	 *            Get the next continuation rule from the rule base that starts with one of the
	 *            words I supply
	 * @return Rule starting with one of the words specified as parameter
	 */
	public static Rule findContinuationRule(Vector<String> words) {
		for (String s : words) {
			for (Rule r : continueRules) {
				// Continuation rules are matched on their name, not their key.
				if (r.getFirst().equals(s)) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * @param words
	 *            Get the next concept rule from the rule base that starts with one of the words I
	 *            supply. A concept is noun phrase, or an entity.
	 * @return Rule starting with one of the words specified as parameter
	 */
	public static Rule findConceptRule(Vector<String> words) {
		for (String s : words) {
			for (Rule r : conceptRules) {
				// Concept rule names are bracketed, so the word "boy" matches a rule named
				// "[boy]".
				if (r.getFirst().equals("[" + s + "]")) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * @param words
	 *            Find a terminal rule that ends with one of the words I supply. A terminal rule is
	 *            a word you find after a concept, like "is" in "girls are happy" or "like" in "john
	 *            likes mary"
	 * @return the rule found
	 */
	public static Rule findTerminalRule(Vector<String> words) {
		for (String s : words) {
			for (Rule r : terminalRules) {
				// Matches when any right hand item equals a word exactly.
				if (r.getRest().contains(s)) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * @param path
	 *            the path down the tree leading towards an object. You want to have at least one
	 *            word after the object, however
	 * @return the object that can be found at the end of the above path
	 */
	public static Rule getObjectRule(Vector<String> path) {
		// A null path gives null; otherwise the first concept rule with any right hand item in the
		// path is returned.
		if (path != null) {
			for (Rule objectRule : conceptRules) {
				System.out.println(objectRule);
				for (String rest : objectRule.getRest()) {
					if (path.contains(rest)) {
						return objectRule;
					}
				}
			}
		}
		return null;
	}

	/**
	 * ! helper method !
	 * 
	 * @param start
	 *            The start line. Must be only the left hand side of the rule (i.e. for the
	 *            continuation rule: |TERMINAL <- [REL] A|, the line start must only be something
	 *            like |[Person]|"
	 * @param end
	 *            The end word you're searching for. Only the right handside of <- is relevant here!
	 * @return a Vector containing the word chain that was needed to get from start to end. The
	 *         first member of the chain should be start, the last member of the chain should be end
	 */
	public static Vector<String> makeConnection(Vector<Vector<String>> start, String end) {
		// All paths are expanded fully first; the first chain containing end anywhere is returned,
		// or null if none does.
		Vector<Vector<String>> newStart = findRulesStartingWith(start);
		for (Vector<String> chain : newStart) {
			for (String node : chain) {
				if (node.equals(end)) {
					return chain;
				}
			}
		}
		return null;
	}

	/**
	 * ! helper method !
	 * 
	 * @param start
	 *            The list of path starters, if this list is of size 0 nothing will be found. Must
	 *            be only the left hand side of the rule (i.e. for the continuation rule:
	 *            |TERMINAL <- [REL] A|, the line start must only be something
	 *            like|TERMINAL|"|[Person]|"
	 * @return a new set of starters extended with the next detail taken from all rules
	 */
	public static Vector<Vector<String>> findRulesStartingWith(Vector<Vector<String>> start) {
		// Every path is extended by each right hand item of every rule whose name equals its last
		// element. An item containing "&" yields one path per part, each carrying the whole item
		// and then the part: path [A] with item "x&y" gives [A, x&y, x] and [A, x&y, y].
		Vector<Vector<String>> newPath = new Vector<Vector<String>>();
		for (Vector<String> currentPath : start) {
			boolean found = false;
			for (Rule rule : allRules) {
				if (rule.getFirst().equals(currentPath.lastElement())) {
					for (String rest : rule.getRest()) {
						Vector<String> vs = new Vector<String>();
						vs.addAll(currentPath);
						if (rest.contains("&")) {
							String[] params = rest.split("&");
							for (int i = 0; i < params.length; i++) {
								Vector<String> extended = new Vector<String>();
								extended.addAll(currentPath);
								extended.add(rest);
								extended.add(params[i]);
								newPath.add(extended);
							}
						} else {
							vs.add(rest);
							newPath.add(vs);
						}
						found = true;
					}
				}
			}
			// Paths that no rule continues are carried over unchanged.
			if (!found) {
				newPath.add(currentPath);
			}
		}
		// Expansion stops when a round extends no path, so newPath equals start. An empty start
		// returns at once.
		if (newPath.equals(start)) {
			return start;
		} else {
			return findRulesStartingWith(newPath);
		}
	}
}
