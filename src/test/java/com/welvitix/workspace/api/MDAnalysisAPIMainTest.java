package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Job 68: MDAnalysisAPI.main needs no licence; it looks for simulation folders (*.map) in the
 * work folder and skips a *.map entry that is not a folder.
 */
public class MDAnalysisAPIMainTest {

    @Test
    public void mainSkipsWhatIsNotASimulationFolder() throws Exception {
        File dir = Files.createTempDirectory("api68").toFile();
        try {
            File workdir = new File(dir, "work");
            FileUtils.writeStringToFile(new File(workdir, "loose.map"), "not a folder\n", "UTF-8");
            ApiProgram run = ApiProgram.run(MDAnalysisAPI.class, dir, workdir.getPath());
            assertEquals(run.output, 0, run.exitCode);
            assertTrue(run.output, run.output.contains("This is not a folder, skipping"));
            assertTrue(run.output, run.output.contains("0 simulations will be analyzed."));
        } finally {
            FileUtils.deleteDirectory(dir);
        }
    }
}
