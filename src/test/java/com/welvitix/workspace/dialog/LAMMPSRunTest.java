package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.plugin.ProcedureState;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.workspace.api.WorkspaceAPI;
import com.welvitix.workspace.md.dialog.MDAtomTypeDialog;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A LAMMPS minimisation. The Run dialog makes a LAMMPSProcedure for a LAMMPS id; with
 * the input already made (the edit-input path) it copies the script (.min.lin), the data file
 * (.min.ldt) and the restart file the script reads from the sample's I/O folder into the work
 * folder, and the run finishes with the engine stand-in (a step that needs no interface
 * licence). The real LAMMPS step is refused in demo mode.
 */
public class LAMMPSRunTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn", "LAMMPS"},
                KnownProcedures.LAMMPS.MINIMIZE.getProcedureID(), "StandIn",
                KnownProcedures.LAMMPS.GENERAL_MD.getProcedureID(), "LAMMPS");
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    @Test
    public void minimisationTakesItsInputsAndRuns() throws Exception {
        File project = new File(m_install.root, "project");
        StandInInstall.write(new File(project, "argon.xyz"), "2\nargon pair\nAr 0.0 0.0 0.0\nAr 3.8 0.0 0.0\n");
        assertTrue(WorkspaceAPI.importSamples(new String[] {new File(project, "argon.xyz").getPath()}, project.getPath(), false, false));
        File sample = new File(project, "argon.csf");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(project, "argon.lpo")))) {
            out.writeObject(new LAMMPSPotential("UFF", false));
        }
        StandInInstall.write(new File(project, "argon.min.lin"), "units real\nread_restart argon.rst\nminimize 1e-6 1e-8 1000 10000\n");
        StandInInstall.write(new File(project, "argon.min.ldt"), "2 atoms\n");
        StandInInstall.write(new File(Util.getIODir(sample, false), "argon.rst"), "restart\n");

        String id = KnownProcedures.LAMMPS.MINIMIZE.getProcedureID();
        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                ProcedureLibrary.getRawCopy(0).getIndexElement(id), "localhost");
        CACheProcedure proc = new LAMMPSProcedure(params, false);
        File work = proc.getWorkDir();
        assertTrue(new File(work, "argon.min.lin").isFile());
        assertTrue(new File(work, "argon.min.ldt").isFile());
        assertTrue(new File(work, "argon.rst").isFile());
        ProcedureDispatcher.getInstance().runProcedure(proc, false);
        StandInInstall.waitDone(proc);
        assertEquals(proc.getMessage(), ProcedureState.FINISHED, proc.getState());

        StandInInstall.write(new File(project, "argon.md.lin"), "units real\nrun 100\n");
        StandInInstall.write(new File(project, "argon.md.ldt"), "2 atoms\n");
        CACheProcedure md = new LAMMPSProcedure(new ProcedureParams(new String[] {sample.getAbsolutePath()},
                ProcedureLibrary.getRawCopy(0).getIndexElement(KnownProcedures.LAMMPS.GENERAL_MD.getProcedureID()), "localhost"), false);
        ProcedureDispatcher.getInstance().runProcedure(md, false);
        StandInInstall.waitDone(md);
        assertEquals(ProcedureState.FAILED, md.getState());
        assertTrue(md.getMessage(), md.getMessage().contains("LAMMPS is not licensed"));
    }

    /**
     * MD Atom Types closed with the window's close control counts as cancelled, so the caller
     * restores the sample as on Cancel.
     */
    @Test(timeout = 60000)
    public void atomTypesClosedByTheirWindowAreCancelled() throws Exception {
        final MDAtomTypeDialog[] dialog = new MDAtomTypeDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new MDAtomTypeDialog(null,
                new ChemicalSample()));
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        while (!dialog[0].isShowing()) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> dialog[0].dispatchEvent(
                new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING)));
        while (dialog[0].isShowing()) {
            Thread.sleep(100);
        }
        assertTrue(dialog[0].isCancelled());
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }
}
