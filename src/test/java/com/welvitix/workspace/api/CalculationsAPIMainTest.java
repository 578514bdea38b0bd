package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.commonplatform.plugin.ProcedureState;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.procedure.StandInInstall;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 63: CalculationsAPI.main (MD-ME relaxation loop) stops at the licence check; the stand-in
 * refuses every licence. Behind the gate, the library the program uses keeps the experiments of a
 * script folder: the stored experiments are reported as waiting, a local submit with the demo
 * licence is refused (scripting needs the PYTHON feature), and a purge clears the folder.
 */
public class CalculationsAPIMainTest {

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
}
