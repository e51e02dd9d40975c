package org.sytalor.hl7browser.gui;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * One line of status text at the bottom of the main window.
 */
public class StatusBar extends JLabel {

    public StatusBar() {
	super("Idle");
	setBorder(new EmptyBorder(2, 4, 2, 4));
    }

    public void setStatusText(String s) {
	setText(s);
    }

}
