package com.welvitix.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * A procedure script is written and read back with its commands in order.
 */
public class ScriptTest {

    @Test
    public void scriptIsWrittenAndReplayed() throws Exception {
        Script script = new Script();
        script.append(new DebugModeCommand(true));
        script.append(new BatchExperimentWorkdirOnlyCommand("a/water.csf", "chemical sample", "optimized geometry",
                "standard procedure", "ssh://me@host", true));
        File file = File.createTempFile("p13", ".ssc");
        try {
            script.writeScript(file);
            Script read = new Script();
            read.parseScript(file);
            assertEquals(2, read.getCommandCount());
            assertEquals(ScriptCommandName.DEBUG_MODE, read.getCommand(0).getCommandName());
            assertTrue(((DebugModeCommand) read.getCommand(0)).isKeepWorkdirs());
            assertEquals(ScriptCommandName.BATCH_EXPERIMENT_WORKDIR_ONLY, read.getCommand(1).getCommandName());
            assertEquals("ssh://me@host", ((BatchExperimentWorkdirOnlyCommand) read.getCommand(1)).getServer());
        } finally {
            file.delete();
        }
    }

    @Test
    public void unknownCommandIsRejected() throws Exception {
        File file = File.createTempFile("p13", ".ssc");
        try {
            FileUtils.writeStringToFile(file, "<script><command name=\"FORMAT_DISK\"/></script>", StandardCharsets.UTF_8);
            Script read = new Script();
            boolean failed = false;
            try {
                read.parseScript(file);
            } catch (IOException e) {
                failed = true;
            }
            assertTrue(failed);
            assertFalse(read.getCommandCount() > 0);
        } finally {
            file.delete();
        }
    }
}
