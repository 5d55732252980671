package com.fendanex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A FlowLayout for a panel inside a scroll pane: its rows wrap at the width that the scroll pane
 * shows, and its preferred size is the height of those rows, so the panel scrolls vertically and
 * never sideways.
 */
class ScrollableFlowLayout extends FlowLayout {
    private JScrollPane watched = null;

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return wrappedSize(target);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return wrappedSize(target);
    }

    /**
     * The width that the scroll pane shows, less room for its vertical scroll bar, and the height
     * of the rows that fit in it.
     */
    private Dimension wrappedSize(final Container target) {
        synchronized (target.getTreeLock()) {
            int width = target.getWidth();
            JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
            if (sp != null && sp != watched) {
                // The panel's preferred size follows the scroll pane's width, so a resize asks
                // for it anew.
                watched = sp;
                sp.addComponentListener(new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        target.revalidate();
                    }
                });
            }
            if (sp != null && sp.getWidth() > 0) {
                Insets si = sp.getInsets();
                width = sp.getWidth() - si.left - si.right - sp.getVerticalScrollBar().getPreferredSize().width;
            }
            if (width <= 0) {
                width = Integer.MAX_VALUE;
            }
            Insets insets = target.getInsets();
            int maxRow = width - insets.left - insets.right - 2 * getHgap();
            int rowWidth = 0, rowHeight = 0, widest = 0;
            int height = insets.top + insets.bottom + getVgap();
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxRow) {
                    height += rowHeight + getVgap();
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
                rowHeight = Math.max(rowHeight, d.height);
                widest = Math.max(widest, rowWidth);
            }
            height += rowHeight + getVgap();
            int w = width == Integer.MAX_VALUE ? widest + insets.left + insets.right + 2 * getHgap() : width;
            return new Dimension(w, height);
        }
    }
}
