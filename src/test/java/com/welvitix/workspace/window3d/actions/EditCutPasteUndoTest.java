package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.dialog.SelectRandomlyDialog;

/**
 * In a new sample, the selection is cut (to the workspace clip sample), the cut is
 * undone, and the clip is pasted back with the offset the paste action computes. A listener
 * added to the sample when its window opened still hears the sample after the undo. With View >
 * Suppress Hydrogens on, a copied carbon takes its hidden hydrogens with it, and a later cut
 * takes only what is selected then.
 */
public class EditCutPasteUndoTest {

	@Test
	public void cutUndoAndPaste() throws Exception {
		SampleWindow w = new SampleWindow();
		ChemicalSample cs = w.sample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef o = atoms.addAtom(8, new double[] { 2.0, 1.4, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, o, BondType.Single);
		cs.selectPartRef(c2);
		cs.selectPartRef(o);
		List<Object> heard = new ArrayList<Object>();
		cs.addChangeListener(e -> heard.add(e.getNewValue()));

		W3DEditCutAction cut = w.on(new W3DEditCutAction(null, "EDIT_CUT", null, null, "EDIT_CUT", 'X'));
		cut.performAction(new ActionEvent(this, 0, "cut"), cs, w.m_undoManager);
		assertEquals(1, cs.getAtomsTable().size());
		assertEquals(0, cs.getBondsTable().size());
		ChemicalSample clip = Workspace.getClipSample();
		assertNotNull(clip);
		assertEquals(2, clip.getAtomsTable().size());
		assertEquals(1, clip.getBondsTable().size());

		assertEquals(1, w.m_edits.size());
		w.m_edits.get(0).undo();
		ChemicalSample restored = w.sample();
		assertEquals(3, restored.getAtomsTable().size());
		assertEquals(2, restored.getBondsTable().size());
		heard.clear();
		restored.setIsModified(true);
		assertEquals(Arrays.asList(Boolean.TRUE), heard);

		restored.paste(w.m_window.getWindowPartRef(), clip, new double[] { 0, 0, 5 });
		Atoms after = restored.getAtomsTable();
		assertEquals(5, after.size());
		assertEquals(3, restored.getBondsTable().size());
		assertEquals(2, restored.getSelectedAtomCount());
		double[] pasted = after.getAtomXYZ(after.getPartRef(4));
		assertEquals(5.0, pasted[2], 1e-9);
		assertEquals(1.4, Math.abs(pasted[1]) + Math.abs(after.getAtomXYZ(after.getPartRef(3))[1]), 1e-9);
	}

	@Test
	public void copyAndCutWithHydrogensSuppressed() throws Exception {
		SampleWindow w = new SampleWindow();
		ChemicalSample cs = w.sample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, atoms.addAtom(1, new double[] { 1.9, 1.0, 0 }, null, 0, null), BondType.Single);
		cs.connectAtoms(c2, atoms.addAtom(1, new double[] { 1.9, -0.5, 0.9 }, null, 0, null), BondType.Single);
		cs.selectPartRef(c2);
		boolean suppressed = WELVITIXPreferences.isSuppressHydrogens();
		try {
			WELVITIXPreferences.setSuppressHydrogens(true);
			W3DEditCopyAction copy = w.on(new W3DEditCopyAction(null, "EDIT_COPY", null, null, "EDIT_COPY", 'C'));
			copy.performAction(new ActionEvent(this, 0, "copy"), cs, w.m_undoManager);
			assertEquals(3, Workspace.getClipSample().getAtomsTable().size());
			assertEquals(2, Workspace.getClipSample().getBondsTable().size());

			cs.emptySelection();
			cs.selectPartRef(c1);
			W3DEditCutAction cut = w.on(new W3DEditCutAction(null, "EDIT_CUT", null, null, "EDIT_CUT", 'X'));
			cut.performAction(new ActionEvent(this, 0, "cut"), cs, w.m_undoManager);
		} finally {
			WELVITIXPreferences.setSuppressHydrogens(suppressed);
		}
		assertEquals("the copied carbon and its hydrogens stay", 3, cs.getAtomsTable().size());
		assertEquals(1, Workspace.getClipSample().getAtomsTable().size());
	}

	/**
	 * Edit &gt; Select Randomly: an Apply with a count that is not a number is rejected and
	 * changes nothing, so the next Apply still makes the first pass that selects every group
	 * (Deselect non-targets unchecked).
	 */
	@Test(timeout = 120000)
	public void selectRandomlyAfterARejectedCount() throws Exception {
		ChemicalSampleDocument document = new ChemicalSampleDocument();
		document.createNew();
		final Workspace3DChildWindow window = new Workspace3DChildWindow(new Workspace3DView(document), StartedWorkspace.get().getMainFrame());
		SwingUtilities.invokeAndWait(() -> window.onCreate());
		ChemicalSample cs = window.getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		for (int m = 0; m < 2; m++) {
			cs.connectAtoms(atoms.addAtom(6, new double[] { 0, 4 * m, 0 }, null, 0, AtomHybrid.SP3_Hybrid),
					atoms.addAtom(6, new double[] { 1.54, 4 * m, 0 }, null, 0, AtomHybrid.SP3_Hybrid), BondType.Single);
		}
		cs.emptySelection();
		final SelectRandomlyDialog[] dialog = new SelectRandomlyDialog[1];
		final JTextField[] count = new JTextField[1];
		final JButton[] apply = new JButton[1];
		// the dialog groups the sample first and shows what the grouping did; the user closes that
		SwingUtilities.invokeLater(() -> dialog[0] = new SelectRandomlyDialog(null, window, cs));
		while (dialog[0] == null) {
			Thread.sleep(100);
			SwingUtilities.invokeLater(() -> {
				for (Window win : Window.getWindows()) {
					if (win instanceof JDialog && win.isShowing()) {
						win.dispose();
					}
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(dialog[0].getContentPane(), new ArrayList<Component>())) {
				if (c instanceof JTextField) {
					count[0] = (JTextField) c;
				} else if (c instanceof JButton && ResourceManager.getResource("BUTTON_APPLY").equals(((JButton) c).getText())) {
					apply[0] = (JButton) c;
				}
			}
			count[0].setText("two");
		});
		SwingUtilities.invokeLater(() -> apply[0].doClick());
		JDialog error = null;
		while (error == null) {
			Thread.sleep(100);
			for (Window win : Window.getWindows()) {
				if (win instanceof JDialog && win.isShowing() && "Input validation".equals(((JDialog) win).getTitle())) {
					error = (JDialog) win;
				}
			}
		}
		final JDialog shown = error;
		SwingUtilities.invokeAndWait(() -> shown.dispose());
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("rejected: nothing selected", 0, cs.getSelectedAtomCount());
			count[0].setText("0");
			apply[0].doClick();
			dialog[0].dispose();
		});
		assertEquals("the first pass selects every group", 4, cs.getSelectedAtomCount());
	}

	private static List<Component> components(Container c, List<Component> found) {
		for (Component child : c.getComponents()) {
			found.add(child);
			if (child instanceof Container) {
				components((Container) child, found);
			}
		}
		return found;
	}
}
