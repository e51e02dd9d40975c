package org.sytalor.hl7browser.gui;

import javax.swing.JFileChooser;

/**
 * Holds the one file chooser shared by opening and saving, so each starts in the last folder used.
 */
public class FileHandler {

    static JFileChooser fc;

    public static JFileChooser getFileChooser() {
	if (fc == null) {
	    fc = new JFileChooser();
	}
	return fc;
    }

}
