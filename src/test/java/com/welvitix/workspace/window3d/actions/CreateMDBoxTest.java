package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceStatusBar;
import com.welvitix.workspace.md.dialog.CreatePeriodicCellDialog;

/**
 * Action &gt; Create MD Box on ethanol with the dialog's defaults (density 1, edge 10 A:
 * 13 molecules): the box holds the 13 molecules asked for, whole and inside it, the source
 * molecule is gone, and the status bar shows the new atom count.
 */
public class CreateMDBoxTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static boolean clickOK(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && "OK".equals(((AbstractButton) k).getText()) && k.isShowing()) {
				((AbstractButton) k).doClick();
				return true;
			}
			if (k instanceof Container && clickOK((Container) k)) {
				return true;
			}
		}
		return false;
	}

	@Test(timeout = 120000)
	public void boxHoldsTheMoleculesAsked() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("Box"), "ethanol.csf");
		final W3DEditCreatePeriodicCellAction action = new W3DEditCreatePeriodicCellAction(ws.getMainFrame(),
				"EDIT_CREATE_MD_BOX", "EDIT_CREATE_MD_BOX_DESC", W3DEditCreatePeriodicCellAction.Style.CREATE_PERIODIC_CELL);
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "")));
		// the grouping result, then the box dialog, answered OK as the user answers them
		final boolean[] boxDialog = { false };
		for (int i = 0; i < 100 && !boxDialog[0]; i++) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing() && clickOK(w)) {
						boxDialog[0] |= w instanceof CreatePeriodicCellDialog;
					}
				}
			});
		}
		assertTrue("the box dialog was answered", boxDialog[0]);
		Thread.sleep(1000);
		final String[] status = new String[1];
		SwingUtilities.invokeAndWait(() -> status[0] = ws.getMainFrame().getStatusBar()
				.getPane(WorkspaceStatusBar.ATOMCOUNT).getText());

		ChemicalSample cs = window.getChemicalSample();
		assertEquals(13, cs.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
		assertEquals(117, cs.getAtomCount());
		assertEquals(104, cs.getBondCount());
		MDBox box = cs.getMDBox();
		for (int r = 0; r < cs.getAtomCount(); r++) {
			double[] f = box.toLattice(cs.getAtomsTable().getAtomXYZ(r).clone());
			for (double v : f) {
				assertTrue("inside the box: " + v, v > -0.1 && v < 1.1);
			}
		}
		assertTrue(status[0], status[0].contains("117"));
	}
}
