package ewi.nlp.ui;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Small window shown while the corpus and grammars load. Every progress message the loaders send
 * replaces its text, and the window is repainted at once, because loading runs on the UI thread.
 */
public class SplashScreen implements Observer {

    private static final int WIDTH = 500;
    private static final int HEIGHT = 60;
    /**
     * GTK draws changed text only on its next frame, so events are dispatched this long after
     * each message.
     */
    private static final int PAINT_MILLIS = 50;

    private final Shell shell;
    private final Label message;
    private boolean painted;

    public SplashScreen(final Display display) {
        shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
        shell.setLayout(new FillLayout());
        message = new Label(shell, SWT.CENTER);
        message.setText("Loading...");
        Rectangle screen = display.getPrimaryMonitor().getBounds();
        shell.setBounds(screen.x + (screen.width - WIDTH) / 2, screen.y + (screen.height - HEIGHT) / 2,
                WIDTH, HEIGHT);
    }

    public void open() {
        shell.open();
        repaint();
    }

    public void close() {
        shell.dispose();
    }

    @Override
    public void update(final Observable source, final Object progress) {
        message.setText(String.valueOf(progress));
        repaint();
    }

    private void repaint() {
        Display display = shell.getDisplay();
        painted = false;
        display.timerExec(PAINT_MILLIS, () -> painted = true);
        while (!painted) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }
}
