package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

import com.commonplatform.dataio.MDLReader;
import com.commonplatform.dataio.SDFField;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.dialog.QSARFromSDFDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditReportQSARAction;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.WBQSARMenu;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.FormulaColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * File &gt; New &gt; QSAR from an SDF of nine molecules with measured log P, behind
 * the spreadsheet licence (demo mode has none), as NewDocumentDialog.createQSAR goes on once the
 * user has filled QSARFromSDFDialog: the molecules' files go in the sheet's samples folder in the
 * project, a quick and a complete QSAR column right of log P predict it, each followed by its test (an
 * error column). The complete kind goes on without the descriptors the samples lack (quantum
 * results, polar area).
 */
public class QSARFromSDFTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	private static void click(Container dialog, String text) {
		for (Component c : dialog.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
			} else if (c instanceof Container) {
				click((Container) c, text);
			}
		}
	}

	/** The first list in the container, in the order its components were added. */
	private static JList<?> firstList(Container container) {
		for (Component c : container.getComponents()) {
			JList<?> list = c instanceof JList ? (JList<?>) c : c instanceof Container ? firstList((Container) c) : null;
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** Runs an action on the event thread and OKs the modal dialogs it opens until done holds. */
	private static void runUntil(Runnable action, BooleanSupplier done) throws Exception {
		SwingUtilities.invokeLater(action);
		final boolean[] finished = { false };
		while (!finished[0]) {
			Thread.sleep(500);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					SwingUtilities.invokeLater(() -> click(w, "OK"));
				}
			}
			SwingUtilities.invokeAndWait(() -> finished[0] = done.getAsBoolean());
		}
	}

	/** The rows of an error column are measured log P less the QSAR column's prediction. */
	private static void assertErrors(Column error, Column qsar) {
		for (int row = 0; row < MOLECULES.length; row++) {
			double predicted = Double.parseDouble(qsar.getCellAt(row).toString());
			assertEquals(MOLECULES[row][0], Double.parseDouble(MOLECULES[row][2]) - predicted,
					Double.parseDouble(error.getCellAt(row).toString()), 0.01);
		}
	}

	private static final String[][] MOLECULES = { { "methanol", "CO", "-0.77" }, { "ethanol", "CCO", "-0.31" },
			{ "propanol", "CCCO", "0.25" }, { "butanol", "CCCCO", "0.88" }, { "pentanol", "CCCCCO", "1.51" },
			{ "hexanol", "CCCCCCO", "2.03" }, { "benzene", "c1ccccc1", "2.13" }, { "toluene", "Cc1ccccc1", "2.73" },
			{ "phenol", "Oc1ccccc1", "1.46" } };

	/** The nine molecules with their measured log P in an SDF, its data fields read as createQSAR reads them. */
	private File writeSDF(HashMap<String, SDFField> fields) throws Exception {
		File sdf = m_temp.newFile("logp.sdf");
		try (SDFWriter writer = new SDFWriter(new FileWriter(sdf))) {
			SmilesParser smiles = new SmilesParser(SilentChemObjectBuilder.getInstance());
			for (String[] m : MOLECULES) {
				IAtomContainer mol = smiles.parseSmiles(m[1]);
				new StructureDiagramGenerator().generateCoordinates(mol);
				mol.setProperty("NAME", m[0]);
				mol.setProperty("logP", m[2]);
				writer.write(mol);
			}
		}
		MDLReader.getListOfDataFieldsFromSDF(sdf, fields);
		// the notice of the descriptors' CSV file, one the user asked not to see again
		WELVITIXPreferences.setBooleanPreference("DO_NOT_SHOW_DESCRIPTORS_AUTOSAVED", true, WELVITIXPreferences.USER);
		return sdf;
	}

	@Test(timeout = 120000)
	public void quickAndCompleteQSARWithTheirTests() throws Exception {
		String[][] molecules = MOLECULES;
		HashMap<String, SDFField> fields = new LinkedHashMap<>();
		File sdf = writeSDF(fields);
		final SwingWorkerThread[] worker = new SwingWorkerThread[1];
		final AtomicInteger tabsOffTheEventThread = new AtomicInteger();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = Workspace.getInstance().getMainFrame();
			QSARFromSDFDialog dialog = new QSARFromSDFDialog(frame, sdf.getAbsolutePath(), fields);
			// named by NAME and log P to predict (preselected), quick and complete QSAR with auto test, no wizard
			click(dialog, ResourceManager.getResource("EXPERT"));
			click(dialog, ResourceManager.getResource("COMPLETE_QSAR"));
			click(dialog, ResourceManager.getResource("BUTTON_CREATE"));
			try {
				worker[0] = NewDocumentDialog.createQSAR(frame, ProjectExplorer.getInstance().getActiveProjectNode(), "logP QSAR",
						sdf, dialog);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// the tabs the QSAR columns make (report, plot, prediction) are added on the event thread
			Workspace.getInstance().getActiveProjectWindow().getPanes().addContainerListener(new ContainerAdapter() {
				public void componentAdded(ContainerEvent e) {
					tabsOffTheEventThread.addAndGet(SwingUtilities.isEventDispatchThread() ? 0 : 1);
				}
			});
		});
		worker[0].get();
		assertEquals(0, tabsOffTheEventThread.get());
		SwingUtilities.invokeAndWait(() -> {
			ProjectWindow window = Workspace.getInstance().getActiveProjectWindow();
			PLWorksheet sheet = window.getAllWorksheets().get(0);
			File project = new File(window.getProjectPath()).getParentFile();
			assertTrue(sheet.getChemicalSampleReferencePathAt(0),
					sheet.getChemicalSampleReferencePathAt(0).startsWith(new File(project, ".logP QSAR_samples").getPath()));
			assertEquals(Arrays.toString(m_temp.getRoot().list()), 1, m_temp.getRoot().list().length);
			assertEquals("logP", sheet.getColumnByViewIndex(2).getHeading(false));
			// the complete QSAR (2.) right of log P, the quick one (1.) right of the first's columns
			for (int view : new int[] { 3, 6 }) {
				Column qsar = sheet.getColumnByViewIndex(view);
				Column error = sheet.getColumnByViewIndex(view + 1);
				assertTrue(qsar.getHeading(true), qsar instanceof AutoQSARColumn
						&& qsar.getHeading(true).startsWith(view == 3 ? "Test of 2." : "Test of 1."));
				assertTrue(error.getHeading(true), error instanceof FormulaColumn);
				for (int row = 0; row < molecules.length; row++) {
					double measured = Double.parseDouble(molecules[row][2]);
					assertNotNull(molecules[row][0], qsar.getCellAt(row));
					double predicted = Double.parseDouble(qsar.getCellAt(row).toString());
					assertEquals(molecules[row][0], measured, predicted, 0.5);
					assertEquals(molecules[row][0], measured - predicted, Double.parseDouble(error.getCellAt(row).toString()), 0.01);
				}
			}
		});
	}

	/**
	 * The expert choice alone: the wizard (its procedure browser and table dialog answered with
	 * their first choices, a quick QSAR of log P) adds a QSAR column to the new sheet, which has no
	 * cells selected for the wizard to evaluate; it is evaluated on every row and tested.
	 */
	@Test(timeout = 120000)
	public void wizardQSARWithItsTest() throws Exception {
		HashMap<String, SDFField> fields = new LinkedHashMap<>();
		File sdf = writeSDF(fields);
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = Workspace.getInstance().getMainFrame();
			QSARFromSDFDialog dialog = new QSARFromSDFDialog(frame, sdf.getAbsolutePath(), fields);
			click(dialog, ResourceManager.getResource("QUICK_QSAR"));
			click(dialog, ResourceManager.getResource("BUTTON_CREATE"));
			try {
				NewDocumentDialog.createQSAR(frame, ProjectExplorer.getInstance().getActiveProjectNode(), "logP wizard",
						sdf, dialog);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final Column[] columns = new Column[2];
		runUntil(() -> {
		}, () -> {
			PLWorksheet sheet = Workspace.getInstance().getActiveProjectWindow().getAllWorksheets().get(0);
			for (int view = 0; view < sheet.getColumnCount(); view++) {
				if (sheet.getColumnByViewIndex(view) instanceof AutoQSARColumn) {
					columns[0] = sheet.getColumnByViewIndex(view);
					columns[1] = sheet.getColumnByViewIndex(view + 1);
				}
			}
			// the test's error column is evaluated last
			return columns[1] instanceof FormulaColumn && columns[1].getCellAt(MOLECULES.length - 1) != null
					&& columns[1].getCellAt(MOLECULES.length - 1).toString().matches("-?[0-9.]+");
		});
		SwingUtilities.invokeAndWait(() -> {
			PLWorksheet sheet = Workspace.getInstance().getActiveProjectWindow().getAllWorksheets().get(0);
			// the wizard's column right of log P, which it predicts
			assertEquals("logP", sheet.getColumnByViewIndex(2).getHeading(false));
			assertTrue(columns[0] == sheet.getColumnByViewIndex(3));
			assertTrue(columns[0].getHeading(true), columns[0].getHeading(true).startsWith("Test of 1."));
			for (int row = 0; row < MOLECULES.length; row++) {
				double predicted = Double.parseDouble(columns[0].getCellAt(row).toString());
				assertEquals(MOLECULES[row][0], Double.parseDouble(MOLECULES[row][2]), predicted, 1.0);
			}
			assertErrors(columns[1], columns[0]);
		});
	}

	/**
	 * The QSAR menu of a QSAR sheet: demo mode, which licenses no spreadsheet, shows none;
	 * built as the sheet's menu bar builds it behind the licence, its Quick QSAR makes a QSAR
	 * column of log P, and its QSAR Residual Plot, with that column selected, adds the column of
	 * residuals right of it (measured less predicted) and a plot of them.
	 */
	@Test(timeout = 120000)
	public void qsarMenuOfTheSheet() throws Exception {
		HashMap<String, SDFField> fields = new LinkedHashMap<>();
		File sdf = writeSDF(fields);
		final SwingWorkerThread[] worker = new SwingWorkerThread[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = Workspace.getInstance().getMainFrame();
			QSARFromSDFDialog dialog = new QSARFromSDFDialog(frame, sdf.getAbsolutePath(), fields);
			// the sheet alone: no quick QSAR, no wizard
			click(dialog, ResourceManager.getResource("QUICK_QSAR"));
			click(dialog, ResourceManager.getResource("EXPERT"));
			click(dialog, ResourceManager.getResource("BUTTON_CREATE"));
			try {
				worker[0] = NewDocumentDialog.createQSAR(frame, ProjectExplorer.getInstance().getActiveProjectNode(), "logP menu",
						sdf, dialog);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		worker[0].get();
		final ProjectWindow window = Workspace.getInstance().getActiveProjectWindow();
		final PLWorksheet sheet = window.getAllWorksheets().get(0);
		final WBQSARMenu[] menu = new WBQSARMenu[1];
		SwingUtilities.invokeAndWait(() -> {
			for (MenuElement e : Workspace.getInstance().getMainFrame().getJMenuBar().getSubElements()) {
				assertTrue(!"QSAR".equals(((JMenuItem) e).getText()));
			}
			menu[0] = new WBQSARMenu(Workspace.getInstance().getMainFrame(), window, "QSAR", new JToolBar());
			assertEquals(11, menu[0].getMenuComponentCount());
			assertEquals("Quick QSAR", menu[0].getItem(0).getText());
			assertEquals("QSAR Residual Plot...", menu[0].getItem(10).getText());
		});
		final Column logP = sheet.getColumnByViewIndex(2);
		runUntil(() -> menu[0].getItem(0).doClick(), () -> sheet.getColumnByViewIndex(3) instanceof AutoQSARColumn
				&& sheet.getColumnByViewIndex(3).getCellAt(MOLECULES.length - 1) != null
				&& sheet.getColumnByViewIndex(3).getCellAt(MOLECULES.length - 1).toString().matches("-?[0-9.]+"));
		final Column qsar = sheet.getColumnByViewIndex(3);
		final int tabs = window.getPanes().getTabCount();
		SwingUtilities.invokeAndWait(() -> {
			// the user goes back to the sheet and clicks the QSAR column's header
			window.getPanes().setSelectedComponent(sheet);
			sheet.selectColumnHeader(3, false);
		});
		runUntil(() -> menu[0].getItem(10).doClick(), () -> window.getPanes().getTabCount() > tabs
				&& sheet.getColumnByViewIndex(4).getCellAt(MOLECULES.length - 1) != null);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(qsar == sheet.getColumnByViewIndex(3) && logP == sheet.getColumnByViewIndex(2));
			Column residuals = sheet.getColumnByViewIndex(4);
			assertTrue(residuals.getHeading(true), residuals.getHeading(true).startsWith("Error in 1."));
			assertErrors(residuals, qsar);
		});
	}

	/** QSAR &gt; Report QSAR on a selected QSAR column adds its report tab, and undo takes it away. */
	@Test(timeout = 120000)
	public void reportOfAQSARColumnAndUndo() throws Exception {
		HashMap<String, SDFField> fields = new LinkedHashMap<>();
		File sdf = writeSDF(fields);
		final SwingWorkerThread[] worker = new SwingWorkerThread[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = Workspace.getInstance().getMainFrame();
			QSARFromSDFDialog dialog = new QSARFromSDFDialog(frame, sdf.getAbsolutePath(), fields);
			// a quick QSAR, no wizard
			click(dialog, ResourceManager.getResource("EXPERT"));
			click(dialog, ResourceManager.getResource("BUTTON_CREATE"));
			try {
				worker[0] = NewDocumentDialog.createQSAR(frame, ProjectExplorer.getInstance().getActiveProjectNode(), "logP report",
						sdf, dialog);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		worker[0].get();
		SwingUtilities.invokeAndWait(() -> {
			ProjectWindow window = Workspace.getInstance().getActiveProjectWindow();
			PLWorksheet sheet = window.getAllWorksheets().get(0);
			window.getPanes().setSelectedComponent(sheet);
			assertTrue(sheet.getColumnByViewIndex(3) instanceof AutoQSARColumn);
			sheet.selectColumnHeader(3, false);
			int tabs = window.getPanes().getTabCount();
			new WBEditReportQSARAction(Workspace.getInstance().getMainFrame(), window, "WBEDITREPORTQSAR",
					"WBEDITREPORTQSAR_TOOLTIP").actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "report"));
			assertEquals(tabs + 1, window.getPanes().getTabCount());
			Workspace.getInstance().getUndoManager().undo();
			assertEquals(tabs, window.getPanes().getTabCount());
		});
	}

	/** The field chosen in the naming list is the one the dialog reports as the naming column. */
	@Test(timeout = 60000)
	public void namingColumnIsTheChosenField() throws Exception {
		HashMap<String, SDFField> fields = new LinkedHashMap<>();
		File sdf = writeSDF(fields);
		SwingUtilities.invokeAndWait(() -> {
			QSARFromSDFDialog dialog = new QSARFromSDFDialog(Workspace.getInstance().getMainFrame(),
					sdf.getAbsolutePath(), fields);
			JList<?> naming = firstList(dialog);
			naming.setSelectedValue(fields.get("NAME"), false);
			assertEquals("NAME", String.valueOf(dialog.getNameByColumn()));
			dialog.dispose();
		});
	}
}
