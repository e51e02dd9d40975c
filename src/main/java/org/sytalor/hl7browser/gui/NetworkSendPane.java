/*
 * Two-row panel that sends loaded messages over MLLP. Connect builds an MllpClientWrapper from the
 * tree and editor and calls establishConnection on the event thread. Send Messages gives that
 * wrapper a start and end record and runs it on a new thread. Disconnect interrupts any send
 * thread, stops the connection and clears both references. A checkbox switches between sending
 * every tree row and a range typed by the user.
 */
package org.sytalor.hl7browser.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.sytalor.hl7browser.net.MllpClientWrapper;

public class NetworkSendPane extends JPanel implements ActionListener {

    JButton fileSave, sendConnect, help, sendNow;

    JTextField sendHost, sendPort, sendStart, sendEnd;

    JCheckBox cb;

    MessageTree mt;

    Hl7NetworkFrame jf;

    MllpClientWrapper mcw;

    JEditorPane ep;

    StatusBar sb;

    /**
     * Thread of the most recent send. It is null before the first send and after a disconnect.
     */
    Thread runner;

    public NetworkSendPane(MessageTree mt, Hl7NetworkFrame jf, JEditorPane ep, StatusBar sb) {
	this.mt = mt;
	this.jf = jf;
	this.ep = ep;
	this.sb = sb;
	EmptyBorder eb = new EmptyBorder(1, 1, 1, 1);

	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	// Both rows share a preferred size of 640 by 34.
	Dimension d = new Dimension(640, 34);

	JPanel jpTop = new JPanel();
	jpTop.setLayout(new BoxLayout(jpTop, BoxLayout.X_AXIS));
	jpTop.setPreferredSize(d);
	JPanel jpBottom = new JPanel();
	jpBottom.setLayout(new BoxLayout(jpBottom, BoxLayout.X_AXIS));
	jpBottom.setPreferredSize(d);

	add(jpTop);
	add(jpBottom);

	URL imageURL = TreeMenuBar.class.getResource("/images/filesave.png");
	ImageIcon icon = new ImageIcon(imageURL, "Save File");
	fileSave = new JButton(icon);
	fileSave.setToolTipText("Save data in buffer");
	fileSave.setBorder(eb);
	fileSave.addActionListener(this);
	jpTop.add(fileSave);

	jpTop.add(new JLabel("Host:"));
	sendHost = new JTextField();
	sendHost.setToolTipText("Destination host name or IP address");
	jpTop.add(sendHost);
	jpTop.add(new JLabel("Port:"));
	sendPort = new JTextField();
	sendPort.setToolTipText("Port number you wish to connect to");
	jpTop.add(sendPort);

	imageURL = TreeMenuBar.class.getResource("/images/connect_established.png");
	icon = new ImageIcon(imageURL, "Connect");
	sendConnect = new JButton("Connect", icon);
	sendConnect.setToolTipText("Connect to remote system");
	sendConnect.setBorder(eb);
	sendConnect.addActionListener(this);
	jpTop.add(sendConnect);

	imageURL = TreeMenuBar.class.getResource("/images/help.png");
	icon = new ImageIcon(imageURL, "Get Help");
	help = new JButton(icon);
	help.setToolTipText("View the help documentation");
	help.setBorder(eb);
	help.addActionListener(this);
	jpBottom.add(help);

	jpBottom.add(new JLabel("Start:"));
	sendStart = new JTextField();
	sendStart.setText("1");
	sendStart.setToolTipText("Specify the first record to send");
	sendStart.setEnabled(false);
	jpBottom.add(sendStart);

	jpBottom.add(new JLabel("Stop:"));
	sendEnd = new JTextField();
	// The end value is the tree's row count at build time. Both range fields stay disabled while
	// Send All is checked.
	sendEnd.setText(Integer.toString(mt.getRowCount()));
	sendEnd.setToolTipText("Specify the last record to send");
	sendEnd.setEnabled(false);
	jpBottom.add(sendEnd);

	cb = new JCheckBox("Send All?");
	cb.setToolTipText("Toggle sending all records");
	cb.setSelected(true);
	cb.addActionListener(this);
	jpBottom.add(cb);

	imageURL = TreeMenuBar.class.getResource("/images/connect_creating.png");
	icon = new ImageIcon(imageURL, "Send Messages");
	sendNow = new JButton("Send Messages", icon);
	sendNow.setToolTipText("Click here to send the selected records");
	sendNow.setBorder(eb);
	sendNow.addActionListener(this);
	jpBottom.add(sendNow);
    }

    public void actionPerformed(ActionEvent ae) {
	if (ae.getSource() == fileSave) {
	    JFileChooser fc =
		FileHandler.getFileChooser();
	    int result = fc.showSaveDialog(this);
	    if (result == JFileChooser.APPROVE_OPTION) {
		File f = fc.getSelectedFile();
		jf.saveDataToFile(f);
	    }
	} else if (ae.getSource() == sendConnect) {
	    // The button label holds the connection state. A port that does not parse shows a dialog
	    // and leaves everything unchanged.
	    if (sendConnect.getText().equalsIgnoreCase("Connect")) {
		int port;
		try {
		    port = Integer.parseInt(sendPort.getText());
		} catch (NumberFormatException nfe) {
		    JOptionPane.showMessageDialog(this, "Not a port number: " + sendPort.getText());
		    return;
		}
		sendHost.setEnabled(false);
		sendPort.setEnabled(false);
		sendConnect.setText("Disconnect");
		sb.setStatusText("In send mode");
		// Each Connect makes a new wrapper. establishConnection runs directly on the event thread,
		// before this handler returns.
		mcw = new MllpClientWrapper(mt, ep);
		mcw.establishConnection(sendHost.getText(), port);
	    } else {
		sendHost.setEnabled(true);
		sendPort.setEnabled(true);
		sendConnect.setText("Connect");
		sb.setStatusText("Idle");
		// No sender thread exists if nothing was sent yet
		if (runner != null) {
		    runner.interrupt();
		}
		mcw.stopConnection();
		// Clearing mcw makes the Send Messages guard refuse sends until the next Connect.
		runner = null;
		mcw = null;
	    }
	} else if (ae.getSource() == help) {
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			new HelpBrowser();
		    }
		});
	} else if (ae.getSource() == cb) {
	    // Checking the box resets the range and re-reads the row count. For example, a tree of 25
	    // rows gives "1" and "25". Unchecking only unlocks the fields and keeps their text.
	    if (cb.isSelected()) {
		sendStart.setEnabled(false);
		sendEnd.setEnabled(false);
		sendStart.setText("1");
		sendEnd.setText(Integer.toString(mt.getRowCount()));
	    } else {
		sendStart.setEnabled(true);
		sendEnd.setEnabled(true);
	    }
	} else if (ae.getSource() == sendNow) {
	    if (mcw == null) {
		JOptionPane.showMessageDialog(this, "Not connected: click Connect first.");
		return;
	    }
	    // When Send All is checked, these fields hold 1 and the row count.
	    mcw.setStartAndEnd(Integer.parseInt(sendStart.getText()),
			       Integer.parseInt(sendEnd.getText()));
	    // Each click starts a new thread over the same wrapper. runner keeps only the latest one,
	    // which is the one a disconnect interrupts.
	    runner = new Thread(mcw);
	    runner.start();
	}
    }

}
