/*
 * Tests the Sample program in two ways. One test relaunches this class in a child JVM whose main
 * starts Sample, checks the first frame, and sends it a closing event; the parent then expects
 * exit status 0. The other test builds the window on the event thread and checks that its
 * check-box menu item and toggle button stay in step through frame.isCheck().
 */
package jp.drarelor.widget.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import jp.drarelor.widget.sample.Sample;
import jp.drarelor.widget.sample.SampleFrame;

import junit.framework.TestCase;

public class SampleTest extends TestCase {

    /**
     * 子プロセス用．Sample を起動して大きさを確かめ，ウィンドウを閉じる．
     */
    public static void main(String[] args) throws Exception {
        Sample.main(args);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Frame frame = Frame.getFrames()[0];
                if (frame.getWidth() != 800 || frame.getHeight() != 600 || !frame.isVisible()) {
                    // Exit status 3 reports a wrong size or a hidden frame.
                    System.exit(3);
                }
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
        // If closing the window ends the program, the JVM exits during this sleep; otherwise exit
        // status 4 marks the failure.
        Thread.sleep(30000);
        System.exit(4);
    }

    public void testStartAndCloseEndsProgram() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child uses this JVM's own java binary and classpath, and inheritIO sends its output
        // to the test log.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                SampleTest.class.getName()).inheritIO().start();
        // waitFor returns false if the child is still running after 60 seconds, which is longer
        // than the child's 30-second fallback.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
    }

    public void testCheckMenuItemAndToggleShareState() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SampleFrame frame = new Sample().createWindow();
                JCheckBoxMenuItem item = (JCheckBoxMenuItem) frame.getJMenuBar().getMenu(0).getItem(0);
                JToggleButton toggle = find(frame.getContentPane(), JToggleButton.class);
                JScrollPane scroll = find(frame.getContentPane(), JScrollPane.class);
                assertTrue(scroll.getViewport().getView() instanceof JTextArea);

                // The state is driven once from each side, so syncing is checked in both
                // directions.
                item.doClick();
                assertTrue(frame.isCheck());
                assertTrue(toggle.isSelected());
                toggle.doClick();
                assertFalse(frame.isCheck());
                assertFalse(item.isSelected());
                frame.dispose();
            }
        });
    }

    /**
     * Searches depth-first and returns the first match in component order, or null if there is
     * none.
     */
    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
