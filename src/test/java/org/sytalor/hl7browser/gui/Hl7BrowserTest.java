package org.sytalor.hl7browser.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Test;

/**
 * Opening, showing, saving, help, receiving and sending, driven through the program's own windows
 * and toolbars, plus the parser rules and the network error paths.
 */
public class Hl7BrowserTest {

    static final String THREE = "MSH|1\rPID|a\rMSH|2\nPID|b\r\n\r\n  \nMSH|3\r\n";

    @After
    public void closeWindows() throws Exception {
	edt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    public void startOpensMainWindow() throws Exception {
	Hl7NetworkFrame.main(null);
	Hl7NetworkFrame f = (Hl7NetworkFrame) waitWindow(Hl7NetworkFrame.class);
	assertTrue(f.getJMenuBar() instanceof TreeMenuBar);
	assertTrue(f.nsp.isShowing() && f.nrp.isShowing() && f.mt.isShowing() && f.ep.isShowing());
	assertFalse(f.ep.isEditable());
	assertEquals("Idle", f.sb.getText());
	assertEquals(JFrame.EXIT_ON_CLOSE, f.getDefaultCloseOperation());
    }

    @Test
    public void openLoadsWithOpenModeOptionsAndCancelLoadsNothing() throws Exception {
	Hl7NetworkFrame f = new Hl7NetworkFrame();
	FileHandler.getFileChooser().setSelectedFile(file(THREE));
	open(f, true, "OK");
	assertEquals(2, f.mt.getRowCount());
	open(f, false, "Cancel");
	assertEquals(2, f.mt.getRowCount());
    }

    @Test
    public void parserRules() {
	MessageTree mt = new MessageTree();
	assertEquals(Arrays.asList("MSH|1\rPID|a\r", "MSH|2\rPID|b\r", "MSH|3\r"), mt.parse(THREE));
	String joined = "MSH|1\rPID|aMSH|2\rPID|b";
	assertEquals(1, mt.parse(joined).size());
	mt.setLoad(true, true, false, false, 0, false);
	assertEquals(Arrays.asList("MSH|1\rPID|a\r", "MSH|2\rPID|b\r"), mt.parse(joined));
	mt.setLoad(true, false, false, false, 0, true);
	String a = "<?xml version=\"1.0\"?>\n<a>MSH|1</a>", b = "<?xml version=\"1.0\"?><b/>";
	assertEquals(Arrays.asList(a, b), mt.parse(a + "\n" + b + "\n"));
	assertEquals(Arrays.asList("<a>\n<b/>\n</a>"), mt.parse("<a>\n<b/>\n</a>"));
    }

    @Test
    public void selectingARowShowsItsRecord() throws Exception {
	Hl7NetworkFrame f = new Hl7NetworkFrame();
	load(f.mt, file(THREE));
	edt(() -> f.mt.setSelectionRow(1));
	// The pane shows each segment on a line of its own
	Document d = f.ep.getDocument();
	assertEquals("MSH|2\nPID|b\n", d.getText(0, d.getLength()));
	Object row = f.mt.getPathForRow(1).getLastPathComponent();
	assertEquals("MSH|2", f.mt.convertValueToText(row, false, false, true, 1, false));
    }

    @Test
    public void saveButtonWritesRecordsThatOpenReadsBack() throws Exception {
	Hl7NetworkFrame f = new Hl7NetworkFrame();
	load(f.mt, file(THREE));
	File out = file("");
	FileHandler.getFileChooser().setSelectedFile(out);
	SwingUtilities.invokeLater(f.nrp.fileSave::doClick);
	approve();
	MessageTree back = new MessageTree();
	load(back, out);
	assertEquals(records(f.mt), records(back));
    }

    @Test
    public void helpButtonShowsHelpPage() throws Exception {
	edt(new Hl7NetworkFrame().nsp.help::doClick);
	HelpBrowser hb = (HelpBrowser) waitWindow(HelpBrowser.class);
	await(() -> hb.page.getText().contains("Send Messages"));
    }

    @Test
    public void receiveAnswersEachFrameWithAckUntilDisconnect() throws Exception {
	Hl7NetworkFrame f = new Hl7NetworkFrame();
	int port = listen(f);
	try (Socket s = new Socket("localhost", port)) {
	    assertEquals(f.nrp.ack, exchange(s, "MSH|1\rPID|a\r"));
	    assertEquals(f.nrp.ack, exchange(s, "MSH|2\r"));
	}
	try (Socket s = new Socket("localhost", port)) {
	    assertEquals(f.nrp.ack, exchange(s, "MSH|3\r"));
	}
	await(() -> f.mt.getRowCount() == 3);
	assertEquals("MSH|1\rPID|a\r", f.mt.getRecord(0));
	edt(f.nrp.recvConnect::doClick);
	assertEquals("Idle", f.sb.getText());
	// The listener's socket is released once its thread leaves accept
	await(() -> {
	    try {
		new ServerSocket(port).close();
		return true;
	    } catch (IOException e) {
		return false;
	    }
	});
    }

    @Test
    public void badOrTakenPortIsReportedAndToolbarGoesIdle() throws Exception {
	Hl7NetworkFrame f = new Hl7NetworkFrame();
	SwingUtilities.invokeLater(f.nrp.recvConnect::doClick);
	assertEquals("Not a port number: ", message());
	assertEquals("Connect", f.nrp.recvConnect.getText());
	try (ServerSocket taken = new ServerSocket(0)) {
	    f.nrp.recvPort.setText("" + taken.getLocalPort());
	    edt(f.nrp.recvConnect::doClick);
	    assertTrue(message().contains("" + taken.getLocalPort()));
	}
	assertEquals("Connect", f.nrp.recvConnect.getText());
	assertEquals("Idle", f.sb.getText());
    }

    @Test
    public void editedAckAnswersTheNextConnect() throws Exception {
	Hl7NetworkFrame f = new Hl7NetworkFrame();
	SwingUtilities.invokeLater(f.nrp.editAck::doClick);
	Window d = waitWindow(JDialog.class);
	edt(() -> {
	    find(d, JTextField.class, null).setText("MSH|^~\\&|ME\\rMSA|AA|7\\r");
	    find(d, JButton.class, "OK").doClick();
	});
	try (Socket s = new Socket("localhost", listen(f))) {
	    assertEquals("MSH|^~\\&|ME\rMSA|AA|7\r", exchange(s, "MSH|1\r"));
	}
	edt(f.nrp.recvConnect::doClick);
    }

    @Test
    public void sendDeliversTheChosenRecordsToTheReceiveToolbar() throws Exception {
	Hl7NetworkFrame recv = new Hl7NetworkFrame();
	Hl7NetworkFrame f = new Hl7NetworkFrame();
	NetworkSendPane nsp = f.nsp;
	SwingUtilities.invokeLater(nsp.sendNow::doClick);
	assertTrue(message().startsWith("Not connected"));
	load(f.mt, file(THREE + "MSH|4\r"));
	nsp.sendHost.setText("localhost");
	nsp.sendPort.setText("" + listen(recv));
	edt(nsp.sendConnect::doClick);
	send(nsp, "2", "3");
	assertEquals(records(f.mt).subList(1, 3), records(recv.mt));
	assertTrue(f.ep.getText().startsWith("MSH|^~\\&|NULEORG"));
	send(nsp, null, null);
	send(nsp, "4", "9");
	assertEquals(7, recv.mt.getRowCount());
	assertEquals(records(f.mt), records(recv.mt).subList(2, 6));
	assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog));
	edt(nsp.sendConnect::doClick);
	edt(recv.nrp.recvConnect::doClick);
    }

    @Test
    public void refusedConnectionIsReported() throws Exception {
	Hl7NetworkFrame f = new Hl7NetworkFrame();
	f.nsp.sendHost.setText("localhost");
	f.nsp.sendPort.setText("" + freePort());
	SwingUtilities.invokeLater(f.nsp.sendConnect::doClick);
	assertTrue(message().startsWith("Cannot connect"));
    }

    @Test
    public void reportRegistriesKeepOneSharedList() {
	ReportColumns rc = ReportColumns.getInstance();
	rc.addColumn("a");
	rc.addColumn("b");
	rc.addColumn("a");
	rc.delColumn("a");
	rc.delColumn("absent");
	rc.delColumn(1);
	assertEquals("b", rc.getColumn(0));
	assertEquals(1, ReportColumns.getInstance().size());
	ReportDefs rd = ReportDefs.getInstance();
	rd.addColumn("a");
	rd.addColumn("b");
	rd.addColumn("a");
	rd.delColumn("a");
	rd.delColumn("absent");
	rd.delColumn(1);
	assertEquals("b", rd.getColumn(0));
	assertEquals(1, ReportDefs.getInstance().size());
    }

    /** Opens the file chosen beforehand through File > Open... and OpenMode, limited to 2. */
    static void open(Hl7NetworkFrame f, boolean limit, String button) throws Exception {
	SwingUtilities.invokeLater(((TreeMenuBar) f.getJMenuBar()).open::doClick);
	approve();
	Window om = waitWindow(OpenMode.class);
	edt(() -> {
	    find(om, JCheckBox.class, "Limit number of records read.").setSelected(limit);
	    find(om, JTextField.class, null).setText("2");
	    find(om, JButton.class, button).doClick();
	});
	edt(() -> { });
    }

    /** Toggles "Send All?", sends the range given, or all with null, and waits for the sender. */
    static void send(NetworkSendPane nsp, String start, String stop) throws Exception {
	edt(nsp.cb::doClick);
	if (start != null) {
	    nsp.sendStart.setText(start);
	    nsp.sendEnd.setText(stop);
	}
	edt(nsp.sendNow::doClick);
	nsp.runner.join(5000);
	edt(() -> { });
    }

    static int listen(Hl7NetworkFrame f) throws Exception {
	int port = freePort();
	f.nrp.recvPort.setText("" + port);
	edt(f.nrp.recvConnect::doClick);
	assertEquals("In listen mode", f.sb.getText());
	await(() -> {
	    try {
		new Socket("localhost", port).close();
		return true;
	    } catch (IOException e) {
		return false;
	    }
	});
	return port;
    }

    static String exchange(Socket s, String msg) throws IOException {
	s.getOutputStream().write(("\u000b" + msg + "\u001c\r").getBytes("ISO-8859-1"));
	InputStream in = s.getInputStream();
	assertEquals(0x0B, in.read());
	StringBuilder b = new StringBuilder();
	for (int c; (c = in.read()) > 0 && c != 0x1C; ) {
	    b.append((char) c);
	}
	assertEquals('\r', in.read());
	return b.toString();
    }

    static String message() throws Exception {
	Window d = waitWindow(JDialog.class);
	String m = (String) find(d, JOptionPane.class, null).getMessage();
	edt(d::dispose);
	return m;
    }

    static void approve() throws Exception {
	JFileChooser fc = FileHandler.getFileChooser();
	await(fc::isShowing);
	edt(fc::approveSelection);
	edt(() -> { });
    }

    static List records(MessageTree mt) {
	List l = new ArrayList();
	for (int i = 0; i < mt.getRowCount(); i++) {
	    l.add(mt.getRecord(i));
	}
	return l;
    }

    static void load(MessageTree mt, File f) throws Exception {
	mt.setLoad(true, false, false, false, 0, false);
	mt.loadFile(f);
    }

    static File file(String text) throws IOException {
	File f = File.createTempFile("hl7", ".txt");
	f.deleteOnExit();
	Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
	return f;
    }

    static int freePort() throws IOException {
	try (ServerSocket s = new ServerSocket(0)) {
	    return s.getLocalPort();
	}
    }

    static Window waitWindow(Class type) throws Exception {
	Window[] found = new Window[1];
	await(() -> {
	    for (Window w : Window.getWindows()) {
		if (type.isInstance(w) && w.isShowing()) {
		    found[0] = w;
		}
	    }
	    return found[0] != null;
	});
	return found[0];
    }

    static <T> T find(Container c, Class<T> type, String text) {
	for (Component k : c.getComponents()) {
	    if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) {
		return type.cast(k);
	    }
	    if (k instanceof Container && find((Container) k, type, text) != null) {
		return find((Container) k, type, text);
	    }
	}
	return null;
    }

    static void await(BooleanSupplier done) throws Exception {
	for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
	    Thread.sleep(25);
	}
	assertTrue(done.getAsBoolean());
    }

    static void edt(Runnable r) throws Exception {
	SwingUtilities.invokeAndWait(r);
    }

}
