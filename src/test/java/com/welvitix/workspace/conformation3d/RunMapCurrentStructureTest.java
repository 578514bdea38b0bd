package com.welvitix.workspace.conformation3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformationanalysis.actions.C3DFileSaveCurrentStructureAsAction;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File &gt; Save Current Structure As on a run's map, which is in its sample's ".map" folder: a
 * structure of "OP" typed atoms takes the MD atom types of the run's sample beside that folder.
 */
public class RunMapCurrentStructureTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void structureOfARunsMapTakesTheAtomTypesOfItsSample() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		ChemicalSample sample = new ChemicalSample();
		Atoms atoms = sample.getAtomsTable();
		PartRef c = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		PartRef o = atoms.addAtom(8, new double[] { 1.2, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		sample.bondAtoms(c, o, BondType.Double);
		new Groupper(sample).groupAtoms();
		atoms.setMEMDAtomType(c, MDAtomType.forCode("C2"));
		atoms.setMEMDAtomType(o, MDAtomType.forCode("O2"));
		MoleculeIO.write(sample, new File(m_temp.getRoot(), "pair.csf").getPath());
		File folder = new File(m_temp.getRoot(), "pair.map");
		folder.mkdirs();
		final Conformation3DChildWindow window = BrowseMapFramesTest.openMap(ws, BrowseMapFramesTest.writeMap(folder));
		SwingUtilities.invokeAndWait(() -> window.getChemicalSample().getAtomsTable()
				.setMEMDAtomType(window.getChemicalSample().getAtomsTable().getPartRef(1), MDAtomType.forCode("OP")));

		final C3DFileSaveCurrentStructureAsAction save = new C3DFileSaveCurrentStructureAsAction(ws.getMainFrame(),
				"FILE_SAVE_CURRENT_STRUCTURE_AS", "FILE_SAVE_CURRENT_STRUCTURE_AS");
		SwingUtilities.invokeLater(() -> save.actionPerformed(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, "")));
		final StringBuilder messages = new StringBuilder();
		File saved = new File(folder, "typed.csf");
		for (int i = 0; i < 100 && (!saved.isFile() || i < 20); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						messages.append(pane.getMessage()).append('\n');
						pane.setInputValue("typed");
						pane.setValue(JOptionPane.OK_OPTION);
					}
				}
			});
		}
		assertTrue(saved + " written", saved.isFile());
		assertEquals("Please provide item name\n", messages.toString());
		Atoms back = MoleculeIO.createChemicalSample(saved.getPath()).getAtomsTable();
		String[] types = { back.getMEMDAtomType(back.getPartRef(0)).getCode(), back.getMEMDAtomType(back.getPartRef(1)).getCode() };
		Arrays.sort(types);
		assertEquals("[C2, O2]", Arrays.toString(types));
	}
}
