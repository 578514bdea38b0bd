package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.NMRChemicalShiftType;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.spectra.SpectraIR;
import com.welvitix.workspace.spectra.SpectraViewIRWindow;
import com.welvitix.workspace.spectra.SpectraViewNMRTableModel;

/**
 * The vibrational transitions a frequency calculation leaves on a sample (energies in
 * 1/cm with transition dipoles) are shown by Analyze &gt; IR Spectrum in an IR spectrum window
 * holding the sample; animating a transition tells the sample's windows on the event thread.
 */
public class IRSpectrumWindowTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void irTransitionsOpenInTheSpectrumWindow() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("IR"), "ethanol.csf");
		ChemicalSample cs = window.getChemicalSample();
		SamplePart levels = cs.getOrMakeSamplePart(DataDictionary.VIBRATIONALLEVELID);
		double[][] transitions = { { 1050, 0.8 }, { 2950, 0.5 }, { 3650, 0.3 } };
		for (double[] t : transitions) {
			PartRef level = levels.addNewPart();
			((DoubleProperty) levels.getOrMakeProperty("Energy")).set(level, t[0]);
			((DoubleProperty) levels.getOrMakeProperty(DataDictionary.TRANSITION_DIPOLE)).set(level, t[1]);
			((DoubleProperty) levels.getOrMakeProperty("normalMode")).set(level, new double[3 * cs.getAtomsTable().size()]);
		}

		DepictionControlTest.act(new W3DAnalyzeIRTransitionsAction(ws.getMainFrame(), "ANALYZE_IR", "ANALYZE_IR"));
		final SpectraViewIRWindow[] found = new SpectraViewIRWindow[1];
		for (int i = 0; i < 50 && found[0] == null; i++) {
			SwingUtilities.invokeAndWait(() -> {
				for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
					if (w instanceof SpectraViewIRWindow && w.isVisible()) {
						found[0] = (SpectraViewIRWindow) w;
					}
				}
			});
			Thread.sleep(100);
		}
		assertNull("no error shown", StartedWorkspace.answerDialogs(new java.util.ArrayList<String>()));
		assertNotNull("an IR spectrum window", found[0]);
		assertEquals(cs, found[0].getView().getDocument() instanceof com.welvitix.workspace.ChemicalSampleDocument
				? found[0].getView().getDocument().getChemicalSample() : null);
		// the window's table lists the three transitions by wavenumber
		javax.swing.table.TableModel table = irTable(found[0].getContentPane());
		assertNotNull("the transitions table", table);
		assertEquals(3, table.getRowCount());
		for (int r = 0; r < 3; r++) {
			assertEquals(transitions[r][0], Double.parseDouble(String.valueOf(table.getValueAt(r, 0))), 1e-6);
		}

		// the sample changes (as during an animation), then every transition is selected
		final SpectraViewIRWindow spectra = found[0];
		SwingUtilities.invokeAndWait(() -> {
			spectra.paint(new java.awt.image.BufferedImage(spectra.getWidth(), spectra.getHeight(),
					java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
			window.getDocument().getChemSampSharedContainer().recalculateChemicalHash();
			spectra.selectAll();
		});
		assertEquals(0, spectra.firstSelectedTransition());

		// a selected transition animates (the check box is on): the windows hear of the moving
		// atoms on the event thread, where they rebuild the menus
		final java.util.List<Boolean> onEventThread = new java.util.concurrent.CopyOnWriteArrayList<Boolean>();
		window.getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(
				e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> spectra.close());
		assertTrue("the animation moved the atoms", onEventThread.size() > 0);
		assertFalse("changes told off the event thread", onEventThread.contains(false));

		// the older spectrum class selects all the sample's transitions too
		final SpectraIR older = new SpectraIR();
		SwingUtilities.invokeAndWait(() -> {
			older.addChemSampSharedContainer(window.getDocument().getChemSampSharedContainer());
			older.selectAll();
		});
		assertEquals(0, older.firstSelectedTransition());
	}

	/**
	 * UV-visible: a state's band has the area of its whole transition dipole, here along z;
	 * the NMR table model tells its table of an update.
	 */
	@Test(timeout = 120000)
	public void uvAreaFromTheWholeDipole() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		ChemicalSample cs = DepictionControlTest.openSample(ws, m_temp.newFolder("UV"), "ethanol.csf").getChemicalSample();
		SamplePart states = cs.getOrMakeSamplePart(DataDictionary.ELECTRONICSTATEID);
		PartRef state = states.addNewPart();
		((DoubleProperty) states.getOrMakeProperty("Energy")).set(state, 41667);
		((DoubleProperty) states.getOrMakeProperty(DataDictionary.TRANSITION_DIPOLE)).set(state, new double[] { 0, 0, 1.2 });
		DepictionControlTest.act(new W3DAnalyzeUVvisibleTransitionsAction(ws.getMainFrame(), "VIEW_SPECTRA_UV", "VIEW_SPECTRA_UV_TOOLTIP"));
		final com.welvitix.workspace.spectra.SpectraViewUVWindow[] uv = new com.welvitix.workspace.spectra.SpectraViewUVWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
				uv[0] = w instanceof com.welvitix.workspace.spectra.SpectraViewUVWindow ? (com.welvitix.workspace.spectra.SpectraViewUVWindow) w : uv[0];
			}
			uv[0].selectAll();
		});
		assertEquals(1.44 * 41667 * 108.8583, uv[0].selectedTransitionArea(), 1);
		final java.util.List<Object> told = new java.util.ArrayList<Object>();
		SpectraViewNMRTableModel nmrModel = new SpectraViewNMRTableModel(uv[0]);
		nmrModel.addTableModelListener(told::add);
		nmrModel.update(cs, java.util.Collections.emptyMap(), NMRChemicalShiftType.getDefault());
		assertEquals("NMR table told", 1, told.size());
		SwingUtilities.invokeAndWait(() -> uv[0].close());
	}

	/**
	 * The spectrum saved as text heads its wavenumber column too, and the window still
	 * paints once its last sample is taken away.
	 */
	@Test(timeout = 120000)
	public void savedTextHeadsEveryColumnAndEmptyWindowPaints() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("IRtext"), "ethanol.csf");
		SamplePart levels = window.getChemicalSample().getOrMakeSamplePart(DataDictionary.VIBRATIONALLEVELID);
		PartRef level = levels.addNewPart();
		((DoubleProperty) levels.getOrMakeProperty("Energy")).set(level, 1050);
		((DoubleProperty) levels.getOrMakeProperty(DataDictionary.TRANSITION_DIPOLE)).set(level, 0.8);
		DepictionControlTest.act(new W3DAnalyzeIRTransitionsAction(ws.getMainFrame(), "ANALYZE_IR", "ANALYZE_IR"));
		final SpectraViewIRWindow[] ir = new SpectraViewIRWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
				ir[0] = w instanceof SpectraViewIRWindow ? (SpectraViewIRWindow) w : ir[0];
			}
		});
		try {
			final java.io.File csv = new java.io.File(m_temp.getRoot(), "ir.csv");
			final java.util.concurrent.CountDownLatch written = new java.util.concurrent.CountDownLatch(1);
			SwingUtilities.invokeLater(() -> {
				ir[0].saveAsCSV();
				written.countDown();
			});
			final javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
			while (chooser[0] == null) {
				Thread.sleep(200);
				SwingUtilities.invokeAndWait(() -> {
					for (java.awt.Window w : java.awt.Window.getWindows()) {
						if (w.isShowing() && w instanceof javax.swing.JDialog
								&& ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JFileChooser) {
							chooser[0] = (javax.swing.JFileChooser) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
						}
					}
				});
			}
			SwingUtilities.invokeAndWait(() -> {
				chooser[0].setSelectedFile(csv);
				chooser[0].approveSelection();
			});
			written.await();
			java.util.List<String> lines = java.nio.file.Files.readAllLines(csv.toPath());
			assertEquals("the wavenumber and the sample, headed and written", 2, lines.get(0).split(",").length);
			assertEquals(2, lines.get(1).split(",").length);

			SwingUtilities.invokeAndWait(() -> {
				ir[0].getView().removeDocument(window.getDocument());
				ir[0].paint(new java.awt.image.BufferedImage(ir[0].getWidth(), ir[0].getHeight(),
						java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> ir[0].close());
		}
	}

	private static javax.swing.table.TableModel irTable(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JTable
					&& ((javax.swing.JTable) child).getModel() instanceof com.welvitix.workspace.spectra.SpectraViewIRTableModel) {
				return ((javax.swing.JTable) child).getModel();
			}
			if (child instanceof java.awt.Container) {
				javax.swing.table.TableModel m = irTable((java.awt.Container) child);
				if (m != null) {
					return m;
				}
			}
		}
		return null;
	}
}
