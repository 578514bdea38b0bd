package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.plugin.ProcedureState;
import com.welvitix.KnownProcedures;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.StandInInstall;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A PHASE SCF experiment. The Run dialog makes a PhaseProcedure for a Phase procedure
 * id; it copies the sample's settings folder (<code>&lt;sample&gt;.phase</code>) into the work
 * folder with only the input file of its mode (phase_input_scf.dat, as the settings dialog
 * writes it), and the run finishes with the engine stand-in (a step that needs no interface
 * licence).
 */
public class PhaseRunTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        String scf = KnownProcedures.Phase.SCF.getProcedureID();
        m_install = new StandInInstall(new String[] {"StandIn"}, scf, "StandIn");
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    @Test
    public void scfRunTakesTheScfInputOfTheSample() throws Exception {
        File sample = new File(m_install.root, "project/quartz.csf");
        StandInInstall.write(sample, "sample quartz\n");
        File phase = new File(sample.getParentFile(), "quartz.phase");
        StandInInstall.write(new File(phase, "phase_input_scf.dat"), "Control{ condition = initial }\n");
        StandInInstall.write(new File(phase, "phase_input_dos.dat"), "dos\n");
        StandInInstall.write(new File(phase, "file_names_scf"), "&fnames F_INP = './phase_input_scf.dat' /\n");
        StandInInstall.write(new File(phase, "kpoint_scf.dat"), "4 4 4\n");
        StandInInstall.write(new File(phase, "Phase.set"), "x = 1\n");

        String id = KnownProcedures.Phase.SCF.getProcedureID();
        assertNotNull(KnownProcedures.Phase.forProcID(id));
        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                ProcedureLibrary.getCopy(0).getIndexElement(id), "localhost");
        CACheProcedure proc = new PhaseProcedure(params);
        File work = proc.getWorkDir();
        assertTrue(new File(work, "phase_input_scf.dat").isFile());
        assertTrue(new File(work, "file_names_scf").isFile());
        assertTrue(new File(work, "kpoint_scf.dat").isFile());
        assertFalse(new File(work, "phase_input_dos.dat").exists());

        ProcedureDispatcher.getInstance().runProcedure(proc, false);
        StandInInstall.waitDone(proc);
        assertEquals(proc.getMessage(), ProcedureState.FINISHED, proc.getState());
    }
}
