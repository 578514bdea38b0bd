package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.commonplatform.plugin.ProcedureState;
import com.welvitix.Util;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.StandInInstall;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * CalculationsAPI.main (MD-ME relaxation loop) stops at the licence check; the stand-in
 * refuses every licence. Behind the gate, the library the program uses keeps the experiments of a
 * script folder: the stored experiments are reported as waiting, a local submit with the demo
 * licence is refused (scripting needs the PYTHON feature), and a purge clears the folder; a pass of
 * the relaxation loop stores a retry of each relaxation that did not complete.
 */
public class CalculationsAPIMainTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn"}, "OG_MM-MM3", "StandIn", "MDME_Relaxation", "StandIn");
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    @Test
    public void mainStopsAtTheLicenceCheck() throws Exception {
        File licence = new File(m_install.root, "licence.l4j");
        StandInInstall.write(licence, "not a licence\n");
        File workdir = new File(m_install.root, "work");
        StandInInstall.write(new File(workdir, "water.csf"), "sample water\n");
        StandInInstall.write(new File(workdir, "ethanol.csf"), "sample ethanol\n");
        ApiProgram run = ApiProgram.run(CalculationsAPI.class, m_install.root, licence.getPath(), workdir.getPath());
        assertNotEquals(0, run.exitCode);
        assertTrue(run.output, run.output.contains("is not a valid license"));
        assertTrue(CalculationsAPI.getStatus(workdir.getPath()).isEmpty());

        // behind the gate
        for (String name : new String[] {"water.csf", "ethanol.csf"}) {
            String sample = new File(workdir, name).getPath();
            CreateExperimentAPI.createGeneralExperiment(CreateExperimentAPI.setupWorkdir(sample), sample, "OG_MM-MM3");
        }
        Map<String, ProcedureState> status = CalculationsAPI.getStatus(workdir.getPath());
        assertEquals(2, status.size());
        assertEquals(ProcedureState.BATCHED, status.get("water.csf"));
        assertFalse("experiments wait", CalculationsAPI.checkLocalStatus(workdir.getPath(), false));
        try {
            CalculationsAPI.submitLocally(WELVITIXLicense.getInstance(), workdir.getPath());
            fail("submitted without a scripting licence");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("not a valid license for scripting"));
        }
        assertEquals(ProcedureState.BATCHED, CalculationsAPI.getStatus(workdir.getPath()).get("ethanol.csf"));
        CalculationsAPI.purgeExperiments(workdir.getPath(), true);
        assertTrue(CalculationsAPI.getStatus(workdir.getPath()).isEmpty());
        assertTrue(CalculationsAPI.checkLocalStatus(workdir.getPath(), true));
    }

    @Test
    public void everyRelaxationNotCompletedIsStoredAgain() throws Exception {
        File workdir = new File(m_install.root, "work");
        for (String name : new String[] {"water", "ethanol"}) {
            String sample = new File(workdir, name + ".csf").getPath();
            StandInInstall.write(new File(sample), "sample " + name + "\n");
            CreateExperimentAPI.createGeneralExperiment(CreateExperimentAPI.setupWorkdir(sample), sample, "MDME_Relaxation");
        }
        // both relaxations ran and ended with annealing not completed
        ManagedProcedures ran = new ManagedProcedures(workdir);
        for (ManagedProcedure mp : ran.getManagedProceduresSnapshot()) {
            mp.getProcedure().setState(ProcedureState.FINISHED);
            File sample = new File(mp.getProcedure().getOutDir(), mp.getProcedure().getMainInputFileName());
            StandInInstall.write(new File(Util.getIODir(sample, false), "MD-ME.msg"), "Annealing NOT COMPLETED\n");
        }
        ran.serializeProcedures();
        assertFalse(CalculationsAPI.checkMDMERelaxationStatus(workdir.getPath()));
        assertEquals("{ethanol.csf=Batched, water.csf=Batched}", new TreeMap<String, ProcedureState>(
                CalculationsAPI.getStatus(workdir.getPath())).toString());
    }
}
