package org.sytalor.hl7browser.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Menu bar of the main window. File > Open... picks a file, asks for the load options in OpenMode
 * and loads the file into the MessageTree.
 */
public class TreeMenuBar extends JMenuBar implements ActionListener {

    MessageTree mt;
    JMenuItem open;

    public TreeMenuBar(MessageTree mt) {
	this.mt = mt;
	JMenu file = new JMenu("File");
	open = new JMenuItem("Open...");
	open.addActionListener(this);
	file.add(open);
	add(file);
    }

    public void actionPerformed(ActionEvent ae) {
	if (ae.getSource() == open) {
	    JFileChooser fc = FileHandler.getFileChooser();
	    if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
		// OpenMode is modal: it returns once OK or Cancel has set the options.
		new OpenMode(mt);
		try {
		    mt.loadFile(fc.getSelectedFile());
		} catch (IOException e) {
		    JOptionPane.showMessageDialog(this, "Cannot read the file: " + e.getMessage());
		}
	    }
	}
    }

}
