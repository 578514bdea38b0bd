package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.jogamp.opengl.awt.GLJPanel;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.dialog.PeriodicCellAttributesDialog;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

/**
 * A sample opened through Workspace's document path shows in a 3D window fitted to its
 * atoms, and the View menu actions change its depiction: space filling and lines styles, hydrogens
 * left out, all atoms hidden and shown again (the picture follows at once), fit and reset.
 */
public class DepictionControlTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	static void act(javax.swing.Action action) throws Exception {
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "")));
	}

	/** @return the count of non-black pixels of the picture the 3D panel shows now */
	static int litPixels(GLJPanel panel) throws Exception {
		Toolkit.getDefaultToolkit().sync();
		Thread.sleep(300);
		final BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(img.getGraphics()));
		int lit = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if ((img.getRGB(x, y) & 0xffffff) != 0) {
					lit++;
				}
			}
		}
		return lit;
	}

	/**
	 * Opens a sample of the startup project, copied into a project folder shown in the Project
	 * Explorer, through Workspace's document path, and makes its 3D window the active one.
	 */
	static Workspace3DChildWindow openSample(final Workspace ws, final File project, String name) throws Exception {
		final File sample = new File(project, name);
		Files.copy(new File("install/StartupProject/" + name).toPath(), sample.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		final WorkspaceMainFrame frame = ws.getMainFrame();
		SwingUtilities.invokeAndWait(() -> {
			ProjectExplorer.getInstance().displayProject(project);
			try {
				ws.openChemicalSampleInThread(sample.getAbsolutePath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final Workspace3DChildWindow[] found = new Workspace3DChildWindow[1];
		for (int i = 0; i < 50 && found[0] == null; i++) {
			SwingUtilities.invokeAndWait(() -> {
				for (MDIChildWindow w : frame.getAllChildWindows()) {
					if (w instanceof Workspace3DChildWindow && w.isVisible()
							&& sample.getAbsolutePath().equals(new File(((Workspace3DChildWindow) w).getChemicalSample().getPath()).getAbsolutePath())) {
						found[0] = (Workspace3DChildWindow) w;
					}
				}
			});
			Thread.sleep(100);
		}
		final Workspace3DChildWindow window = found[0];
		assertNotNull("a 3D window on " + sample, window);
		SwingUtilities.invokeAndWait(() -> {
			try {
				window.setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("the window is the active one", window, frame.getActiveChildWindow());
		return window;
	}

	/**
	 * View &gt; Periodic Cell Attributes: closing the dialog with the window's close control is a
	 * Cancel, so the action leaves the cell count and display alone; OK is not.
	 */
	@Test(timeout = 60000)
	public void periodicCellAttributesClosedByTheWindowIsCancelled() throws Exception {
		for (final boolean ok : new boolean[] { false, true }) {
			final PeriodicCellAttributesDialog[] dialog = new PeriodicCellAttributesDialog[1];
			SwingUtilities.invokeAndWait(() -> dialog[0] = new PeriodicCellAttributesDialog(null, new int[] { 1, 1, 1 }, true));
			SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
			while (!dialog[0].isShowing()) {
				Thread.sleep(50);
			}
			SwingUtilities.invokeAndWait(() -> {
				if (ok) {
					((JButton) ((java.awt.Container) dialog[0].getContentPane().getComponent(2)).getComponent(0)).doClick();
				} else {
					dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
				}
			});
			while (dialog[0].isShowing()) {
				Thread.sleep(50);
			}
			assertEquals(ok ? "OK" : "closed", !ok, dialog[0].isCancelled());
		}
	}

	@Test(timeout = 120000)
	public void viewMenuActionsChangeTheDepiction() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final WorkspaceMainFrame frame = ws.getMainFrame();
		Workspace3DChildWindow window = openSample(ws, m_temp.newFolder("Depiction"), "ethanol.csf");
		ChemicalSample cs = window.getChemicalSample();
		ViewSettings vs = cs.getViewSettings(window.getWindowPartRef());
		GLJPanel panel = window.getGLPanel();
		int shown = litPixels(panel);
		assertTrue("the molecule is drawn", shown > 200);
		// opened fitted: the camera is a few molecule sizes away, not at the far default
		double distance = vs.getCameraPosition().distance(vs.getViewCenter());
		assertTrue("fitted on opening: " + distance, distance < 25);

		act(new W3DViewSpaceFillingAction(frame, "VIEW_SPACE", "", "", "VIEW_SPACE_TOOLTIP"));
		assertEquals(1.0, cs.getAtomAttributes(window.getWindowPartRef()).getScaleFactor(), 1e-9);
		int spaceFilled = litPixels(panel);
		assertTrue("space filling covers more: " + spaceFilled + " > " + shown, spaceFilled > shown);

		act(new W3DViewLinesAction(frame, "VIEW_LINES", "", "", "VIEW_LINES_TOOLTIP"));
		assertEquals(ChemicalSampleDisplayTypeSetter.SHAPE_NONE, cs.getAtomAttributes(window.getWindowPartRef()).getShapeType());
		assertTrue("lines cover less", litPixels(panel) < shown);

		boolean suppressed = WELVITIXPreferences.isSuppressHydrogens();
		try {
			WELVITIXPreferences.setSuppressHydrogens(false);
			act(new W3DViewSpaceFillingAction(frame, "VIEW_SPACE", "", "", "VIEW_SPACE_TOOLTIP"));
			int withH = litPixels(panel);
			act(new W3DViewSuppressHydrogensAction(frame, "VIEW_HYDROGENS", "VIEW_HYDROGENS"));
			assertTrue(WELVITIXPreferences.isSuppressHydrogens());
			int withoutH = litPixels(panel);
			assertTrue("hydrogens left out: " + withoutH + " < " + withH, withoutH < withH);
		} finally {
			WELVITIXPreferences.setSuppressHydrogens(suppressed);
			cs.setNeedsNewVerticesAndVisibleCaches(true);
		}

		// Edit > Select All, View > Hide Selected: nothing is drawn; View > Show Hidden: drawn again
		act(new W3DEditSelectAllAction(frame, "EDIT_SELECTALL", "EDIT_SELECTALL", 'A'));
		act(new W3DViewHideSelectedAction(frame, "VIEW_HIDESELECTED", "VIEW_HIDESELECTED"));
		for (int i = 0; i < cs.getAtomsTable().size(); i++) {
			assertFalse(cs.getAtomViewTable().isVisible(
					cs.getAtomViewTable().getEffectiveView(cs.getAtomsTable().getPartRef(i), window.getWindowPartRef())));
		}
		assertEquals("all hidden, nothing drawn", 0, litPixels(panel));
		act(new W3DViewShowAllAction(frame, "VIEW_SHOWALL", "VIEW_SHOWALL"));
		assertTrue("shown again", litPixels(panel) > 200);

		// a turned and moved-away view comes back with Reset View, and Fit in Window fits it again
		vs.setCameraPosition(vs.getViewCenter().x + 30, vs.getViewCenter().y, vs.getViewCenter().z + 60);
		vs.updateViewMatrix();
		act(new W3DViewFitinWindowAction(frame, "VIEW_FITINWINDOW", "", "", "VIEW_FITINWINDOW", 'F'));
		assertEquals(distance, vs.getCameraPosition().distance(vs.getViewCenter()), 1e-6);
		act(new W3DViewResetViewAction(frame, "VIEW_RESETVIEW", "VIEW_RESETVIEW", 'R'));
		assertEquals(0.0, vs.getCameraPosition().x - vs.getViewCenter().x, 1e-6);
		assertEquals(0.0, vs.getCameraPosition().y - vs.getViewCenter().y, 1e-6);
	}
}
