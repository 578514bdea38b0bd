package com.welvitix.workspace.api;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Starts one of the command-line API programs in a JVM of its own (they end with System.exit),
 * the way a user starts it, and keeps what it printed.
 */
final class ApiProgram {

    /** exit code of the program */
    final int exitCode;
    /** what it wrote to standard output and standard error */
    final String output;

    private ApiProgram(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /**
     * @param mainClass the program
     * @param workDir folder the program starts in (also the CACHE_PATH, which holds no licence)
     * @param args its arguments
     */
    static ApiProgram run(Class<?> mainClass, File workDir, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-DCACHE_PATH=" + workDir.getAbsolutePath(),
                "-DCACHE_USER_PATH=" + new File(workDir, "user").getAbsolutePath(),
                mainClass.getName()));
        command.addAll(Arrays.asList(args));
        File log = new File(workDir, mainClass.getSimpleName() + ".log");
        Process p = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true)
                .redirectOutput(log).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(mainClass.getSimpleName() + " did not stop within a minute");
        }
        return new ApiProgram(p.exitValue(), FileUtils.readFileToString(log, StandardCharsets.UTF_8));
    }
}
