package com.welvitix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Running outside commands, in the foreground and in the background.
 */
public class CommandUtilTest {

	@Test
	public void runsAndCollectsOutput() {
		CommandUtil util = new CommandUtil(null, new String[] { "sh", "-c", "echo hello; echo oops >&2; exit 3" });
		util.execute(10000);
		assertEquals(CommandUtil.State.FINISHED, util.getState());
		assertEquals(3, util.getExitValue());
		assertEquals("hello", util.getStdout().get(0));
		assertEquals("oops", util.getStderr().get(0));
	}

	@Test
	public void stopsWhenTooSlow() {
		CommandUtil util = new CommandUtil(null, new String[] { "sleep", "5" });
		util.execute(200);
		assertEquals(CommandUtil.State.TIMEOUT, util.getState());
	}

	@Test
	public void workerFeedsInputAndReportsLines() throws Exception {
		final List<String> lines = new ArrayList<>();
		final Semaphore done = new Semaphore(0);
		CommandUtilWorker worker = new CommandUtilWorker(null, new CommandUtilWorker.OutputListener() {
			public void output(String line, boolean error) {
				lines.add(line);
			}

			public String collectAnswer(String line) {
				return null;
			}

			public void done(CommandUtilWorker.State state, Integer exitValue) {
				done.release();
			}
		}, "cat");
		worker.setInputString("a line\n");
		worker.start();
		// cat ends when its input is closed, after the given text
		assertEquals(true, done.tryAcquire(10, TimeUnit.SECONDS));
		assertEquals(CommandUtilWorker.State.FINISHED, worker.getState());
		assertEquals(Integer.valueOf(0), worker.getExitValue());
		assertNull(worker.getException());
		assertEquals("a line", lines.get(0));
	}
}
