package com.welvitix.procedure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The install folder shipped with the program serves the procedures the program fetches by id
 * (protein clean-up, solvation, the MO-G input run, ADMET, QSAR preconditioning, the reactions
 * script's IRC, the import optimization): each is in Procedures.zip, parses, and each step's
 * engine has a plug-in and its settings file; the descriptors the spreadsheet evaluates itself are
 * there too, with one step of the workspace and no settings.
 */
public class InstalledProceduresTest {

    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    @Test
    public void proceduresFetchedByIdAreShipped() throws Exception {
        File install = new File("install").getAbsoluteFile();
        PluginManager plugins = new PluginManager(false);
        assertTrue(plugins.loadLocalPlugins(null, install, null).isEmpty());
        String[] ids = {"OG_MM-MM3_CleaningProtein", "OG_MM-MM3_Solvating", "Run_MO-G_Input", "EvalADMET",
            "QSAR_PM6_Geo_Tab_Polar", "QSAR_PM6-H2O_Geo_Tab_Polar", "MO-G_IRC_PM3+1_H2O", "MM2_PLGeo"};
        for (int i = 0; i < ids.length; i++) {
            File dir = Procedures.retrieveProcedure(ids[i], null, install, m_temp.newFolder("p" + i));
            ProcedureData data = Procedures.parseProcedure(new File(dir, ids[i] + ".xml"));
            assertEquals(ids[i], data.getProcedureID());
            assertTrue(ids[i], data.getSteps().length > 0);
            for (ProcedureStep step : data.getSteps()) {
                assertNotNull(ids[i] + " needs " + step.getEngineName(), plugins.getEngine(step.getEngineName()));
                String settings = step.getFile(IComputeEngine.TransferrableFiles.SETTINGS);
                assertTrue(ids[i] + ": " + settings, new File(dir, settings).isFile());
            }
            Procedures.retrieveParametersFiles(data.getSteps(), install, dir);
        }
        for (String id : new String[] {"PLevalMolecularWeight", "ExtractFromSample"}) {
            File dir = Procedures.retrieveProcedure(id, null, install, m_temp.newFolder(id));
            ProcedureStep[] steps = Procedures.parseProcedure(new File(dir, id + ".xml")).getSteps();
            // one step without settings: no two such columns are taken for one run
            assertEquals(1, steps.length);
            assertNull(steps[0].getFile(IComputeEngine.TransferrableFiles.SETTINGS));
        }
    }
}
