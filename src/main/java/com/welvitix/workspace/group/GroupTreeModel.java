/*
 * Builds a Swing tree model of the groups in one or more chemical sample documents. It can add one
 * node per sample, places group nodes under it sorted by name, and lists each group's atoms in
 * stored order. Each call to refresh discards and rebuilds the whole SortTreeModel, applying the
 * residue, empty-sample and group type filters, so getModel returns null until the first refresh.
 * The listener methods register or unregister one listener on the documents' shared containers,
 * and removal also drops those documents from later refreshes.
 */
package com.welvitix.workspace.group;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.NameProperty;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class GroupTreeModel {
	private ChemicalSampleDocument[] m_chemSampDocuments;
	/**
	 * Parallel to m_chemSampDocuments: entry k is the window passed to each group of document k,
	 * and may be null.
	 */
	private ChemicalSampleChildWindow[] m_windows;
	private SortTreeModel m_model;
	private boolean m_showCSF;

	public GroupTreeModel(ChemicalSampleDocument[] cs, boolean showCSF) {
		m_chemSampDocuments = cs;
		m_showCSF = showCSF;
		// No windows are known here, so every group gets a null window and reports no window part
		// reference.
		m_windows = new ChemicalSampleChildWindow[cs.length];
	}

	public GroupTreeModel(ChemicalSampleChildWindow[] chemicalSampleWindows, boolean showCSF) {
		m_windows = chemicalSampleWindows;
		m_chemSampDocuments = new ChemicalSampleDocument[chemicalSampleWindows.length];
		for (int i = 0; i < chemicalSampleWindows.length; i++) {
			m_chemSampDocuments[i] = m_windows[i].getDocument();
		}
		m_showCSF = showCSF;
	}

	@SuppressWarnings("unchecked")
	public void refresh(boolean showres, boolean skipGroupLess, NameID[] groupTypeFilters) {
		MutableTreeNode root = new DefaultMutableTreeNode("0");
		MutableTreeNode tmpNode = null;
		Collator groupCollator = Collator.getInstance();
		groupCollator.setStrength(Collator.PRIMARY);
		Comparator atomCollator = new AtomNameComparator();
		m_model = new SortTreeModel(root, groupCollator, atomCollator);
		// idx never changes, so each sample node goes in at position 0 and later documents appear
		// above earlier ones.
		int idx = 0;
		Atoms tmpAtoms;
		for (int k = 0; k < m_chemSampDocuments.length; k++) {
			if (m_chemSampDocuments[k] != null) {
				Groups tmpGroups = m_chemSampDocuments[k].getChemicalSample().getGroups();
				int size = tmpGroups.size();
				if (skipGroupLess && (size == 0)) {
					continue;
				}
				// Read by group row index i below, like groupIDProperty and groupNames.
				NameProperty groupTypes = (NameProperty) tmpGroups.getOrMakeProperty("GroupType");
				if (groupTypeFilters != null) {
					// find out if ALL the group types do not match the filter set
					boolean skipChemSamp = true;
					// With filters set and no groups at all, this loop does not run, so the sample
					// is skipped even when skipGroupLess is false.
					for (int i = 0; i < size; i++) {
						NameID groupType = groupTypes.getNameID(i);
						for (int j = 0; j < groupTypeFilters.length; j++) {
							// Types are compared with ==, so a filter matches only the same NameID
							// object.
							if (groupType == groupTypeFilters[j]) {
								// at least one of the group types matches a filter, so should display this file
								skipChemSamp = false;// should not skip it
								break;
							}
						}
					}
					if (skipChemSamp) {// none of the group types matched a filter, so skip it
						continue;
					}
				}
				MutableTreeNode csfNode = null;
				if (m_showCSF) {
					csfNode = new DefaultMutableTreeNode(m_chemSampDocuments[k].getChemicalSample().getName());
					m_model.insertNodeInto(csfNode, root, idx);
				}

				tmpAtoms = m_chemSampDocuments[k].getChemicalSample().getAtomsTable();
				IDSampleProperty groupIDProperty = tmpGroups.getIDProperty();
				StringProperty atomSymbols = (StringProperty) tmpAtoms.getOrMakeProperty("sym");
				StringProperty pdbNames = (StringProperty) tmpAtoms.getOrMakeProperty("name");
				StringProperty groupNames = tmpGroups.getGroupNames();

				GroupForTreeModel tmpGroup = null;
				String value = "";
				for (int i = 0; i < size; i++) {
					NameID groupType = groupTypes.getNameID(i);
					if (groupTypeFilters != null) {
						// should group be skipped because of the filters
						boolean skip = true;
						for (int j = 0; j < groupTypeFilters.length; j++) {
							if (groupType == groupTypeFilters[j]) {
								// matches a filter - keep it
								skip = false;
								break;
							}
						}
						if (skip) {
							continue;// does not match filter - skip it
						}
					}
					// Unless showres is set, groups of type AA, NA, SAC and HOH are left out.
					if (!showres) {
						if ((groupType == GroupType.AA) || (groupType == GroupType.NA)
								|| (groupType == GroupType.SAC) || (groupType == GroupType.HOH)) {
							continue;// skip the residues
						}
					}
					// Groups without a part reference get no node.
					PartRef groupPartRef = groupIDProperty.getPartRef(i);
					if (groupPartRef != null) {
						tmpGroup = new GroupForTreeModel(m_chemSampDocuments[k], groupPartRef, groupNames.get(i)
								.toString(), groupType,
								m_windows[k]);
						PartRef[] members = tmpGroups.getGroupAtomsInOrder(tmpGroups.getPartRef(i));
						PartRef tmpMember = null;
						AtomName label = new AtomName();
						tmpNode = new DefaultMutableTreeNode(tmpGroup);
						// csfNode is non-null exactly when m_showCSF is set, so groups go under
						// their sample node, or directly under the root otherwise.
						if (m_showCSF && (csfNode != null)) {
							m_model.insertNodeInto(SortTreeModel.GROUP, tmpNode, csfNode);
						}
						else {
							m_model.insertNodeInto(SortTreeModel.GROUP, tmpNode, root);
						}

						// Null entries in the member array are skipped, and a missing atom name
						// becomes an empty string.
						for (int j = 0; j < members.length; j++) {
							tmpMember = members[j];
							if (tmpMember != null) {
								label.setSymbol(atomSymbols.getAsString(tmpMember));
								label.setPartRef(tmpMember);
								value = pdbNames.getAsString(tmpMember);
								if (value != null) {
									label.setName(value);
								}
								else {
									label.setName("");
								}
								// ATOM insertion appends, keeping the order from
								// getGroupAtomsInOrder.
								m_model.insertNodeInto(SortTreeModel.ATOM, new DefaultMutableTreeNode(label), tmpNode);
								tmpGroup.addAtom(label);
								// Each atom needs a fresh label because the node and the group's
								// member list keep the same object; reusing one label would make
								// every entry show the last atom.
								label = new AtomName();
							}
						}

					}
				}

			}
		}
		// Fires a structure change from the root so any view of the model redraws it in full.
		m_model.reload();
	}

	public DefaultTreeModel getModel() {
		return m_model;
	}

	public class SortTreeModel extends DefaultTreeModel {

		private Comparator m_groupComparator;

		@SuppressWarnings("unused")
		private Comparator m_atomComparator;

		protected final static int ATOM = 0;
		protected final static int GROUP = 1;

		/**
		 * Maps each inserted group's display name to its node; a later group with the same name
		 * replaces the earlier entry.
		 */
		@SuppressWarnings("unchecked")
		private HashMap m_groups = new HashMap();

		/**
		 * Creates a sort tree model with the specified root and comparators.
		 */
		public SortTreeModel(TreeNode root, Comparator groupNameComparator, Comparator atomNameComparator) {
			super(root);
			m_groupComparator = groupNameComparator;
			m_atomComparator = atomNameComparator;
		}

		/**
		 * Insert a child of the type given into the parent node. Atoms are appended after the existing children;
		 * groups are recorded by name and inserted in sorted order using the group comparator.
		 */
		public void insertNodeInto(int nodeType, MutableTreeNode child, MutableTreeNode parent) {
			int index = 0;
			switch (nodeType) {
				case ATOM: {
					index = parent.getChildCount();
					break;
				}
				case GROUP: {
					m_groups.put(child.toString(), child);
					index = findIndexFor(child, parent, m_groupComparator);
					break;
				}
			}
			super.insertNodeInto(child, parent, index);

		}

		/**
		 * Use a binary search to determine the index of the child node to be inserted.
		 */
		private int findIndexFor(MutableTreeNode child, MutableTreeNode parent, Comparator c) {
			// Assumes the parent's children are already in comparator order. An empty parent gives
			// index 0, and a single child is compared directly.
			int cc = parent.getChildCount();

			if (cc == 0) {
				return 0;
			}

			if (cc == 1) {
				return c.compare(child.toString(), parent.getChildAt(0).toString()) <= 0 ? 0 : 1;
			}

			return findIndexFor(child, parent, 0, cc - 1, c);
		}

		/**
		 * Searches the closed range i1..i2 and returns the insertion index, placing an equal name
		 * before the existing child. With children Alpha and Gamma, inserting Beta: half is 0 and
		 * Beta sorts after Alpha, so the range becomes 1..1; Beta does not sort after Gamma,
		 * giving index 1.
		 */
		private int findIndexFor(MutableTreeNode child, MutableTreeNode parent, int i1, int i2, Comparator c) {
			if (i1 == i2) {
				return c.compare(child.toString(), parent.getChildAt(i1).toString()) <= 0 ? i1 : i1 + 1;
			}

			int half = (i1 + i2) / 2;

			if (c.compare(child.toString(), parent.getChildAt(half).toString()) <= 0) {
				return findIndexFor(child, parent, i1, half, c);
			}
			else {
				return findIndexFor(child, parent, half + 1, i2, c);
			}

		}

	}

	/**
	 * Orders label strings of the form "symbol id name" by their numeric id alone, so labels with
	 * equal ids compare as 0 whatever their symbols or names.
	 */
	public class AtomNameComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			AtomName name1 = new AtomName((String) o1);
			AtomName name2 = new AtomName((String) o2);
			int id1 = name1.getId();
			int id2 = name2.getId();

			if (id1 < id2) {
				return -1;
			}
			if (id1 > id2) {
				return 1;
			}
			return 0;
		}

	}

	public void addListenerForOpenChemSampSharedContainers(
			ChemSampSharedContainerListener chemSampSharedContainerListener) {
		for (int i = 0; i < m_chemSampDocuments.length; i++) {
			if (m_chemSampDocuments[i] != null) {
				if (m_chemSampDocuments[i].getChemSampSharedContainer() != null) {
					m_chemSampDocuments[i].getChemSampSharedContainer().addChemSampSharedContainerListener(
							chemSampSharedContainerListener);
				}
			}
		}
	}

	public void removeListenerForOpenChemSampSharedContainers(
			ChemSampSharedContainerListener chemSampSharedContainerListener) {
		for (int i = 0; i < m_chemSampDocuments.length; i++) {
			if (m_chemSampDocuments[i] != null) {
				if (m_chemSampDocuments[i].getChemSampSharedContainer() != null) {
					m_chemSampDocuments[i].getChemSampSharedContainer().removeChemSampSharedContainerListener(
							chemSampSharedContainerListener);
					// The document is dropped only when it had a shared container; after that,
					// refresh skips it and the add method no longer reaches it.
					m_chemSampDocuments[i] = null;
				}
			}
		}
	}
}
