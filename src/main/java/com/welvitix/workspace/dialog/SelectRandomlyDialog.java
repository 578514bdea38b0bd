/*
 * Shows a modal dialog that randomly selects groups inside chosen supergroups of a chemical
 * sample. Construction first runs the grouper on the sample and may show its log, then lists every
 * supergroup by name. Each valid Apply can first select or clear all groups once, clears the
 * groups of the highlighted supergroups, and then draws the requested number of them at random.
 * Each drawn group's atoms, bonds and own flag get USELECT. Supergroup flags are then rebuilt from
 * their member groups, the MD box selection is cleared and the owner view is repainted. The
 * isSelected, isAlreadySelected and isSubmitted flags carry state between Apply clicks and let the
 * caller decide on undo after Close.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class SelectRandomlyDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel elementsPanel;
	private JCheckBox deselectNonTargetCheckBox;
	private JButton applyButton;
	private JTextField numOfAtomsMolToBeSelectedTextField;
	private JLabel numOfAtMolSelected;
	private JScrollPane elementsScrollPane1;
	private JButton closeButton;
	private JList elementsList;
	private boolean isCancelled;
	private boolean isSubmitted;
	private boolean isSelected;
	private boolean isAlreadySelected;
	private ChemicalSample cs;
	private ChemicalSampleChildWindow ownerWindow;
	private JFrame ownerFrame;
	private DefaultComboBoxModel elementsListModel;
	/**
	 * Parallel to elementsListModel: list row i names sgRefs.get(i), and selectRandomly relies on
	 * this to map list indices back to supergroups.
	 */
	private PartRefList sgRefs;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				SelectRandomlyDialog inst = new SelectRandomlyDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public SelectRandomlyDialog(JFrame frame) {
		super(frame);
		ownerFrame = frame;
		initGUI();
	}

	public SelectRandomlyDialog(JFrame frame, ChemicalSampleChildWindow ownerWindow, ChemicalSample cs) {
		super(frame);
		this.cs = cs;
		this.ownerWindow = ownerWindow;
		ownerFrame = frame;

		// Grouping runs before initGUI, so the supergroup list is read from the sample after
		// Groupper has worked on it.
		makeGroups(true);
		initGUI();
		if (frame != null)
			setLocationRelativeTo(frame);
	}

	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(getContentPane());

			getContentPane().setLayout(thisLayout);
			this.setTitle(ResourceManager.getResource("EDIT_SELECT_RANDOMLY_TOOLTIP"));
			this.setModal(true);
			{
				elementsPanel = new JPanel();
				GroupLayout elementsPanelLayout = new GroupLayout(elementsPanel);
				elementsPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getResource("EDIT_SELECT_RANDOMLY_TARGETS")));
				elementsPanel.setLayout(elementsPanelLayout);
				elementsPanel.setName("elementsPanel");
				{
					elementsScrollPane1 = new JScrollPane();
					{
						elementsList = new JList();
						elementsScrollPane1.setViewportView(elementsList);
						elementsList.setModel(getElementsListModel());
						elementsList.addListSelectionListener(new ListSelectionListener() {
							public void valueChanged(ListSelectionEvent evt) {
							}
						});
					}
				}
				elementsPanelLayout.setVerticalGroup(elementsPanelLayout.createSequentialGroup().addContainerGap().add(elementsScrollPane1,
						0, 148, Short.MAX_VALUE).addContainerGap());
				elementsPanelLayout.setHorizontalGroup(elementsPanelLayout.createSequentialGroup().addContainerGap().add(elementsScrollPane1,
						0, 146, Short.MAX_VALUE).addContainerGap());
			}
			{
				closeButton = new JButton();
				closeButton.setText(ResourceManager.getResource("BUTTON_CLOSE"));
				closeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Only this button sets isSubmitted; closing the window any other way
						// leaves it false, so isSubmitUndo stays false.
						isSubmitted = true;
						dispose();

					}
				});
			}
			// In these layout calls -2 is GroupLayout.PREFERRED_SIZE. The lazy getters return the
			// same component each time they are called, so a component named in both the vertical
			// and horizontal groups is one instance. They also create the text field and check box
			// that selectRandomly reads directly.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap().add(
					thisLayout.createParallelGroup().add(GroupLayout.LEADING, thisLayout.createSequentialGroup().add(getApplyButton(), -2, 23, -2).addPreferredGap(
							LayoutStyle.UNRELATED).add(closeButton, -2, 23, -2).add(175)).add(GroupLayout.LEADING, elementsPanel, -2, 232, -2)).addPreferredGap(
					LayoutStyle.UNRELATED).add(thisLayout.createParallelGroup(GroupLayout.BASELINE).add(GroupLayout.BASELINE,
					getNumOfAtomsMolToBeSelectedTextField(), -2, -2, -2).add(GroupLayout.BASELINE, getNumOfAtMolSelected(), -2, -2, -2)).addPreferredGap(
					LayoutStyle.RELATED).add(getDeselectNonTargetCheckBox(), -2, -2, -2).addContainerGap(13, 13));
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap().add(
					thisLayout.createParallelGroup().add(
							thisLayout.createSequentialGroup().add(
									thisLayout.createParallelGroup().add(GroupLayout.LEADING, getNumOfAtMolSelected(), -2, 214, -2).add(GroupLayout.LEADING,
											thisLayout.createSequentialGroup().add(elementsPanel, 0, 203, Short.MAX_VALUE).add(11))).addPreferredGap(
									LayoutStyle.RELATED).add(
									thisLayout.createParallelGroup().add(GroupLayout.LEADING, getApplyButton(), -2, 70, -2).add(
											GroupLayout.LEADING, closeButton, -2, 70, -2).add(
											GroupLayout.LEADING,
											thisLayout.createSequentialGroup().addPreferredGap(getApplyButton(), getNumOfAtomsMolToBeSelectedTextField(),
													LayoutStyle.INDENT).add(getNumOfAtomsMolToBeSelectedTextField(), -2, 59, -2)))).add(
							GroupLayout.LEADING, thisLayout.createSequentialGroup().add(getDeselectNonTargetCheckBox(), -2, -2, -2).add(53))).addContainerGap());
			this.setSize(315, 339);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void makeGroups(boolean showMessage) {
		//call groupping
		Groupper groupper = new Groupper(cs);
		groupper.groupAtoms();

		List<String> log = groupper.getLog();
		// The log is shown only when asked for, when it has lines and when grouping changed the
		// sample, with each log entry on its own line.
		if (showMessage && log.size() > 0 && groupper.isCSModified()) {

			//show log
			StringBuffer sbMessage = new StringBuffer();
			for (String line : log) {
				sbMessage.append(line).append('\n');
			}

			MessageDialog.showMessage(ownerFrame, com.welvitix.workspace.md.ResourceManager.getString("GROUP_RESULTS"), sbMessage.toString(),
					"Dont show grouping results message again", 1);
		}
	}

	private ListModel getElementsListModel() {

		// Rebuilding the model also replaces sgRefs in the same loop, which keeps the two in step;
		// cs must not be null here.
		elementsListModel = null;
		elementsListModel = new DefaultComboBoxModel();

		Supergroups sgTable = cs.getSupergroups();

		sgRefs = sgTable.getAllSupergroups();

		for (PartRef sgRef : sgRefs) {
			elementsListModel.addElement(sgTable.getName(sgRef));
		}
		return elementsListModel;
	}

	public boolean isUndoNeeded() {
		return (isSelected && isCancelled);
	}

	/**
	 * True once Apply has run with a valid count at least once and the dialog was closed with Close.
	 */
	public boolean isSubmitUndo() {
		return (isSelected && isSubmitted);
	}

	private JLabel getNumOfAtMolSelected() {
		if (numOfAtMolSelected == null) {
			numOfAtMolSelected = new JLabel();
			numOfAtMolSelected.setText(ResourceManager.getResource("EDIT_SELECT_RANDOMLY_NUM_TO_SELECT"));
		}
		return numOfAtMolSelected;
	}

	private JTextField getNumOfAtomsMolToBeSelectedTextField() {
		if (numOfAtomsMolToBeSelectedTextField == null) {
			numOfAtomsMolToBeSelectedTextField = new JTextField();
			numOfAtomsMolToBeSelectedTextField.setText("0");
		}
		return numOfAtomsMolToBeSelectedTextField;
	}

	private JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton();
			applyButton.setText(ResourceManager.getResource("BUTTON_APPLY"));
			applyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// isAlreadySelected is set after the first selectRandomly call that gets past
					// the count check, so the bulk set or clear over all supergroups happens only on
					// the first valid Apply; a rejected count changes no flag and asks for no undo.
					if (selectRandomly()) {
						isSelected = true;
						isAlreadySelected = true;
					}
				}
			});
		}
		return applyButton;
	}

	/**
	 * Order matters. First the optional bulk pass runs, then the targets are cleared and pooled.
	 * Next N are picked at random, then supergroup flags are recomputed from their groups.
	 *
	 * @return false when the count was rejected and no flag changed
	 */
	private boolean selectRandomly() {
		// Any integer of 0 or more is accepted. Zero still clears the target groups and reselects
		// none, and the other flag updates and the repaint still run.
		int numberOfElementsToBeSelected = 0;
		try {
			numberOfElementsToBeSelected = Integer.parseInt(numOfAtomsMolToBeSelectedTextField.getText());
		} catch (NumberFormatException nfe) {

			JOptionPane.showMessageDialog(this, //
					ResourceManager.getResource("EDIT_NON_NUM_VAL") + " " + nfe.getLocalizedMessage(), //
					"Input validation", //
					JOptionPane.ERROR_MESSAGE);

			return false;
		}
		if (numberOfElementsToBeSelected < 0) {

			JOptionPane.showMessageDialog(this, //
					ResourceManager.getResource("EDIT_NON_NUM_VAL"), //
					"Input validation", //
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// This equals sgRefs.size(), since both are filled in the same loop.
		int numberOfElements = elementsListModel.getSize();

		Supergroups sgTable = cs.getSupergroups();

		for (int i = 0; i < numberOfElements; i++) {
			PartRef[] groupMembers = sgTable.getMembers(sgRefs.get(i));

			for (PartRef groupMember : groupMembers) {
				// The check box is read on every Apply, but this pass acts only while
				// isAlreadySelected is false. Checked, it clears USELECT on the atoms, bonds and
				// group flag of every group in every supergroup. Unchecked, it sets them, so
				// groups outside the targets end up selected.
				if (deselectNonTargetCheckBox.isSelected()) {
					if (!isAlreadySelected) {
						for (PartRef atomRef : cs.getGroups().getGroupAtoms(groupMember)) {
							cs.getAtomsTable().getDFlagProperty().clearSelectionFlag(atomRef, SelFlag.USELECT);
						}
						for (PartRef bondRef : cs.getGroups().getGroupBonds(groupMember)) {
							cs.getBondsTable().getDFlagProperty().clearSelectionFlag(bondRef, SelFlag.USELECT);
						}
						cs.getGroups().getDFlagProperty().clearSelectionFlag(groupMember, SelFlag.USELECT);
					}
				} else {
					if (!isAlreadySelected) {
						for (PartRef atomRef : cs.getGroups().getGroupAtoms(groupMember)) {
							cs.getAtomsTable().getDFlagProperty().setSelectionFlag(atomRef, SelFlag.USELECT);
						}
						for (PartRef bondRef : cs.getGroups().getGroupBonds(groupMember)) {
							cs.getBondsTable().getDFlagProperty().setSelectionFlag(bondRef, SelFlag.USELECT);
						}
						cs.getGroups().getDFlagProperty().setSelectionFlag(groupMember, SelFlag.USELECT);
					}
				}
			}
		}

		//Collect all target groups
		LinkedList<PartRef> available = new LinkedList<PartRef>();

		// Only the supergroups highlighted in the list are targets; with none highlighted the pool
		// stays empty and no group is drawn.
		int[] elementIndices = elementsList.getSelectedIndices();
		for (int j = 0; j < elementIndices.length; j++) {

			PartRef[] groupMembers = sgTable.getMembers(sgRefs.get(elementIndices[j]));

			for (PartRef groupMember : groupMembers) {

				for (PartRef atomRef : cs.getGroups().getGroupAtoms(groupMember)) {
					cs.getAtomsTable().getDFlagProperty().clearSelectionFlag(atomRef, SelFlag.USELECT);
				}
				for (PartRef bondRef : cs.getGroups().getGroupBonds(groupMember)) {
					cs.getBondsTable().getDFlagProperty().clearSelectionFlag(bondRef, SelFlag.USELECT);
				}
				cs.getGroups().getDFlagProperty().clearSelectionFlag(groupMember, SelFlag.USELECT);
			}

			// The pool holds groups, not atoms, so the number typed counts groups.
			for (int i = 0; i < groupMembers.length; i++) {
				available.add(groupMembers[i]);
			}
		}

		//pick N random groups and select them
		for (int i = 0; i < numberOfElementsToBeSelected && !available.isEmpty(); i++) {
			// The loop stops after N picks or when the pool runs out, so N=10 with 4 pooled groups
			// selects all 4. Math.random lies in [0,1), so the index runs from 0 to size-1: with
			// size 5 and 0.73, floor(3.65) gives 3. Removing the drawn entry keeps it from being
			// drawn again.
			int index = (int) Math.floor(Math.random() * available.size());

			PartRef groupRef = available.remove(index);
			for (PartRef atomRef : cs.getGroups().getGroupAtoms(groupRef)) {
				cs.getAtomsTable().getDFlagProperty().setSelectionFlag(atomRef, SelFlag.USELECT);
			}
			for (PartRef bondRef : cs.getGroups().getGroupBonds(groupRef)) {
				cs.getBondsTable().getDFlagProperty().setSelectionFlag(bondRef, SelFlag.USELECT);
			}
			cs.getGroups().getDFlagProperty().setSelectionFlag(groupRef, SelFlag.USELECT);

			if (available.size() == 0)
				break;
		}

		//automatically set the supergroup selection flags
		for (PartRef sgRef : sgRefs) {
			// A supergroup is flagged only when every member group is selected. The flag starts
			// true, so a supergroup with no members ends up flagged; 3 members with 2 selected
			// clears it.
			boolean allSelected = true;
			for (PartRef groupRef : sgTable.getMembers(sgRef)) {
				allSelected &= cs.getGroups().getDFlagProperty().isSelected(groupRef);
			}
			if (allSelected)
				sgTable.getDFlagProperty().setSelectionFlag(sgRef, SelFlag.USELECT);
			else
				sgTable.getDFlagProperty().clearSelectionFlag(sgRef, SelFlag.USELECT);
		}
		//MD box selection
		cs.getMDBoxPart().getDFlagProperty().clearAllSelectionFlag(SelFlag.USELECT);

		// The MD box USELECT flag is cleared on every valid Apply, whatever the targets. The flags
		// were changed directly in the tables, so the caches are marked for rebuild and the
		// display is repainted; this needs ownerWindow, which only the three-argument constructor
		// sets.
		cs.setNeedsNewVerticesAndVisibleCaches(true);
		ChemicalSampleView csView = ownerWindow.getView();
		csView.getDisplay().repaint();
		return true;
	}

	private JCheckBox getDeselectNonTargetCheckBox() {
		if (deselectNonTargetCheckBox == null) {
			deselectNonTargetCheckBox = new JCheckBox();
			deselectNonTargetCheckBox.setText(ResourceManager.getResource("EDIT_SELECT_RANDOMLY_DESELECT_NON_TARGET"));
		}
		return deselectNonTargetCheckBox;
	}

}
