package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DnDConstants;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.LocalizedName;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.ui.DNDTree;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.group.GroupTreeTransferHandler;

/**
 * The Group atoms dialog makes a named group of the selected atoms with the chosen
 * type, and only when the name is new.
 */
public class GroupAtomsTest {

	@Test
	public void selectedAtomsBecomeANamedGroup() throws Exception {
		// the dialog's caret listener runs on the event thread, as when the user types
		javax.swing.SwingUtilities.invokeAndWait(GroupAtomsTest::groupOnEventThread);
	}

	@SuppressWarnings("unchecked")
	private static void groupOnEventThread() {
		ChemicalSampleDocument document = new ChemicalSampleDocument();
		document.createNew();
		ChemicalSample cs = document.getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef a = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef b = atoms.addAtom(8, new double[] { 1.4, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		atoms.addAtom(7, new double[] { 5, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		cs.selectPartRef(a);
		cs.selectPartRef(b);

		GroupAtoms dialog = new GroupAtoms(null, document);
		JTextField name = find(dialog, JTextField.class);
		JComboBox<LocalizedName> type = find(dialog, JComboBox.class);
		AbstractButton group = button(dialog, ResourceManager.getResource("GROUP"));
		type.setSelectedItem(LocalizedName.getLocalizedName(GroupType.AS));
		name.setText("site");
		assertTrue("a new name with atoms selected", group.isEnabled());
		group.doClick();

		Groups groups = cs.getGroups();
		int row = groups.getIndexOfName("site");
		assertTrue(row >= 0);
		PartRef site = groups.getPartRef(row);
		assertEquals(GroupType.AS, groups.getGroupType(site));
		assertEquals(2, groups.getGroupAtoms(site).length);

		name.setText("");
		name.setText("site");
		assertTrue("the name is taken now", !group.isEnabled());
		dialog.dispose();
	}

	@Test
	public void ungroupWithAnAtomSelectedKeepsTheGroup() throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			ChemicalSampleDocument document = new ChemicalSampleDocument();
			document.createNew();
			ChemicalSample cs = document.getChemicalSample();
			PartRefList site = new PartRefList();
			site.add(cs.getAtomsTable().addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid));
			cs.getGroups().groupAtoms("site", GroupType.AS, site);
			GroupAtoms dialog = new GroupAtoms(null, document);
			JTree tree = find(dialog, JTree.class);
			DefaultMutableTreeNode atom = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf();
			tree.setSelectionPath(new TreePath(atom.getPath()));
			button(dialog, ResourceManager.getResource("UNGROUP")).doClick();
			assertTrue("the group stays", cs.getGroups().getIndexOfName("site") >= 0);
			dialog.dispose();
		});
	}

	@Test
	public void atomDroppedOnALaterAtomFollowsIt() throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(GroupAtomsTest::reorderOnEventThread);
	}

	private static void reorderOnEventThread() {
		ChemicalSampleDocument document = new ChemicalSampleDocument();
		document.createNew();
		ChemicalSample cs = document.getChemicalSample();
		PartRef[] a = new PartRef[4];
		for (int i = 0; i < a.length; i++) {
			a[i] = cs.getAtomsTable().addAtom(6, new double[] { 1.5 * i, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
			cs.selectPartRef(a[i]);
		}
		GroupAtoms dialog = new GroupAtoms(null, document);
		find(dialog, JTextField.class).setText("chain");
		button(dialog, ResourceManager.getResource("GROUP")).doClick();
		DNDTree tree = find(dialog, DNDTree.class);
		DefaultMutableTreeNode group = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
		// the first atom dropped on the third lands between the third and the fourth
		new GroupTreeTransferHandler(tree, DnDConstants.ACTION_MOVE).executeDrop(tree,
				(DefaultMutableTreeNode) group.getChildAt(0), (DefaultMutableTreeNode) group.getChildAt(2),
				DnDConstants.ACTION_MOVE);
		Groups groups = cs.getGroups();
		PartRef chain = groups.getPartRef(groups.getIndexOfName("chain"));
		assertArrayEquals(new PartRef[] { a[1], a[2], a[0], a[3] }, groups.getGroupAtomsInOrder(chain));
		dialog.dispose();
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton t = button((Container) child, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
