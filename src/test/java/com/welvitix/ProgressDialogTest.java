package com.welvitix;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Weighted steps of the progress dialog (as the DeePMD workers use them: 25%
 * querying, 75% processing).
 */
public class ProgressDialogTest {

	@Test
	public void stepsAddUpToTheWhole() {
		Map<String, Integer> steps = new LinkedHashMap<>();
		steps.put("querying", 25);
		steps.put("processing", 75);
		ProgressDialog dialog = new ProgressDialog(null, "title", "cancelling", steps);
		assertEquals(0, dialog.overallProgress(0));
		assertEquals(25, dialog.overallProgress(100));
		dialog.nextStep();
		assertEquals(25, dialog.overallProgress(0));
		assertEquals(63, dialog.overallProgress(50));
		assertEquals(100, dialog.overallProgress(100));
		dialog.nextStep();
		assertEquals(100, dialog.overallProgress(100));
		dialog.close();
	}
}
