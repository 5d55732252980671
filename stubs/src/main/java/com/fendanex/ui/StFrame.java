/*
 * Stand-in for the host program: its frame for a Java window. Closing the frame disposes it.
 */
package com.fendanex.ui;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class StFrame {
    private final JFrame frame;

    public StFrame() throws PlatformNotSupportedException {
        if (GraphicsEnvironment.isHeadless()) {
            throw new PlatformNotSupportedException("no display is available for a Java window\n");
        }
        frame = new JFrame();
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public JFrame getFrame() {
        return frame;
    }

    /**
     * False until the frame has been shown; afterwards, while it is open, shows it, brings it to
     * the front and returns true.
     */
    public boolean showIfExists() {
        if (!frame.isDisplayable()) return false;
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
                frame.toFront();
            }
        });
        return true;
    }
}
