package com.welvitix.workspace.cheminfospreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.WELVITIXPreferences;

/**
 * SAR &gt; Train random-forest regression runs the model executor of the install folder on
 * the training input and settings the program writes, and hands the output, figure and model
 * files to the action; Predict runs it again with that model on new molecules. Classified targets
 * (1, 0, -1) give a classifier. An executor that cannot be started is told in the dialog.
 */
public class ModelExecutorTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static final String[][] ALCOHOLS = { { "CO", "-0.77" }, { "CCO", "-0.31" }, { "CCCO", "0.25" },
			{ "CCCCO", "0.88" }, { "CCCCCO", "1.51" }, { "CCCCCCO", "2.03" }, { "CCCCCCCO", "2.6" },
			{ "CCCCCCCCO", "3.0" } };

	/**
	 * Runs the dialog's tasks with Start (after choosing the training scope, if given) and waits for
	 * the post-processor; returns the dialog's text.
	 */
	private static String run(LinkedList<ModelExecutorDialog.Task> tasks, ModelExecutorDialog.PostProcessor done,
			CountDownLatch latch, int seconds, String scope) throws Exception {
		final ModelExecutorDialog[] dialog = new ModelExecutorDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ModelExecutorDialog(null, done, tasks));
		SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			if (scope != null) {
				click(dialog[0], scope);
			}
			click(dialog[0], "Start");
		});
		latch.await(seconds, TimeUnit.SECONDS);
		Thread.sleep(300);
		final String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			text[0] = find(dialog[0], JTextArea.class).get(0).getText();
			dialog[0].dispose();
		});
		return text[0];
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> find(java.awt.Container c, Class<T> type) {
		List<T> found = new java.util.ArrayList<T>();
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof java.awt.Container) {
				found.addAll(find((java.awt.Container) child, type));
			}
		}
		return found;
	}

	private static void click(java.awt.Container c, String label) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (label.equals(b.getText())) {
				b.doClick();
			}
		}
	}

	private File input(String job, boolean classes) throws Exception {
		StringBuilder sb = new StringBuilder("smiles\ttarget\ttest\n");
		for (int i = 0; i < ALCOHOLS.length; i++) {
			double v = Double.parseDouble(ALCOHOLS[i][1]);
			sb.append(ALCOHOLS[i][0]).append('\t').append(classes ? (v > 1.5 ? "1" : v < 0.5 ? "0" : "-1") : ALCOHOLS[i][1])
					.append('\t').append(i == 3 ? 1 : 0).append('\n');
		}
		File f = new File(m_temp.getRoot(), job + ModelExecutorDialog.INPUT_NAME_SUFFIX);
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static ModelExecutorDialog.Task task(String job, ModelExecutorSettings.TaskType type, File input, File model) {
		ModelExecutorSettings settings = new ModelExecutorSettings(job, type);
		settings.setModelFile(model);
		return new ModelExecutorDialog.Task(job, type, input, settings, new File(input.getParentFile(), settings.getName()));
	}

	@Test(timeout = 180000)
	public void trainPredictAndClassify() throws Exception {
		String install = WELVITIXPreferences.getCAChePath();
		WELVITIXPreferences.setCAChePath(new File("install").getAbsolutePath());
		try {
			final File[] trained = new File[3];
			final File[] predicted = new File[1];
			final CountDownLatch[] latch = { new CountDownLatch(1) };
			ModelExecutorDialog.PostProcessor post = new ModelExecutorDialog.PostProcessor() {
				public void modelTrained(File outputFile, File imageFile, File modelFile) {
					trained[0] = outputFile;
					trained[1] = imageFile;
					trained[2] = modelFile;
					latch[0].countDown();
				}

				public void predicted(File outputFile) {
					predicted[0] = outputFile;
					latch[0].countDown();
				}
			};
			LinkedList<ModelExecutorDialog.Task> tasks = new LinkedList<>();
			tasks.add(task("sheet", ModelExecutorSettings.TaskType.TRAIN, input("sheet", false), null));
			run(tasks, post, latch[0], 60, "Quick training");
			List<String> out = Files.readAllLines(trained[0].toPath());
			assertEquals(ALCOHOLS.length + 1, out.size());
			assertTrue(trained[1].length() > 0 && trained[2].length() > 0);
			// longer chains, larger predicted log P; a quick forest follows its training rows (one
			// drawing 64 of all 4096 bits at a split, most of them 0 in every alcohol, kept near the mean)
			assertTrue(out.toString(), Double.parseDouble(out.get(8)) > Double.parseDouble(out.get(1)));
			double[] y = Arrays.stream(ALCOHOLS).mapToDouble(a -> Double.parseDouble(a[1])).toArray();
			double mean = (Arrays.stream(y).sum() - y[3]) / (y.length - 1), ss = 0, res = 0;
			for (int i = 0; i < y.length; i++) {
				if (i != 3) {
					ss += (y[i] - mean) * (y[i] - mean);
					res += Math.pow(y[i] - Double.parseDouble(out.get(i + 1)), 2);
				}
			}
			assertTrue(out.toString(), 1 - res / ss > 0.5);

			File newMolecules = new File(m_temp.getRoot(), "new" + ModelExecutorDialog.INPUT_NAME_SUFFIX);
			Files.write(newMolecules.toPath(), Arrays.asList("smiles", "CCCCCCCCCO", "C"));
			tasks.add(task("new", ModelExecutorSettings.TaskType.PREDICT, newMolecules, trained[2]));
			latch[0] = new CountDownLatch(1);
			run(tasks, post, latch[0], 60, null);
			List<String> p = Files.readAllLines(predicted[0].toPath());
			assertEquals("sheet predicted", p.get(0));
			assertTrue(p.toString(), Double.parseDouble(p.get(1)) > Double.parseDouble(p.get(2)));

			tasks.add(task("classes", ModelExecutorSettings.TaskType.TRAIN, input("classes", true), null));
			latch[0] = new CountDownLatch(1);
			run(tasks, post, latch[0], 60, null);
			out = Files.readAllLines(trained[0].toPath());
			assertEquals("RFC predicted class\tRFC positive probability", out.get(0));

			// no executor in the install folder: the dialog says why nothing ran
			WELVITIXPreferences.setCAChePath(m_temp.newFolder("empty").getAbsolutePath());
			tasks.add(task("sheet", ModelExecutorSettings.TaskType.TRAIN, input("sheet", false), null));
			String text = run(tasks, post, new CountDownLatch(1), 3, null);
			assertTrue(text, text.contains("Cannot run"));
		} finally {
			WELVITIXPreferences.setCAChePath(install);
		}
	}

	@Test(timeout = 60000)
	public void failingExecutorGivesNoModel() throws Exception {
		String install = WELVITIXPreferences.getCAChePath();
		File failing = m_temp.newFolder("failing");
		File exec = new File(failing, "ModelExecutor.exe");
		Files.write(exec.toPath(), "#!/bin/sh\nexit 3\n".getBytes(StandardCharsets.US_ASCII));
		exec.setExecutable(true);
		WELVITIXPreferences.setCAChePath(failing.getAbsolutePath());
		try {
			final CountDownLatch latch = new CountDownLatch(1);
			ModelExecutorDialog.PostProcessor post = new ModelExecutorDialog.PostProcessor() {
				public void modelTrained(File outputFile, File imageFile, File modelFile) {
					latch.countDown();
				}

				public void predicted(File outputFile) {
					latch.countDown();
				}
			};
			LinkedList<ModelExecutorDialog.Task> tasks = new LinkedList<>();
			tasks.add(task("sheet", ModelExecutorSettings.TaskType.TRAIN, input("sheet", false), null));
			String text = run(tasks, post, latch, 5, null);
			assertEquals("no model from a failed run", 1, latch.getCount());
			assertTrue(text, text.contains("exit code 3"));
		} finally {
			WELVITIXPreferences.setCAChePath(install);
		}
	}
}
