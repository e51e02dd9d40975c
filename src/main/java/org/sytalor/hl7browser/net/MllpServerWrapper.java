package org.sytalor.hl7browser.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.sytalor.hl7browser.gui.MessageTree;
import org.sytalor.hl7browser.gui.NetworkRecvPane;

/**
 * MLLP listener. Each framed message received is added to the tree, shown, and answered with the
 * ACK text in a frame of its own, until stopConnection closes the listener.
 */
public class MllpServerWrapper implements Runnable {

    static final int START = 0x0B, END = 0x1C, CR = 0x0D;

    MessageTree mt;
    JEditorPane ep;
    String ack;
    NetworkRecvPane nrp;
    int port;
    ServerSocket ss;
    Socket s;

    public MllpServerWrapper(MessageTree mt, JEditorPane ep, String ack, NetworkRecvPane nrp) {
	this.mt = mt;
	this.ep = ep;
	this.ack = ack;
	this.nrp = nrp;
    }

    public void setPort(int port) {
	this.port = port;
    }

    public void run() {
	try {
	    ss = new ServerSocket(port);
	} catch (final IOException e) {
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			nrp.toggleConnect();
			JOptionPane.showMessageDialog(nrp, "Cannot listen on port " + port + ": "
						      + e.getMessage());
		    }
		});
	    return;
	}
	// One connection after another, until stopConnection closes the listener
	while (!ss.isClosed()) {
	    try {
		s = ss.accept();
		InputStream in = new BufferedInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		String msg;
		while ((msg = readFrame(in)) != null) {
		    final String rec = msg;
		    SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				mt.addRecord(rec);
				ep.setText(rec);
			    }
			});
		    writeFrame(out, ack);
		}
		s.close();
	    } catch (IOException e) {
		// The peer or stopConnection closed the connection
	    }
	}
    }

    public void stopConnection() {
	try {
	    if (ss != null) {
		ss.close();
	    }
	    if (s != null) {
		s.close();
	    }
	} catch (IOException e) {
	    // Already closed
	}
    }

    /**
     * Reads one MLLP frame and returns the message in it, or null at the end of the stream.
     */
    static String readFrame(InputStream in) throws IOException {
	int c;
	while ((c = in.read()) != START) {
	    if (c == -1) {
		return null;
	    }
	}
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	while ((c = in.read()) != END) {
	    if (c == -1) {
		return null;
	    }
	    buf.write(c);
	}
	in.read(); // the carriage return that closes the frame
	return buf.toString("ISO-8859-1");
    }

    static void writeFrame(OutputStream out, String msg) throws IOException {
	out.write(START);
	out.write(msg.getBytes("ISO-8859-1"));
	out.write(END);
	out.write(CR);
	out.flush();
    }

}
