package com.welvitix.workspace.phase.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.PhaseAction;
import com.welvitix.workspace.phase.io.PhaseInputBlock;

/**
 * Procedure &gt; Phase: the settings dialog (built as PhaseAction builds it, never shown) takes its
 * defaults from the data files beside its class (structure.txt, accuracy.txt, charge_Mixing.txt,
 * wavefunction.txt, structure_Evolution.txt, control.txt, postprocessing.txt, printoutlevel.txt,
 * element.txt) and fills its tabs from them for a sample without a PHASE input file.
 */
public class PhaseDefaultsTest {

	@Test
	public void settingsDialogFillsItsTabsFromTheDefaultFiles() throws Exception {
		Assume.assumeFalse("the dialog needs a display", GraphicsEnvironment.isHeadless());
		if (Workspace.getInstance() == null) {
			// the dialog's owner is the workspace frame; before the program starts it has none
			new Workspace();
		}
		File dir = Files.createTempDirectory("phase").toFile();
		ChemicalSample cs = new ChemicalSample();
		cs.getAtomsTable().addAtom(14, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		cs.getAtomsTable().addAtom(8, new double[] { 1.6, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		File csf = new File(dir, "sio.csf");
		MoleculeIO.write(cs, csf.getPath());
		ChemicalSampleDocument document = new ChemicalSampleDocument();
		assertTrue(document.open(null, csf.getPath(), CACheFileType.CSF, null));
		File phaseDir = new File(dir, "sio.phase");

		final SettingsDialog[] made = new SettingsDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				made[0] = new SettingsDialog(document, phaseDir, "scf", false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		SettingsDialog dialog = made[0];
		try {
			// element.txt: symbol, atomic number, mass of each kind in the element list
			JTable elements = dialog.getJTableElementList();
			assertEquals(2, elements.getRowCount());
			for (int i = 0; i < 2; i++) {
				String symbol = elements.getValueAt(i, 1).toString();
				if (symbol.equals("Si")) {
					assertEquals("14", elements.getValueAt(i, 2));
					assertEquals(28.085, Double.parseDouble(elements.getValueAt(i, 3).toString()), 1e-6);
				} else {
					assertEquals("O", symbol);
					assertEquals(15.999, Double.parseDouble(elements.getValueAt(i, 3).toString()), 1e-6);
				}
			}
			// accuracy.txt (the cutoff is the largest one the elements need: O's 25 Ry)
			assertEquals(25.0, Double.parseDouble(dialog.getJTextFieldWaveFunction().getText()), 1e-9);
			assertEquals("nogiven", dialog.getJComboBoxExchangeCorrectionEnergy().getSelectedItem());
			assertEquals("3", dialog.getJTextFieldSuccession().getText());
			// charge_Mixing.txt: one mixing row
			JTable mixing = dialog.getJTableChargeMixing();
			assertEquals(1, mixing.getRowCount());
			assertEquals("broyden2", mixing.getValueAt(0, 1));
			assertEquals("0.1", mixing.getValueAt(0, 2));
			assertEquals("anew", mixing.getValueAt(0, 9));
			// wavefunction.txt: one solver row
			JTable solvers = dialog.getJTableWaveFunction();
			assertEquals(1, solvers.getRowCount());
			assertEquals("lm+MSD", solvers.getValueAt(0, 1));
			assertEquals("0.2", solvers.getValueAt(0, 3));
			// control.txt and postprocessing.txt
			assertEquals("100000", dialog.getJTextFieldMaxIterCount().getText());
			assertEquals("day", dialog.getJComboBoxMaxCPUTimeUnit().getSelectedItem());
			assertEquals(1.0e-3, Double.parseDouble(dialog.getJTextFieldEnergyAccuracy().getText()), 1e-12);
		} finally {
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	@Test
	public void chargeMixingOkKeepsTheRenewUpdateMode() throws Exception {
		Assume.assumeFalse("the dialog needs a display", GraphicsEnvironment.isHeadless());
		// a mixing row whose update mode is renew, as the Edit button hands it to the dialog
		DefaultChargeMixing dChr = new DefaultChargeMixing(SettingsDialog.class.getResource("charge_Mixing.txt"));
		dChr.setUpdate("renew");
		dChr.setButtonName(""); // neither Edit nor Add: OK stores into dChr and hands no row on
		SwingUtilities.invokeAndWait(() -> {
			ChargeMixing dialog = new ChargeMixing(null, dChr);
			okButton(dialog.getContentPane()).doClick();
			dialog.dispose();
		});
		assertTrue(dChr.getIsOk());
		assertEquals("renew", dChr.getUpdate());
	}

	/** Procedure &gt; Phase on a new sample window, never saved, says that the sample is not saved. */
	@Test(timeout = 240000)
	public void unsavedSampleIsReportedNotSaved() throws Exception {
		Workspace ws = StartedWorkspace.get();
		SwingUtilities.invokeAndWait(() -> ws.newChemicalSampleDocument());
		PhaseAction action = new PhaseAction("SCF Calculation Settings...", "NewProcedure.png", "NewProcedure.png", "", "scf");
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "")));
		final JOptionPane[] pane = new JOptionPane[1];
		final Window[] shown = new Window[1];
		for (int i = 0; i < 50 && pane[0] == null; i++) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && optionPane(w) != null) {
						pane[0] = optionPane(w);
						shown[0] = w;
					}
				}
			});
		}
		assertNotNull("no message", pane[0]);
		SwingUtilities.invokeAndWait(shown[0]::dispose);
		assertEquals("chemical sample is not saved.", pane[0].getMessage());
	}

	private static JOptionPane optionPane(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane) {
				return (JOptionPane) child;
			}
			if (child instanceof Container) {
				JOptionPane p = optionPane((Container) child);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	/** The postprocessing dialog opened on a stored atomic-layer distance in angstrom keeps angstrom on OK. */
	@Test
	public void postprocessingOkKeepsTheLayerDistanceUnit() throws Exception {
		Assume.assumeFalse("the dialog needs a display", GraphicsEnvironment.isHeadless());
		DefaultPostprocessing dPos = new DefaultPostprocessing(SettingsDialog.class.getResource("postprocessing.txt"));
		dPos.setSwLayerdos(true);
		dPos.setLayerdosCrtdstWinlayUnit("angstrom");
		SwingUtilities.invokeAndWait(() -> {
			Postprocessing dialog = new Postprocessing(null, dPos);
			okButton(dialog.getContentPane()).doClick();
			dialog.dispose();
		});
		assertTrue(dPos.isBIsOk());
		assertEquals("angstrom", dPos.getLayerdosCrtdstWinlayUnit());
	}

	private static JButton okButton(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && "OK".equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton b = okButton((Container) child);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void inputFileWithoutAccuracyBlockIsRead() throws Exception {
		// no accuracy block: the structure and charge mixing blocks are read all the same
		SettingsDialog dialog = settingsDialogOnInputFile(
				"charge_mixing{", "  charge_preconditioning{", "    amix = 0.5", "  }", "}");
		try {
			assertEquals("0.5", dialog.getJTextFieldPretreatmentVariable_a().getText());
		} finally {
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	/** The ekcal succession field shows the input file's ekcal succession, not the scf one. */
	@Test
	public void ekcalSuccessionIsShownFromTheInputFile() throws Exception {
		SettingsDialog dialog = settingsDialogOnInputFile("accuracy{", "  scf_convergence{", "    succession = 4",
				"  }", "  ek_convergence{", "    succession = 5", "  }", "}");
		try {
			assertEquals("4", dialog.getJTextFieldSuccession().getText());
			assertEquals("5", dialog.getJTextFieldEkSuccession().getText());
		} finally {
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	/** The scf settings dialog of a saved one-atom Si sample whose input file has these blocks after its structure. */
	private static SettingsDialog settingsDialogOnInputFile(String... blocks) throws Exception {
		Assume.assumeFalse("the dialog needs a display", GraphicsEnvironment.isHeadless());
		if (Workspace.getInstance() == null) {
			new Workspace();
		}
		File dir = Files.createTempDirectory("phase").toFile();
		ChemicalSample cs = new ChemicalSample();
		cs.getAtomsTable().addAtom(14, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		File csf = new File(dir, "si.csf");
		MoleculeIO.write(cs, csf.getPath());
		ChemicalSampleDocument document = new ChemicalSampleDocument();
		assertTrue(document.open(null, csf.getPath(), CACheFileType.CSF, null));
		File phaseDir = new File(dir, "si.phase");
		phaseDir.mkdir();
		Files.writeString(new File(phaseDir, "phase_input_scf.dat").toPath(), String.join("\n",
				"structure{", "  atom_list{", "    atoms{",
				"    #tag element rx ry rz mobile weight thermo_group",
				"      Si 0.0 0.0 0.0 1 1 1", "    }", "  }",
				"  element_list{", "  #tag element atomicnumber mass", "    Si 14 28.085", "  }", "}",
				String.join("\n", blocks), ""));

		final SettingsDialog[] made = new SettingsDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				made[0] = new SettingsDialog(document, phaseDir, "scf", false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return made[0];
	}

	/** An STM destm of "2 hartree" in the input file is read as 2 in hartree. */
	@Test
	public void stmDestmUnitIsReadFromItsSecondToken() throws Exception {
		ReadPhaseInputData reader = new ReadPhaseInputData(null, null);
		PhaseInputBlock stm = new PhaseInputBlock("STM", null);
		stm.setProperty("destm", "2 hartree");
		reader.readStmBlock(stm);
		Field field = ReadPhaseInputData.class.getDeclaredField("dPos");
		field.setAccessible(true);
		DefaultPostprocessing dPos = (DefaultPostprocessing) field.get(reader);
		assertEquals(2, dPos.getSTMDestm());
		assertEquals("hartree", dPos.getSTMDestmUnit());
	}
}
