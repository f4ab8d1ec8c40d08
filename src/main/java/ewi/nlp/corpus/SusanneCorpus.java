package ewi.nlp.corpus;

import ewi.nlp.types.TreeLeaf;
import ewi.nlp.types.TreeNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;

/**
 * Reads and parses the susanne corpus. Represents as iterable collection.
 *
 * Current implementation:
 * Iterable: if > 1 iterators to exist, they operate at different file pointers, and share contents.
 *
 * Uses the Observer pattern to notify observers when a new file is being read.
 */
public class SusanneCorpus extends Observable implements Iterable<TreeNode<SusanneNode, SusanneLeaf>> {

    /**
     * Holds the read position (the current file and one line of lookahead in nextLine) plus
     * caches, private to each iterator, that let equal tag/word pairs share one SusanneLeaf and
     * equal node labels share one SusanneNode.
     */
    class CorpusIterator implements Iterator<TreeNode<SusanneNode, SusanneLeaf>> {
        private BufferedReader fileReader;
        private Iterator<File> fileIterator;
        private TreeNode<SusanneNode, SusanneLeaf> currentRoot;
        private TreeNode<SusanneNode, SusanneLeaf> rootNode;
        private String nextLine;
        /**
         * Keyed by the tag followed by the word, so the cached leaf keeps the lemma from the first
         * line with that pair.
         */
        private HashMap<String, SusanneLeaf> lineCache = new HashMap<String, SusanneLeaf>();
        private HashMap<String, SusanneNode> nodeCache = new HashMap<String, SusanneNode>();

        public CorpusIterator() {
            // The first file is opened eagerly; SusanneCorpus has checked that there is one.
            this.fileIterator = Arrays.asList(datFiles).listIterator();

            try {
                File datFile = fileIterator.next();

                // Observable delivers a notification only after setChanged, so the flag is set
                // just before each notifyObservers call.
                if (countObservers() > 0) {
                    setChanged();
                    notifyObservers("Reading " + datFile);
                } else {
                    System.out.println("Reading " + datFile);
                }

                fileReader = new BufferedReader(new FileReader(datFile));
                nextLine = fileReader.readLine();
            } catch (FileNotFoundException e) {
                System.out.println("File not found: " + e.getLocalizedMessage());
                System.exit(1);
            } catch (IOException e) {
                System.out.println("IO Exception: " + e.getLocalizedMessage());
                System.exit(1);
            }

        }

        @Override
        public boolean hasNext() {
            // True while a read-ahead line is pending or any file remains; if the remaining files
            // hold no lines, next then returns null.
            return !(nextLine == null && !fileIterator.hasNext());
        }

        @Override
        public TreeNode<SusanneNode, SusanneLeaf> next() {
            // Both fields start at a fresh Root; currentRoot moves down on '[' and back up on ']',
            // so it equals rootNode after a line only when the tree is complete.
            currentRoot = rootNode = new TreeNode<SusanneNode, SusanneLeaf>("Root");
            try {
                while (true) {
                    // At the end of the current file, closes it and opens the next one while
                    // keeping any partly built tree, or returns null when no file is left.
                    if (nextLine == null) {
                        fileReader.close();
                        if (fileIterator.hasNext()) {
                            File datFile = fileIterator.next();
                            if (countObservers() > 0) {
                                setChanged();
                                notifyObservers("Reading " + datFile);
                            } else {
                                System.out.println("Reading " + datFile);
                            }
                            fileReader = new BufferedReader(new FileReader(datFile));
                            nextLine = fileReader.readLine();
                        } else {
                            // No more nodes to examine
                            return null;
                        }
                    } else {
                        processLine(nextLine);
                        nextLine = fileReader.readLine();
                        // hasNext() is false once the last file is read, so it is closed here.
                        if (nextLine == null && !fileIterator.hasNext()) {
                            fileReader.close();
                        }
                        if (currentRoot == rootNode) {
                            // Have a new node to pass in
                            return currentRoot;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                System.out.println("File not found: " + e.getLocalizedMessage());
                System.exit(1);
            } catch (IOException e) {
                System.out.println("IO Exception: " + e.getLocalizedMessage());
                System.exit(1);
            }

            return null;
        }

        /**
         * A line must split on single whitespace characters into exactly six fields (index 2 tag,
         * 3 word, 4 lemma, 5 tree fragment); a run of whitespace creates empty fields and fails
         * this check.
         */
        private void processLine(String line) {
            String[] splitline = line.split("\\s");
            if (splitline.length != 6) {
                System.out.println("Found abnormally formed grammar entry, bailing out.");
                System.exit(1);
            }
            String word = splitline[3].toLowerCase();
            String tag = splitline[2];
            String lemma = splitline[4];
            String treeEntry = splitline[5];

            SusanneLeaf corpusLine;
            if (lineCache.containsKey(tag + word)) {
                corpusLine = lineCache.get(tag + word);
            } else {
                corpusLine = new SusanneLeaf(tag, word, lemma);
                lineCache.put(tag + word, corpusLine);
            }

            TreeLeaf<SusanneNode, SusanneLeaf> leaf = new TreeLeaf<SusanneNode, SusanneLeaf>(tag, corpusLine);

            // Characters other than brackets and '.' are appended to the name of the open node;
            // '.' attaches this line's leaf to that node.
            for (char character : treeEntry.toCharArray()) {
                switch(character) {
                    case '[':
                        TreeNode<SusanneNode, SusanneLeaf> currentParent = currentRoot;
                        currentRoot = new TreeNode<SusanneNode, SusanneLeaf>("");
                        currentParent.addChild(currentRoot);
                        break;
                    // While a node is open, its name collects both the opening and the closing
                    // label, so keeping the second half leaves one copy: "NsNs" (length 4) becomes
                    // "Ns". The label is then parsed into a cached SusanneNode, and the node is
                    // closed by moving to its parent.
                    case ']':
                        String oldName = currentRoot.getName();
                        currentRoot.setName(oldName.substring(oldName.length()/2));
                        SusanneNode corpusNode;
                        if (nodeCache.containsKey(currentRoot.getName())) {
                            corpusNode = nodeCache.get(currentRoot.getName());
                        } else {
                            corpusNode = new SusanneNode(currentRoot.getName());
                            nodeCache.put(currentRoot.getName(), corpusNode);
                        }

                        currentRoot.setData(corpusNode);
                        currentRoot = currentRoot.getParent();
                        break;
                    case '.':
                        currentRoot.addChild(leaf);
                        break;
                    default:
                        currentRoot.setName(currentRoot.getName() + character);
                }
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private File[] datFiles;

    /**
     * Exits if the path is not a directory or holds no .dat files; the names are sorted so files
     * are read in name order.
     */
    public SusanneCorpus(String dirName) {
        File directory = new File(dirName);
        if (!directory.exists() || !directory.isDirectory()) {
            System.out.println("Cannot open corpus directory " + directory + ", bailing out");
            System.out.println("Current working directory is:" + System.getProperty("user.dir"));

            System.exit(1);
        }

        String[] datFileNames = directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".dat");
            }
        });

        // list() gives null on an I/O error and an empty array for a directory without .dat files.
        if (datFileNames == null || datFileNames.length == 0) {
            System.out.println("Could not find corpus .dat files in" + directory + ", bailing out");
            System.out.println("Current working directory is:" + System.getProperty("user.dir"));

            System.exit(1);
        }
        Arrays.sort(datFileNames);

        datFiles = new File[datFileNames.length];
        for (int i = 0; i < datFileNames.length; i++) {
            datFiles[i] = new File(directory, datFileNames[i]);
        }

    }

    public Iterator<TreeNode<SusanneNode, SusanneLeaf>> iterator() {
        return new CorpusIterator();
    }


}
