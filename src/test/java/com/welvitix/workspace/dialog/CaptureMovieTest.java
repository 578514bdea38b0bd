package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.window3d.ChemicalSampleDisplay;

/**
 * Capture a movie of a sample's 3D display (File > Save movie): the frames drawn while capturing
 * are exported to an AVI beside the sample, played at the rate they were captured at.
 */
public class CaptureMovieTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static void click(CaptureMovieDialog dialog, String key) {
		for (Component c : dialog.getContentPane().getComponents()) {
			if (c instanceof JButton && ResourceManager.getResource(key).equals(((JButton) c).getText())) {
				((JButton) c).doClick();
			}
		}
	}

	/** Captures five frames over about 0.2 s (25 a second), exports them to the location and answers the message. */
	private String export(String location) throws Exception {
		ChemicalSample sample = new ChemicalSample();
		sample.setPath(new File(m_temp.getRoot(), "water.csf").getPath());
		ChemicalSampleDisplay display = new ChemicalSampleDisplay(null, new ChemSampSharedContainer(sample), null, null,
				null, null, null);
		CaptureMovieDialog[] dialog = new CaptureMovieDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new CaptureMovieDialog(null, display);
			for (Component c : dialog[0].getContentPane().getComponents()) {
				if (c instanceof JTextField) {
					((JTextField) c).setText(location);
				}
			}
			click(dialog[0], "EXPORT_CAPTURE_LABEL");
		});
		for (int i = 0; i < 5; i++) {
			SwingUtilities.invokeAndWait(() -> dialog[0].frameCaptured(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)));
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {
			click(dialog[0], "BUTTON_STOP");
			click(dialog[0], "EXPORT_EXPORT_LABEL");
		});
		JOptionPane[] done = new JOptionPane[1];
		while (done[0] == null) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					Component c = w.isShowing() && w instanceof JDialog ? ((JDialog) w).getContentPane().getComponents()[0] : null;
					if (c instanceof JOptionPane) {
						done[0] = (JOptionPane) c;
					}
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> done[0].setValue(JOptionPane.OK_OPTION));
		return String.valueOf(done[0].getMessage());
	}

	@Test(timeout = 30000)
	public void captureOfLessThanASecondKeepsItsFrameRate() throws Exception {
		File movie = new File(m_temp.getRoot(), "water.avi");
		export(movie.getPath());
		try (RandomAccessFile avi = new RandomAccessFile(movie, "r")) {
			avi.seek(32);
			int microsPerFrame = Integer.reverseBytes(avi.readInt());
			assertTrue("frame time " + microsPerFrame, microsPerFrame < 1000000 / 7);
		}
	}

	@Test(timeout = 30000)
	public void exportIntoAMissingFolderIsReported() throws Exception {
		String message = export(new File(m_temp.getRoot(), "missing/water.avi").getPath());
		assertTrue(message, message.startsWith("The movie could not be saved"));
	}
}
