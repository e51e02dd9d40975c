/*
 * Builds and shows a read-only, scrollable help window as soon as it is created, with error text
 * in place of the page if it cannot be loaded.
 */
package org.sytalor.hl7browser.gui;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Window showing the help page, /help.html in the jar.
 */
public class HelpBrowser extends JFrame {

    JEditorPane page;

    public HelpBrowser() {
	super("Help");
	page = new JEditorPane();
	page.setEditable(false);
	try {
	    page.setPage(HelpBrowser.class.getResource("/help.html"));
	} catch (IOException e) {
	    page.setText("Help page not found: " + e.getMessage());
	}
	getContentPane().add(new JScrollPane(page));
	// Disposing rather than exiting leaves the main window running when help is closed.
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	setSize(500, 400);
	setVisible(true);
    }

}
