/*
 * Builds a Swing panel that lists the intermolecular pairs of a chemical sample in a table,
 * describes the selected rows in a read-only text area, and lets the user assign library
 * potentials to the selection or view the parameters assigned so far. The table model is built
 * from the sample while the GUI is set up and is also published through a static field, so that
 * field always holds the model of the most recently built panel. Selection changes, the assign
 * button and the parameters button all hand this panel's own model, table and text area to
 * PotentialAssignmentUtility. The constructor must run initGUI before its first description
 * update, because the table, model and area only exist after it.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.FuncTypeDat;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * Lays out a left column, with the pair table above the description, beside a right column that
 * holds the action buttons above the parameters button.
 */
public class PotentialInterComponentsPanel extends JPanel {

	private static final long					serialVersionUID	= -8799112483799690769L;

	private ChemicalSample						cs;

	// panel for intermolecular components
	public static PotentialInterTableModel		interTableModel;
	/**
	 * Same object as the static model when built, but the handlers use this field so they keep
	 * working on this panel's rows even after another panel replaces the static field.
	 */
	private PotentialInterTableModel			panelInterTableModel;
	private PotentialIntraTableModel			intraTableModel;
	private JPanel								interTablePanel;
	private JScrollPane							tableScrollPane;
	private JTable								interTable;
	private JLabel								useCtrlKeyLabel;
	private JPanel								selectedPanel;
	private JTextArea							interDescrArea;
	private JLabel								selectedLabel;
	private JPanel								buttonPanel;
	private JButton								interAssignBtn;
	private JButton								interSelectAllBtn;
	private JButton								interSelectNoneBtn;
	private JPanel								parametersPanel;
	private JButton								interParamsBtn;
	private Window								owner;
	private FuncTypeDat							functionInfo;
	/**
	 * The "PotLib" subdirectory of the plugin directory, from which the assign button loads the
	 * library sets on each click.
	 */
	private File								potLibDirectory;

	public PotentialInterComponentsPanel(
			Window owner,
			ChemicalSample cs,
			File pluginDirectory,
			FuncTypeDat functionInfo) {
		super();
		this.cs = cs;
		this.owner = owner;
		this.functionInfo = functionInfo;
		this.potLibDirectory = new File(pluginDirectory, "PotLib");
		initGUI();
		// Fills the description area for the first row, which initGUI selects before the selection
		// listener is attached and so without triggering it.
		PotentialAssignmentUtility.updateInterDescrArea(interTable, panelInterTableModel, interDescrArea);
	}

	private void initGUI() {
		final String paraString = ResourceManager.getString("MD_POT_PARAMETERS") + "...";
		final String selNoneString = ResourceManager.getString("MD_POT_SELECT_NONE");
		final String selAllString = ResourceManager.getString("MD_POT_SELECT_ALL");
		final String assignString = ResourceManager.getString("MD_POT_ASSIGN") + "...";
		final String selMolString = ResourceManager.getString("MD_POT_SELECTED_MOL") + ":";
		final String ctrlKeyString = "(" + ResourceManager.getString("MD_POT_USE_CTRL_KEY") + ")";

		GridBagLayout thisLayout = new GridBagLayout();
		setLayout(thisLayout);

		// Two equal-height rows separated by a 10 px gap, holding the table panel on top and the
		// description panel below.
		JPanel leftPanel = new JPanel(new GridLayout(2, 1, 0, 10));
		{
			GridBagConstraints gbc_leftPanel = new GridBagConstraints();
			gbc_leftPanel.insets = new Insets(10, 10, 10, 10);
			gbc_leftPanel.gridx = 0;
			gbc_leftPanel.gridy = 0;
			// Spanning two rows puts the left panel beside both the buttons (gridy 0) and the
			// parameters button (gridy 1), and the 0.99 weights give it nearly all extra space on
			// resize.
			gbc_leftPanel.gridheight = 2;
			gbc_leftPanel.weightx = 0.99;
			gbc_leftPanel.weighty = 0.99;
			gbc_leftPanel.fill = GridBagConstraints.BOTH;
			this.add(leftPanel, gbc_leftPanel);
		}
		{
			interTablePanel = new JPanel(new BorderLayout());
			interTablePanel.setPreferredSize(new Dimension(400, 200));
			leftPanel.add(interTablePanel);
			{
				tableScrollPane = new JScrollPane();
				{
					panelInterTableModel = new PotentialInterTableModel(cs);
					interTableModel = panelInterTableModel;
					interTable = new JTable();
					tableScrollPane.setViewportView(interTable);
					interTable.setModel(interTableModel);
					TableColumnModel columns = interTable.getColumnModel();

					// Splits the current total width 45/45/10 across pair, potential and assigned
					// columns; for example a 225 px total gives (int) 101.25 = 101, 101 and (int)
					// 22.5 = 22 px.
					int totalWidth = columns.getTotalColumnWidth();
					columns.getColumn(0).setPreferredWidth((int) (totalWidth * 0.45));
					columns.getColumn(1).setPreferredWidth((int) (totalWidth * 0.45));
					columns.getColumn(2).setPreferredWidth((int) (totalWidth * 0.1));
					interTable.doLayout();

					// Only selects row 0 when a pair exists, since JTable rejects a selection
					// interval outside the row range of an empty model.
					if ( interTableModel.getRowCount() > 0 ) {
						interTable.addRowSelectionInterval(0, 0);
					}

					interTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							// Skips intermediate events while a drag or shift-extend is still
							// running, so the description is rebuilt once per finished selection
							// change.
							if ( !e.getValueIsAdjusting() ) {
								PotentialAssignmentUtility.updateInterDescrArea(interTable, panelInterTableModel, interDescrArea);
							}
						}
					});
				}
				interTablePanel.add(tableScrollPane, BorderLayout.CENTER);
			}
			{
				// Hints that several pairs can be selected at once by holding the Ctrl key.
				useCtrlKeyLabel = new JLabel(ctrlKeyString);
				useCtrlKeyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
				interTablePanel.add(useCtrlKeyLabel, BorderLayout.SOUTH);
			}
		}
		{
			selectedPanel = new JPanel(new BorderLayout());
			selectedPanel.setPreferredSize(new Dimension(400, 200));
			leftPanel.add(selectedPanel);
			{
				selectedLabel = new JLabel(selMolString);
				selectedPanel.add(selectedLabel, BorderLayout.NORTH);
			}
			{
				interDescrArea = new JTextArea();
				interDescrArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
				interDescrArea.setEditable(false);
				interDescrArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				// Giving the area the panel's background makes the read-only description look like
				// part of the panel rather than an input field.
				interDescrArea.setBackground(this.getBackground());
				selectedPanel.add(interDescrArea, BorderLayout.CENTER);
			}
		}
		{
			// One column of three rows with a 5 px gap, one row for each of the assign, select-all
			// and select-none buttons.
			buttonPanel = new JPanel(new GridLayout(3, 1, 0, 5));
			GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
			gbc_buttonPanel.fill = GridBagConstraints.HORIZONTAL;
			gbc_buttonPanel.insets = new Insets(10, 10, 20, 20);
			gbc_buttonPanel.gridx = 1;
			gbc_buttonPanel.gridy = 0;
			this.add(buttonPanel, gbc_buttonPanel);
			{
				interAssignBtn = new JButton();
				interAssignBtn.setText(assignString);
				interAssignBtn.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent evt) {
						// The library table is reloaded from disk on every click, so library files
						// changed since the last click are picked up.
						AvailablePotentialsTableModel libraryTableModel =
								PotentialAssignmentUtility.loadLibraryTableModel(
										potLibDirectory,
										AssignDialog.DEFAULT_SETS,
										false,
										owner);
						AssignDialog dialog = new AssignDialog(
								owner,
								libraryTableModel,
								true,
								interTable,
								cs,
								null);

						// The results are read right after setVisible returns, which relies on the
						// dialog blocking until the user closes it.
						dialog.setVisible(true);
						Library library = dialog.getSelectedLibrary();
						if ( !dialog.isCancelled() && library != null ) {
							// The special NOPOTENTIAL choice, matched ignoring case, clears the
							// match of each selected row instead of applying a library; with no
							// rows selected nothing changes, but the full table refresh still
							// fires.
							if ( library.toString().equalsIgnoreCase("NOPOTENTIAL") ) {
								int[] selectedRows = interTable.getSelectedRows();
								for (int i = 0; i < selectedRows.length; i++) {
									panelInterTableModel.setMatch(selectedRows[i], null);
								}
								panelInterTableModel.fireTableDataChanged();
							}
							else {
								// The outer panel, not the anonymous listener, is passed as the
								// parent component for the library application.
								Component parent = PotentialInterComponentsPanel.this;
								PotentialAssignmentUtility.applyLibrary(
										library,
										null,
										true,
										cs,
										parent,
										interTable,
										panelInterTableModel,
										interTable,
										intraTableModel,
										interDescrArea,
										interDescrArea);
							}
						}
					}
				});
				buttonPanel.add(interAssignBtn);
			}
			{
				interSelectAllBtn = new JButton();
				interSelectAllBtn.setText(selAllString);
				interSelectAllBtn.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Deferring the change to a later event-queue run applies it after the
						// current button event has finished processing.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								interTable.selectAll();
							}
						});
					}
				});
				buttonPanel.add(interSelectAllBtn);
			}
			{
				interSelectNoneBtn = new JButton();
				interSelectNoneBtn.setText(selNoneString);
				interSelectNoneBtn.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								interTable.clearSelection();
							}
						});
					}
				});
				buttonPanel.add(interSelectNoneBtn);
			}
		}
		{
			parametersPanel = new JPanel();
			GridBagConstraints gbc_parametersPanel = new GridBagConstraints();
			gbc_parametersPanel.fill = GridBagConstraints.HORIZONTAL;
			gbc_parametersPanel.insets = new Insets(10, 10, 20, 20);
			gbc_parametersPanel.gridx = 1;
			gbc_parametersPanel.gridy = 1;
			this.add(parametersPanel, gbc_parametersPanel);
			// Zero rows lets the grid grow to any number of rows in a single column, so more
			// buttons can be stacked without changing the layout.
			parametersPanel.setLayout(new GridLayout(0, 1, 0, 5));
			{
				interParamsBtn = new JButton();
				interParamsBtn.setText(paraString);
				interParamsBtn.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent evt) {
						// The matches log is built from the model's current state on each click,
						// so it reflects assignments and clears made since the panel opened.
						AssignedPotentialDialog assPotDlg = new AssignedPotentialDialog(owner, PotentialAssignmentUtility.buildMatchesLog(
								panelInterTableModel,
								true,
								cs,
								functionInfo));
						assPotDlg.setVisible(true);
					}
				});
				parametersPanel.add(interParamsBtn);
			}
		}
	}
}
