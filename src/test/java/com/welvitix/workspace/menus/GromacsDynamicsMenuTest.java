package com.welvitix.workspace.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.plugin.Procedures;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureFilter;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;

/**
 * Procedure &gt; Gromacs Dynamics. The program started in demo mode leaves the submenu out
 * of the Procedure menu (the GROMACS interface licence is refused); behind that gate, the run
 * action of the submenu offers the procedure library narrowed to GROMACS, which holds the
 * install folder's GROMACS MD procedure, and that procedure is fetched with its GROMACS step.
 */
public class GromacsDynamicsMenuTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static boolean hasItem(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				return true;
			}
			if (c instanceof JMenu && hasItem((JMenu) c, text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void gatedMenuAndGromacsProcedureBehindIt() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		assertTrue(WELVITIXLicense.isDemoMode());
		final JMenu[] menu = new JMenu[1];
		SwingUtilities.invokeAndWait(() -> menu[0] = new CACheProcedureMenu(ws.getMainFrame(), false, false));
		assertTrue(menu[0].getItemCount() > 0);
		assertFalse("no GROMACS licence: no Gromacs submenu", hasItem(menu[0], "Gromacs Dynamics"));

		// what the submenu's run action offers (RunProcedureAction: raw library in demo mode)
		ProcedureLibrary library = ProcedureLibrary.getCopy(0, WELVITIXLicense.isDemoMode(),
				new ProcedureFilter(null, null, new KnownEngines[] { KnownEngines.GROMACS }));
		IndexElement gromacs = library.getIndexElement("GROMACS_MD");
		assertNotNull(gromacs);
		assertNull("only GROMACS procedures", library.getIndexElement("AmberTools_MD"));
		assertEquals("GROMACS", library.getEngineNames("GROMACS_MD")[0]);

		File work = Procedures.retrieveProcedure(gromacs.getId(), gromacs.getBasePath(),
				new File(WELVITIXPreferences.getCAChePath()), m_temp.newFolder("proc"));
		String xml = new String(Files.readAllBytes(new File(work, "GROMACS_MD.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("engine=\"GROMACS\""));
		assertTrue(new File(work, "GROMACS.set").isFile());
	}
}
