package com.welvitix.workspace.dialog.deepmd;

import com.welvitix.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * A modal dialog that lets the user flip between a before image and an after image, then accept or
 * reject.
 */
public class DataSelectionAcceptanceDialog extends JDialog {
	
	private final ImageIcon beforeIcon;
	private final ImageIcon afterIcon;
	private final JLabel imageLabel;
	private boolean accepted;
	
	public DataSelectionAcceptanceDialog(Window owner, File beforeFile, File afterFile) {
		// APPLICATION_MODAL makes setVisible in showDialog block until the dialog is disposed.
		super(owner, ResourceManager.getString("DEEPMD_DLG_ACCEPTANCE_TITLE"), Dialog.ModalityType.APPLICATION_MODAL);

		// Load the images from file paths
		this.beforeIcon = new ImageIcon(beforeFile.getAbsolutePath());
		// ImageIcon does not throw for an unreadable path. The label is simply left without an
		// image.
		this.afterIcon = new ImageIcon(afterFile.getAbsolutePath());
		
		// Create the main layout
		setLayout(new BorderLayout());

		// Create and add the label for the image with an increased preferred size
		imageLabel = new JLabel(this.beforeIcon);
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// pack() uses this fixed size whatever the image dimensions are.
		imageLabel.setPreferredSize(new Dimension(1200, 800)); // Set preferred size
		add(imageLabel, BorderLayout.CENTER);

		// Create radio buttons for toggling images with default "beforeIcon" selected
		JRadioButton beforeBtn = new JRadioButton(ResourceManager.getString("DEEPMD_DLG_ACCEPTANCE_BEFORE"), true);
		JRadioButton afterBtn = new JRadioButton(ResourceManager.getString("DEEPMD_DLG_ACCEPTANCE_AFTER"));
		ButtonGroup group = new ButtonGroup();
		group.add(beforeBtn);
		group.add(afterBtn);

		// Panel for radio buttons with some padding
		JPanel togglePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 0));
		togglePanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0)); // Add vertical padding
		togglePanel.add(beforeBtn);
		togglePanel.add(afterBtn);
		add(togglePanel, BorderLayout.NORTH);

		// Action listeners for radio buttons
		Action switchToBefore = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				imageLabel.setIcon(beforeIcon);
			}
		};

		Action switchToAfter = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				imageLabel.setIcon(afterIcon);
			}
		};

		beforeBtn.addActionListener(switchToBefore);
		afterBtn.addActionListener(switchToAfter);

		// Create Accept and Reject buttons
		JButton acceptBtn = new JButton(ResourceManager.getString("DEEPMD_DLG_ACCEPTANCE_ACCEPT"));
		JButton rejectBtn = new JButton(ResourceManager.getString("DEEPMD_DLG_ACCEPTANCE_REJECT"));

		// Closing the window without pressing a button leaves accepted false, so it counts as a
		// reject.
		acceptBtn.addActionListener(e -> {
			accepted = true;
			dispose();
		});

		rejectBtn.addActionListener(e -> {
			accepted = false;
			dispose();
		});

		// Panel for Accept and Reject buttons with some padding
		JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 10));
		actionPanel.add(acceptBtn);
		actionPanel.add(rejectBtn);
		add(actionPanel, BorderLayout.SOUTH);

		// Finalize dialog setup
		pack();
		setResizable(true); // Allow resizing if needed
		setLocationRelativeTo(owner); // Center the dialog on the owner window
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Static method to show the dialog and return the user's choice.
	 */
	public static boolean showDialog(Frame owner, File beforeFile, File afterFile) {
		// This takes a Frame, while the constructor accepts any Window.
		DataSelectionAcceptanceDialog dlg = new DataSelectionAcceptanceDialog(owner, beforeFile, afterFile);
		dlg.setVisible(true);
		return dlg.isAccepted();
	}
}
