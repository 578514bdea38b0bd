package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.QEGenerateSymmetricAtomsAction;
import com.welvitix.workspace.dialog.CrystalShape;

/**
 * Action &gt; Crystal Shape on ethanol: P2_1/c, a 7 x 8 x 9 A cell with beta 100, the
 * asymmetric unit entered by symbol row in the Fractional Coordinates tab, Asymmetric Only, OK;
 * then Generate Symmetric Atoms as its menu item calls it gives four whole ethanol molecules.
 */
public class CrystalShapeTest {

	/** Ethanol's atoms (C, C, O, H x 6) in the 7 x 8 x 9 A, beta 100 cell, off every symmetry element. */
	private static final double[][] FRACTIONS = { { 0.131640, 0.118957, 0.25 }, { 0.349211, 0.118957, 0.25 },
			{ 0.409438, 0.286096, 0.25 }, { 0.081360, 0.250943, 0.25 }, { 0.058326, 0.052965, 0.146830 },
			{ 0.104394, 0.052965, 0.353170 }, { 0.384685, 0.056959, 0.147469 }, { 0.430468, 0.056959, 0.352531 },
			{ 0.300478, 0.355200, 0.25 } };

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static List<Component> all(Container c, List<Component> out) {
		for (Component ch : c.getComponents()) {
			out.add(ch);
			if (ch instanceof Container) {
				all((Container) ch, out);
			}
		}
		return out;
	}

	@Test(timeout = 180000)
	public void asymmetricUnitInTheTypedCellGivesFourWholeMolecules() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("Crystal"), "ethanol.csf");
		final W3DEditCrystalShapeAction action = new W3DEditCrystalShapeAction(ws.getMainFrame(), "VIEW_CRYSTALSHAPE",
				"VIEW_CRYSTALSHAPE_TOOLTIP");
		final boolean[] done = { false };
		SwingUtilities.invokeLater(() -> {
			action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, ""));
			done[0] = true;
		});
		final String[] symbols = new String[FRACTIONS.length];
		for (int i = 0; i < 300 && !done[0]; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (!(w instanceof CrystalShape) || !w.isShowing()) {
						continue;
					}
					List<JTextComponent> fields = new ArrayList<>();
					for (Component c : all((Container) w, new ArrayList<>())) {
						if (c instanceof JComboBox && ((JComboBox<?>) c).getItemCount() > 200) {
							JComboBox<?> groups = (JComboBox<?>) c;
							for (int k = 0; k < groups.getItemCount(); k++) {
								if ("P2_1/c".equals(String.valueOf(groups.getItemAt(k)))) {
									groups.setSelectedIndex(k);
								}
							}
						} else if (c instanceof JTextComponent && c.isShowing()) {
							fields.add((JTextComponent) c);
						}
					}
					// lattice boundaries (6), alpha, beta, gamma, a, b, c
					fields.get(7).setText("100");
					fields.get(9).setText("7");
					fields.get(10).setText("8");
					fields.get(11).setText("9");
					for (Component c : all((Container) w, new ArrayList<>())) {
						if (c instanceof AbstractButton && ResourceManager.getResource("ASSYMETRIC_ONLY").equals(((AbstractButton) c).getText())) {
							((AbstractButton) c).doClick();
						} else if (c instanceof JTable && ((JTable) c).getColumnCount() == 4) {
							// the sheet of the Fractional Coordinates tab: symbol, then x, y, z
							JTable sheet = (JTable) c;
							for (int r = 0; r < FRACTIONS.length; r++) {
								symbols[r] = String.valueOf(sheet.getValueAt(r, 0));
								for (int k = 0; k < 3; k++) {
									sheet.setValueAt(Double.toString(FRACTIONS[r][k]), r, k + 1);
								}
							}
						}
					}
					((AbstractButton) ((CrystalShape) w).getRootPane().getDefaultButton()).doClick();
				}
			});
		}
		assertTrue("the dialog closed", done[0]);
		assertEquals("C,C,O,H,H,H,H,H,H", String.join(",", symbols));

		final ChemicalSample cs = window.getChemicalSample();
		final Atoms atoms = cs.getAtomsTable();
		// the build moves the first carbon off the origin, to its place in the typed cell
		for (int i = 0; i < 100 && Math.abs(atoms.getAtomXYZ(0)[0]) < 0.1; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> new QEGenerateSymmetricAtomsAction("PROCEDURE_QE_GENERATE_ATOMS", null, null,
				"PROCEDURE_QE_GENERATE_ATOMS_DESC").actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "")));

		assertEquals(36, atoms.size());
		assertEquals("each molecule keeps its 8 bonds", 32, cs.getBondCount());
		for (int i = 0; i < atoms.size(); i++) {
			assertTrue("atom " + i + " bonded", atoms.getBondedAtoms(atoms.getPartRef(i)).length > 0);
			for (int j = i + 1; j < atoms.size(); j++) {
				assertTrue("no merged atoms", cs.measureDistance(atoms.getPartRef(i), atoms.getPartRef(j)) > 0.9);
			}
		}
	}
}
