package com.welvitix.workspace.api;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * ReactionsAPI.main stops at the licence check before report.txt is written or any scan runs.
 */
public class ReactionsAPIMainTest {

    @Test
    public void mainStopsAtTheLicenceCheck() throws Exception {
        File dir = Files.createTempDirectory("api69").toFile();
        try {
            File licence = new File(dir, "licence.l4j");
            FileUtils.writeStringToFile(licence, "not a licence\n", "UTF-8");
            File sample = new File(dir, "sample.csf");
            FileUtils.writeStringToFile(sample, "sample\n", "UTF-8");
            File other = new File(dir, "other.csf");
            FileUtils.writeStringToFile(other, "sample\n", "UTF-8");
            File potentials = new File(dir, "potentials");
            potentials.mkdirs();
            File workdir = new File(dir, "work");
            workdir.mkdirs();
            ApiProgram run = ApiProgram.run(ReactionsAPI.class, dir, licence.getPath(), workdir.getPath(), sample.getPath(), other.getPath());
            assertNotEquals(0, run.exitCode);
            assertTrue(run.output, run.output.contains("is not a valid license"));
            assertTrue("nothing created before the licence check", workdir.list().length == 0);
        } finally {
            FileUtils.deleteDirectory(dir);
        }
    }
}
