package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.StandInInstall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * WorkspaceAPI.main stops at the licence check (the stand-in refuses every licence);
 * behind the gate, the samples are imported into the work folder and an MM3 optimisation
 * experiment is created for each and run by the local manager (its step names a stand-in engine
 * that needs no interface licence).
 */
public class WorkspaceAPIMainTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn"}, "OG_MM-MM3", "StandIn");
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    @Test
    public void mainStopsAtLicenceAndImportAndOptimiseWorkBehindIt() throws Exception {
        File samples = new File(m_install.root, "samples");
        StandInInstall.write(new File(samples, "water.xyz"), "3\nwater\nO 0.0 0.0 0.0\nH 0.96 0.0 0.0\nH -0.24 0.93 0.0\n");
        File licence = new File(m_install.root, "licence.l4j");
        StandInInstall.write(licence, "not a licence\n");
        File workdir = new File(m_install.root, "work");
        workdir.mkdirs();

        ApiProgram run = ApiProgram.run(WorkspaceAPI.class, m_install.root, licence.getPath(), workdir.getPath(), samples.getPath());
        assertNotEquals(0, run.exitCode);
        assertTrue(run.output, run.output.contains("is not a valid license"));
        assertEquals("nothing imported before the licence check", 0, workdir.list().length);

        // behind the gate: the calls main makes once the licence passes
        StandInInstall.write(new File(samples, "mecn.xyz"), "6\nMeCN\nC 0 0 0\nC 0 0 1.458\nN 0 0 2.615\n"
                + "H 1.028 0 -0.363\nH -0.514 0.89 -0.363\nH -0.514 -0.89 -0.363\n");
        assertTrue(WorkspaceAPI.importSamples(new String[] {new File(samples, "water.xyz").getPath(),
                new File(samples, "mecn.xyz").getPath()}, workdir.getPath(), true, true));
        File csf = new File(workdir, "water.csf");
        assertTrue(csf.isFile());
        // acetonitrile keeps C2H3N: its formed C-N bond is short enough to be triple
        assertEquals(6, MoleculeIO.createChemicalSample(new File(workdir, "mecn.csf").getPath()).getAtomsTable().size());
        // files that cannot be read: their messages, each naming its file, make the result false; the others are still imported
        StandInInstall.write(new File(samples, "bad.pdb"), "HETATM  1 C\n");
        File other = new File(m_install.root, "other");
        other.mkdirs();
        StandInInstall.write(new File(samples, "bad.xyz"), "2\nbad\nO 0 0 0\nH 0.96\n");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertFalse(WorkspaceAPI.importSamples(new String[] {new File(samples, "bad.pdb").getPath(),
                    new File(samples, "bad.xyz").getPath(), new File(samples, "water.xyz").getPath()}, other.getPath(), true, true));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("bad.xyz"));
        assertTrue(new File(other, "water.csf").isFile());
        String expDir = CreateExperimentAPI.setupWorkdir(csf.getPath());
        CACheProcedure proc = CreateExperimentAPI.createGeneralExperiment(expDir, csf.getPath(), "OG_MM-MM3");
        assertEquals("OG_MM-MM3", proc.getLibraryID());
        ProcedureDispatcher.getInstance().getProcedureManager("localhost", true).submit(proc);
        StandInInstall.waitDone(proc);
        assertEquals(proc.getMessage(), ProcedureState.FINISHED, proc.getState());
        assertTrue(FileUtils.readFileToString(csf, StandardCharsets.UTF_8).contains("# optimized"));
    }
}
