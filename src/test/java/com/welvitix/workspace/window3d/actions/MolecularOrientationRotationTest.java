package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.joml.Vector4d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.MolecularOrientationDialog;

/**
 * Action > Molecular Orientation..., Rotation tab, turns the selection by
 * the typed angle about the screen's horizontal axis (taken into the model with the view's
 * model-view matrix), about the selection's centre, in a turned view.
 */
public class MolecularOrientationRotationTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test(timeout = 180000)
	public void rotationTabTurnsTheSelectionAboutTheScreenAxis() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final File xyz = m_folder.newFile("water.xyz");
		Files.write(xyz.toPath(), "3\nwater\nO 0 0 0.117\nH 0 0.757 -0.467\nH 0 -0.757 -0.467\n".getBytes(StandardCharsets.US_ASCII));
		SwingUtilities.invokeAndWait(() -> {
			try {
				ws.openChemicalSampleInThread(xyz.getAbsolutePath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final ChemicalSampleChildWindow[] window = new ChemicalSampleChildWindow[1];
		for (int i = 0; i < 100 && window[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				if (ws.getMainFrame().getActiveChildWindow() instanceof ChemicalSampleChildWindow
						&& xyz.getAbsolutePath().equals(((ChemicalSampleChildWindow) ws.getMainFrame().getActiveChildWindow()).getChemicalSample().getPath())) {
					window[0] = (ChemicalSampleChildWindow) ws.getMainFrame().getActiveChildWindow();
				}
			});
		}
		assertNotNull("the window of " + xyz, window[0]);
		final ChemicalSample cs = window[0].getChemicalSample();
		final Atoms atoms = cs.getAtomsTable();
		final double[][] before = new double[atoms.size()][];
		final double[] centre = new double[3];
		final Vector3d axis = new Vector3d();
		SwingUtilities.invokeAndWait(() -> {
			ViewSettings vs = cs.getViewSettings(window[0].getWindowPartRef());
			vs.rotateCamera(new double[] { 1, 1, 0 }, ViewSettings.CoordinateSpace.WORLD, 50);
			Vector4d row = vs.getViewMatrix().getRow(0, new Vector4d());
			axis.set(row.x, row.y, row.z).normalize();
			cs.selectAll();
			System.arraycopy(atoms.getCenterOfMass(atoms.getSelectedPartRefs(com.welvitix.chemicalsample.SelFlag.USELECT)), 0, centre, 0, 3);
			for (int i = 0; i < before.length; i++) {
				before[i] = atoms.getAtomXYZ(i).clone();
			}
			later(find(ws.getMainFrame().getJMenuBar(), "Action", "Molecular Orientation..."));
		});
		final JDialog[] dialog = new JDialog[1];
		for (int i = 0; i < 100 && dialog[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof MolecularOrientationDialog && w.isShowing()) {
						dialog[0] = (JDialog) w;
					}
				}
			});
		}
		assertNotNull("the Molecular Orientation dialog", dialog[0]);
		SwingUtilities.invokeAndWait(() -> {
			((JTabbedPane) first(dialog[0], JTabbedPane.class, null)).setSelectedIndex(1);
			((JTextField) first(dialog[0], JTextField.class, null)).setText("90");
			later((AbstractButton) first(dialog[0], AbstractButton.class, "Apply"));
		});
		Thread.sleep(1500);
		final double[][] after = new double[atoms.size()][];
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < after.length; i++) {
				after[i] = atoms.getAtomXYZ(i).clone();
			}
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
				}
			}
		});
		Matrix3d turn = new Matrix3d().rotation(Math.toRadians(90), axis);
		for (int i = 0; i < before.length; i++) {
			Vector3d expected = turn.transform(new Vector3d(before[i][0] - centre[0], before[i][1] - centre[1], before[i][2] - centre[2]))
					.add(centre[0], centre[1], centre[2]);
			assertEquals("atom " + i + " x", expected.x, after[i][0], 1e-6);
			assertEquals("atom " + i + " y", expected.y, after[i][1], 1e-6);
			assertEquals("atom " + i + " z", expected.z, after[i][2], 1e-6);
		}
	}

	private static void later(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	private static JMenuItem find(MenuElement menu, String... path) {
		MenuElement current = menu;
		for (String text : path) {
			MenuElement next = null;
			for (MenuElement e : current.getSubElements()) {
				for (MenuElement item : e instanceof JMenuItem ? new MenuElement[] { e } : e.getSubElements()) {
					if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
						next = item;
					}
				}
			}
			current = next;
		}
		return (JMenuItem) current;
	}

	/** The first showing component of a class (with a text, for a button) in component order. */
	private static Component first(Container c, Class<?> type, String text) {
		for (Component ch : c.getComponents()) {
			if (type.isInstance(ch) && ch.isShowing() && (text == null || text.equals(((AbstractButton) ch).getText()))) {
				return ch;
			}
			if (ch instanceof Container) {
				Component found = first((Container) ch, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
