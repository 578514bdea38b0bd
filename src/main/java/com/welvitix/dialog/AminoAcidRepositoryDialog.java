/*
 * A non-modal Swing dialog for browsing standard and user-defined amino-acid residues and applying
 * them to the chemical sample of a sequence window. The two radio buttons switch the shared list
 * between the repository's standard and user list models. Each user entry is a three-letter code,
 * a tab and a shortcut digit. The list row at index i is paired with the user repository file at
 * the same index, so the new, delete, view and insert handlers all keep those two collections
 * aligned. Insert and replace snapshot the whole sample first and register that copy as one
 * undoable edit.
 */
package com.welvitix.dialog;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.AminoAcidRepository;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.TabListCellRenderer;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.ResiduesDB;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every action is wired in the constructor as an anonymous listener that reads the current list
 * selection and the radio-button state when it fires. No selection state is cached between clicks.
 */
public class AminoAcidRepositoryDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager
			.getLogger(AminoAcidRepositoryDialog.class);

	/**
	 * Shared by both repositories; its model is swapped by the radio buttons. Its row index
	 * doubles as the index into the user repository file list.
	 */
	private JList m_aaList;

	JButton assign;
	JButton newButton;
	JButton delete;
	JButton view;
	JButton close;
	static JButton insertOrReplace;
	static ButtonPanel buttonPanel;
	JRadioButton standard;
	JRadioButton userRepository;

	private SequenceWindow m_sequenceWindow;
	ChemSampSharedContainer m_chemSampleSharedContainer;

	/**
	 * Singleton holding both list models and the user file list; every change to the user list is
	 * persisted through its save method.
	 */
	private AminoAcidRepository aminoAcidRepository = AminoAcidRepository
			.getInstance();

	/**
	 * Creates the repository dialog for the given sequence window, which
	 * receives the inserted or replaced residues.
	 * 
	 * @param window
	 */
	public AminoAcidRepositoryDialog(SequenceWindow window) {
		// The owner dialog is created modal, but setModal(false) below makes it non-modal, so the
		// sequence window stays usable while it is open.
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("AMINO_ACID_REPOSITORY"),
				true);

		m_sequenceWindow = window;
		m_chemSampleSharedContainer = m_sequenceWindow
				.getChemSampSharedContainer();

		setSize(310, 320);
		setModal(false);

		Box repository = Box.createVerticalBox();

		standard = new JRadioButton(ResourceManager.getResource("STANDARD_AA"));
		standard.setAlignmentX(LEFT_ALIGNMENT);

		// The standard set is read-only here, so the editing buttons are disabled. Selection is
		// narrowed to one row because the handlers only use the first selected index.
		standard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (standard.isSelected()) {
					assign.setEnabled(false);
					newButton.setEnabled(false);
					delete.setEnabled(false);

					m_aaList.setModel(aminoAcidRepository
							.getStandardListModel());
					m_aaList.setSelectedIndex(0);
					m_aaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

				}
			}
		});

		userRepository = new JRadioButton(ResourceManager.getResource("USER_DEFINED"));
		userRepository.setAlignmentX(LEFT_ALIGNMENT);

		// Re-enables editing and shows the user list. Selecting index 0 on an empty model leaves
		// nothing selected, which the handlers treat as a no-op.
		userRepository.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (userRepository.isSelected()) {

					assign.setEnabled(true);
					newButton.setEnabled(true);
					delete.setEnabled(true);

					m_aaList.setModel(aminoAcidRepository.getUserListModel());
					m_aaList.setSelectedIndex(0);
				}
			}
		});

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(standard);
		buttonGroup.add(userRepository);

		repository.add(standard);
		repository.add(userRepository);
		repository.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("REPOSITORY")));
		JScrollPane aaListScrollPane = createAAList();

		// The dialog opens on the user repository, matching the radio state set at the end of the
		// constructor.
		m_aaList.setModel(aminoAcidRepository.getUserListModel());
		m_aaList.setSelectedIndex(0);

		Dimension buttonSize = new Dimension(100, 25);

		JPanel buttonPanel = new JPanel(new GridLayout(6, 1, 5, 5));

		assign = new JButton(ResourceManager.getResource("ASSIGN_KEY"));
		// Stores the first character the user types as the entry's shortcut, then saves. For "5"
		// on entry "ABC" the row becomes "ABC\t5". Input "a" is refused as already assigned,
		// because it is in the letter set. Input "x" passes that check but is refused as not
		// allowed, because it is not a digit.
		assign.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = m_aaList.getSelectedIndex();
				if (selectedIndex < 0) {
					return;
				}
				String selectedAA = aminoAcidRepository
						.getUserListModel().get(selectedIndex);
				// The first three characters of each row are the residue code; anything after
				// them, such as an old shortcut, is dropped here.
				selectedAA = selectedAA.substring(0, 3);

				String shortcut = JOptionPane.showInputDialog(
						AminoAcidRepositoryDialog.this,
						"Enter a shortcut number (0-9) for " + selectedAA
								+ ".", ResourceManager.getResource("ASSIGN_KEY"),
						JOptionPane.QUESTION_MESSAGE);
				// Cancel returns null and an empty entry is ignored, so neither changes the list.
				if (shortcut != null && !shortcut.isEmpty()) {
					String firstLetter = shortcut.substring(0, 1);
					if ("arndcqeghilkmfpstuwyv".contains(firstLetter
							.toLowerCase())
							|| AminoAcidRepository
									.getUserResidueByShortCut(shortcut
											.charAt(0)) != null) {
						String msg = "This shortcut is already assigned.";
						JOptionPane.showMessageDialog(
								AminoAcidRepositoryDialog.this,
								msg,
								ResourceManager.getResource("ASSIGN_KEY"),
								JOptionPane.WARNING_MESSAGE);
					} else if (!Character.isDigit(shortcut.charAt(0))) {
						String msg = "This shortcut is not allowed.";
						JOptionPane.showMessageDialog(
								AminoAcidRepositoryDialog.this,
								msg,
								ResourceManager.getResource("ASSIGN_KEY"),
								JOptionPane.WARNING_MESSAGE);
					} else {
						// Replaces the row in place, so the row index, and with it the file
						// pairing, is unchanged.
						selectedAA += "\t" + firstLetter;
						aminoAcidRepository.getUserListModel().set(selectedIndex,
								selectedAA);
						aminoAcidRepository.save();
					}
				}
			}
		});

		newButton = new JButton(ResourceManager.getResource("NEW"));
		newButton.setMinimumSize(buttonSize);
		newButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Collects the codes already in either repository and passes them, with the
				// current sample, to NewAminoAcidsDialog. A null result and an empty result lead
				// to two different messages.
				HashSet<String> knownResidues = getKnownResidue3LetterCodes();
				ChemicalSample chemicalSample = ChemSampSharedContainer.getChemicalSample(m_chemSampleSharedContainer);
				ArrayList<PartRef> aaPartRefs = NewAminoAcidsDialog
						.getPeptizableAminoAcids(chemicalSample,
								knownResidues);

				String title = ResourceManager.getResource("NEW_AMINO_ACID_DIALOG");

				if (aaPartRefs == null) {
					String message = chemicalSample.getCSFName()+" "+ResourceManager.getResource("ONLY_NON_PEPTIZABLE");
					JOptionPane.showMessageDialog(AminoAcidRepositoryDialog.this, message, title, JOptionPane.INFORMATION_MESSAGE);

				} else if (aaPartRefs.size() == 0) {
						String message = chemicalSample.getCSFName()+" "+ResourceManager.getResource("MISSING_AMINO_ACIDS");
						JOptionPane.showMessageDialog(AminoAcidRepositoryDialog.this, message, title, JOptionPane.INFORMATION_MESSAGE);
				} else {
					NewAminoAcidsDialog newAminoAcidsDialog = new NewAminoAcidsDialog(
							chemicalSample, aaPartRefs);
					// Modal, so setVisible blocks until the user closes it. An empty selected item
					// afterwards means nothing was chosen and nothing is saved.
					newAminoAcidsDialog.setModal(true);
					newAminoAcidsDialog
							.setLocationRelativeTo(AminoAcidRepositoryDialog.this);
					newAminoAcidsDialog.setVisible(true);
					String residue3Code = newAminoAcidsDialog
							.getSelectedItem();
					if (residue3Code.length() > 0) {

						Util.setWaitCursor(AminoAcidRepositoryDialog.this, true);

						
						// Taken before the new row exists, so it reflects only shortcuts already
						// in use.
						int keyShortCutNumber = getKeyShortCutNumber();

						PartRef selectedGroupPartRef = newAminoAcidsDialog
								.getSelectedGroupPartRef();
						if (chemicalSample != null) {
							// Clears the temporary selection flag, marks only the chosen group's
							// objects with it, then copies just those flagged objects into a new
							// sample that is written out as the residue file.
							chemicalSample
									.clearAllSelectionFlag(SelFlag.TSELECT1);
							Groups groups = chemicalSample.getGroups();
							groups.selectObjectsInGroup(
									selectedGroupPartRef, SelFlag.TSELECT1,
									null);
							ChemicalSample clipSample = chemicalSample.copy(
									null, SelFlag.TSELECT1);
							clipSample.selectAll();

							// Files go to a Repository folder under the user path, created on
							// first use. The name is the residue code plus the CSF suffix, so a
							// code already on disk overwrites that file.
							String respositoryPath = WELVITIXPreferences.getCACheUserPath()
									+ Util.FILE_SEPARATOR + "Repository";
							File repositoryDirectory = new File(
									respositoryPath);
							if (!repositoryDirectory.exists()) {
								repositoryDirectory.mkdirs();
							}

							File newFile = new File(repositoryDirectory,
									residue3Code + CACheFileType.CSFsuffix);
							m_log.debug("saving to "
									+ newFile.getAbsolutePath());
							MoleculeIO.write(clipSample,
									newFile.getPath());

							// The row and its file are appended together so index i in the list
							// still matches index i in the file list. The ribbon combo is then
							// rebuilt to show the new residue.
							aminoAcidRepository.getUserListModel()
									.addElement(residue3Code
									+ "\t" + keyShortCutNumber);
							AminoAcidRepository
									.getUserRepositoryFiles()
									.add(newFile);
							aminoAcidRepository.save();
							m_sequenceWindow.getRibbon().reBuildAminoAcidCombo();

						}
						
						Util.setWaitCursor(AminoAcidRepositoryDialog.this, false);
					}
				}
			}
		});

		delete = new JButton(ResourceManager.getResource("DELETE"));
		delete.setMinimumSize(buttonSize);
		delete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the row, deletes the file at the same index from disk, drops that index
				// from the repository, then saves and refreshes the ribbon. The index stays valid
				// for both collections only while they remain aligned.
				int selectedIndex = m_aaList.getSelectedIndex();
				if (m_aaList.getModel().getSize() > 0 && selectedIndex >= 0) {
					aminoAcidRepository.getUserListModel()
							.remove(selectedIndex);
					File userRepositoryFile = AminoAcidRepository.getUserRepositoryFiles()
							.get(selectedIndex);
					userRepositoryFile.delete();
					AminoAcidRepository.remove(selectedIndex);
					aminoAcidRepository.save();
					m_sequenceWindow.getRibbon().reBuildAminoAcidCombo();
					m_sequenceWindow.getRibbon().setResidueTypeComboNotApplicable();
				}
			}
		});

		view = new JButton(ResourceManager.getResource("VIEW"));
		view.setMinimumSize(buttonSize);
		view.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Loads the selected residue into a new sample and opens it in a new 3D window.
				// User entries are read from their own file; standard entries are read from
				// Repository.zip under the repository file name registered for the three-letter
				// code.
				String residue3Code = (String) m_aaList.getSelectedValue();
				if (residue3Code == null) {
					return;
				}
				residue3Code = residue3Code.substring(0, 3);

				ChemicalSample fragment=null;
				if (userRepository.isSelected()) {

					int selectedIndex = m_aaList.getSelectedIndex();
					File selectedResidue = AminoAcidRepository
							.getUserRepositoryFiles().get(selectedIndex);
					fragment = MoleculeIO.createChemicalSample(selectedResidue
							.getAbsolutePath());

				} else {

					String libraryFilename = FileUtil
							.validateOrFixPath("/Repository.zip");

					fragment = MoleculeIO
							.readFragment(libraryFilename, "Repository/"+ResiduesDB.getResidueBy3Code(residue3Code).getRepositoryFileName());
				}

				Workspace.getInstance().constructNew3DWindow(new ChemSampSharedContainer(fragment));
			}
		});

		close = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
		close.setMinimumSize(buttonSize);

		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		getRootPane().setDefaultButton(close);

		// The label is fixed when the dialog is built, but the handler checks isInsertActive again
		// on each click. After the window's mode changes, the action taken can differ from the
		// label.
		String insertOrReplaceText = null;
		if (m_sequenceWindow.isInsertActive()) {
			insertOrReplaceText = ResourceManager.getResource("INSERT");
		} else {
			insertOrReplaceText = ResourceManager.getResource("REPLACE");
		}

		insertOrReplace = new JButton(insertOrReplaceText);
		insertOrReplace.setMinimumSize(buttonSize);

		insertOrReplace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (m_aaList.getSelectedValue() == null) {
					return;
				}

				// Insert mode: a user residue is inserted as a whole sample loaded from its file,
				// and a standard residue by its three-letter code.
				if (m_sequenceWindow.isInsertActive()) {
					String residue3Code = (String) m_aaList.getSelectedValue();
					residue3Code = residue3Code.substring(0, 3);
					
					CACheUndoManager um=Workspace.getInstance().getUndoManager();
					ChemicalSample chemicalSample = m_sequenceWindow.getChemicalSample();
					// Full copy taken before any change. It is registered as the undo state
					// afterwards, so undo restores the sample exactly as it was before the click.
					ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);

					
					
					if (userRepository.isSelected()) {

						int selectedIndex = m_aaList.getSelectedIndex();
						File selectedResidue = AminoAcidRepository
								.getUserRepositoryFiles().get(selectedIndex);
						String libraryFilename = selectedResidue.getAbsolutePath();

						ChemicalSample replacementResidue = MoleculeIO.createChemicalSample(libraryFilename);
						
						m_sequenceWindow.insertResidue(replacementResidue,
								Residue.ResidueType.AMINO_ACID);
					} else {
						m_sequenceWindow.insertResidue(residue3Code);
					}
	

					Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(
							chemicalSample.getPath());
					// The edit is tied to the 3D window showing this sample's path, so undo and
					// redo can act on that view.
					um.undoableEditHappened(new UndoableEditEvent(
							e.getSource(),
							new WorkspaceUndoableEdit(copyForUndo, ResourceManager
									.getResource("CHANGE_RESIDUE"), window)));
					
					// Notifies the sample's tables once, after both the change and the undo
					// registration are done.
					chemicalSample.fireAllTablesDataChanged();
					

								
				} else {

					
					
					String residue3Code = (String) m_aaList.getSelectedValue();
					residue3Code = residue3Code.substring(0, 3);

					CACheUndoManager um = Workspace.getInstance()
							.getUndoManager();

					ChemicalSample chemicalSample = m_sequenceWindow.getChemicalSample();
					ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);

					// Replace mode works on the sequence's current selection rather than on an
					// insertion point.
					SequenceInterface sequenceInterface = chemicalSample.fetchSequence();

					if (userRepository.isSelected()) {
						int selectedIndex = m_aaList.getSelectedIndex();
						File selectedResidue = AminoAcidRepository
								.getUserRepositoryFiles().get(selectedIndex);
						String libraryFilename = selectedResidue
								.getAbsolutePath();
						
						ChemicalSample replacementResidue = MoleculeIO
								.createChemicalSample(libraryFilename);						
						// A user residue is swapped in as a loaded sample, then valences across
						// the whole sample are tidied by the Beautifier. A standard residue is
						// swapped by code, read from Repository.zip.
						sequenceInterface.replaceSelected(replacementResidue);
						Beautifier.beautifyValence(chemicalSample, false);						
					} else {
						String libraryFilename = FileUtil
								.validateOrFixPath("/Repository.zip");
						MoleculeIO.replaceSelectedResidue(sequenceInterface, residue3Code, libraryFilename);
					}

					Workspace3DChildWindow window = Workspace.getInstance()
							.getWorkspace3DChildWindow(
									chemicalSample.getPath());
					um.undoableEditHappened(new UndoableEditEvent(
							e.getSource(),
							new WorkspaceUndoableEdit(copyForUndo, ResourceManager
									.getResource("CHANGE_RESIDUE"), window)));

					
					chemicalSample.fireAllTablesDataChanged();
				}
			}
		});

		buttonPanel.add(newButton);
		buttonPanel.add(delete);

		buttonPanel.add(assign);

		buttonPanel.add(view);

		buttonPanel.add(insertOrReplace);

		buttonPanel.add(close);

		GriddedPanel base = new GriddedPanel();
		base.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

		base.addComponent(repository, 1, 1, 2, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		base.addComponent(aaListScrollPane, 2, 1, 2, 3, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		base.addComponent(buttonPanel, 2, 3, 1, 3, GridBagConstraints.NORTHEAST,
				GridBagConstraints.BOTH);

		getContentPane().add(base, BorderLayout.NORTH);
		// Matches the initially selected user repository; setSelected does not fire the radio
		// listeners, so the state is set directly here.
		assign.setEnabled(true);
		newButton.setEnabled(true);
		delete.setEnabled(true);
		userRepository.setEnabled(true);
		userRepository.setSelected(true);
		standard.setSelected(false);

		pack();

	}

	/**
	 * Only the first three characters of each row count, so rows that differ only in their
	 * shortcut give one entry in the set. Codes present in both lists are also stored once.
	 */
	private HashSet<String> getKnownResidue3LetterCodes() {
		HashSet<String> knownResidues = new HashSet<String>();

		int standardCount = aminoAcidRepository.getStandardListModel().size();
		for (int i = 0; i < standardCount; i++) {
			String residue3LetterCode = aminoAcidRepository
					.getStandardListModel().get(i);
			residue3LetterCode = residue3LetterCode.substring(0, 3);
			knownResidues.add(residue3LetterCode);
		}
		int userCount = aminoAcidRepository.getUserListModel().size();
		for (int i = 0; i < userCount; i++) {
			String residue3LetterCode = aminoAcidRepository
					.getUserListModel().get(i);
			residue3LetterCode = residue3LetterCode.substring(0, 3);
			knownResidues.add(residue3LetterCode);
		}

		return knownResidues;
	}

	/**
	 * Returns the lowest digit from 1 to 9 that no user residue uses as a shortcut, or 0 if all
	 * nine are taken. For example, with 1 and 2 in use, shortcut '3' (51) has no residue, so 3 is
	 * returned.
	 */
	private int getKeyShortCutNumber()
	{
		// For these values the expression gives the characters '1' to '9', since 48 is the
		// character code of '0'.
		for (int shortCutNumber = 1; shortCutNumber < 10; shortCutNumber++) {
			if (AminoAcidRepository
					.getUserResidueByShortCut((char) ((shortCutNumber % 10) + 48)) == null) {
				return shortCutNumber;
			}
		}
		return 0;
	}
	
	private JScrollPane createAAList() {

		JScrollPane aaListScrollPane = new JScrollPane();

		JLabel chargeLabel = new JLabel(ResourceManager.getResource("NAME"));
		JLabel shortcutlabel = new JLabel(ResourceManager.getResource("SHORTCUT"));

		Box header = Box.createHorizontalBox();
		header.add(chargeLabel);
		header.add(Box.createHorizontalStrut(40));
		header.add(shortcutlabel);

		m_aaList = new JList();
		// Starts as interval selection; the handlers still read only the first selected index or
		// value.
		m_aaList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		TabListCellRenderer renderer = new TabListCellRenderer();
		m_aaList.setCellRenderer(renderer);
		// A tab stop at 85 pixels lines the shortcut column of each tab-separated row up under the
		// header labels.
		renderer.setTabs(new int[] { 85 });

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new EmptyBorder(0, 10, 10, 10));

		p.add(new JLabel("Choose fragment to insert:"), BorderLayout.NORTH);

		// The header sits in the column-header viewport, so it stays visible while the list
		// scrolls vertically.
		JViewport headerView = new JViewport();
		headerView.setView(header);
		aaListScrollPane.setColumnHeader(headerView);

		aaListScrollPane.setViewportView(m_aaList);

		aaListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		aaListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		return aaListScrollPane;

	}

	/**
	 * Standalone launcher that builds the dialog with a null sequence window and exits the JVM
	 * when it closes.
	 */
	public static void main(String[] argv) {
		JDialog dialog = new AminoAcidRepositoryDialog(null);
		dialog.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		dialog.setVisible(true);
	}

}
