package com.welvitix.procedure;

import static org.junit.Assert.assertEquals;

import com.commonplatform.iplugin.IComputeEngine;
import com.welvitix.workspace.api.ReactionsAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A run's returned maps go into the sample's ".map" folder under the names the run gave them,
 * where the scripting programs look for them and clean them up.
 */
public class RunMapsTest {

    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    @Test
    public void runsMapsGoIntoTheSampleMapFolderKeptApart() throws Exception {
        File project = m_temp.newFolder("project");
        File sample = new File(project, "water.csf");
        FileUtils.writeStringToFile(sample, "sample water\n", StandardCharsets.UTF_8);
        File work = m_temp.newFolder("water.tmp");
        FileUtils.writeStringToFile(new File(work, "T.xml"), "<procedure id=\"T\"><step engine=\"StandIn\"/></procedure>",
                StandardCharsets.UTF_8);
        CACheProcedure proc = new CACheProcedure(work, sample);
        File map = new File(work, "water.map");
        for (int run = 1; run <= 2; run++) {
            FileUtils.writeStringToFile(map, "map of run " + run + "\n", StandardCharsets.UTF_8);
            proc.transferResults(false, Collections.singletonMap(map, IComputeEngine.TransferrableFiles.MAPFILE),
                    new File(project, "water").getPath(), CACheProcedure.ResultFilesTransfer.TRANSFER_ALL_OVERWRITE_CSF_RELOAD);
        }
        String[] maps = new File(project, "water.map").list();
        if (maps != null) {
            Arrays.sort(maps);
        }
        assertEquals("[water.map, water_1.map]", Arrays.toString(maps));
        ReactionsAPI.cleanupExperimentFiles(project.getPath());
        assertEquals("[]", Arrays.toString(project.list()));
    }
}
