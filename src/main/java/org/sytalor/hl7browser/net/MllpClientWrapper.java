/*
 * Sends a range of tree records over one TCP socket in MLLP frames, written and read with
 * MllpServerWrapper's helpers, and waits for each reply, showing it in the editor pane, before
 * sending the next. Call establishConnection and setStartAndEnd before run, and stopConnection to
 * close the socket.
 */
package org.sytalor.hl7browser.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.sytalor.hl7browser.gui.MessageTree;

/**
 * MLLP sender. Sends the records from start to end, counted from 1, each in a frame, and shows each
 * framed reply in the editor pane.
 */
public class MllpClientWrapper implements Runnable {

    MessageTree mt;
    JEditorPane ep;
    Socket s;
    int start, end;

    public MllpClientWrapper(MessageTree mt, JEditorPane ep) {
	this.mt = mt;
	this.ep = ep;
    }

    public void establishConnection(String host, int port) {
	try {
	    s = new Socket(host, port);
	} catch (IOException e) {
	    JOptionPane.showMessageDialog(ep, "Cannot connect to " + host + ":" + port + ": "
					  + e.getMessage());
	}
    }

    public void setStartAndEnd(int start, int end) {
	this.start = start;
	this.end = end;
    }

    public void run() {
	try {
	    InputStream in = s.getInputStream();
	    OutputStream out = s.getOutputStream();
	    // The range is counted from 1 and inclusive, so row i - 1 is sent, and the end is clipped
	    // to the row count: with 4 records, start 4 and end 9 send only record 4.
	    int last = Math.min(end, mt.getRowCount());
	    for (int i = start; i <= last; i++) {
		MllpServerWrapper.writeFrame(out, mt.getRecord(i - 1));
		final String reply = MllpServerWrapper.readFrame(in);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    ep.setText(reply);
			}
		    });
	    }
	} catch (final Exception e) {
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			JOptionPane.showMessageDialog(ep, "Sending failed: " + e);
		    }
		});
	}
    }

    public void stopConnection() {
	try {
	    if (s != null) {
		s.close();
	    }
	} catch (IOException e) {
	    // Already closed
	}
    }

}
