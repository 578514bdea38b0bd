/*
 * Shows potential parameter lines in a read-only, monospaced text area inside a dialog whose only
 * button, OK, disposes it. The constructor that takes a list builds the components through initGUI
 * first, because the text area exists only after that call. It then appends each string as its own
 * line and moves the caret back to the top. The one-argument constructor and main build the same
 * layout but leave the area empty and the dialog non-modal.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Dialog to show the potential parameters for the molecules as defined by atom
 * type.
 */
public class AssignedPotentialDialog extends JDialog {

	private static final long serialVersionUID = 5059253299955488541L;

	/**
	 * Opens an empty, non-modal instance owned by a new frame on the Swing event thread, so the
	 * layout can be viewed on its own.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				AssignedPotentialDialog inst = new AssignedPotentialDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	private JLabel parametersLabel;
	private JTextArea logArea;
	private JScrollPane logScrollPane;
	private JButton okButton;
	private JButton exportButton;

	public AssignedPotentialDialog(Window frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Modal, so the caller blocks until OK disposes the dialog; initGUI has to run before the loop
	 * because logArea is created there.
	 */
	public AssignedPotentialDialog(Window owner, List<String> log) {
		super(owner);

		setModal(true);
		initGUI();

		setLocationRelativeTo(owner);

		for (String line : log) {
			logArea.append(line + "\n");
		}

		// Appending leaves the caret after the last line, so resetting it makes the scroll pane
		// open at the first line.
		logArea.setCaretPosition(0);
	}

	private void initGUI() {

		String titleString = ResourceManager.getString("MD_POT_PARAMETERS");
		String paraString = ResourceManager.getString("MD_POT_PARAMETERS") + ":";
		String okString = ResourceManager.getString("OK_BUTTON");
		ResourceManager.getString("MD_POT_EXPORT");

		setTitle(titleString);

		getContentPane().setLayout(new BorderLayout());

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		parametersLabel = new JLabel(paraString);
		topPanel.add(parametersLabel);
		getContentPane().add(topPanel, BorderLayout.NORTH);

		logScrollPane = new JScrollPane();
		logArea = new JTextArea();
		// A fixed-width font keeps column-aligned parameter text lined up.
		logArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		logArea.setEditable(false);
		logScrollPane.setViewportView(logArea);
		getContentPane().add(logScrollPane, BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel();

		okButton = new JButton(okString);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		bottomPanel.add(okButton);

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		// Fixed preferred size, applied by the pack that follows.
		this.setPreferredSize(new Dimension(516, 405));
		pack();
	}

}
