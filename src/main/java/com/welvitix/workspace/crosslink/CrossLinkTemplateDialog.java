/*
 * A modeless dialog that lets the user define named parts of a cross-link template sample. It
 * offers ten fixed slots: six CROSS_LINK substructures and four ORDERED_SELECTION entries. Each
 * slot is bound to a matching group already present in the template, if there is one. Choosing a
 * slot marks that group's atoms and bonds as selected in the view; Assign rebuilds the slot's
 * group from the current selection; Verify runs TemplateMatcher.isValidTemplate and shows its log.
 * While open, the dialog listens to the sample so it can unbind slots whose group was removed, and
 * it stops listening when the window closes.
 */
package com.welvitix.workspace.crosslink;

import com.commonplatform.framework.mdi.View;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.ui.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CrossLinkTemplateDialog extends JDialog implements ChemicalSampleChangeListener {
	/**
	 * Owner window, used as the parent of every message box so they centre over it.
	 */
	private Window parent;
	private ChemicalSample templateSample;
	/**
	 * Key into templateSample's view settings, used to request vertex regeneration before the view
	 * is repainted.
	 */
	private PartRef windowViewRef;
	private View view;

	/**
	 * Resolved once in initGUI and reused as the title of every message box.
	 */
	private String title;

	/**
	 * Holds the ten slots in the order built by getGroupDataModel; entries are changed in place
	 * and then set back so the list redraws their labels.
	 */
	private DefaultListModel<GroupData> groupDataModel;
	private JList<GroupData> groupDataList;
	private MultiLineLabel descrArea;

	public CrossLinkTemplateDialog(Window parent, ChemicalSample templateSample, PartRef windowViewRef, View view) {
		super(parent);
		this.parent = parent;
		this.templateSample = templateSample;
		this.windowViewRef = windowViewRef;
		this.view = view;
		initGUI();
		setLocationRelativeTo(parent);
		addWindowListener(new WindowClosingAdapter());
		// Registered last, after initGUI has built groupDataModel, because sampleChange walks that
		// model; WindowClosingAdapter removes the registration.
		this.templateSample.addChangeListener(this);
	}

	private void initGUI() {
		// Modeless, so the user can keep selecting atoms in the view while the dialog stays open
		// for Assign.
		setModalityType(Dialog.ModalityType.MODELESS);
		title = ResourceManager.getResource("CROSS_TEMPLATE_TITLE");
		setTitle(title);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(createGroupingPanel(), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
		JButton verifyButton = new JButton(ResourceManager.getResource("CROSS_TEMPLATE_VERIFY"));
		verifyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				verify();
			}
		});
		buttonPanel.add(verifyButton);
		JButton closeButton = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// dispose fires windowClosed, which unregisters the sample listener.
				dispose();
			}
		});
		buttonPanel.add(closeButton);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	private JPanel createGroupingPanel() {
		JPanel groupingPanel = new JPanel(new GridBagLayout());
		// Row counter for the single-column grid; each add uses the current value and then moves
		// to the next row.
		int row = 0;
		JLabel selectTemplateLabel = new JLabel(ResourceManager.getString("CROSS_TEMPLATE_COMPONENTS"));
		groupingPanel.add(selectTemplateLabel,
				new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
						new Insets(10, 5, 0, 5), 0, 0));

		// Built before the JList because the list displays this same model instance.
		groupDataModel = getGroupDataModel();
		groupDataList = new JList<GroupData>(groupDataModel);
		groupDataList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		groupDataList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				groupSelected();
			}
		});
		JScrollPane groupDataScrollPane = new JScrollPane(groupDataList);
		groupDataScrollPane.setPreferredSize(new Dimension(250, 250));
		// The weights 0.7 and 0.3 (here and for descrArea) split extra vertical space between the
		// list and the description.
		groupingPanel.add(groupDataScrollPane,
				new GridBagConstraints(0, row++, 1, 1, 1, 0.7, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 0, 5), 0, 0));

		JButton assignButton = new JButton(ResourceManager.getString("CROSS_TEMPLATE_ASSIGN"));
		assignButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				assignGroup();
			}
		});
		groupingPanel.add(assignButton,
				new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));

		descrArea = new MultiLineLabel("", true);
		descrArea.setPreferredSize(new Dimension(250, 100));
		groupingPanel.add(descrArea,
				new GridBagConstraints(0, row++, 1, 1, 1, 0.3, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(10, 5, 0, 5), 0, 0));

		return groupingPanel;
	}

	/**
	 * Names are compared literally with group names in the template by getGroupRef, so changing a
	 * literal stops existing template groups from binding to their slot. Ordered-selection names
	 * come from TemplateMatcher.Side, keeping them in step with the names the matcher looks up.
	 */
	private DefaultListModel<GroupData> getGroupDataModel() {
		DefaultListModel<GroupData> groupDataModel = new DefaultListModel<GroupData>();
		GroupData crossLinkA = new GroupData(GroupType.CROSS_LINK, "Substructure A",
				ResourceManager.getResource("CROSS_TEMPLATE_A_DESCR"));
		getGroupRef(crossLinkA);
		groupDataModel.addElement(crossLinkA);
		GroupData crossLinkB = new GroupData(GroupType.CROSS_LINK, "Substructure B",
				ResourceManager.getResource("CROSS_TEMPLATE_B_DESCR"));
		getGroupRef(crossLinkB);
		groupDataModel.addElement(crossLinkB);
		GroupData crossLinkAStar = new GroupData(GroupType.CROSS_LINK, "Substructure A*",
				ResourceManager.getResource("CROSS_TEMPLATE_A_STAR_DESCR"));
		getGroupRef(crossLinkAStar);
		groupDataModel.addElement(crossLinkAStar);
		GroupData crossLinkBStar = new GroupData(GroupType.CROSS_LINK, "Substructure B*",
				ResourceManager.getResource("CROSS_TEMPLATE_B_STAR_DESCR"));
		getGroupRef(crossLinkBStar);
		groupDataModel.addElement(crossLinkBStar);
		GroupData crossBridge = new GroupData(GroupType.CROSS_LINK, "Bridge",
				ResourceManager.getResource("CROSS_TEMPLATE_BRIDGE_DESCR"));
		getGroupRef(crossBridge);
		groupDataModel.addElement(crossBridge);
		GroupData crossByProduct = new GroupData(GroupType.CROSS_LINK, "By-product",
				ResourceManager.getResource("CROSS_TEMPLATE_BYPRODUCT_DESCR"));
		getGroupRef(crossByProduct);
		groupDataModel.addElement(crossByProduct);
		GroupData crossLinkOrderA = new GroupData(GroupType.ORDERED_SELECTION, TemplateMatcher.Side.A.getSelectionName(),
				ResourceManager.getResource("CROSS_TEMPLATE_A_ORDER_DESCR"));
		getGroupRef(crossLinkOrderA);
		groupDataModel.addElement(crossLinkOrderA);
		GroupData crossLinkOrderB = new GroupData(GroupType.ORDERED_SELECTION, TemplateMatcher.Side.B.getSelectionName(),
				ResourceManager.getResource("CROSS_TEMPLATE_B_ORDER_DESCR"));
		getGroupRef(crossLinkOrderB);
		groupDataModel.addElement(crossLinkOrderB);
		GroupData crossLinkOrderAStar = new GroupData(GroupType.ORDERED_SELECTION, TemplateMatcher.Side.A.getSelectionNameStar(),
				ResourceManager.getResource("CROSS_TEMPLATE_A_STAR_ORDER_DESCR"));
		getGroupRef(crossLinkOrderAStar);
		groupDataModel.addElement(crossLinkOrderAStar);
		GroupData crossLinkOrderBStar = new GroupData(GroupType.ORDERED_SELECTION, TemplateMatcher.Side.B.getSelectionNameStar(),
				ResourceManager.getResource("CROSS_TEMPLATE_B_STAR_ORDER_DESCR"));
		getGroupRef(crossLinkOrderBStar);
		groupDataModel.addElement(crossLinkOrderBStar);
		return groupDataModel;
	}

	/**
	 * Scans the template's group table and binds the first group whose type and name both match.
	 * If several match, the first wins; if none match, groupRef stays null and the slot shows as
	 * undefined.
	 */
	private void getGroupRef(GroupData groupData) {
		Groups groupTable = templateSample.getGroups();
		for (int i = 0; i < groupTable.size(); i++) {
			PartRef groupRef = groupTable.getPartRef(i);
			if (groupData.groupType.equals(groupTable.getGroupType(i)) && groupData.groupName.equals(groupTable.getGroupName(groupRef))) {
				groupData.groupRef = groupRef;
				break;
			}
		}
	}

	/**
	 * Runs on every selection change, including when the selection is cleared, which only empties
	 * the description.
	 */
	private void groupSelected() {
		GroupData selectedGroup = groupDataList.getSelectedValue();
		if (selectedGroup == null) {
			descrArea.setText("");
		} else {
			descrArea.setText(selectedGroup.description);
			Groups groupTable = templateSample.getGroups();
			Atoms atomTable = templateSample.getAtomsTable();
			Bonds bondTable = templateSample.getBondsTable();
			// The old USELECT flags are cleared first so the previous slot's parts do not stay
			// marked. An undefined slot marks the whole sample instead.
			if (selectedGroup.groupRef != null) {
				templateSample.clearAllSelectionFlag(SelFlag.USELECT);
				for (PartRef atomRef : groupTable.getGroupAtoms(selectedGroup.groupRef)) {
					atomTable.getDFlagProperty().setSelectionFlag(atomRef, SelFlag.USELECT);
				}
				for (PartRef bondRef : groupTable.getGroupBonds(selectedGroup.groupRef)) {
					bondTable.getDFlagProperty().setSelectionFlag(bondRef, SelFlag.USELECT);
				}
			} else
				templateSample.setAllSelectionFlag(SelFlag.USELECT);
			// Selection flags alone do not redraw; the view settings must be told to regenerate
			// vertices before repaint.
			ViewSettings vset = templateSample.getViewSettings(windowViewRef);
			vset.setVertexRegenerationNeeded(true);
			view.repaint();
		}
	}

	private void assignGroup() {
		GroupData selectedGroup = groupDataList.getSelectedValue();
		if (selectedGroup == null)
			JOptionPane.showMessageDialog(parent, ResourceManager.getString("CROSS_TEMPLATE_COMPONENT_EMPTY"), title, JOptionPane.INFORMATION_MESSAGE);
		else {
			// Asks for up to 10 ordered atom refs; the array may hold null entries, so only
			// non-null ones are counted.
			PartRef[] orderedAtoms = templateSample.getOrderedSelectedPartRefs(DataDictionary.ATOMID, 10);
			int orderedAtomsCount = 0;
			for (int i = 0; i < orderedAtoms.length; i++) {
				if (orderedAtoms[i] != null)
					orderedAtomsCount++;
			}
			int selectedAtomCount = templateSample.getSelectedAtomCount();
			int atomCount = templateSample.getAtomCount();
			// Checks run in order. An ordered slot needs at least 3 ordered atoms. Any slot needs
			// a selection that is neither empty nor the whole sample, and at most half the atoms.
			// With 21 atoms, 21 / 2 = 10, so 11 selected is rejected and 10 is accepted.
			if (selectedGroup.groupType == GroupType.ORDERED_SELECTION && orderedAtomsCount < 3) {
				JOptionPane.showMessageDialog(parent, ResourceManager.getString("CROSS_TEMPLATE_ORDERED_SELECTION_EMPTY"), title, JOptionPane.INFORMATION_MESSAGE);
			} else if (selectedAtomCount == atomCount || selectedAtomCount == 0) {
				JOptionPane.showMessageDialog(parent, ResourceManager.getString("CROSS_TEMPLATE_SELECTION_FULL"), title, JOptionPane.INFORMATION_MESSAGE);
			} else if (selectedAtomCount > atomCount / 2) {
				JOptionPane.showMessageDialog(parent, ResourceManager.getString("CROSS_TEMPLATE_SELECTION_WRONG"), title, JOptionPane.INFORMATION_MESSAGE);
			} else {
				Connectors connTable = templateSample.getConnectorsTable();
				Groups groupTable = templateSample.getGroups();
				// The slot's old group is deleted first so each slot keeps a single group in the
				// template.
				if (selectedGroup.groupRef != null) {
					templateSample.delete(selectedGroup.groupRef);
				}
				selectedGroup.groupRef = groupTable.addNewPart();
				groupTable.setGroupName(selectedGroup.groupRef, selectedGroup.groupName);
				groupTable.setGroupType(selectedGroup.groupRef, selectedGroup.groupType);
				// Setting the same object back makes the JList repaint its label with the
				// "(defined)" suffix.
				groupDataModel.setElementAt(selectedGroup, groupDataList.getSelectedIndex());
				Atoms atomTable = templateSample.getAtomsTable();
				// Substructure slots connect every USELECT atom and bond. Ordered slots connect
				// only the ordered atoms, one by one in selection order.
				if (selectedGroup.groupType != GroupType.ORDERED_SELECTION) {
					for (int i = 0; i < atomTable.size(); i++) {
						if (atomTable.partIsSelected(i, SelFlag.USELECT))
							connTable.connect(selectedGroup.groupRef, atomTable.getPartRef(i), 80);
					}
					Bonds bondTable = templateSample.getBondsTable();
					for (int i = 0; i < bondTable.size(); i++) {
						if (bondTable.partIsSelected(i, SelFlag.USELECT))
							connTable.connect(selectedGroup.groupRef, bondTable.getPartRef(i), 80);
					}
				} else {
					for (int i = 0; i < orderedAtomsCount; i++)
						connTable.connect(selectedGroup.groupRef, orderedAtoms[i], 80);
					ViewSettings vset = templateSample.getViewSettings(windowViewRef);
					vset.setVertexRegenerationNeeded(true);
					view.repaint();
				}
				// Marks the sample modified, since a group has been created and connected.
				templateSample.setIsModified(true);
			}
		}
	}

	/**
	 * An empty log means no problems were found; otherwise each entry is shown as a bulleted line
	 * after the intro text.
	 */
	private void verify() {
		List<String> log = TemplateMatcher.isValidTemplate(templateSample);
		if (log.size() > 0) {
			StringBuffer sb = new StringBuffer(ResourceManager.getString("CROSS_TEMPLATE_PROBLEMS_INTRO"));
			for (String line : log)
				sb.append("\n * ").append(line);
			JOptionPane.showMessageDialog(parent, sb.toString(), title, JOptionPane.WARNING_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(parent, ResourceManager.getString("CROSS_TEMPLATE_NO_PROBLEMS"), title, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * A single slot in the list; groupRef is null while the template has no group bound to this
	 * slot.
	 */
	private static class GroupData {
		private PartRef groupRef;
		private NameID groupType;
		private String groupName;
		private String description;

		private GroupData(NameID groupType, String groupName, String description) {
			this.groupType = groupType;
			this.groupName = groupName;
			this.description = description;
		}

		/**
		 * Supplies the list label, with a suffix once the slot is bound to a group.
		 */
		@Override
		public String toString() {
			if (groupRef == null)
				return groupName;
			else
				return String.format("%s (defined)", groupName);
		}
	}

	@Override
	public void sampleChange(ChemicalSampleChangeEvent event) {
		for (int i = 0; i < groupDataModel.size(); i++) {
			GroupData groupData = groupDataModel.get(i);
			if (groupData.groupRef != null) {
				if (templateSample.getGroups().IDtoIndex(groupData.groupRef) < 0) {
					groupData.groupRef = null;
					groupDataModel.set(i, groupData);
				}
			}
		}
	}

	/**
	 * Closing from the title bar fires windowClosing, and dispose fires windowClosed; both paths
	 * unregister the sample listener.
	 */
	private class WindowClosingAdapter extends WindowAdapter {

		@Override
		public void windowClosing(WindowEvent e) {
			templateSample.removeChangeListener(CrossLinkTemplateDialog.this);
		}

		@Override
		public void windowClosed(WindowEvent e) {
			templateSample.removeChangeListener(CrossLinkTemplateDialog.this);
		}

	}
}
