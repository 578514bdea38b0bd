package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.chemicalsample.AtomType.MonomerType;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;
import com.welvitix.workspace.StartedWorkspace;

/**
 * File &gt; New &gt; Polymer, homopolymer. An ethane monomer whose head and tail hydrogens
 * are marked (as the Monomer menu marks them) is saved in the project; the builder is made as the
 * New Document dialog makes it, with the Project Explorer listening, and Build makes a chain of 5
 * units that is saved into the project and shown in the Project Explorer.
 */
public class NewPolymerTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private File m_before;

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> ProjectExplorer.getInstance().displayProject(m_before));
	}

	/** Ethane, a hydrogen on each carbon marked as head and tail. */
	private static ChemicalSample monomer() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, null);
		cs.connectAtoms(c1, c2, BondType.Single);
		double[][] h1 = { { -0.36, 1.03, 0 }, { -0.36, -0.51, 0.89 }, { -0.36, -0.51, -0.89 } };
		List<PartRef> hs = new ArrayList<PartRef>();
		for (double[] p : h1) {
			PartRef h = atoms.addAtom(1, p, null, 0, null);
			cs.connectAtoms(c1, h, BondType.Single);
			hs.add(h);
			PartRef h2 = atoms.addAtom(1, new double[] { 1.54 - p[0], -p[1], p[2] }, null, 0, null);
			cs.connectAtoms(c2, h2, BondType.Single);
			hs.add(h2);
		}
		atoms.setMonomerAtomType(hs.get(0), MonomerType.MONOMER_HEAD);
		atoms.setMonomerAtomType(hs.get(1), MonomerType.MONOMER_TAIL);
		return cs;
	}

	private static void collect(Container c, List<Component> out) {
		for (Component k : c.getComponents()) {
			out.add(k);
			if (k instanceof Container) {
				collect((Container) k, out);
			}
		}
	}

	@Test(timeout = 60000)
	public void homopolymerOfFiveUnits() throws Exception {
		StartedWorkspace.get();
		Project shown = ProjectExplorer.getInstance().getActiveProject();
		m_before = shown == null || shown.isArchived() ? null : shown.getFile();
		File folder = m_temp.newFolder("Polymers");
		final Project[] project = new Project[1];
		SwingUtilities.invokeAndWait(() -> project[0] = ProjectExplorer.getInstance().displayProject(folder));
		ModelBuilder.saveSample(monomer(), project[0], "ethane");
		project[0] = Project.open(folder.getPath(), null);

		final List<ModelBuilderEvent> built = new ArrayList<ModelBuilderEvent>();
		SwingUtilities.invokeAndWait(() -> {
			// as NewDocumentDialog.run() makes it for MOL_MODEL_HOMO_POLYMER
			HomopolymerBuilder builder = new HomopolymerBuilder(null, project[0], project[0], "PE5");
			builder.addListener(ProjectExplorer.getInstance());
			builder.addListener(built::add);
			List<Component> all = new ArrayList<Component>();
			collect(builder.getContentPane(), all);
			AbstractButton build = null;
			for (Component k : all) {
				if (k instanceof JSpinner && Integer.valueOf(10).equals(((JSpinner) k).getValue())) {
					((JSpinner) k).setValue(5);
				}
				if (k instanceof AbstractButton && ResourceManager.getString("BUILD").equals(((AbstractButton) k).getText())) {
					build = (AbstractButton) k;
				}
			}
			assertNotNull(build);
			build.doClick();
		});

		assertEquals(1, built.size());
		File file = built.get(0).getNewItem();
		assertEquals(new File(folder, "PE5.csf"), file);
		// 5 x 8 atoms less 2 hydrogens at each of the 4 joins; 5 x 7 bonds, each join -2 +1
		ChemicalSample polymer = ModelBuilder.readSample(file);
		assertEquals(32, polymer.getAtomsTable().size());
		assertEquals(31, polymer.getBondsTable().size());
		int carbons = 0;
		for (int i = 0; i < polymer.getAtomsTable().size(); i++) {
			carbons += polymer.getAtomsTable().getAtomicNumber(i) == 6 ? 1 : 0;
		}
		assertEquals(10, carbons);
		SwingUtilities.invokeAndWait(() -> assertNotNull("shown in the Project Explorer",
				ProjectExplorer.getInstance().getProjectPaths().getNode(file)));
		assertTrue(file.isFile());
	}
}
