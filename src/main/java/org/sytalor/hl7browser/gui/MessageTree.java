package org.sytalor.hl7browser.gui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of HL7 records under a hidden root, one row per record, labelled by its first segment. A v2
 * record holds its segments, each ended by a carriage return.
 */
public class MessageTree extends JTree {

    DefaultMutableTreeNode root;

    boolean load, advanced, ncpdp, useMax, hl7v3;

    int max;

    public MessageTree() {
	super(new DefaultMutableTreeNode());
	root = (DefaultMutableTreeNode) getModel().getRoot();
	setRootVisible(false);
	getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    /**
     * Takes the options of OpenMode. Only a true load lets the next loadFile read its file.
     */
    public void setLoad(boolean load, boolean advanced, boolean ncpdp, boolean useMax, int max,
			boolean hl7v3) {
	this.load = load;
	this.advanced = advanced;
	this.ncpdp = ncpdp;
	this.useMax = useMax;
	this.max = max;
	this.hl7v3 = hl7v3;
    }

    /**
     * Replaces the records with those of the file, if the last options said to load.
     */
    public void loadFile(File f) throws IOException {
	if (!load) {
	    return;
	}
	load = false;
	List recs = parse(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
	root.removeAllChildren();
	for (int i = 0; i < recs.size(); i++) {
	    root.add(new DefaultMutableTreeNode(recs.get(i)));
	}
	((DefaultTreeModel) getModel()).reload();
    }

    List parse(String text) {
	List recs = new ArrayList();
	if (hl7v3) {
	    // One record per XML document, each starting at its declaration
	    String[] docs = text.split("(?=<\\?xml)");
	    for (int i = 0; i < docs.length; i++) {
		if (docs[i].trim().length() > 0) {
		    recs.add(docs[i].trim());
		}
	    }
	} else {
	    if (advanced) {
		text = text.replaceAll("MSH", "\rMSH");
	    }
	    String[] segs = text.split("[\r\n]");
	    StringBuffer rec = null;
	    for (int i = 0; i < segs.length; i++) {
		if (segs[i].trim().length() == 0) {
		    continue;
		}
		if (rec == null || segs[i].startsWith("MSH")) {
		    if (rec != null) {
			recs.add(rec.toString());
		    }
		    rec = new StringBuffer();
		}
		rec.append(segs[i]).append('\r');
	    }
	    if (rec != null) {
		recs.add(rec.toString());
	    }
	}
	if (useMax && recs.size() > max) {
	    recs = recs.subList(0, max);
	}
	return recs;
    }

    public void addRecord(String rec) {
	root.add(new DefaultMutableTreeNode(rec));
	((DefaultTreeModel) getModel()).nodesWereInserted(root, new int[] {root.getChildCount() - 1});
	// A hidden root that had no records is collapsed until it is expanded here.
	expandPath(new TreePath(root));
    }

    /**
     * The record at the given row, counted from 0.
     */
    public String getRecord(int row) {
	return (String) ((DefaultMutableTreeNode) root.getChildAt(row)).getUserObject();
    }

    public String convertValueToText(Object value, boolean selected, boolean expanded,
				     boolean leaf, int row, boolean hasFocus) {
	return String.valueOf(((DefaultMutableTreeNode) value).getUserObject()).split("[\r\n]")[0];
    }

}
