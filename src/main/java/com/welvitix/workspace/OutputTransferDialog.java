/*
 * Shows a modeless progress dialog for downloading output files, centred on its parent window. The
 * constructor stacks the file name, per-file progress, overall progress, a 0 to 100 progress bar
 * and a Cancel button in a grid of five rows and one column. Callers pass byte counts to update to
 * refresh the bar and labels. They can read isCancelled to learn whether Cancel was pressed, which
 * also disposes the dialog.
 */
package com.welvitix.workspace;

import com.welvitix.ResourceManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

public class OutputTransferDialog extends JDialog {

	private static final long serialVersionUID = 7844284460360047070L;
	/**
	 * Prefixes are read once; update rebuilds each label from its prefix.
	 */
	private String downloadedFilePrefix = ResourceManager.getResource("DOWNLOADED_FILE");
	private String fileProgressPrefix = ResourceManager.getResource("DOWNLOADED_FILE_PROGRESS");
	private String overallProgressPrefix = ResourceManager.getResource("DOWNLOADED_OVERALL_PROGRESS");
	private boolean cancelled;
	private JLabel overallProgressLabel;
	private JLabel fileProgressLabel;
	private JLabel fileNameLabel;
	private JProgressBar progressBar;
	private JButton cancelButton;

	/**
	 * Constructor
	 * @param parent
	 */
	public OutputTransferDialog(Window parent) {
		super(parent, ResourceManager.getResource("OUTPUT_FILES_DOWNLOAD_PROGRESS"), Dialog.ModalityType.MODELESS);
				
		JPanel mainPanel = new JPanel();
		GridBagLayout mainPanelLayout = new GridBagLayout();
		mainPanel.setLayout(mainPanelLayout);
		
		mainPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1};
		mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7, 7};
		mainPanelLayout.columnWeights = new double[] {0.1};
		mainPanelLayout.columnWidths = new int[] {7};		
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
		
		fileNameLabel = new JLabel(downloadedFilePrefix);
		mainPanel.add(fileNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));		
		fileProgressLabel = new JLabel(fileProgressPrefix);
		mainPanel.add(fileProgressLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));		
		overallProgressLabel = new JLabel(overallProgressPrefix);
		overallProgressLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		mainPanel.add(overallProgressLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));		
		
		progressBar = new JProgressBar(0, 100);
		progressBar.setAlignmentX(JProgressBar.CENTER_ALIGNMENT);
        Border border = BorderFactory.createEmptyBorder(5, 20, 20, 20);
        progressBar.setBorder(border);
        progressBar.setPreferredSize(new Dimension(300, 30));
        progressBar.setMinimumSize(new Dimension(300, 30));
        
		mainPanel.add(progressBar, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancelButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		mainPanel.add(cancelButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 0, 0, 0), 0, 0));
		cancelButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {				
				// Set before dispose so isCancelled already reports true once the dialog closes.
				cancelled = true;
				dispose();
			}
		});
		
		getContentPane().add(mainPanel, "Center");
		// pack must come first, since the centring below uses getWidth and getHeight, which are
		// zero before layout.
		pack();
		// Centres on the parent: a parent at x 100 that is 800 wide and a dialog 340 wide give x =
		// 100 + 400 - 170 = 330.
		this.setLocation(parent.getLocation().x + parent.getWidth()/2 - getWidth()/2, 
				parent.getLocation().y + + parent.getHeight()/2 - getHeight()/2);
		
	}
	
	
	/**
	 * Updates the message in the dialog
	 * @param current
	 * @param total
	 * @param fileName
	 * @param attempt
	 * @param fileCurrent
	 * @param fileTotal
	 */
	public void update(long current, long total, String fileName, int attempt, long fileCurrent, long fileTotal) {
		// Percent done, rounded down: current 250 of total 1000 gives 25. current must lie between
		// 0 and total to fit the bar's 0 to 100 range.
		int progress = (int)Math.floor(current * 100.0/total);
		progressBar.setValue(progress);
		fileNameLabel.setText(String.format("%s %s (attempt %d)",
				downloadedFilePrefix, fileName, attempt));
		fileProgressLabel.setText(String.format("%s %s of %s",
				fileProgressPrefix, prettyString(fileCurrent), prettyString(fileTotal)));
		overallProgressLabel.setText(String.format("%s %s of %s",
				overallProgressPrefix, prettyString(current), prettyString(total)));
	}
	
	
	/**
	 * Transforms bytes into KB, MB or GB and don't show decimal points
	 * 
	 * @param current
	 * @return
	 */
	private String prettyString(long current) {
		// Integer division truncates: under 1024 bytes shows "0kB". 5,000,000 bytes is 4882 kB,
		// and 4882/1024 = 4 stays below 10, giving "4882kB".
		long value = current/1024;
		String unit = "kB";
		// A larger unit is used only from 10 of it: 20,000,000 bytes is 19531 kB, and 19531/1024 =
		// 19, so "19MB". GB likewise starts at 10240 MB.
		if (value/1024 >= 10) {
			value /= 1024;
			unit = "MB";
		}
		if (value/1024 >= 10) {
			value /= 1024;
			unit = "GB";
		}
		return value + unit;
		
	}

	
	/**
	 * @return the cancelled
	 */
	public boolean isCancelled() {
		return cancelled;
	}


}
