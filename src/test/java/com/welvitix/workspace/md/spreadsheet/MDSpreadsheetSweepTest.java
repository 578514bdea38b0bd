package com.welvitix.workspace.md.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.spi.wizard.ResultProgressHandle;

import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.plugin.EngineInfo;
import com.welvitix.Protocol;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.MapDependentInfo;
import com.welvitix.chemicalsample.PLMDAnalysis;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;
import com.welvitix.queue.ssh.LocalSSHServer;
import com.welvitix.procedure.SelectServer;
import com.welvitix.procedure.ServerConnectionListener;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.api.CalculationsAPI.SSHConnection;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderView;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertMDAnalysesAction;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnEvaluationQueue;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * File &gt; New &gt; MD spreadsheet with one cell and the density as variable parameter
 * (two values): the generator writes one sample a value into the spreadsheet's folder, each at
 * its density, makes the MD spreadsheet with a row a sample, saves it and announces it.
 */
public class MDSpreadsheetSweepTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	/** A cell of eight waters (a compound named water) at 0.5 g/cm3, saved into the project. */
	private static ChemicalSample waterCell(Project project) {
		ChemicalSample water = new ChemicalSample();
		water.setName("water");
		Atoms atoms = water.getAtomsTable();
		PartRef o = atoms.addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		water.connectAtoms(o, atoms.addAtom(1, new double[] { 0.96, 0, 0 }, null, 0, null), BondType.Single);
		water.connectAtoms(o, atoms.addAtom(1, new double[] { -0.24, 0.93, 0 }, null, 0, null), BondType.Single);
		ChemicalSample cell = RandomBuilderWizard.packCell(Arrays.asList(water), Arrays.asList(8),
				ModelBuilder.boxForDensity(8 * ModelBuilder.getMass(water), 0.5, 1, 1, 90, 90, 90), 1.7, 5000,
				new Random(1), RandomBuilderWizard.RANDOM_ORIENTATION, "cell", null, null);
		ModelBuilder.saveSample(cell, project, "cell");
		return cell;
	}

	/** One variable of the sample swept from low to high in the given number of intervals. */
	private static Map<PLMDVariable, VariableParameter> sweep(ChemicalSample cell, PLMDVariable.Type type, double low,
			double high, int intervals) {
		Map<PLMDVariable, VariableParameter> variables = new LinkedHashMap<PLMDVariable, VariableParameter>();
		for (PLMDVariable v : PLMDVariable.values(cell)) {
			if (v.getType() == type) {
				variables.put(v, new VariableParameter(v, low, high, intervals));
			}
		}
		return variables;
	}

	/** Makes the MD spreadsheet as the wizard's finish does (its deferred result runs off the event thread). */
	private static List<ModelBuilderEvent> generate(ChemicalSample cell, Map<PLMDVariable, VariableParameter> variables,
			List<Analysis> analyses, Project project, String name) {
		ModelBuilder builder = new ModelBuilder() {
		};
		List<ModelBuilderEvent> built = new ArrayList<ModelBuilderEvent>();
		builder.addListener(built::add);
		MDSpreadsheetGenerator generator = new MDSpreadsheetGenerator(builder, new ArrayList<ChemicalSample>(Arrays.asList(cell)),
				false, variables, new ArrayList<Analysis>(analyses), project, name);
		final String[] failed = new String[1];
		generator.start(null, new ResultProgressHandle() {
			public void setProgress(int currentStep, int totalSteps) {
			}

			public void setProgress(String description, int currentStep, int totalSteps) {
			}

			public void setBusy(String description) {
			}

			public void finished(Object result) {
			}

			public void failed(String message, boolean canNavigateBack) {
				failed[0] = message;
			}

			public boolean isRunning() {
				return true;
			}
		});
		assertNull(failed[0]);
		return built;
	}

	@Test(timeout = 120000)
	public void densitySweep() throws Exception {
		File folder = m_temp.newFolder("MD");
		Project project = Project.createFromPath(folder.getPath(), false);
		ChemicalSample cell = waterCell(project);
		// one interval: two values
		List<ModelBuilderEvent> built = generate(cell, sweep(cell, PLMDVariable.Type.DENSITY, 0.8, 1.0, 1),
				new ArrayList<Analysis>(), project, "MD sweep");
		File sheet = new File(folder, "MD sweep.css");
		assertTrue(sheet.isFile());
		assertEquals(1, built.size());
		assertEquals(sheet, built.get(0).getNewItem());
		File internal = ChemicalSpreadsheetItem.getInternalFolder(sheet);
		double[] expected = { 0.8, 1.0 };
		for (int i = 0; i < 2; i++) {
			File sample = new File(internal, "cell_" + (i + 1) + ".csf");
			assertTrue(sample.getName(), sample.isFile());
			assertEquals(expected[i], MDBoxTools.getDensity(ModelBuilder.readSample(sample)), 0.005);
		}
		String saved = new String(java.nio.file.Files.readAllBytes(sheet.toPath()), "UTF-8");
		assertTrue("rows of the generated samples", saved.contains("cell_2.csf"));
		assertTrue("the density column", saved.contains("MDDensity"));
	}

	/** A density from 0.7 to 1.0 every 0.1 (the wizard's "every" choice) takes four values, ending on 1.0. */
	@Test
	public void densityEveryTenthEndsOnItsLastValue() {
		assertEquals(Arrays.asList(0.7, 0.8, 0.9, 1.0), new VariableParameter(null, 0.7, 1.0, 0.1).getValues());
	}

	/** The showing components of a window, depth first. */
	private static List<Component> components(java.awt.Container c, List<Component> out) {
		for (Component k : c.getComponents()) {
			out.add(k);
			if (k instanceof java.awt.Container) {
				components((java.awt.Container) k, out);
			}
		}
		return out;
	}

	/**
	 * Edit &gt; Insert MD Analyses on an MD spreadsheet: the dialog offers the sheet's
	 * molecules, OK is enabled once Self-Diffusion is added, and OK adds its column to the sheet.
	 */
	@Test(timeout = 120000)
	public void insertAnalyses() throws Exception {
		File folder = m_temp.newFolder("MDI");
		Project project = Project.createFromPath(folder.getPath(), false);
		ChemicalSample cell = waterCell(project);
		generate(cell, sweep(cell, PLMDVariable.Type.DENSITY, 0.8, 1.0, 1), new ArrayList<Analysis>(), project, "MD insert");
		File sheetFile = new File(folder, "MD insert.css");
		ProjectWindow window = TestWorkspace.newSheet(sheetFile, ProjectLeaderDocument.SubType.MD_SPREADSHEET);
		SwingUtilities.invokeAndWait(() -> window.loadProject(sheetFile));
		WBEditInsertMDAnalysesAction action = new WBEditInsertMDAnalysesAction(Workspace.getInstance().getMainFrame(),
				"WBEDITINSERTMDANALYSES", "WBEDITINSERTMDANALYSES_TOOLTIP");
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "")));
		final List<Component> dialog = new ArrayList<Component>();
		for (int i = 0; i < 50 && dialog.isEmpty(); i++) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof AnalysesDialog && w.isShowing()) {
						components(w, dialog);
					}
				}
			});
		}
		assertTrue("the dialog is shown", !dialog.isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			Map<String, AbstractButton> buttons = new HashMap<String, AbstractButton>();
			for (Component k : dialog) {
				if (k instanceof AbstractButton) {
					buttons.put(((AbstractButton) k).getText(), (AbstractButton) k);
				} else if (k instanceof JComboBox) {
					assertEquals("water", ((JComboBox<?>) k).getItemAt(0));
				}
			}
			@SuppressWarnings("unchecked")
			JList<Analysis> available = (JList<Analysis>) dialog.stream().filter(k -> k instanceof JList).findFirst().get();
			for (int i = 0; i < available.getModel().getSize(); i++) {
				if (available.getModel().getElementAt(i).getPhysicalProperty() == Analysis.PhysicalProperty.SELF_DIFFUSION) {
					available.setSelectedIndex(i);
				}
			}
			assertTrue(!buttons.get("OK").isEnabled());
			buttons.get("Add").doClick();
			assertTrue(buttons.get("OK").isEnabled());
			buttons.get("OK").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
		}); // the action's rest, after the dialog
		// the generator saves the sheet with the new column
		String saved = new String(java.nio.file.Files.readAllBytes(sheetFile.toPath()), "UTF-8");
		assertTrue("the self-diffusion column", saved.contains(PLMDAnalysis.SELF_DIFF_COEFF.getPropertyID()));
	}

	/**
	 * On the calculation server (the server stand-in in the home of a local SSH server;
	 * locally, demo mode stops the run at the engine licence): Evaluate of a temperature sweep of
	 * the water cell brings a map back for each row, and the analysis columns show what the MD-ME
	 * Analysis and the rows' maps give: the cell's density, the row's temperature, energies and the
	 * water's self-diffusion.
	 */
	@Test(timeout = 240000)
	public void temperatureSweepAnalysesOnTheServer() throws Exception {
		File folder = m_temp.newFolder("MDT");
		Project project = Project.createFromPath(folder.getPath(), false);
		ChemicalSample cell = waterCell(project);
		List<Analysis> analyses = new ArrayList<Analysis>();
		for (Analysis a : Analysis.getAnalyses()) {
			if (a.getPhysicalProperty() == Analysis.PhysicalProperty.DENSITY
					|| a.getPhysicalProperty() == Analysis.PhysicalProperty.SELF_DIFFUSION
					|| a.getMapDependent() == MapDependentInfo.TEMPERATURE
					|| a.getMapDependent() == MapDependentInfo.KINETIC_ENERGY) {
				analyses.add(a.setup("water", true));
			}
		}
		generate(cell, sweep(cell, PLMDVariable.Type.TEMPERATURE, 280, 320, 2), analyses, project, "MD temperatures");
		File sheetFile = new File(folder, "MD temperatures.css");
		final PLWorksheet[] sheet = new PLWorksheet[1];
		SwingUtilities.invokeAndWait(() -> {
			ProjectWindow window = new ProjectWindow(new ProjectLeaderView(
					new ProjectLeaderDocument(ProjectLeaderDocument.SubType.MD_SPREADSHEET)), null);
			window.loadProject(sheetFile);
			sheet[0] = window.getAllWorksheets().get(0);
		});
		// what Evaluate hands the queue with the sheet's cells selected
		Map<Column, int[]> evaluated = new LinkedHashMap<Column, int[]>();
		Map<PLMDAnalysis, PropertyColumn> columns = new HashMap<PLMDAnalysis, PropertyColumn>();
		PropertyColumn simulation = null;
		for (int i = 0; i < sheet[0].getColumnCount(); i++) {
			Column c = sheet[0].getColumnByViewIndex(i);
			if (c instanceof PropertyColumn && ((PropertyColumn) c).getExperimentType() != PropertyColumn.ExperimentType.MD_VARIABLE) {
				evaluated.put(c, new int[] { 0, 1, 2 });
				if (((PropertyColumn) c).getExperimentType() == PropertyColumn.ExperimentType.MD_MAP) {
					simulation = (PropertyColumn) c;
				} else {
					columns.put(PLMDAnalysis.forPropertyID(((PropertyColumn) c).getPropertyID()), (PropertyColumn) c);
				}
			}
		}
		assertEquals(4, columns.size());
		// locally in demo mode the run stops at the MD-ME interface licence
		ColumnEvaluationQueue.getInstance().addColumns(new LinkedHashMap<Column, int[]>(Map.of(simulation, new int[] { 0 })),
				null, false, SelectServer.getAvailableLocalEngines(), "localhost");
		assertEquals("The engine MD-ME is not licensed", simulation.getCellAt(0).getText());
		try (LocalSSHServer server = new LocalSSHServer(m_temp.newFolder("home"));
				SSHConnection connection = SSHConnection.connect(Protocol.SSH, server.getHost(), LocalSSHServer.LOGIN,
						LocalSSHServer.PASSWORD)) {
			// the server chosen in Evaluate's Select Server dialog
			CompletableFuture<Map<String, EngineInfo>> engines = new CompletableFuture<Map<String, EngineInfo>>();
			SelectServer.retrieveEngineNames(connection.getServer(), null, new ServerConnectionListener() {
				public void connected(Map<String, EngineInfo> info) {
					engines.complete(info);
				}

				public void failed(Exception e) {
					engines.completeExceptionally(e);
				}

				public void cancelled() {
					engines.cancel(false);
				}

				public void timeouted() {
					engines.cancel(false);
				}
			}, null, true);
			ColumnEvaluationQueue.getInstance().addColumns(evaluated, null, false, engines.get(), connection.getServer());
		}
		for (int row = 0; row < 3; row++) {
			assertTrue("row " + row + " has a map", simulation.getCellAt(row).getChemicalSampleReference().getName().endsWith(".map"));
			ChemicalSample sample = ModelBuilder.readSample(new File(ChemicalSpreadsheetItem.getInternalFolder(sheetFile), "cell_" + (row + 1) + ".csf"));
			assertEquals(MDBoxTools.getDensity(sample), value(columns.get(PLMDAnalysis.DENSITY), row), 1e-6);
			assertEquals(280 + 20 * row, value(columns.get(PLMDAnalysis.TEMPERATURE), row), 1.0);
			// kinetic energy of 8 molecules (3/2 N k T a molecule), kJ/mol
			assertEquals(1.5 * 8 * 8.314462618e-3 * (280 + 20 * row), value(columns.get(PLMDAnalysis.KINETIC_ENERGY), row), 0.5);
			double diffusion = value(columns.get(PLMDAnalysis.SELF_DIFF_COEFF), row);
			assertTrue("self-diffusion " + diffusion, diffusion > 1e-2 && diffusion < 1e2);
		}
	}

	private static double value(PropertyColumn column, int row) {
		return Double.parseDouble(String.valueOf(column.getCellAt(row).getValue()));
	}
}
