/*
 * Shows each molecule type of a chemical sample next to its intra-molecular potential and lets the
 * user change those assignments. initGUI builds a table backed by a PotentialIntraTableModel, a
 * read-only description area that is refreshed when the selection changes, and buttons to assign,
 * select all, select none and view parameters. Assigning opens an AssignDialog and then acts on
 * every selected row according to the chosen library: with no library each row gets a rigid body
 * match, the "NOPOTENTIAL" entry clears each row, and any other library goes to
 * PotentialAssignmentUtility.applyLibrary. Changes made here set the shared
 * PotentialAssignmentUtility.GUILibraryApplier.needsSave flag.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.FuncTypeDat;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.LibraryMatchParams;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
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
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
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

public class PotentialIntraComponentsPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = -8799112483799690769L;
	/**
	 * Stays null when the one-argument constructor is used, so the table model is then built from
	 * a null sample.
	 */
	private ChemicalSample cs;
	/**
	 * Static and public, so every new panel replaces this shared model, and every outside reader
	 * then sees the latest one. Each instance works on its own model.
	 */
	public static PotentialIntraTableModel intraTableModel;
	/**
	 * The model this panel reads and edits; the same object is also published through the static
	 * intraTableModel.
	 */
	private PotentialIntraTableModel intraModel;
	private PotentialInterTableModel interTableModel;
	private JTable intraTable;
	private JTable interTable;
	private JTextArea intraDescrArea;
	private JTextArea interDescrArea;
	private JPanel intraTablePanel;
	private JScrollPane tableScrollPane;
	private JLabel useCtrlKeyLabel;
	private JPanel selectedPanel;
	private JLabel selectedLabel;
	private JPanel buttonPanel;
	private JButton intraAssignBtn;
	private JButton intraSelectAllBtn;
	private JButton intraSelectNoneBtn;
	private JPanel parametersPanel;
	private JButton intraParamsBtn;
	/**
	 * Parent window for the assign and parameter dialogs; never set by the one-argument
	 * constructor.
	 */
	private Window owner;
	private FuncTypeDat functionInfo;
	/**
	 * The "PotLib" folder under the plugin directory, read again each time Assign is pressed.
	 */
	private File potLibDirectory;

	/**
	 * Runs the panel on the event dispatch thread in a bare frame, with no sample, function info
	 * or library directory.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PotentialIntraComponentsPanel inst = new PotentialIntraComponentsPanel(frame);
				inst.setVisible(true);
				frame.getContentPane().add(inst);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	public PotentialIntraComponentsPanel(Window frame, ChemicalSample cs, File pluginDirectory,
			FuncTypeDat functionInfo) {
		this.cs = cs;
		this.functionInfo = functionInfo;
		this.potLibDirectory = new File(pluginDirectory, "PotLib");
		this.owner = frame;
		// initGUI must come first because it creates the table, model and description area that
		// the next call reads.
		initGUI();
		// Fills the description for the row selected inside initGUI; that first selection is made
		// before the listener is added, so no event refreshes it.
		PotentialAssignmentUtility.updateIntraDescrArea(intraTable, intraModel, intraDescrArea);
	}

	public PotentialIntraComponentsPanel(Window frame) {
		initGUI();
	}

	private void initGUI() {
		String paraString = ResourceManager.getString("MD_POT_PARAMETERS") + "...";
		String selNoneString = ResourceManager.getString("MD_POT_SELECT_NONE");
		String selAllString = ResourceManager.getString("MD_POT_SELECT_ALL");
		String assignString = ResourceManager.getString("MD_POT_ASSIGN") + "...";
		String selMolString = ResourceManager.getString("MD_POT_SELECTED_MOL") + ":";
		String ctrlKeyString = "(" + ResourceManager.getString("MD_POT_USE_CTRL_KEY") + ")";

		GridBagLayout thisLayout = new GridBagLayout();
		this.setLayout(thisLayout);
		{
			{
				// Two equal rows: the table on top and the description below. gridheight 2 lets
				// this panel span both rows of the right column, and the 0.99 weights hand it
				// nearly all extra space, so the buttons keep their preferred width.
				JPanel leftPanel = new JPanel(new GridLayout(2, 1, 0, 10));
				GridBagConstraints gbc_leftPanel = new GridBagConstraints();
				gbc_leftPanel.insets = new Insets(10, 10, 10, 10);
				gbc_leftPanel.gridx = 0;
				gbc_leftPanel.gridy = 0;
				gbc_leftPanel.gridheight = 2;
				gbc_leftPanel.weightx = 0.99;
				gbc_leftPanel.weighty = 0.99;
				gbc_leftPanel.fill = GridBagConstraints.BOTH;
				this.add(leftPanel, gbc_leftPanel);
				{
					{
						intraTablePanel = new JPanel(new BorderLayout());
						intraTablePanel.setPreferredSize(new Dimension(400, 200));
						leftPanel.add(intraTablePanel);
						{
							tableScrollPane = new JScrollPane();
							intraModel = new PotentialIntraTableModel(cs);
							intraTableModel = intraModel;
							intraTable = new JTable();
							tableScrollPane.setViewportView(intraTable);
							intraTable.setModel(intraModel);
							TableColumnModel columns = intraTable.getColumnModel();
							// The total comes from the default column widths, and the columns get
							// 45/45/10 percent of it; for a total of 300 that is 135, 135 and 30
							// pixels, truncated by the int cast.
							int totalWidth = columns.getTotalColumnWidth();
							columns.getColumn(0).setPreferredWidth((int) (totalWidth * 0.45));
							columns.getColumn(1).setPreferredWidth((int) (totalWidth * 0.45));
							columns.getColumn(2).setPreferredWidth((int) (totalWidth * 0.1));
							intraTable.doLayout();

							// Preselects the first row so the description area has content from
							// the start; an empty table gets no selection.
							if (intraModel.getRowCount() > 0)
								intraTable.addRowSelectionInterval(0, 0);
							intraTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
								@Override
								public void valueChanged(ListSelectionEvent e) {
									// Skips the intermediate events of a drag or shift-click, so
									// the description is rebuilt once per finished change.
									if (!e.getValueIsAdjusting()) {
										PotentialAssignmentUtility.updateIntraDescrArea(intraTable, intraModel,
												intraDescrArea);
									}
								}
							});
						}
						// "Center" and "South" are the string values of the BorderLayout
						// constraint constants.
						intraTablePanel.add(tableScrollPane, "Center");
						{
							useCtrlKeyLabel = new JLabel(ctrlKeyString);
							useCtrlKeyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
							intraTablePanel.add(useCtrlKeyLabel, "South");
						}
					}
					{
						selectedPanel = new JPanel(new BorderLayout());
						selectedPanel.setPreferredSize(new Dimension(400, 200));
						leftPanel.add(selectedPanel);
						{
							selectedLabel = new JLabel(selMolString);
							selectedPanel.add(selectedLabel, "North");
						}
						{
							intraDescrArea = new JTextArea();
							intraDescrArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
							intraDescrArea.setEditable(false);
							intraDescrArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
							// Takes the panel background so the read-only area looks like a label
							// rather than an input field.
							intraDescrArea.setBackground(this.getBackground());
							selectedPanel.add(intraDescrArea, "Center");
						}
					}
				}
			}
			{
				buttonPanel = new JPanel(new GridLayout(3, 1, 0, 5));
				GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
				gbc_buttonPanel.fill = GridBagConstraints.HORIZONTAL;
				gbc_buttonPanel.insets = new Insets(10, 10, 20, 20);
				gbc_buttonPanel.gridx = 1;
				gbc_buttonPanel.gridy = 0;
				this.add(buttonPanel, gbc_buttonPanel);

				intraAssignBtn = new JButton();
				intraAssignBtn.setText(assignString);
				intraAssignBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						assignIntraAction();
					}
				});
				buttonPanel.add(intraAssignBtn);
				intraSelectAllBtn = new JButton();
				intraSelectAllBtn.setText(selAllString);
				intraSelectAllBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The selection is changed in a later event, and the selection listener
						// then refreshes the description.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								intraTable.selectAll();
							}
						});
					}
				});
				buttonPanel.add(intraSelectAllBtn);
				intraSelectNoneBtn = new JButton();
				intraSelectNoneBtn.setText(selNoneString);
				intraSelectNoneBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								intraTable.clearSelection();
							}
						});
					}
				});
				buttonPanel.add(intraSelectNoneBtn);
			}
			{
				parametersPanel = new JPanel();
				GridBagConstraints gbc_parametersPanel = new GridBagConstraints();
				gbc_parametersPanel.fill = GridBagConstraints.HORIZONTAL;
				gbc_parametersPanel.insets = new Insets(10, 10, 20, 20);
				gbc_parametersPanel.gridx = 1;
				gbc_parametersPanel.gridy = 1;
				this.add(parametersPanel, gbc_parametersPanel);
				// Zero rows means any number of rows in a single column, so more buttons can be
				// added without changing the layout.
				parametersPanel.setLayout(new GridLayout(0, 1, 0, 5));
				{
					intraParamsBtn = new JButton();
					intraParamsBtn.setText(paraString);
					intraParamsBtn.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							// The log is built from this panel's model, with the same false
							// flag used by the other intra calls here.
							AssignedPotentialDialog assPotDlg = new AssignedPotentialDialog(owner, PotentialAssignmentUtility
									.buildMatchesLog(intraModel, false, cs, functionInfo));
							assPotDlg.setVisible(true);
						}
					});
					parametersPanel.add(intraParamsBtn);
				}
			}
		}
	}

	/**
	 * The library table is reloaded from potLibDirectory on every call. The dialog is seeded with
	 * the parameters of the lowest selected row that has a match; with rows 2 and 5 selected, row
	 * 2's params are used, and with no selection or no match on that row it gets null. The chosen
	 * action then applies to every selected row, not just that first one.
	 */
	private void assignIntraAction() {
		AvailablePotentialsTableModel libraryTableModel = PotentialAssignmentUtility
				.loadLibraryTableModel(potLibDirectory, AssignDialog.DEFAULT_SETS, false, owner);
		AssignDialog dialog = null;
		int firstSelectedRow = intraTable.getSelectedRow();
		if (firstSelectedRow != -1) {
			if (intraModel.getMatch(firstSelectedRow) != null) {
				LibraryMatchParams p = intraModel.getMatch(firstSelectedRow).getParams();
				dialog = new AssignDialog(owner, libraryTableModel, false, intraTable, cs, p);
			} else {
				dialog = new AssignDialog(owner, libraryTableModel, false, intraTable, cs, null);
			}
		} else {
			dialog = new AssignDialog(owner, libraryTableModel, false, intraTable, cs, null);
		}
		dialog.setVisible(true);
		if (!dialog.isCancelled()) {
			Library library = dialog.getSelectedLibrary();
			LibraryMatchParams params = dialog.getLibraryMatchParams();
			// No library means rigid body: each selected row gets a "Rigid Body" match with an
			// empty map, the dialog's params, 0 and false, and each row is repainted on its own.
			// With no rows selected nothing changes, but needsSave is still set.
			if (library == null) {
				int[] selectedRows = intraTable.getSelectedRows();
				for (int i = 0; i < selectedRows.length; ++i) {
					intraModel.setMatch(selectedRows[i], new LibraryMatch(
							PotentialIntraTableModel.RIGID_BODY_POTENTIAL_NAME, new LinkedHashMap<>(), params, 0, false));
					intraModel.fireTableRowsUpdated(selectedRows[i], selectedRows[i]);
				}
				PotentialAssignmentUtility.GUILibraryApplier.needsSave = true;
			} else if (library.toString().equalsIgnoreCase("NOPOTENTIAL")) {
				int[] selectedRows = intraTable.getSelectedRows();
				for (int i = 0; i < selectedRows.length; ++i) {
					intraModel.setMatch(selectedRows[i], null);
					intraModel.fireTableRowsUpdated(selectedRows[i], selectedRows[i]);
				}
				PotentialAssignmentUtility.GUILibraryApplier.needsSave = true;
			} else {
				// Every other library is handed to the shared utility, with false marking the
				// intra case and this panel passed along with the table, model and description
				// area.
				PotentialAssignmentUtility.applyLibrary(library, params, false, cs, this, interTable, interTableModel,
						intraTable, intraModel, interDescrArea, intraDescrArea);
			}
		}
	}
}
