package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.plugin.ProcedureState;
import com.welvitix.KnownProcedures;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.StandInInstall;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * CreateExperimentAPI.main (six MD-ME relaxation experiments) stops at the licence check
 * before any experiment is made. Behind the gate, an MD-ME relaxation experiment made for a copy
 * of the sample in the script folder is stored there as batched, and clearing the folder undoes
 * it. (The MD conditions main sets need a sample with an MD cell.)
 */
public class CreateExperimentAPIMainTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn"}, KnownProcedures.MDME.MD_RELAXATION.getProcedureID(), "StandIn");
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    @Test
    public void mainStopsAtTheLicenceCheck() throws Exception {
        File licence = new File(m_install.root, "licence.l4j");
        StandInInstall.write(licence, "not a licence\n");
        File sample = new File(m_install.root, "water.csf");
        StandInInstall.write(sample, "sample water\n");
        File workdir = new File(m_install.root, "work");
        workdir.mkdirs();
        ApiProgram run = ApiProgram.run(CreateExperimentAPI.class, m_install.root, licence.getPath(), sample.getPath(), workdir.getPath());
        assertNotEquals(0, run.exitCode);
        assertTrue(run.output, run.output.contains("is not a valid license"));
        assertEquals("nothing created before the licence check", 0, workdir.list().length);

        // behind the gate: one experiment as main makes it, without the MD conditions
        String copy = CreateExperimentAPI.copySample(sample.getPath(), workdir.getPath());
        String expDir = CreateExperimentAPI.setupWorkdir(copy);
        CACheProcedure proc = CreateExperimentAPI.createGeneralExperiment(expDir, copy,
                KnownProcedures.MDME.MD_RELAXATION.getProcedureID());
        assertEquals(workdir.getAbsoluteFile(), proc.getWorkDir().getParentFile().getAbsoluteFile());
        ManagedProcedures stored = new ManagedProcedures(workdir);
        assertEquals(1, stored.size());
        assertEquals(ProcedureState.BATCHED, stored.get(0).getProcedure().getState());
        assertEquals(KnownProcedures.MDME.MD_RELAXATION.getProcedureID(), stored.get(0).getProcedure().getLibraryID());

        CreateExperimentAPI.clearExperiments(workdir.getPath());
        assertEquals(0, new ManagedProcedures(workdir).size());
        assertTrue(!new File(expDir).exists());
    }
}
