package com.welvitix.workspace.md.paramopt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.FuncTypeDat;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.CACheFileType;
import com.welvitix.Protocol;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PhysicalProperties;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.queue.ssh.LocalSSHServer;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.api.CalculationsAPI.SSHConnection;
import com.welvitix.workspace.api.CreateExperimentAPI;
import com.welvitix.workspace.md.PotentialLibraries;

/**
 * Potential Parameter Optimization of a cell of two Cl2 and two Br2 (ORGANIC potentials
 * assigned as the MD Potential dialog assigns them), the eps of both pairs varied, a target
 * density, the MD-ME runs on the calculation server stand-in over SSH (past the MD-ME licence gate).
 */
public class PotentialParameterOptimizationTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	/** The progress dialog, keeping what the optimization shows instead of showing errors in a message box. */
	private static class Progress extends PotentialOptimizationProgressDialog {
		private static final long serialVersionUID = 1L;
		volatile int results;
		volatile double density;
		volatile boolean goodEnough;
		volatile Exception failure;
		int taken;

		Progress(TargetPhysicalProperties target) {
			super(null, target);
		}

		@Override
		public void setResult(PhysicalProperties result, boolean best, boolean goodEnough) {
			super.setResult(result, best, goodEnough);
			density = result.getDensity();
			this.goodEnough |= goodEnough;
			results++;
		}

		@Override
		public void setException(Exception ex) {
			failure = ex;
		}
	}

	/**
	 * Each trial runs from its own file and its .sim is read (the density shown); Take, once a trial
	 * reached the target accuracy, saves the best trial's eps with the sig not varied into a new library.
	 * Take is pressed while the thread writes the trials of the next generation (its interrupt then
	 * arrives during that work).
	 */
	@Test(timeout = 300000)
	public void takeWritesTheBestTrialIntoANewLibrary() throws Exception {
		File potlib = new File("install/Plugins/MD-ME/PotLib").getAbsoluteFile();
		File project = m_temp.newFolder("project");
		ChemicalSample cell = halogenCell();
		assertTrue(CreateExperimentAPI.assignMDMEPotential(cell, "Rigid body", "ORGANIC"));
		MoleculeIO.write(cell, new File(project, "halogens.csf").getPath(), CACheFileType.CSF, false);
		PotentialParameterTableModel table = new PotentialParameterTableModel(cell, true, FuncTypeDat.getInstance(potlib));
		table.setValueAt(Boolean.TRUE, 0, 3);
		table.setValueAt(Boolean.TRUE, 1, 3);
		TargetPhysicalProperties target = new TargetPhysicalProperties(true);
		target.setSelfDiffusionCoefficient(new double[2]);
		target.disableAll();
		target.setDensity(2.2);
		target.setDensityAccuracy(0.02);
		Progress progress = new Progress(target);
		List<SelectedParameter> params = new ArrayList<SelectedParameter>();
		for (SelectedParameter p : table.getSelectedParameters()) {
			params.add(new SelectedParameter(p.getFunctionID(), p.getParamValues(), p.getSelectedParams(), p.getAtoms(), p.getLibraryName()) {
				@Override
				public void setNewValue(int index, double newValue) {
					super.setNewValue(index, newValue);
					if (progress.results >= 13 && progress.taken++ == 0) {
						// as the user's Take, which interrupts this thread, ending the wait
						try {
							SwingUtilities.invokeAndWait(() -> components(progress, AbstractButton.class).stream()
									.filter(k -> "Take".equals(((AbstractButton) k).getText())).forEach(k -> ((AbstractButton) k).doClick()));
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						} catch (InvocationTargetException e) {
							throw new AssertionError(e);
						}
					}
				}
			});
		}
		try (LocalSSHServer server = new LocalSSHServer(m_temp.newFolder("home"));
				SSHConnection connection = SSHConnection.connect(Protocol.SSH, server.getHost(), LocalSSHServer.LOGIN,
						LocalSSHServer.PASSWORD)) {
			PotentialParameterOptimizationThread thread = new PotentialParameterOptimizationThread(cell,
					params, target, connection.getServer(), progress, PotentialLibraries.getInstance(potlib), 10);
			progress.setOptimizationThread(thread);
			thread.start();
			// the first simplex and the first generation of the evolution
			while (progress.results < 13 && progress.failure == null && thread.isAlive()) {
				Thread.sleep(200);
			}
			assertNull(String.valueOf(progress.failure), progress.failure);
			// 4 Cl2 and Br2 (460.7 u) in 343 A3
			assertEquals(2.2338, progress.density, 1e-4);
			assertTrue(progress.goodEnough);
			Window named = waitFor(NewPersonalLibraryDialog.class, progress);
			SwingUtilities.invokeAndWait(() -> ((JTextField) components(named, JTextField.class).get(0)).setText("HALO_OPT"));
			click(named, "Save");
			click(waitFor(JOptionPane.class, progress), "OK");
			thread.join(60000);
		}
		assertArrayEquals("no result came back beside the sample", new String[] { "halogens.csf" }, project.list());
		// every trial gave the same density: the best is the first, the library's own values
		List<String> saved = Files.readAllLines(new File(PotentialLibraries.PERSONAL_LIBRARIES_FOLDER, "HALO_OPT/LJ.ppf").toPath());
		assertEquals("Cl   Cl     2.8330000e-01   3.5193000e+00 ", saved.stream().filter(l -> l.startsWith("Cl   Cl")).findFirst().get());
		assertEquals("Br   Br     3.7000000e-01   3.5190000e+00 ", saved.stream().filter(l -> l.startsWith("Br   Br")).findFirst().get());
	}

	/** The progress window closed with its close control cancels the optimization, as Cancel does. */
	@Test
	public void progressClosedByItsWindowCancels() throws Exception {
		TargetPhysicalProperties target = new TargetPhysicalProperties(true);
		Progress progress = new Progress(target);
		Boolean[] take = new Boolean[1];
		progress.setOptimizationThread(new PotentialParameterOptimizationThread(halogenCell(), new ArrayList<SelectedParameter>(), target,
				"localhost", progress, null, 10) {
			@Override
			public void setStopRequested(boolean takeResult) {
				take[0] = takeResult;
			}
		});
		SwingUtilities.invokeAndWait(() -> progress.dispatchEvent(new WindowEvent(progress, WindowEvent.WINDOW_CLOSING)));
		assertEquals(Boolean.FALSE, take[0]);
		SwingUtilities.invokeAndWait(progress::dispose);
	}

	/** Two Cl2 and two Br2 in a 7 A cube (their MD atom types come with the potentials). */
	private static ChemicalSample halogenCell() {
		ChemicalSample cell = new ChemicalSample();
		cell.setName("halogens");
		Atoms atoms = cell.getAtomsTable();
		double[][] at = { { 1, 1, 1 }, { 4.5, 4.5, 1 }, { 1, 4.5, 4.5 }, { 4.5, 1, 4.5 } };
		for (int m = 0; m < 4; m++) {
			int z = m < 2 ? 17 : 35;
			PartRef a = atoms.addAtom(z, at[m], null, 0, null);
			PartRef b = atoms.addAtom(z, new double[] { at[m][0] + (z == 17 ? 1.99 : 2.28), at[m][1], at[m][2] }, null, 0, null);
			cell.connectAtoms(a, b, BondType.Single);
		}
		cell.getMDBoxPart().setBox(new MDBox(new double[3], true, 7, 7, 7, 90.0, 90.0, 90.0));
		return cell;
	}

	private static <T> List<Component> components(Container c, Class<T> type) {
		List<Component> found = new ArrayList<Component>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(k);
			}
			if (k instanceof Container) {
				found.addAll(components((Container) k, type));
			}
		}
		return found;
	}

	/** Waits for a showing window that is or holds a component of the type, unless the optimization fails. */
	private static Window waitFor(Class<?> type, Progress progress) throws Exception {
		for (int i = 0; i < 150; i++) {
			assertNull(String.valueOf(progress.failure), progress.failure);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (type.isInstance(w) || !components(w, type).isEmpty())) {
					return w;
				}
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Clicks a button of a window as the user does. */
	private static void click(Window w, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Component b : components(w, AbstractButton.class)) {
				if (text.equals(((AbstractButton) b).getText())) {
					SwingUtilities.invokeLater(((AbstractButton) b)::doClick);
					return;
				}
			}
			throw new AssertionError("no button " + text);
		});
	}
}
