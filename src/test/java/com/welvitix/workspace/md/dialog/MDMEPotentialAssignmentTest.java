package com.welvitix.workspace.md.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.netbeans.spi.wizard.Wizard;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.KnownProcedures;
import com.welvitix.ProgressDialog;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditions.ParameterData;
import com.welvitix.chemicalsample.MEMDPotentialMatchData;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.MEMDConditionsTemplate;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.api.CreateExperimentAPI;
import com.welvitix.workspace.calculation.InputValidator;
import com.welvitix.workspace.md.Library;

/**
 * The NaCl cell of the startup project is given
 * potentials (rigid body, ORGANIC between the ions) the way CreateExperimentAPI gives them, with
 * the potential libraries of the install folder while the working folder is another one; giving
 * them again replaces them; MD Potential opened again (its action groups the atoms anew first, as
 * the conditions wizard and MD atom types do) shows them and its OK saves them again; the
 * conditions dialog accepts its defaults. The two compounds and their potentials are still there,
 * and the sample passes the check a run makes.
 */
public class MDMEPotentialAssignmentTest {

	private final String m_oldCachePath = WELVITIXPreferences.getCAChePath();

	@After
	public void tearDown() {
		if (m_oldCachePath != null) {
			WELVITIXPreferences.setCAChePath(m_oldCachePath);
		}
	}

	@Test(timeout = 120000)
	public void compoundsAndPotentialsLastUntilTheRun() throws Exception {
		File install = new File("install").getAbsoluteFile();
		WELVITIXPreferences.setCAChePath(install.getPath());
		final ChemicalSample cs = MoleculeIO.createChemicalSample(new File(install, "StartupProject/NaCl cell.csf").getPath());

		assertTrue(CreateExperimentAPI.assignMDMEPotential(cs, "Rigid body", "ORGANIC"));
		assertTrue(CreateExperimentAPI.assignMDMEPotential(cs, "Rigid body", "ORGANIC"));
		assertEquals("Na and Cl", 2, cs.getSupergroups().size());
		assertEquals("two intra, three inter", 5, cs.getMEMDPotentialMatchData().size());

		new Groupper(cs).groupAtoms();
		SwingUtilities.invokeAndWait(() -> new PotentialDialog(null, cs, new File(install, "Plugins/MD-ME")).dispose());
		PotentialDialog.saveResults(cs);
		assertEquals(2, cs.getSupergroups().size());
		assertEquals("the dialog lists no intra rows for single ions", 3, cs.getMEMDPotentialMatchData().size());

		final boolean[] accepted = new boolean[1];
		SwingUtilities.invokeAndWait(() -> accepted[0] = new ConditionsDialog(null, Dialog.ModalityType.MODELESS, cs,
				new MEMDConditionsTemplate()).close());
		assertTrue("the conditions dialog takes its defaults", accepted[0]);

		List<String> log = new ArrayList<String>();
		assertTrue(log.toString(), new InputValidator(cs).isMDMEInputValid(KnownProcedures.MDME.GENERAL_MD.getProcedureID(), log));
	}

	/**
	 * A compound of two acetonitrile molecules: its 5 bonds and 7 angles are matched once each
	 * (keyed by the MD atom ids of one molecule), both molecules get their MD-ME types and a type
	 * the user fixed on the nitrogens stays.
	 */
	@Test(timeout = 120000)
	public void compoundOfTwoMoleculesListsEachTermOnce() throws Exception {
		WELVITIXPreferences.setCAChePath(new File("install").getAbsolutePath());
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] n = new PartRef[2];
		for (int m = 0; m < 2; m++) {
			PartRef c = atoms.addAtom(6, new double[] { 0, 0, 5 * m }, null, 0, null);
			PartRef c1 = atoms.addAtom(6, new double[] { 1.46, 0, 5 * m }, null, 0, null);
			n[m] = atoms.addAtom(7, new double[] { 2.62, 0, 5 * m }, null, 0, null);
			cs.connectAtoms(c, c1, BondType.Single);
			cs.connectAtoms(c1, n[m], BondType.Triple);
			double[][] h = { { -0.37, 1.03, 0 }, { -0.37, -0.51, 0.89 }, { -0.37, -0.51, -0.89 } };
			for (double[] xyz : h) {
				cs.connectAtoms(c, atoms.addAtom(1, new double[] { xyz[0], xyz[1], xyz[2] + 5 * m }, null, 0, null), BondType.Single);
			}
			atoms.setMEMDAtomType(n[m], MDAtomType.fixedForCode("N_2"));
		}
		assertTrue(CreateExperimentAPI.assignMDMEPotential(cs, "ORGANIC", "ORGANIC"));
		assertEquals(1, cs.getSupergroups().size());
		PartRef sg = cs.getSupergroups().getPartRef(0);
		LibraryMatch intra = cs.getMEMDPotentialMatchData().getMatchData(
				cs.getMEMDPotentialMatchData().getMatchedData(false, new PartRef[] { sg }));
		assertEquals(12, intra.getIdentifiedSubstructuresCount());
		assertEquals("[5, 7]", intra.getMatches().values().stream().map(m -> m.size()).collect(Collectors.toList()).toString());
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < atoms.size(); i++) {
			types.append(atoms.getMEMDAtomType(atoms.getPartRef(i)).getCode()).append(' ');
		}
		assertEquals("C_3 C_1 N_2 H_ H_ H_ C_3 C_1 N_2 H_ H_ H_ ", types.toString());
		assertTrue(atoms.getMEMDAtomType(n[1]).isFixed());
	}

	/**
	 * 2 ethanol + acetonitrile + water with ORGANIC on both tabs, then an H cleared from one
	 * ethanol (its compound, ahead of the others, is rebuilt) and one more acetonitrile, its atoms
	 * in another order: the regroup MD Potential starts with keeps the other two compounds, whose
	 * potentials between them stay on the atoms and types they were assigned on, while the
	 * ethanol's go; the new molecule takes the MD-ME types of the acetonitrile it joins.
	 */
	@Test(timeout = 120000)
	public void keptCompoundsKeepTheirPotentialsOnTheirAtoms() throws Exception {
		WELVITIXPreferences.setCAChePath(new File("install").getAbsolutePath());
		ChemicalSample cs = new ChemicalSample();
		int[][] ethanol = { { 6, 6, 8, 1, 1, 1, 1, 1, 1 }, { -1, 0, 1, 0, 0, 0, 1, 1, 2 } };
		int[][] acetonitrile = { { 6, 6, 7, 1, 1, 1 }, { -1, 0, 1, 0, 0, 0 } };
		PartRef h = molecule(cs, 0, ethanol, false)[8];
		molecule(cs, 1, ethanol, false);
		PartRef[] first = molecule(cs, 2, acetonitrile, false);
		molecule(cs, 3, new int[][] { { 8, 1, 1 }, { -1, 0, 0 } }, false);
		assertTrue(CreateExperimentAPI.assignMDMEPotential(cs, "ORGANIC", "ORGANIC"));
		String assigned = interTerms(cs);

		cs.delete(h);
		PartRef[] joining = molecule(cs, 4, acetonitrile, true);
		new Groupper(cs).groupAtoms();
		assertEquals("C2H3N H2O C2H5O C2H6O", java.util.Arrays.stream(cs.getSupergroups().getAllPartRefs())
				.map(sg -> cs.getSupergroups().getName(sg)).collect(Collectors.joining(" ")));
		assertEquals(assigned.replaceAll(".*C2H6O.*\n", ""), interTerms(cs));
		for (int i = 0; i < first.length; i++) {
			assertEquals(cs.getAtomsTable().getMEMDAtomType(first[i]).getCode(), cs.getAtomsTable().getMEMDAtomType(joining[i]).getCode());
		}
	}

	/**
	 * The first page of the MD conditions wizard: a length of run of "12.7a" is a problem, and
	 * stays one when the time step is then typed; a time step of "0.5x" stays one when the length
	 * is then typed.
	 */
	@Test
	public void conditionsWizardKeepsAnInvalidLengthOrTimeStepAProblem() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Wizard wizard = new ConditionsPanelProvider(null, new ChemicalSample()).createWizard();
			List<JTextField> fields = new ArrayList<JTextField>();
			textFields(wizard.navigatingTo(wizard.getAllSteps()[0]), fields);
			JTextField length = fields.get(0);
			JTextField timeStep = fields.get(1);
			typeIn(length, "12.7a");
			typeIn(timeStep, "1");
			assertNotNull("the length 12.7a", wizard.getProblem());
			typeIn(length, "100");
			typeIn(timeStep, "0.5x");
			typeIn(length, "200");
			assertNotNull("the time step 0.5x", wizard.getProblem());
			typeIn(timeStep, "0.5");
			assertEquals(null, wizard.getProblem());
		});
	}

	/**
	 * The charge editor of MD Potential, closed with the window's close control after a charge
	 * that is no number was typed: it counts as cancelled, so the row is left as it was.
	 */
	@Test(timeout = 60000)
	public void chargeEditorClosedByItsWindowIsCancelled() throws Exception {
		final EditChargeDialog[] dialog = new EditChargeDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new EditChargeDialog(null, "Na", "1.0", "22.99"));
		SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
		while (!dialog[0].isShowing()) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = new ArrayList<JTextField>();
			textFields(dialog[0].getContentPane(), fields);
			fields.get(0).setText("one");
			dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
		});
		while (dialog[0].isShowing()) {
			Thread.sleep(100);
		}
		assertTrue(dialog[0].isCancelled());
		SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
	}

	/**
	 * The temperature schedule of two steps, its selected last step deleted: no row past the end
	 * stays selected for Change to read.
	 */
	@Test
	public void scheduleKeepsNoSelectionPastItsRows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ScheduleDialog dialog = new ScheduleDialog(null, false, new MEMDConditions(), ScheduleDialog.ScheduleType.TEMPERATURE, 300,
					new TreeSet<ParameterData>(List.of(new ParameterData(10, 300.0), new ParameterData(20, 400.0))), 100);
			JTable table = (JTable) ((JScrollPane) ((Container) dialog.getContentPane().getComponent(1)).getComponent(0)).getViewport().getView();
			ScheduleDialog.ScheduleDataTableModel model = (ScheduleDialog.ScheduleDataTableModel) table.getModel();
			table.setRowSelectionInterval(1, 1);
			model.deleteRow(1);
			assertTrue("deleted", table.getSelectedRow() < table.getRowCount());
			dialog.dispose();
		});
	}

	/**
	 * The NaCl cell given ORGANIC, then a library whose items fail to load applied to it as
	 * cross-linking applies one: the apply fails and the cell keeps its potentials.
	 */
	@Test(timeout = 60000)
	public void libraryThatFailsToLoadKeepsThePotentials() throws Exception {
		File install = new File("install").getAbsoluteFile();
		WELVITIXPreferences.setCAChePath(install.getPath());
		ChemicalSample cs = MoleculeIO.createChemicalSample(new File(install, "StartupProject/NaCl cell.csf").getPath());
		assertTrue(CreateExperimentAPI.assignMDMEPotential(cs, "Rigid body", "ORGANIC"));
		int matches = cs.getMEMDPotentialMatchData().size();
		Library unreadable = new Library(install, "UNREADABLE", true, null) {
			@Override
			public boolean loadItems(List<String> log) {
				log.add("cannot read");
				return false;
			}
		};
		PotentialAssignmentUtility.ApplyListener listener = new PotentialAssignmentUtility.ApplyListener() {
			public void applySuccess(List<String> errorLog) {
			}

			public void applyFailed(Throwable t, List<String> errorLog) {
			}
		};
		PotentialAssignmentUtility.LibraryApplier applier = new PotentialAssignmentUtility.LibraryApplier(null,
				new ProgressDialog(null, "Cross-linking", "Applying", "Cancelled"), listener, cs, unreadable);
		applier.execute();
		assertEquals(Boolean.FALSE, applier.get());
		assertEquals(matches, cs.getMEMDPotentialMatchData().size());
	}

	/** Sets the text of a field and gives its key listeners the release of the last key. */
	private static void typeIn(JTextField field, String text) {
		field.setText(text);
		KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
				KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1));
		for (KeyListener l : field.getKeyListeners()) {
			l.keyReleased(released);
		}
	}

	/** Collects the text fields under c in their order. */
	private static void textFields(Container c, List<JTextField> out) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTextField) {
				out.add((JTextField) k);
			} else if (k instanceof Container) {
				textFields((Container) k, out);
			}
		}
	}

	/** @return the atoms of a molecule (elements, the atom each is bonded to, triple to N), added in order or reversed */
	private static PartRef[] molecule(ChemicalSample cs, double y, int[][] zAndBondedTo, boolean reversed) {
		int[] z = zAndBondedTo[0];
		PartRef[] atoms = new PartRef[z.length];
		for (int k = 0; k < z.length; k++) {
			int i = reversed ? z.length - 1 - k : k;
			atoms[i] = cs.getAtomsTable().addAtom(z[i], new double[] { i * 0.7, 8 * y, 0 }, null, 0, null);
		}
		for (int i = 1; i < z.length; i++) {
			cs.connectAtoms(atoms[i], atoms[zAndBondedTo[1][i]], z[i] == 7 ? BondType.Triple : BondType.Single);
		}
		return atoms;
	}

	/** @return per pair of compounds with potentials between them, each term's atoms (MD-ME type, compound) and values */
	private static String interTerms(ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		Supergroups sgs = cs.getSupergroups();
		MEMDPotentialMatchData rows = cs.getMEMDPotentialMatchData();
		StringBuilder out = new StringBuilder();
		for (PartRef sg1 : sgs.getAllPartRefs()) {
			for (PartRef sg2 : sgs.getAllPartRefs()) {
				PartRef row = rows.getMatchedData(true, new PartRef[] { sg1, sg2 });
				if (row == null || sg1.compareTo(sg2) > 0) {
					continue;
				}
				List<String> terms = new ArrayList<>();
				for (Map<int[], double[]> function : rows.getMatchData(row).getMatches().values()) {
					for (Map.Entry<int[], double[]> term : function.entrySet()) {
						List<String> on = new ArrayList<>();
						for (int type : term.getKey()) {
							PartRef atom = atoms.getAtomByMDAtomTypeID(type);
							on.add(atoms.getMEMDAtomType(atom).getCode() + " of "
									+ sgs.getName(sgs.getSupergroup(cs.getConnectorsTable().getOnlyConnectedObjectOfType(atom, DataDictionary.MOLGROUPID))));
						}
						java.util.Collections.sort(on);
						terms.add(on + " " + java.util.Arrays.toString(term.getValue()));
					}
				}
				java.util.Collections.sort(terms);
				out.append(sgs.getName(sg1)).append(" -- ").append(sgs.getName(sg2)).append(": ").append(terms).append('\n');
			}
		}
		return out.toString();
	}
}
