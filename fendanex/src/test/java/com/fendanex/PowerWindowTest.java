/*
 * Drives the power-analysis window that StPowerUI init opens. The test finds the window by title
 * among the open frames and reaches its tree, filter field and buttons by walking the component
 * tree. It checks the top categories and the 24 method buttons, then that the button panel wraps
 * to the visible width and scrolls only vertically. It also checks that the filter keeps only
 * buttons matching every word, that a click prints a dialog command, and that a second init leaves
 * one window open.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Needs a display: the tests run under xvfb-run where there is none.
 */
public class PowerWindowTest extends ScriptTest {
    private static final String TITLE = "Power and sample-size analysis";

    private JFrame window;
    private JTree tree;
    private JTextField filter;

    /**
     * Only displayable frames count, so a disposed window is not found.
     */
    private static List<JFrame> windows() {
        List<JFrame> list = new ArrayList<JFrame>();
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JFrame && TITLE.equals(f.getTitle()) && f.isDisplayable()) list.add((JFrame) f);
        }
        return list;
    }

    /**
     * Depth-first search that adds every component of the given type below c, in component order,
     * to found and returns found.
     */
    private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) find((Container) child, type, found);
        }
        return found;
    }

    /**
     * The buttons of the panel that ScrollableFlowLayout lays out.
     */
    private List<JButton> buttons() {
        for (JPanel p : find(window, JPanel.class, new ArrayList<JPanel>())) {
            if (p.getLayout() instanceof ScrollableFlowLayout) return find(p, JButton.class, new ArrayList<JButton>());
        }
        return null;
    }

    /**
     * Lets queued events run, along with the layouts and resizes they set off: five rounds of an
     * empty invokeAndWait, each followed by a 100 ms pause.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            EventQueue.invokeAndWait(() -> { });
            Thread.sleep(100);
        }
    }

    /**
     * Selects the tree path whose node labels are given from the root down; when a label matches
     * no child, that step repeats the current node.
     */
    private void select(String... path) {
        TreeNode node = (TreeNode) tree.getModel().getRoot();
        Object[] nodes = new Object[path.length + 1];
        nodes[0] = node;
        for (int i = 0; i < path.length; i++) {
            for (int k = 0; k < node.getChildCount(); k++) {
                if (node.getChildAt(k).toString().equals(path[i])) node = node.getChildAt(k);
            }
            nodes[i + 1] = node;
        }
        tree.setSelectionPath(new TreePath(nodes));
    }

    private Set<String> labels() {
        Set<String> labels = new HashSet<String>();
        for (JButton b : buttons()) labels.add(b.getText());
        return labels;
    }

    /**
     * Counts the distinct button rows by y position, after checking that no horizontal scroll bar
     * shows, that a vertical one does, and that every button ends within the viewport width.
     */
    private int rowsThatFit() {
        JScrollPane pane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, buttons().get(0));
        assertFalse(pane.getHorizontalScrollBar().isVisible());
        assertTrue(pane.getVerticalScrollBar().isVisible());
        Set<Integer> rows = new HashSet<Integer>();
        for (JButton b : buttons()) {
            assertTrue(b.getX() + b.getWidth() <= pane.getViewport().getWidth());
            rows.add(b.getY());
        }
        return rows.size();
    }

    @Test
    public void choosesAMethodAndOpensItsDialog() throws Exception {
        // init must report no error code; the window opens later, so the test polls up to 50 times
        // at 100 ms.
        assertFalse(run("javacall com.fendanex.StPowerUI init").contains("r("));
        for (int i = 0; i < 50 && windows().isEmpty(); i++) Thread.sleep(100);
        settle();
        assertEquals(1, windows().size());
        window = windows().get(0);
        tree = find(window, JTree.class, new ArrayList<JTree>()).get(0);
        filter = find(window, JTextField.class, new ArrayList<JTextField>()).get(0);

        // The tree and buttons are read on the event thread.
        EventQueue.invokeAndWait(() -> {
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            assertEquals(4, root.getChildCount());
            assertEquals("Population parameter Outcome Analysis type Sample", root.getChildAt(0) + " "
                    + root.getChildAt(1) + " " + root.getChildAt(2) + " " + root.getChildAt(3));
            assertEquals("Population parameter", tree.getSelectionPath().getLastPathComponent().toString());
            // 24 methods, the exponential test listed twice among them.
            assertEquals(24, buttons().size());
            assertEquals(24, labels().size());
        });

        // The buttons wrap within the visible width and scroll vertically, two to a row and then,
        // in a narrower window, one.
        assertEquals(12, rowsThatFit());
        // The resize reaches the button panel through the listener that ScrollableFlowLayout adds
        // to the scroll pane, which revalidates the panel; settle waits for the new layout.
        EventQueue.invokeAndWait(() -> window.setSize(650, 500));
        settle();
        assertEquals(24, rowsThatFit());

        EventQueue.invokeAndWait(() -> {
            // A quoted phrase must occur as written, so only one button matches.
            filter.setText("\"mean to\"");
            assertEquals(Set.of("<html>Test comparing one mean to a reference value</html>"), labels());
            // Every word must match, and a quoted phrase is one word.
            filter.setText("value reference");
            assertTrue(labels().size() > 1);
            // The same two words as one phrase occur nowhere in that order.
            filter.setText("\"value reference\"");
            assertEquals(0, buttons().size());
            filter.setText("");
            // With the filter cleared, selecting the t tests category shows its four methods.
            select("Analysis type", "t tests");
            assertEquals(4, buttons().size());
        });

        // The dialog command goes to System.out, so output is captured during the click and
        // restored in finally even if the click throws.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buf, true));
        try {
            EventQueue.invokeAndWait(() -> {
                for (JButton b : buttons()) {
                    if (b.getText().contains("t test comparing one mean")) b.doClick();
                }
            });
        } finally {
            System.setOut(out);
        }
        assertEquals("dialog power_onemean power_onemean_ttest ttest\n", buf.toString());

        // A second init leaves one window, and the first window is still showing.
        assertFalse(run("javacall com.fendanex.StPowerUI init").contains("r("));
        settle();
        assertEquals(1, windows().size());
        assertTrue(window.isShowing());
        // Once disposed, the window is no longer displayable, so windows() no longer finds it.
        EventQueue.invokeAndWait(() -> window.dispose());
    }
}
