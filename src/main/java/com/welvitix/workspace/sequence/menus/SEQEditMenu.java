package com.welvitix.workspace.sequence.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.menus.CACheEditMenu;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.sequence.actions.SEQEditAlignAction;
import com.welvitix.workspace.sequence.actions.SEQEditAnalyzeSecondaryStructureAction;
import com.welvitix.workspace.sequence.actions.SEQEditBreakChainAction;
import com.welvitix.workspace.sequence.actions.SEQEditConnectChainsAction;
import com.welvitix.workspace.sequence.actions.SEQEditCopyAction;
import com.welvitix.workspace.sequence.actions.SEQEditCutAction;
import com.welvitix.workspace.sequence.actions.SEQEditDeleteAction;
import com.welvitix.workspace.sequence.actions.SEQEditFindAndReplaceSequencesAction;
import com.welvitix.workspace.sequence.actions.SEQEditInsertAction;
import com.welvitix.workspace.sequence.actions.SEQEditMatchSelectionAction;
import com.welvitix.workspace.sequence.actions.SEQEditPasteAction;
import com.welvitix.workspace.sequence.actions.SEQEditRemoveAllGapsAction;
import com.welvitix.workspace.sequence.actions.SEQEditResequencePDBNumbersAction;
import com.welvitix.workspace.sequence.actions.SEQEditSelectAllAction;
import com.welvitix.workspace.sequence.actions.SEQEditSelectConservedAction;
import com.welvitix.workspace.sequence.actions.SEQEditSuperimposeSequencesAction;
import com.welvitix.workspace.sequence.actions.SEQOptionsAminoAcidRepositoryAction;

import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class generates the "Edit" menu for the "sequence view" window.
 */
public class SEQEditMenu extends CACheEditMenu
{
	/**
	 * Use log4j for logging.
	 */
	private static Logger m_log = LogManager.getLogger(SEQEditMenu.class);
	
	/**
	 * The window that created this menu.
	 */
	private SequenceWindow m_parentWindow;

	/**
	 * The JMenuItems are kept as fields so that they can be enabled and
	 * disabled as appropriate each time the menu is shown.
	 */
	/** Edit Cut menu item. */
	private JMenuItem m_editCut;

	/** Edit Copy menu item. */
	private JMenuItem m_editCopy;

	/** Edit Analyze Secondary Structure menu item. */
	private JMenuItem m_editAnalyzeSS;

	/** Edit Delete menu item. */
	private JMenuItem m_editClear;

	/** Edit paste menu item. */
	private JMenuItem m_editPaste;

	/** Edit insert menu item. */
	private JMenuItem m_editInsert;

	/** Edit connect chains menu item. */
	private JMenuItem m_editJoinChain;

	/** Edit break chain menu item. */
	private JMenuItem m_editBreakChain;

	/** Edit replace menu item. */
	private JMenuItem m_editReplace;

	/** Edit remove gaps menu item. */
	private JMenuItem m_editRemoveGaps;

	/** Edit resequence PDB numbers menu item. */
	private JMenuItem m_editResequencePDBNumbers;

	/** Edit align menu item. */
	private JMenuItem m_editAlign;

	/** Edit superimpose menu item. */
	private JMenuItem m_editSuperimpose;

	/** Edit match selection menu item. */
	private JMenuItem m_editMatchSelection;

	/** Edit select conserved menu item. */
	private JMenuItem m_editSelectConserved;

	/**
	 * Builds the sequence window's Edit menu. tools must be a mutable map, because Cut, Copy and
	 * Paste are registered into it. The item states are refreshed on every opening rather than
	 * tracked as they change.
	 */
	public SEQEditMenu(SequenceWindow parentWindow, String labelKey, HashMap tools)
	{
		// This menu has no tree position. There is no "m_position"
		// parameter, as this item is generated from the sequence
		// view window.
		super(null, labelKey);

		// This must be set before loadChildren, because every action is constructed with
		// m_parentWindow.
		m_parentWindow = parentWindow;

		// loadChildren must run before the listener can fire, since the listener dereferences the
		// item fields it fills.
		loadChildren(tools);
		assignMnemonic(this, labelKey);

		// Enable or disable the menu items each time the menu is shown.
		addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuSelected(MenuEvent e) {
				// A null sample is treated like a sample without atoms, so every atom-dependent
				// item is disabled.
				ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();
				boolean atomsPresent = chemicalSample != null && chemicalSample.atomsPresent();

				// Enable the menu items if atoms are loaded.
				m_editCut.setEnabled(atomsPresent);
				m_editCopy.setEnabled(atomsPresent);
				m_editAnalyzeSS.setEnabled(atomsPresent);
				m_editClear.setEnabled(atomsPresent);
				m_editJoinChain.setEnabled(atomsPresent);
				m_editBreakChain.setEnabled(atomsPresent);
				m_editReplace.setEnabled(atomsPresent);
				m_editRemoveGaps.setEnabled(atomsPresent);
				m_editResequencePDBNumbers.setEnabled(atomsPresent);

				// Enable the menu items if more than one sequence is loaded.
				boolean multSequences = SequenceWindow
						.getNumberOfSequences() > 1;
				m_editAlign.setEnabled(multSequences);
				m_editSuperimpose.setEnabled(multSequences);
				m_editMatchSelection.setEnabled(multSequences);
				m_editSelectConserved.setEnabled(multSequences);

				// Paste depends on workspace clipboard state and Insert on the sequence window,
				// not on whether atoms are present.
				m_editPaste.setEnabled(Workspace.canPaste());
				m_editInsert.setEnabled(SequenceWindow.canInsertResidue());
			}
		});

		// This runs after loadChildren, so the menu's items already exist.
		addMouseOverActionHandlers();
	}

	/**
	 * Generate a set of all of the action commands necessary for the Edit menu.
	 * 
	 * @param tools
	 *            The collection of action commands.
	 */
	private void loadChildren(HashMap tools)
	{
		// Adds items in display order with separators between groups. Each menu item's icon is
		// cleared, leaving the action itself unchanged. Only Cut, Copy and Paste are put into
		// tools.
		m_log.trace("loadChildren() --> Start");

		CACheAction tmpAction = null;
		JMenuItem tmpMenuItem = null;

		// Build the "Edit / Cut" menu entry.
		tmpAction = new SEQEditCutAction(m_parentWindow, "EDIT_CUT",
				"Cut.png", null, "EDIT_CUT_TOOLTIP", 'X');
		// add returns the item bound to the action. The field keeps it so the menu listener can
		// enable or disable it.
		m_editCut = add(tmpAction);
		m_editCut.setIcon(null);
		assignMnemonic(m_editCut, "EDIT_CUT");
		// The tools key is the same resource key used for the label. Callers look these actions up
		// by that string.
		tools.put("EDIT_CUT", tmpAction);

		// Build the "Edit / Copy" menu entry.
		tmpAction = new SEQEditCopyAction(m_parentWindow, "EDIT_COPY",
				"Copy.png", null, "EDIT_COPY_TOOLTIP", 'C');
		m_editCopy = add(tmpAction);
		m_editCopy.setIcon(null);
		assignMnemonic(m_editCopy, "EDIT_COPY");
		tools.put("EDIT_COPY", tmpAction);

		// Build the "Edit / Paste" menu entry.
		tmpAction = new SEQEditPasteAction(m_parentWindow, "EDIT_PASTE",
				"Paste.png", null, "EDIT_PASTE_TOOLTIP", 'V');
		m_editPaste = add(tmpAction);
		m_editPaste.setIcon(null);
		assignMnemonic(m_editPaste, "EDIT_PASTE");
		tools.put("EDIT_PASTE", tmpAction);

		// --------------------------------------------------------------------

		addSeparator();

		// Build the "Edit / Find and Replace Sequence..." menu entry.
		tmpAction = new SEQEditFindAndReplaceSequencesAction(m_parentWindow,
				"EDIT_FIND_AND_REPLACE_RES",
				"EDIT_FIND_AND_REPLACE_RES_TOOLTIP");
		m_editReplace = add(tmpAction);
		m_editReplace.setIcon(null);
		assignMnemonic(m_editReplace, "EDIT_FIND_AND_REPLACE_RES");

		// Build the "Edit / Insert Residue..." menu entry.
		tmpAction = new SEQEditInsertAction(m_parentWindow,
				"EDIT_INSERT_RES", "EDIT_INSERT_RES_TOOLTIP");
		m_editInsert = add(tmpAction);
		m_editInsert.setIcon(null);
		assignMnemonic(m_editInsert, "EDIT_INSERT_RES");

		// Build the "Edit / Delete" menu entry (clear is a bad name).
		tmpAction = new SEQEditDeleteAction(m_parentWindow, "EDIT_CLEAR",
				"EDIT_CLEAR_TOOLTIP");
		m_editClear = add(tmpAction);
		m_editClear.setIcon(null);
		assignMnemonic(m_editClear, "EDIT_CLEAR");

		// Build the "Edit / Join Chains" menu entry.
		tmpAction = new SEQEditConnectChainsAction(m_parentWindow,
				"EDIT_CONNECT_CHAINS", "EDIT_CONNECT_CHAINS_TOOLTIP");
		m_editJoinChain = add(tmpAction);
		m_editJoinChain.setIcon(null);
		assignMnemonic(m_editJoinChain, "EDIT_CONNECT_CHAINS");

		// Build the "Edit / Break Chain" menu entry.
		tmpAction = new SEQEditBreakChainAction(m_parentWindow,
				"EDIT_BREAK_CHAIN", "EDIT_BREAK_CHAIN_TOOLTIP");
		m_editBreakChain = add(tmpAction);
		m_editBreakChain.setIcon(null);
		assignMnemonic(m_editBreakChain, "EDIT_BREAK_CHAIN");

		// --------------------------------------------------------------------

		addSeparator();

		tmpAction = new SEQEditRemoveAllGapsAction(m_parentWindow,
				"VIEW_REMOVE_GAPS", "VIEW_REMOVE_GAPS_TOOLTIP");
		m_editRemoveGaps = add(tmpAction);
		m_editRemoveGaps.setIcon(null);
		assignMnemonic(m_editRemoveGaps, "VIEW_REMOVE_GAPS");

		tmpAction = new SEQEditAnalyzeSecondaryStructureAction(m_parentWindow,
				"EDIT_ANALYZE_SS", "EDIT_ANALYZE_SS_TOOLTIP");
		m_editAnalyzeSS = add(tmpAction);
		m_editAnalyzeSS.setIcon(null);
		assignMnemonic(m_editAnalyzeSS, "EDIT_ANALYZE_SS");

		tmpAction = new SEQEditResequencePDBNumbersAction(m_parentWindow,
				"VIEW_RESEQUENCE_NUMBERS", "VIEW_RESEQUENCE_NUMBERS_TOOLTIP");
		m_editResequencePDBNumbers = add(tmpAction);
		m_editResequencePDBNumbers.setIcon(null);
		assignMnemonic(m_editResequencePDBNumbers, "VIEW_RESEQUENCE_NUMBERS");

		// --------------------------------------------------------------------

		addSeparator();

		// Build the "Edit / Superimpose Sequence" menu entry.
		tmpAction = new SEQEditSuperimposeSequencesAction(m_parentWindow,
				"EDIT_SUPERIMPOSE_SEQ", "EDIT_SUPERIMPOSE_SEQ_TOOLTIP");
		m_editSuperimpose = add(tmpAction);
		m_editSuperimpose.setIcon(null);
		assignMnemonic(m_editSuperimpose, "EDIT_SUPERIMPOSE_SEQ");

		// Build the "Edit / Align Sequence" menu entry.
		tmpAction = new SEQEditAlignAction(m_parentWindow, "EDIT_ALIGN_SEQ",
				"EDIT_ALIGN_SEQ_TOOLTIP");
		m_editAlign = add(tmpAction);
		m_editAlign.setIcon(null);
		assignMnemonic(m_editAlign, "EDIT_ALIGN_SEQ");

		// --------------------------------------------------------------------

		addSeparator();

		// Build the "Edit / Match Selection" menu entry.
		tmpAction = new SEQEditMatchSelectionAction(m_parentWindow,
				"EDIT_MATCH_SELECTION_SEQ",
				"EDIT_MATCH_SELECTION_SEQ_TOOLTIP");
		m_editMatchSelection = add(tmpAction);
		m_editMatchSelection.setIcon(null);
		assignMnemonic(m_editMatchSelection, "EDIT_MATCH_SELECTION_SEQ");

		// Build the "Edit / Select Conserved" menu entry.
		tmpAction = new SEQEditSelectConservedAction(m_parentWindow,
				"EDIT_SELECT_CONSERVED_SEQ",
				"EDIT_SELECT_CONSERVED_SEQ_TOOLTIP");
		m_editSelectConserved = add(tmpAction);
		m_editSelectConserved.setIcon(null);
		assignMnemonic(m_editSelectConserved, "EDIT_SELECT_CONSERVED_SEQ");

		// Build the "Edit / Select All" menu entry.
		tmpAction = new SEQEditSelectAllAction(m_parentWindow,
				"EDIT_SELECTALL", "EDIT_SELECTALL_TOOLTIP", 'A');
		// Select All is kept only in a local variable, so the menu listener never changes its
		// enabled state.
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "EDIT_SELECTALL");

		// --------------------------------------------------------------------

		addSeparator();

		// Build the "Edit / Amino Acid Repository..." menu entry.
		tmpAction = new SEQOptionsAminoAcidRepositoryAction(m_parentWindow,
				"OPTIONS_AA_REPOSITORY", "OPTIONS_AA_REPOSITORY_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		// The repository action is enabled here and not touched by the menu listener, so it stays
		// available with or without a sample.
		tmpAction.setEnabled(true);
		assignMnemonic(tmpMenuItem, "OPTIONS_AA_REPOSITORY");

		m_log.trace("loadChildren() --> End");
	}

	/**
	 * Assign a mnemonic character to the passed JMenuItem. The character is
	 * looked up from mnemonicId; if none is found, no mnemonic is assigned.
	 * 
	 * @param m
	 *            The menu item to apply the mnemonic to.
	 * @param mnemonicId
	 *            The lookup value for the mnemonic character.
	 */
	protected void assignMnemonic(JMenuItem m, String mnemonicId)
	{
		Character mne = ResourceManager.getMnemonicChar(mnemonicId);
		if (mne != null)
			m.setMnemonic(mne.charValue());
	}

}
