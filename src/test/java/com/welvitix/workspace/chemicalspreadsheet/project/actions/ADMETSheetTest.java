package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.plugin.CalculatedProperties;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.chemicalspreadsheet.ADMETProcedureListener;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * An ADMET sheet of two samples; the rows of the selected samples are keyed by file name
 * as Evaluate &gt; ADMET keys them (demo mode stops the run before), and the properties the
 * ADMET engine reports for each sample (its "name = value" files) fill one column per property
 * in the sample's row.
 */
public class ADMETSheetTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	private static File sample(File folder, String name, int element) {
		ChemicalSample cs = new ChemicalSample();
		PartRef a = cs.getAtomsTable().addAtom(element, new double[] { 0, 0, 0 }, null, 0, null);
		cs.connectAtoms(a, cs.getAtomsTable().addAtom(1, new double[] { 1.0, 0, 0.2 }, null, 0, null), BondType.Single);
		File target = new File(folder, name + ".csf");
		ModelBuilder.saveSample(cs, null, name).renameTo(target);
		return target;
	}

	@Test(timeout = 60000)
	public void enginePropertiesFillTheRows() throws Exception {
		File folder = m_temp.newFolder("ADMET");
		File first = sample(folder, "alpha", 8);
		File second = sample(folder, "beta", 7);
		ProjectWindow window = TestWorkspace.newSheet(new File(folder, "ADMET.adm"), ProjectLeaderDocument.SubType.ADMET);
		SwingUtilities.invokeAndWait(() -> {
			PLWorksheet sheet = window.getAllWorksheets().get(0);
			sheet.addChemicalSample(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()), null);
			// as WBEvaluateADMETAction.processEngines: every sample of the sample column
			SampleColumn column = (SampleColumn) sheet.getColumnByViewIndex(0);
			HashMap<String, Integer> locations = new HashMap<String, Integer>();
			for (Cell cell : column.getAllNonNullCells()) {
				locations.put(cell.getChemicalSampleReference().getName(), cell.getRowIndex());
			}
			assertEquals(Integer.valueOf(1), locations.get("beta.csf"));
			ADMETProcedureListener listener = new ADMETProcedureListener(sheet, locations);
			// what ADMETProcedure.postProcess reads from the engine's beta.props and alpha.props
			listener.propertiesCalculated(CalculatedProperties.parse("beta", Arrays.asList("logP = -1.25", "BBB = low")));
			listener.propertiesCalculated(CalculatedProperties.parse("alpha", Arrays.asList("logP = 0.5", "BBB = high")));
			listener.propertiesCalculated(CalculatedProperties.parse("gamma", Arrays.asList("logP = 9")));

			// one column a property, after the sample column
			int logP = sheet.getColumnByViewIndex(1).getCellAt(0).toString().equals("high") ? 2 : 1;
			int bbb = 3 - logP;
			assertEquals(-1.25, Double.parseDouble(sheet.getColumnByViewIndex(logP).getCellAt(1).toString()), 1e-9);
			assertEquals(0.5, Double.parseDouble(sheet.getColumnByViewIndex(logP).getCellAt(0).toString()), 1e-9);
			assertEquals("high", sheet.getColumnByViewIndex(bbb).getCellAt(0).toString());
			assertNull("no row for an unknown sample", sheet.getColumnByViewIndex(logP).getCellAt(2));
		});
	}
}
