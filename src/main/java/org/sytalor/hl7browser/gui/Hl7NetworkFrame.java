package org.sytalor.hl7browser.gui;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Main window: both toolbars at the top, the MessageTree beside the record it has selected, and the
 * StatusBar below. Its main method starts the program.
 */
public class Hl7NetworkFrame extends JFrame implements TreeSelectionListener {

    MessageTree mt;
    JEditorPane ep;
    StatusBar sb;
    NetworkSendPane nsp;
    NetworkRecvPane nrp;

    public Hl7NetworkFrame() {
	super("HL7 Browser");
	mt = new MessageTree();
	mt.addTreeSelectionListener(this);
	ep = new JEditorPane();
	ep.setEditable(false);
	sb = new StatusBar();
	nsp = new NetworkSendPane(mt, this, ep, sb);
	nrp = new NetworkRecvPane(mt, this, ep, sb);

	JPanel bars = new JPanel();
	bars.setLayout(new BoxLayout(bars, BoxLayout.Y_AXIS));
	bars.add(nsp);
	bars.add(nrp);

	setJMenuBar(new TreeMenuBar(mt));
	getContentPane().add(bars, BorderLayout.NORTH);
	JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(mt),
					  new JScrollPane(ep));
	split.setDividerLocation(250);
	getContentPane().add(split, BorderLayout.CENTER);
	getContentPane().add(sb, BorderLayout.SOUTH);
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	setSize(800, 600);
    }

    public void valueChanged(TreeSelectionEvent e) {
	int[] rows = mt.getSelectionRows();
	if (rows != null && rows.length > 0) {
	    // The editor pane reads each carriage return as a line break.
	    ep.setText(mt.getRecord(rows[0]));
	}
    }

    /**
     * Writes every record in order, each segment ended by a carriage return.
     */
    public void saveDataToFile(File f) {
	try {
	    OutputStream out = new FileOutputStream(f);
	    for (int i = 0; i < mt.getRowCount(); i++) {
		String rec = mt.getRecord(i);
		if (!rec.endsWith("\r")) {
		    rec = rec + "\r";
		}
		out.write(rec.getBytes("ISO-8859-1"));
	    }
	    out.close();
	} catch (IOException e) {
	    JOptionPane.showMessageDialog(this, "Cannot save the file: " + e.getMessage());
	}
    }

    public static void main(String[] args) {
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    new Hl7NetworkFrame().setVisible(true);
		}
	    });
    }

}
