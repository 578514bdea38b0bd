package com.welvitix.workspace.md.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.window3d.actions.W3DActionRemovePeriodicCellAction;
import com.welvitix.workspace.window3d.actions.W3DEditCleaveSurfaceAction;

/**
 * The rules the multiply-cell dialog rests on. After grouping, each molecule of a
 * triclinic cell is copied one cell further along a (its centre of mass shifted in fractional
 * coordinates) and joins its compound; the cell doubles along a. The cleave dialog keeps to
 * its input errors.
 */
public class MultiplyCellTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void cellIsDoubledAlongA() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		for (double[] at : new double[][] { { 1, 1, 1 }, { 4, 3, 2 } }) {
			PartRef o = atoms.addAtom(8, at, null, 0, AtomHybrid.SP3_Hybrid);
			PartRef h = atoms.addAtom(1, new double[] { at[0] + 0.96, at[1], at[2] }, null, 0, AtomHybrid.Unknown_Hybrid);
			cs.connectAtoms(o, h, BondType.Single);
		}
		new Groupper(cs).groupAtoms();
		MDBox source = new MDBox(new double[3], true, 8, 9, 10, 80, 95, 100);
		cs.getMDBoxPart().setBox(source);
		Groups groups = cs.getGroups();
		PartRef[] molecules = groups.getAllGroupsOfType(GroupType.MOLECULE);
		assertEquals(2, molecules.length);
		PartRef compound = cs.getConnectorsTable().getOnlyConnectedObjectOfType(molecules[0], DataDictionary.SUPERGROUPID);
		assertNotNull("both molecules are one compound", compound);
		double density = MDBoxTools.getDensity(cs);

		cs.getMDBoxPart().setBox(new MDBox(source.getOrigin(true), true, 2 * source.getA(), source.getB(), source.getC(),
				source.getAlpha(), source.getBeta(), source.getGamma()));
		for (PartRef g : molecules) {
			double[] com = groups.getCenterOfMass(g);
			double[] shifted = com.clone();
			source.toLattice(shifted);
			shifted[0] += 1;
			source.toCartesian(shifted);
			PartRef copy = groups.copyInto(g, cs, shifted, null);
			cs.getSupergroups().addMember(cs.getConnectorsTable().getOnlyConnectedObjectOfType(g, DataDictionary.SUPERGROUPID), copy);
			double[] moved = groups.getCenterOfMass(copy);
			double[] a = source.toCartesian(new double[] { 1, 0, 0 });
			double[] zero = source.toCartesian(new double[] { 0, 0, 0 });
			for (int k = 0; k < 3; k++) {
				assertEquals(com[k] + a[k] - zero[k], moved[k], 1e-9);
			}
		}
		assertEquals(8, atoms.size());
		assertEquals(4, cs.getBondsTable().size());
		assertEquals(4, groups.getAllGroupsOfType(GroupType.MOLECULE).length);
		assertEquals(4, cs.getSupergroups().getMembers(compound).length);
		assertEquals("the density stays", density, MDBoxTools.getDensity(cs), 1e-9);
	}

	/**
	 * Action &gt; Unit Cell &gt; Cleave Surface on the NaCl cell, Cleave pressed with the Miller
	 * indices 0 0 0: the error is shown and the dialog stays open for a correction, with the cell
	 * and its atoms as they were; Cancel then closes it.
	 */
	@Test(timeout = 120000)
	public void cleaveWithBadIndicesKeepsTheDialogOpen() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final ChemicalSampleDocument[] doc = { openCopyOfNaClCell(ws, "Cleave") };
		assertNotNull("the NaCl cell is open", doc[0]);
		final double a = doc[0].getChemicalSample().getMDBox().getA();
		final W3DEditCleaveSurfaceAction action = new W3DEditCleaveSurfaceAction(ws.getMainFrame(), "EDIT_CLEAVE_SURF", "EDIT_CLEAVE_SURF_DESC");
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "")));
		// the grouping result is answered OK, as the user answers it
		CleaveSurfaceDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(200);
			if (!clickInDialogs("OK", null)) {
				dialog = (CleaveSurfaceDialog) showing(CleaveSurfaceDialog.class);
			}
		}
		assertNotNull("the cleave dialog", dialog);
		final CleaveSurfaceDialog cleave = dialog;
		SwingUtilities.invokeAndWait(() -> ((JTextField) find(cleave, JTextField.class, null)).setText("0 0 0"));
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(cleave, AbstractButton.class, "Cleave")).doClick());
		boolean answered = false;
		for (int i = 0; i < 50 && !answered; i++) {
			Thread.sleep(200);
			answered = clickInDialogs("OK", cleave);
		}
		assertTrue("the error on the indices was shown", answered);
		Thread.sleep(500);
		final boolean[] open = new boolean[1];
		SwingUtilities.invokeAndWait(() -> open[0] = cleave.isShowing());
		assertTrue("the dialog stays open", open[0]);
		assertEquals(8, doc[0].getChemicalSample().getAtomCount());
		assertEquals(a, doc[0].getChemicalSample().getMDBox().getA(), 1e-9);
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(cleave, AbstractButton.class, "Cancel")).doClick());
	}

	/**
	 * Action &gt; Unit Cell &gt; Remove MD Box on the NaCl cell: one undo step whose source is the
	 * action; undoing it brings the cell back.
	 */
	@Test(timeout = 120000)
	public void removedCellIsOneUndoStepOfTheAction() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final ChemicalSampleDocument[] doc = { openCopyOfNaClCell(ws, "Remove") };
		assertNotNull("the NaCl cell is open", doc[0]);
		final W3DActionRemovePeriodicCellAction action = new W3DActionRemovePeriodicCellAction(ws.getMainFrame(), "REMOVE_MD_BOX", "REMOVE_MD_BOX_DESC");
		final List<Object> sources = new ArrayList<Object>();
		final UndoableEditListener listener = e -> sources.add(e.getSource());
		SwingUtilities.invokeAndWait(() -> {
			ws.getUndoManager().addUndoableEditListener(listener);
			action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, ""));
			ws.getUndoManager().removeUndoableEditListener(listener);
		});
		assertNull(doc[0].getChemicalSample().getMDBox());
		assertEquals("the undo step comes from the action", Arrays.asList(action), sources);
		SwingUtilities.invokeAndWait(() -> ws.getUndoManager().undo());
		assertNotNull(doc[0].getChemicalSample().getMDBox());
	}

	/** Opens a copy of the startup project's NaCl cell as File &gt; Open does; null if its window did not come. */
	private ChemicalSampleDocument openCopyOfNaClCell(final Workspace ws, String folder) throws Exception {
		final File sample = new File(m_temp.newFolder(folder), "NaCl cell.csf");
		Files.copy(new File("install/StartupProject/NaCl cell.csf").toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SwingUtilities.invokeAndWait(() -> {
			try {
				ws.openFile(sample.getAbsolutePath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final ChemicalSampleDocument[] doc = new ChemicalSampleDocument[1];
		for (int i = 0; i < 50 && doc[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				if (ws.getActiveDocument() instanceof ChemicalSampleDocument
						&& sample.getAbsolutePath().equals(((ChemicalSampleDocument) ws.getActiveDocument()).getChemicalSample().getPath())) {
					doc[0] = (ChemicalSampleDocument) ws.getActiveDocument();
				}
			});
		}
		return doc[0];
	}

	/** @return the first showing window of the class, or null */
	private static Window showing(final Class<?> type) throws Exception {
		final Window[] found = new Window[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (found[0] == null && type.isInstance(w) && w.isShowing()) {
					found[0] = w;
				}
			}
		});
		return found[0];
	}

	/** Clicks the button of this text in a showing dialog other than the given one; @return whether there was one */
	private static boolean clickInDialogs(final String text, final Window other) throws Exception {
		final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				Component button = w instanceof Dialog && w != other && w.isShowing() ? find(w, AbstractButton.class, text) : null;
				if (button != null) {
					buttons.add((AbstractButton) button);
				}
			}
		});
		if (buttons.isEmpty()) {
			return false;
		}
		SwingUtilities.invokeLater(() -> buttons.get(0).doClick());
		return true;
	}

	/** @return the first component of the class (a button with this text when given) under c, or null */
	private static Component find(Container c, Class<?> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) {
				return k;
			}
			if (k instanceof Container) {
				Component found = find((Container) k, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
