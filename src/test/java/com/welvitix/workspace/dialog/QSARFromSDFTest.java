package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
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
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.FormulaColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * Jobs 52, 53: File &gt; New &gt; QSAR from an SDF of nine molecules with measured log P, behind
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

	@Test(timeout = 120000)
	public void quickAndCompleteQSARWithTheirTests() throws Exception {
		File sdf = m_temp.newFile("logp.sdf");
		String[][] molecules = { { "methanol", "CO", "-0.77" }, { "ethanol", "CCO", "-0.31" }, { "propanol", "CCCO", "0.25" },
				{ "butanol", "CCCCO", "0.88" }, { "pentanol", "CCCCCO", "1.51" }, { "hexanol", "CCCCCCO", "2.03" },
				{ "benzene", "c1ccccc1", "2.13" }, { "toluene", "Cc1ccccc1", "2.73" }, { "phenol", "Oc1ccccc1", "1.46" } };
		try (SDFWriter writer = new SDFWriter(new FileWriter(sdf))) {
			SmilesParser smiles = new SmilesParser(SilentChemObjectBuilder.getInstance());
			for (String[] m : molecules) {
				IAtomContainer mol = smiles.parseSmiles(m[1]);
				new StructureDiagramGenerator().generateCoordinates(mol);
				mol.setProperty("NAME", m[0]);
				mol.setProperty("logP", m[2]);
				writer.write(mol);
			}
		}
		HashMap<String, SDFField> fields = new LinkedHashMap<>();
		MDLReader.getListOfDataFieldsFromSDF(sdf, fields);
		// the notice of the descriptors' CSV file, one the user asked not to see again
		WELVITIXPreferences.setBooleanPreference("DO_NOT_SHOW_DESCRIPTORS_AUTOSAVED", true, WELVITIXPreferences.USER);
		final SwingWorkerThread[] worker = new SwingWorkerThread[1];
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
		});
		worker[0].get();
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
}
