/*
 * Modal dialog that collects how messages are loaded into the tree: an optional record limit, HL7
 * v3 XML versus the advanced v2 parser, and an NCPDP flag. OK or Cancel passes all options to
 * mt.setLoad, with true or false as the first argument, then disposes the dialog. Because the
 * dialog is modal and the constructor ends with setVisible(true), constructing it blocks the
 * caller until one of those buttons closes it.
 */
package org.sytalor.hl7browser.gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OpenMode extends JDialog implements ActionListener {

    private MessageTree mt;

    private JCheckBox useMax, advanced, hl7v3, ncpdp;

    private JTextField maxRecords;

    private JButton ok, cancel;

    public OpenMode(MessageTree myMt) {
	// Modality is set before the dialog is shown, so the setVisible call at the end blocks until
	// dispose.
	setModal(true);
	mt = myMt;
	getContentPane().setLayout(new GridLayout(0, 1));

	useMax = new JCheckBox("Limit number of records read.");
	getContentPane().add(useMax);

	getContentPane().add(new JLabel("Maximum number of records:"));
	maxRecords = new JTextField(10);
	// The limit defaults to 100. It is parsed only when OK or Cancel is pressed.
	maxRecords.setText("100");
	getContentPane().add(maxRecords);

        hl7v3 = new JCheckBox("Read HL7 V3 (XML) records.");
        hl7v3.setToolTipText("Disables the parsing of HL7 v2 records.");
        hl7v3.addActionListener(this);
	getContentPane().add(hl7v3);

	advanced = new JCheckBox("Use advanced HL7 V2 parser.");
        advanced.setToolTipText("Warning - may split records that contain the string MSH - only use if the normal parser fails to successfully parse the message!");
        advanced.addActionListener(this);
	getContentPane().add(advanced);

        ncpdp = new JCheckBox("Enabled NCPDP parser.");

	JPanel jp = new JPanel();
	jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));

	ok = new JButton("OK");
	ok.addActionListener(this);
	jp.add(ok);

	cancel = new JButton("Cancel");
	cancel.addActionListener(this);
	jp.add(cancel);

	getContentPane().add(jp);

	setSize(250, 200);
	// This comes last because a modal show blocks here; components added after it would not appear
	// until the dialog closed.
	setVisible(true);
    }

    public void actionPerformed(ActionEvent ae) {
	if (ae.getSource() == ok) {
	    // true marks the options as confirmed. The limit text is parsed here even when the limit
	    // box is unchecked.
	    mt.setLoad(true, advanced.isSelected(), 
                    ncpdp.isSelected(), useMax.isSelected(), 
                    Integer.parseInt(maxRecords.getText()),
                    hl7v3.isSelected());
	    dispose();
	} else if (ae.getSource() == cancel) {
	    try {
		mt.setLoad(false, advanced.isSelected(), 
                    ncpdp.isSelected(), useMax.isSelected(), 
                    Integer.parseInt(maxRecords.getText()),
                    hl7v3.isSelected());
	    } catch (NumberFormatException nfe) {
		// Nothing is read after Cancel, so an unreadable maximum is passed over
	    }
	    dispose();
	} else if (ae.getSource() == hl7v3) {
            // The v3 and advanced boxes exclude each other: checking one clears the other, while
            // unchecking leaves the other as it is.
            if(hl7v3.isSelected()) {
                advanced.setSelected(false);
            }
        } else if (ae.getSource() == advanced) {
            if(advanced.isSelected()) {
                hl7v3.setSelected(false);
            }
        }
    }

}
