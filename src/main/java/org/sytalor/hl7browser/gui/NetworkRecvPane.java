/*
 * Toolbar panel that receives HL7 messages over MLLP. Connect reads a port, builds an
 * MllpServerWrapper from the shared tree, editor pane, current acknowledgement text and this
 * panel, and runs it on its own thread. Disconnect stops that wrapper and interrupts its thread.
 * The Connect button's own label holds the listen state. The panel can also save the frame's
 * buffer to a file, edit the acknowledgement text and open help.
 */
package org.sytalor.hl7browser.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.sytalor.hl7browser.net.MllpServerWrapper;

public class NetworkRecvPane extends JPanel implements ActionListener {

    MessageTree mt;
    JEditorPane ep;
    Hl7NetworkFrame jf;
    /**
     * Reply text passed to each new server wrapper. HL7 v2 segments inside it are separated by
     * carriage returns.
     */
    String ack;
    JButton fileSave;
    JButton editAck;
    JButton recvConnect;
    JButton help;
    JTextField recvPort;
    MllpServerWrapper msw;
    StatusBar sb;
    Thread runner;

    public NetworkRecvPane(MessageTree mt, Hl7NetworkFrame jf, JEditorPane ep, StatusBar sb) {
	this.mt = mt;
	this.jf = jf;
	this.ep = ep;
	this.sb = sb;
	// Default reply: an MSH header with message type ACK, then an MSA segment with code AA. Each
	// segment ends in \r.
	this.ack =
	    "MSH|^~\\&|NULEORG|HL7BROWSER_TNG|||||ACK||P|2.3||||NE|\rMSA|AA||MSG OK|\r";

	EmptyBorder eb = new EmptyBorder(1, 1, 1, 1);
	setBorder(new EmptyBorder(16, 0, 16, 0));
	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

	URL imageURL = TreeMenuBar.class.getResource("/images/filesave.png");
	ImageIcon icon = new ImageIcon(imageURL, "Save File");

	fileSave = new JButton(icon);
	fileSave.setToolTipText("Save data in buffer");
	fileSave.setBorder(eb);
	fileSave.addActionListener(this);
	add(fileSave);

	add(new JLabel("Port:"));
	recvPort = new JTextField();
	recvPort.setToolTipText("The port you wish to listen on");
	recvPort.addActionListener(this);

	// A one-cell grid panel with a preferred size of 80 by 32 holds the port field, which gives it
	// a set size in the row.
	JPanel jpTemp = new JPanel(new GridLayout(1, 1));
	jpTemp.setPreferredSize(new Dimension(80, 32));
	jpTemp.add(recvPort, BorderLayout.CENTER);
	add(jpTemp);

	imageURL = TreeMenuBar.class.getResource("/images/connect_established.png");
	icon = new ImageIcon(imageURL, "Connect");

	recvConnect = new JButton("Connect", icon);
	recvConnect.setToolTipText("Accept Connections");
	recvConnect.setBorder(eb);
	recvConnect.addActionListener(this);
	add(recvConnect);

	imageURL = TreeMenuBar.class.getResource("/images/connect_creating.png");
	icon = new ImageIcon(imageURL, "Edit ACK");

	editAck = new JButton("Edit ACK", icon);
	editAck.setToolTipText("Click here to edit the acknowledgement");
	editAck.setBorder(eb);
	editAck.addActionListener(this);
	add(editAck);

	// The glue takes up the spare width, so the help button sits at the far right.
	add(Box.createHorizontalGlue());

	imageURL = TreeMenuBar.class.getResource("/images/help.png");
	icon = new ImageIcon(imageURL, "Get Help");

	help = new JButton(icon);
	help.setToolTipText("View the help documentation");
	help.setBorder(eb);
	help.addActionListener(this);
	add(help);
    }

    /**
     * Works out which button fired by comparing the event source against each field.
     */
    public void actionPerformed(ActionEvent ae) {
	if (ae.getSource() == fileSave) {
	    JFileChooser fc =
		FileHandler.getFileChooser();
	    int result = fc.showSaveDialog(this);
	    if (result == JFileChooser.APPROVE_OPTION) {
		File f = fc.getSelectedFile();
		jf.saveDataToFile(f);
	    }
	} else if (ae.getSource() == help) {
	    // The help window is built later on the event thread, after this handler returns.
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			new HelpBrowser();
		    }
		});
	} else if (ae.getSource() == recvConnect) {
	    toggleConnect();
	} else if (ae.getSource() == editAck) {
	    // Carriage returns are shown as a literal \r while editing
	    String m = ack.replaceAll("\r", "\\\\r");
	    String s = (String)
		JOptionPane.showInputDialog(this, "Watch your escape characters:",
					    "Modify ACK",
					    JOptionPane.PLAIN_MESSAGE,
					    null, null, m);
	    if (s != null) {
		// Turns the typed two-character sequence backslash-r back into a real carriage return. For
		// example, "MSA|AA\r" is shown as MSA|AA followed by a visible backslash and r, and is
		// stored again with the control character. Cancel returns null, which keeps the old text.
		ack = s.replaceAll("\\\\r", "\r");
	    }
	}
    }

    /**
     * The button label decides the branch. "Connect" means the panel is idle. A port such as "abc"
     * shows a dialog and returns before any field or label changes.
     */
    public void toggleConnect() {
	if (recvConnect.getText().equalsIgnoreCase("Connect")) {
	    int port;
	    try {
		port = Integer.parseInt(recvPort.getText());
	    } catch (NumberFormatException nfe) {
		JOptionPane.showMessageDialog(this, "Not a port number: " + recvPort.getText());
		return;
	    }
	    // The port field is locked while listening, so the field keeps matching the port in use.
	    recvPort.setEnabled(false);
	    recvConnect.setText("Disconnect");
	    sb.setStatusText("In listen mode");
	    msw = new MllpServerWrapper(mt, ep, ack, this);
	    msw.setPort(port);
	    // The wrapper runs on its own thread, so the click handler returns at once.
	    runner = new Thread(msw);
	    runner.start();
	} else {
	    recvPort.setEnabled(true);
	    recvConnect.setText("Connect");
	    sb.setStatusText("Idle");
	    // This branch can only be reached after a Connect set msw and runner, because only that
	    // path sets the label to "Disconnect".
	    msw.stopConnection();
	    runner.interrupt();
	}
    }

}
