/*
 * Desktop SWT demo that parses words as the user types them and shows the parse and the resulting
 * semantic frames. Before the window opens, setUpParser builds a grammar from the Susanne corpus,
 * creates the online parser and loads the semantic grammar. After that, each space key passes the
 * typed words one by one to the shared parser. A node result is drawn into the tree, the analyser
 * is run on the sentence so far, and one tab per frame is rebuilt. The Clear button resets the
 * parser, the widgets and the frames.
 */
package ewi.nlp.ui;

import ewi.nlp.corpus.CorpusVisitor;
import ewi.nlp.corpus.SusanneCorpus;
import ewi.nlp.corpus.SusanneLeaf;
import ewi.nlp.corpus.SusanneNode;
import ewi.nlp.corpus.SusanneVisitor;
import ewi.nlp.grammar.RhsIndexedCnfGrammar;
import ewi.nlp.parser.OnlineCYKParser;
import ewi.nlp.semantic.Frame;
import ewi.nlp.semantic.SemanticAnalyser;
import ewi.nlp.semantic.SemanticGrammar;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class UITest {
    
    /**
     * Static so the anonymous listeners can reach it; it must be built by setUpParser before any
     * key event uses it, and it keeps its state across words until Clear.
     */
    private static OnlineCYKParser parser;
    private static SemanticAnalyser analyser;
    public static TabFolder tabFolder;
    
    /**
     * Runs with a splash screen open. The splash is registered as observer on the corpus, the
     * grammar and the semantic grammar while they load, and it closes once all three are done.
     */
    private static void setUpParser(final Display display) {
        SplashScreen splash = new SplashScreen(display);
        splash.open();
        SusanneCorpus corpus = new SusanneCorpus("susanne/");
        corpus.addObserver(splash);

        RhsIndexedCnfGrammar grammar = new RhsIndexedCnfGrammar();
        grammar.addObserver(splash);
        CorpusVisitor<SusanneNode, SusanneLeaf> visitor = new SusanneVisitor(grammar);
        // Each corpus tree is visited through a SusanneVisitor bound to the grammar, so the
        // grammar is filled from the whole corpus before anything reads it.
        for (TreeNode<SusanneNode, SusanneLeaf> nextNode : corpus) {
            visitor.visit(nextNode);
        }
        // Called only after every corpus tree has been visited, and before the parser is built on
        // the grammar.
        grammar.generateIndices();
    
        parser = new OnlineCYKParser(grammar);
        SemanticGrammar sGrammar = new SemanticGrammar("semanticgrammar/");
        sGrammar.addObserver(splash);
        sGrammar.createRules();
        splash.close();
    }
    
    public static void main(String[] args) {
        Display display = new Display();

        // Runs before the shell is created, so the window shows up only once loading has finished.
        setUpParser(display);

        Shell shell = new Shell(display);
        shell.setMaximized(true);
        shell.setText("Demo Real Time AI :: Infinite Sentence Semantic Analyser :: by Jan Doe & Kim Roe");
        
        // Two columns: the labels row, then the tree beside the frame tabs, then the sentence
        // label across both columns, then the input field and the Clear button.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        shell.setLayout(gridLayout);

        Label treeLabel = new Label(shell, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        gridData.horizontalSpan = 1;
        treeLabel.setText("Parse Tree");
        treeLabel.setLayoutData(gridData);
        Label frameLabel = new Label(shell, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        gridData.horizontalSpan = 1;
        frameLabel.setText("Output Frame");
        frameLabel.setLayoutData(gridData);
        final Tree tree = new Tree(shell, SWT.BORDER | SWT.SINGLE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 1;
        gridData.heightHint = 400;
        gridData.widthHint = 400;
        tree.setLayoutData(gridData);
        tabFolder = new TabFolder(shell, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 1;
        gridData.heightHint = 400;
        gridData.minimumWidth = 400;
        tabFolder.setLayoutData(gridData);
        // Made once and reused for every word; Clear unlocks its frames instead of building a new
        // analyser.
        analyser = new SemanticAnalyser();

        // Holds the sentence typed so far. Each accepted word is added with a leading space, and
        // the analyser reads it as sentence context.
        final Label label = new Label(shell, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);
        final Text text = new Text(shell, SWT.BORDER | SWT.SINGLE);
        gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        gridData.widthHint = 400;
        text.setLayoutData(gridData);
        // Commas and periods are rejected as they are typed, so they never reach the word
        // splitting.
        text.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                switch (e.character) {
                    case ',':
                    case '.':
                        e.doit = false;
                        return;
                }
            }            
        });
        text.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Works only on release of the space key; other keys just edit the field.
                if (e.character == ' ') {
                    // Its constructor empties the tree widget, so the tree is redrawn for this key
                    // press.
                    UITreeVisitor visitor = new UITreeVisitor(tree);
                    for (String word : getWords(text)) {
                        // Splitting text with a leading separator gives an empty first element,
                        // for example " dog" gives "" and "dog", so empty strings are skipped.
                        if (word.length() > 0) {
                            // The word is fed to the stateful parser; only a TreeNode result is
                            // drawn and analysed.
                            TreeObject<Integer, String> object = parser.addWord(word);
                            if (object instanceof TreeNode<?, ?>) {
                                visitor.visit((TreeNode<Integer, String>) object);
                                // Item 0 is the first top-level item added by the visitor; it is
                                // expanded fully so the whole parse shows.
                                expandAll(tree.getItems()[0]);
                                // A root with no children is passed as null, so the analyser runs
                                // on the sentence text alone.
                                if (tree.getItems()[0].getItemCount() > 0) {
                                    // The sentence passed here already includes the new word,
                                    // though the label is updated only further down.
                                    analyser.analyse(tree.getItems()[0], label.getText() + " " + word);
                                } else {
                                    analyser.analyse(null, label.getText() + " " + word);
                                }
                                // Old tabs and their composites are disposed before one new tab is
                                // built for each frame.
                                for (TabItem child : tabFolder.getItems()) {
                                    child.dispose();
                                }
                                for (Control composite : tabFolder.getChildren()) {
                                    composite.dispose();
                                }
                                // Packs the emptied folder before new tabs are added.
                                tabFolder.pack();
                                // Each frame gets a tab titled by the frame. Its content is a
                                // vertical, wrapping column with one label per slot string.
                                for (Frame f : analyser.getFrames()) {
                                    TabItem item = new TabItem(tabFolder, SWT.SINGLE);
                                    item.setText(f.getTitle());
                                    item.setToolTipText(f.getTitle());
                                    Composite composite = new Composite(tabFolder, SWT.SINGLE);
                                    RowLayout rowLayout = new RowLayout();
                                    rowLayout.wrap = true;
                                    rowLayout.pack = true;
                                    rowLayout.type = SWT.VERTICAL;
                                    rowLayout.fill = true;
                                    composite.setLayout(rowLayout);
                                    for (String slot : f.getSlots()) {
                                        Label slotLabel = new Label(composite, SWT.READ_ONLY);
                                        slotLabel.setText(slot);
                                        slotLabel.pack();
                                    }
                                    item.setControl(composite);
                                    composite.pack();
                                    tabFolder.pack();
                                }
                            }
                            // Runs for every non-empty word, whether or not it gave a node, so the
                            // label follows all the input.
                            label.setText(label.getText() + " " + word);
                            label.pack();
                        }
                    }
                    // The field is emptied after all its words are used, so the next space handles
                    // only new input.
                    text.setText("");
                }
            }
        });
        Button button = new Button(shell, SWT.DOWN);
        button.setText("Clear");
        // Resets the parser, the tree, the sentence label and the tabs, then unlocks every frame.
        // Without this the next word would continue the old sentence.
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                parser.clear();
                tree.removeAll();
                label.setText("");
                for (TabItem child : tabFolder.getItems()) {
                    child.dispose();
                }
                for (Control composite : tabFolder.getChildren()) {
                    composite.dispose();
                }
                for (Frame frame : analyser.getFrames()) {
                    frame.unlock();
                }
                shell.setMaximized(true);
            }
        });
        shell.pack();
        shell.open();
        // Standard SWT loop: dispatch events until the shell closes, sleep when there are none,
        // then free the display.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
    }
    
    /**
     * Expands this item and, by recursion, every item below it.
     */
    private static void expandAll(final TreeItem item) {
        item.setExpanded(true);
        for (TreeItem child : item.getItems()) {
            expandAll(child);
        }
    }
    
    /**
     * Splits the clitics off before tokenising and lowercases the text. "John's $5" becomes "john
     * 's  $ 5", then splitting on any run of characters other than apostrophe, dollar, letter or
     * digit gives "john", "'s", "$" and "5".
     */
    private static String[] getWords(final Text text) {
        return text.getText().replace("n't", " n't").replace("'s", " 's").replaceAll("' ", " ' ").replaceAll("\\$", " \\$ ").toLowerCase().split("[^\\'\\$a-zA-Z\\d]+");
    }
}
