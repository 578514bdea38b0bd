package com.welvitix.workspace.chemicalspreadsheet.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.GeneticRegressionCalculator;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.dialog.MicroscopeOptionsDialog;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PreferencesDialog;
import com.welvitix.workspace.chemicalspreadsheet.dialog.QSARColumnChooser;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateRegressionAction;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * A regression column (Insert column &gt; Regression, multiple linear, with the columns
 * the chooser returns: the predicted column first, then the predictor) is added to a sheet of
 * measured data and evaluated for its rows: the fitted equation predicts each row. A scatter
 * plot of the data shows the regression line and is saved with the sheet.
 */
public class RegressionSheetTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	@Test(timeout = 60000)
	public void linearRegressionOfMeasuredData() throws Exception {
		ProjectWindow window = TestWorkspace.newSheet(new File(m_temp.getRoot(), "QSAR data.css"),
				ProjectLeaderDocument.SubType.SPREADSHEET);
		final PLWorksheet sheet = window.getAllWorksheets().get(0);
		final RegressionColumn[] regression = new RegressionColumn[1];
		SwingUtilities.invokeAndWait(() -> {
			// y = 2 x + 1 with small noise, in the first two data columns
			StringBuilder clip = new StringBuilder();
			double[] noise = { 0.02, -0.01, 0.0, 0.01, -0.02, 0.01, 0.0, -0.01, 0.02, -0.02, 0.0, 0.01 };
			for (int i = 0; i < noise.length; i++) {
				clip.append(2 * i + 1 + noise[i]).append('\t').append(i).append('\n');
			}
			String text = clip.toString();
			sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(text, "\n"), text, new int[] { 0 },
					new int[] { 1 }, new ArrayList<Integer>());
			ArrayList<Column> dependents = new ArrayList<Column>();
			dependents.add(sheet.getColumnByViewIndex(1));
			dependents.add(sheet.getColumnByViewIndex(2));
			DataModel model = sheet.getDataModel();
			// as ColumnFactory makes it for the Analysis kind, Regression category
			regression[0] = new RegressionColumn(model, model.getNextModelIndex(), dependents,
					RegressionColumn.MULTIPLE_REGRESSION, "Multiple linear regression", false);
			model.insertColumn(regression[0], 3);
		});
		int[] rows = new int[12];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		// the evaluation queue evaluates off the event thread
		regression[0].evaluate(rows, null, false);
		SwingUtilities.invokeAndWait(() -> {
		});
		for (int i = 0; i < rows.length; i++) {
			Cell cell = regression[0].getCellAt(i);
			assertNotNull("row " + i, cell);
			assertEquals(2 * i + 1, Double.parseDouble(cell.toString()), 0.1);
		}
		assertTrue(sheet.getColumnByViewIndex(3) == regression[0]);

		// View > Scatter plot of the measured and the fitted values against x (what the action
		// does with the chooser's answer), with the regression line switched on; saved and read back
		File file = new File(window.getProjectPath());
		SwingUtilities.invokeAndWait(() -> {
			ScatterPlot plot = new ScatterPlot(sheet.getColumnByViewIndex(2),
					new Column[] { sheet.getColumnByViewIndex(1), regression[0] }, sheet);
			window.addTab(plot);
			assertTrue("the sheet's window is active", Workspace.getInstance().getActiveProjectWindow() == window);
			assertTrue("the plot is the active tab", window.getActiveTab() == plot);
			// the measured series picked, as by a click on it
			plot.selectYaxis(0);
			JCheckBoxMenuItem item = new JCheckBoxMenuItem("regression", true);
			new WBEvaluateRegressionAction(Workspace.getInstance().getMainFrame(), window,
					"WBEVALUATEREGRESSION", "WBEVALUATEREGRESSION").actionPerformed(
							new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "regression"));
			assertTrue(plot.getShouldShowRegression());
			try {
				window.writeProject(file.getAbsolutePath());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			window.loadProject(file);
			ScatterPlot reread = null;
			for (int i = 0; i < window.getPanes().getTabCount(); i++) {
				if (window.getPanes().getComponentAt(i) instanceof ScatterPlot) {
					reread = (ScatterPlot) window.getPanes().getComponentAt(i);
				}
			}
			assertNotNull("the plot is read back", reread);
			// the line shows again on the measured series once it is picked
			reread.selectYaxis(0);
			assertTrue(reread.getShouldShowRegression());
		});
	}

	@Test(timeout = 60000)
	public void emptyRegressionCellIsReadBack() throws Exception {
		ProjectWindow window = TestWorkspace.newSheet(new File(m_temp.getRoot(), "empty cell.css"),
				ProjectLeaderDocument.SubType.SPREADSHEET);
		final PLWorksheet sheet = window.getAllWorksheets().get(0);
		final RegressionColumn[] regression = new RegressionColumn[1];
		SwingUtilities.invokeAndWait(() -> {
			StringBuilder clip = new StringBuilder();
			for (int i = 0; i < 12; i++) {
				clip.append(2 * i + 1).append('\t').append(i).append('\n');
			}
			String text = clip.toString();
			sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(text, "\n"), text, new int[] { 0 },
					new int[] { 1 }, new ArrayList<Integer>());
			ArrayList<Column> dependents = new ArrayList<Column>();
			dependents.add(sheet.getColumnByViewIndex(1));
			dependents.add(sheet.getColumnByViewIndex(2));
			DataModel model = sheet.getDataModel();
			regression[0] = new RegressionColumn(model, model.getNextModelIndex(), dependents,
					RegressionColumn.MULTIPLE_REGRESSION, "Multiple linear regression", false);
			model.insertColumn(regression[0], 3);
		});
		int[] rows = new int[11];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i + 1;
		}
		regression[0].evaluate(rows, null, false);
		SwingUtilities.invokeAndWait(() -> {
			// row 0 holds a regression cell without a value, as the column makes for a row it has
			// no value for yet
			regression[0].setCellAt(regression[0].createNewCell(null, null), 0);
			File file = new File(window.getProjectPath());
			try {
				window.writeProject(file.getAbsolutePath());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			window.loadProject(file);
			Column reread = window.getAllWorksheets().get(0).getColumnByViewIndex(3);
			assertTrue(reread instanceof RegressionColumn);
			assertNotNull("the empty cell is read back", reread.getCellAt(0));
			assertNotNull("the cells after it are read back", reread.getCellAt(3));
			assertEquals(7, Double.parseDouble(reread.getCellAt(3).toString()), 0.1);
		});
	}

	@Test(timeout = 60000)
	public void copyOfAFitThatDroppedADescriptorPredictsTheSame() throws Exception {
		ProjectWindow window = TestWorkspace.newSheet(new File(m_temp.getRoot(), "best.css"),
				ProjectLeaderDocument.SubType.SPREADSHEET);
		final PLWorksheet sheet = window.getAllWorksheets().get(0);
		final Column[] copy = new Column[1];
		SwingUtilities.invokeAndWait(() -> {
			// y = 2 x + 1 in the first column, an unused descriptor in the second, x in the third
			StringBuilder clip = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				clip.append(2 * i + 1).append('\t').append(i % 2).append('\t').append(i).append('\n');
			}
			String text = clip.toString();
			sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(text, "\n"), text, new int[] { 0 },
					new int[] { 1 }, new ArrayList<Integer>());
			ArrayList<Column> dependents = new ArrayList<Column>();
			for (int c = 1; c <= 3; c++) {
				dependents.add(sheet.getColumnByViewIndex(c));
			}
			DataModel model = sheet.getDataModel();
			// a best-subset fit keeps x only: the second descriptor's coefficient is 0
			RegressionColumn fit = new RegressionColumn(model, model.getNextModelIndex(), dependents,
					new double[] { 0, 2, 1 }, RegressionColumn.MULTIPLE_REGRESSION, "Multiple linear regression", false);
			model.insertColumn(fit, 4);
			copy[0] = fit.copy(model, true);
			model.insertColumn(copy[0], 5);
		});
		int[] rows = { 0, 1, 2, 3, 4, 5 };
		copy[0].evaluate(rows, null, false);
		SwingUtilities.invokeAndWait(() -> {
		});
		for (int i : rows) {
			Cell cell = copy[0].getCellAt(i);
			assertNotNull("row " + i, cell);
			assertEquals(2 * i + 1, Double.parseDouble(cell.toString()), 1e-6);
		}
	}

	@Test
	public void covarianceMatrixOfAFitIsSavedAndReadBack() {
		// y = 2 x + 1 with small noise, fitted by the SVD solver the QSAR columns use
		double[] x = { 0, 1, 2, 3, 4, 5 };
		double[] y = { 1.02, 2.99, 5.0, 7.01, 8.98, 11.01 };
		ArrayList<double[]> columns = new ArrayList<double[]>();
		columns.add(y);
		columns.add(x);
		RegressionQuality quality = GeneticRegressionCalculator.solveOneEquationSVD(columns,
				new boolean[] { false, true }, 2, new double[2]);
		assertEquals(2, quality.covarianceMatrix.length);
		// saved as a QSAR column saves it, inside its regressionQuality element, and read back
		Element column = DocumentHelper.createElement("column");
		column.addElement("regressionQuality").add(quality.toElement());
		RegressionQuality reread = new RegressionQuality(column.element("regressionQuality"));
		assertNotNull("the covariance matrix is read back", reread.covarianceMatrix);
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(quality.covarianceMatrix[i], reread.covarianceMatrix[i], 0);
		}
	}

	/**
	 * The quantum model chosen in the spreadsheet's QSAR preferences is read back as chosen: the
	 * preferences dialog opens on it.
	 */
	@Test(timeout = 60000)
	public void qsarQuantumModelIsReadBackAsChosen() throws Exception {
		String stored = WELVITIXPreferences.getQSARQMModel();
		try {
			SwingUtilities.invokeAndWait(() -> {
				ProjectLeader.setQSARQMModel("PM3");
				assertEquals("PM3", ProjectLeader.getQSARQMModel());
				PreferencesDialog dialog = new PreferencesDialog(new JPanel());
				assertEquals("PM3", dialog.getQMMethod());
				dialog.dispose();
			});
		} finally {
			ProjectLeader.setQSARQMModel(stored);
		}
	}

	/**
	 * Closing the spreadsheet's QSAR preferences, microscope options and QSAR prediction chooser
	 * with the window's close control cancels each of them, as Cancel does.
	 */
	@Test(timeout = 60000)
	public void closingTheSpreadsheetOptionDialogsCancelsThem() throws Exception {
		final JDialog[] dialogs = new JDialog[3];
		SwingUtilities.invokeAndWait(() -> {
			dialogs[0] = new PreferencesDialog(new JPanel());
			dialogs[1] = new MicroscopeOptionsDialog(new JPanel());
			dialogs[2] = new QSARColumnChooser(null, "QSAR", null);
		});
		for (final JDialog dialog : dialogs) {
			SwingUtilities.invokeLater(() -> dialog.setVisible(true));
			while (!dialog.isShowing()) {
				Thread.sleep(100);
			}
			SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
			SwingUtilities.invokeAndWait(() -> {
				assertTrue(!dialog.isShowing());
				dialog.dispose();
			});
		}
		assertTrue("preferences", ((PreferencesDialog) dialogs[0]).wasCancelled());
		assertTrue("microscope options", ((MicroscopeOptionsDialog) dialogs[1]).wasCancelled());
		assertTrue("QSAR prediction", ((QSARColumnChooser) dialogs[2]).wasCancelled());
	}
}
