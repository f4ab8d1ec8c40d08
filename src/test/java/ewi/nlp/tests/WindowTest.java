/*
 * Runs the UI program's main on a daemon thread, waits until that thread has made its display and
 * shown its window, and then does all widget work inside syncExec on that thread. It finds the
 * widgets by type among the shell's children, types a sentence by firing KeyUp, and checks the
 * tree, the sentence label and the frame tabs. Finally it clears, closes the shell and expects
 * main to return.
 */
package ewi.nlp.tests;

import ewi.nlp.ui.UITest;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

/**
 * UITest.main on its own thread, driven through its widgets with the events it listens for. Needs
 * a display, such as Xvfb's.
 */
public class WindowTest
{
	/**
	 * Fields rather than locals, because the syncExec lambda assigns them.
	 */
	private Tree tree;
	private Text text;
	private Label sentence;
	private Button clear;

	@Test(timeout = 60000)
	public void testTypeSentenceThenClear() throws InterruptedException
	{
		Thread ui = new Thread(() -> UITest.main(new String[0]));
		// A daemon thread does not keep the JVM alive if the UI hangs past the timeout.
		ui.setDaemon(true);
		ui.start();
		Display display;
		// findDisplay stays null until the new thread has created its display, so it is polled.
		while ((display = Display.findDisplay(ui)) == null) {
			Thread.sleep(50);
		}
		// A one-element array, because the lambda cannot assign a local; it is read on the UI
		// thread.
		boolean[] open = {false};
		while (!open[0]) {
			Thread.sleep(50);
			display.syncExec(() -> open[0] = UITest.tabFolder != null && UITest.tabFolder.getShell().isVisible());
		}

		display.syncExec(() -> {
			Shell shell = UITest.tabFolder.getShell();
			ArrayList<Label> labels = new ArrayList<Label>();
			for (Control child : shell.getChildren()) {
				if (child instanceof Tree) tree = (Tree) child;
				if (child instanceof Text) text = (Text) child;
				if (child instanceof Button) clear = (Button) child;
				if (child instanceof Label) labels.add((Label) child);
			}
			// The labels above the tree and the frames come first.
			sentence = labels.get(2);

			text.setText("john likes the girl ");
			Event space = new Event();
			space.character = ' ';
			// setText alone fires no KeyUp, so the event is sent by hand with a space character.
			text.notifyListeners(SWT.KeyUp, space);
			assertEquals("S", tree.getItem(0).getText());
			assertEquals(3, tree.getItem(0).getItemCount());
			assertEquals(" john likes the girl", sentence.getText());
			assertEquals("LIKE", UITest.tabFolder.getItem(0).getText());
			assertEquals("", text.getText());

			// An unknown word redraws the tabs, and the old tabs' pages go with them.
			text.setText("unicorn ");
			text.notifyListeners(SWT.KeyUp, space);
			assertEquals("Unknown Term", tree.getItem(0).getText());
			// Each tab's page is a child control, so the counts match only when old pages are
			// disposed.
			assertEquals(UITest.tabFolder.getItemCount(), UITest.tabFolder.getChildren().length);

			clear.notifyListeners(SWT.Selection, new Event());
			assertEquals(0, tree.getItemCount());
			assertEquals("", sentence.getText());
			assertEquals(0, UITest.tabFolder.getItemCount());

			shell.close();
		});
		// Closing the shell lets main's event loop end; join is bounded, and isAlive confirms the
		// thread finished.
		ui.join(10000);
		assertFalse(ui.isAlive());
	}
}
