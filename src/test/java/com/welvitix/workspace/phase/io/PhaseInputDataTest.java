package com.welvitix.workspace.phase.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Reads a PHASE input file with nested blocks, a property line and a table, and writes it back.
 */
public class PhaseInputDataTest {

	private static final String INPUT = String.join("\n",
			"control{",
			"  condition = initial",
			"  cpumax = 1 day, max_iteration = 30",
			"}",
			"structure{",
			"  atom_list{",
			"    atoms{",
			"    #tag element rx ry rz",
			"      Si 0.0 0.0 0.0",
			"      Si 0.25 0.25 0.25",
			"    }",
			"  }",
			"}",
			"");

	@Test
	public void readsBlocksPropertiesAndTablesAndWritesThemBack() throws Exception {
		File in = File.createTempFile("phase", ".inp");
		File out = File.createTempFile("phase", ".inp");
		try {
			Files.writeString(in.toPath(), INPUT);
			PhaseInputData data = PhaseInputData.read(in);
			assertEquals("initial", data.getBlock("control").getProperty("condition"));
			assertEquals("30", data.getBlock(" Control ").getProperty("max_iteration"));
			PhaseInputBlock atomList = data.getBlock("structure/atom_list");
			assertNotNull(atomList);
			assertEquals(2, atomList.getTable("atoms").getNumberOfRows());
			assertEquals("0.25", atomList.getTable("atoms").getValue(1, "rx"));
			assertNull(data.getBlock("structure/missing"));

			data.write(out);
			PhaseInputData again = PhaseInputData.read(out);
			assertEquals("1 day", again.getBlock("control").getProperty("cpumax"));
			assertEquals(2, again.getBlock("structure/atom_list").getTable("atoms").getNumberOfRows());
		} finally {
			in.delete();
			out.delete();
		}
	}

	@Test
	public void commentWithBraceBetweenBlocksIsSkipped() throws Exception {
		File in = File.createTempFile("phase", ".inp");
		try {
			Files.writeString(in.toPath(), String.join("\n",
					"control{", "  condition = initial", "}",
					"! accuracy{ follows",
					"accuracy{", "  cutoff_wf = 25", "}", ""));
			PhaseInputData data = PhaseInputData.read(in);
			assertEquals("25", data.getBlock("accuracy").getProperty("cutoff_wf"));
		} finally {
			in.delete();
		}
	}

	@Test
	public void tableWithDefaultsIsWrittenReadably() throws Exception {
		File in = File.createTempFile("phase", ".inp");
		File out = File.createTempFile("phase", ".inp");
		try {
			Files.writeString(in.toPath(), String.join("\n",
					"structure{", "  atom_list{", "    atoms{",
					"    #default mobile = 1", "    #tag element rx",
					"      Si 0.25", "    }", "  }", "}", ""));
			PhaseInputData.read(in).write(out);
			PhaseInputTable atoms = PhaseInputData.read(out).getBlock("structure/atom_list").getTable("atoms");
			assertEquals("0.25", atoms.getValue(0, "rx"));
			assertEquals("1", atoms.getValue(0, "mobile"));
		} finally {
			in.delete();
			out.delete();
		}
	}
}
