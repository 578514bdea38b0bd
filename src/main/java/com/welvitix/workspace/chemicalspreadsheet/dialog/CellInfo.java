/*
 * Modal dialog that shows one spreadsheet cell's text, description and footnote. The text is
 * editable only when the cell allows it, and the footnote is always editable. Nothing is written
 * back to the cell here: after the dialog closes, the caller checks wasCancelled and reads getText
 * and getFootnoteText. Those getters read the live components, so they return the edited values
 * whichever button closed the dialog.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleCell;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class CellInfo extends JDialog {

	/**
	 * Starts true, so closing the window without pressing a button counts as cancelled.
	 */
	private boolean m_wasCancelled = true;
	private JTextField cellText;
	private Cell cell;
	private JTextArea footNote;

	/** primary constuctor */
	public CellInfo(Cell aCell) {
		// The owner is Swing's shared hidden frame, not the workspace main window.
		super((JFrame) null);
		cell = aCell;
		setSize(450, 500);
		setModal(true);
		GriddedPanel griddedPanel = new GriddedPanel();
		griddedPanel.addComponent(new JLabel(ResourceManager.getResource("CELL_TEXT")), 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE);
		cellText = new JTextField();
		cellText.setPreferredSize(new Dimension(440, 22));
		// The field is seeded from the cell's toString and stays read-only when the cell reports
		// it is not editable.
		cellText.setText(cell.toString());
		cellText.setEditable(cell.isEditable());
		griddedPanel.addComponent(cellText, 2, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		JTextArea jta = new JTextArea();
		jta.setEditable(false);
		jta.setWrapStyleWord(true);
		jta.setLineWrap(true);
		// The description area is read-only and wraps at word boundaries. Its scroll pane never
		// scrolls horizontally, so long text flows downward instead.
		jta.setText(cell.getCellDescription());
		jta.setMaximumSize(new Dimension(1400, 200));
		JScrollPane jsp = new JScrollPane(jta);
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setPreferredSize(new Dimension(440, 300));
		griddedPanel.addComponent(jsp, 3, 1, 3, 3, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		griddedPanel.addComponent(new JLabel(ResourceManager.getResource("FOOTNOTE")), 6, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH);
		footNote = new JTextArea();
		footNote.setWrapStyleWord(true);
		footNote.setLineWrap(true);
		footNote.setPreferredSize(new Dimension(440, 140));
		footNote.setMinimumSize(new Dimension(440, 70));
		JScrollPane fsp = new JScrollPane(footNote);
		fsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		fsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		fsp.setPreferredSize(new Dimension(440, 72));
		fsp.setMinimumSize(new Dimension(440, 72));
		// For a cell without a footnote the area stays empty, and getFootnoteText then returns an
		// empty string.
		if (cell.getFootnote() != null) {
			footNote.setText(cell.getFootnote().getText());
		}
		griddedPanel.addComponent(fsp, 7, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel buttons = new JPanel(new GridLayout(1, 2, 10, 10));
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_wasCancelled = false;
				dispose();
			}
		});
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_wasCancelled = true;
				dispose();
			}
		});
		buttons.add(cancel);
		buttons.add(ok);
		buttonPanel.add(buttons);
		// Making OK the default button lets Enter in the single-line text field confirm the
		// dialog.
		getRootPane().setDefaultButton(ok);
		griddedPanel.addComponent(buttonPanel, 8, 3, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		griddedPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		getContentPane().add(griddedPanel, "Center");
	}

	/**
	 * Manual test harness: wraps a sample file reference in a SampleCell, stamps it with the
	 * current time and shows the dialog.
	 */
	public static void main(String[] args) {
		ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
				.getOrMakeChemicalSampleReference("/Volumes/Data/jdoe/dev/JavaCAChe/TestCases/oxytocin.csf");
		SampleCell cell = new SampleCell(ref);
		cell.setModifiedDate(Calendar.getInstance().getTime());
		JDialog dialog = new CellInfo(cell);
		dialog.setVisible(true);
	}

	public String getText() {
		return cellText.getText();
	}

	public boolean wasCancelled() {
		return m_wasCancelled;
	}

	public String getFootnoteText() {
		return footNote.getText();
	}
}
