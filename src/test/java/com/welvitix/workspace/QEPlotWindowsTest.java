package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.framework.mdi.MDIChildWindow;

/**
 * The result files of Quantum ESPRESSO (density of states, bands with the DOS beside them,
 * dielectric function) opened through Workspace's own file path show in their plot windows with
 * the data of the files. (The .eps.out file goes through the document and window the open path
 * makes for it: File > Open now classes every .out as engine text.)
 */
public class QEPlotWindowsTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = new File(m_temp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	@SuppressWarnings("unchecked")
	private static <T extends MDIChildWindow> T waitFor(final Workspace ws, final Class<T> type, final String path)
			throws Exception {
		final MDIChildWindow[] found = new MDIChildWindow[1];
		for (int i = 0; i < 100 && found[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
					if (type.isInstance(w) && path.equals(w.getDocument().getName())) {
						found[0] = w;
					}
				}
			});
		}
		if (found[0] == null) {
			StringBuilder open = new StringBuilder();
			for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
				open.append(w.getClass().getSimpleName()).append(':').append(w.getDocument() == null ? null : w.getDocument().getName()).append(' ');
			}
			assertNotNull(type.getSimpleName() + " on " + path + "; open: " + open + "; dialog: "
					+ StartedWorkspace.answerDialogs(new java.util.ArrayList<String>()), found[0]);
		}
		return (T) found[0];
	}

	/** Draws the chart on the event thread, where the window paints it too (JFreeChart is not thread-safe). */
	private static boolean drawn(java.util.function.BiFunction<Integer, Integer, BufferedImage> chart) throws Exception {
		BufferedImage[] img = new BufferedImage[1];
		SwingUtilities.invokeAndWait(() -> img[0] = chart.apply(400, 300));
		return drawn(img[0]);
	}

	private static boolean drawn(BufferedImage img) {
		int first = img.getRGB(0, 0);
		int other = 0;
		for (int y = 0; y < img.getHeight(); y += 2) {
			for (int x = 0; x < img.getWidth(); x += 2) {
				if (img.getRGB(x, y) != first) {
					other++;
				}
			}
		}
		return other > 500;
	}

	@Test(timeout = 120000)
	public void dosBandAndEpsilonFilesOpenInTheirPlotWindows() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		File dos = write("Si.dos", "#  E (eV)   dos(E)     Int dos(E) EFermi =    6.325 eV\n"
				+ " -10.000  0.1000E+00  0.0000E+00\n  -5.000  0.2500E+00  0.1000E-02\n"
				+ "   0.000  0.4000E+00  0.3500E-02\n   5.000  0.3000E+00  0.5000E-02\n");
		write("Si.bands.in", "&CONTROL\n    calculation = 'bands'\n/\nK_POINTS crystal_b\n3\n"
				+ "  0.0 0.0 0.0 2 !gG\n  0.5 0.0 0.5 1 !X\n  0.5 0.25 0.75 1 !W\n");
		File gnu = write("Si.band.gnu", "      0.0000   -5.80\n      0.5000   -5.00\n      1.0000   -3.00\n"
				+ "      1.2000   -2.50\n\n      0.0000    6.20\n      0.5000    5.00\n      1.0000    2.00\n"
				+ "      1.2000    1.50\n\n");
		write("epsr_Si.dat", "# energy grid [eV]     epsr_x  epsr_y  epsr_z\n  1.0  12.0 12.0 12.0\n  2.0  -3.0 -3.0 -3.0\n");
		write("epsi_Si.dat", "# energy grid [eV]     epsi_x  epsi_y  epsi_z\n  1.0  0.0 0.0 0.0\n  2.0  4.0 4.0 4.0\n");
		File eps = write("Si.eps.out", "     Program EPSILON\n");
		// one file a time, as File > Open does (several at once open no windows)
		for (File file : new File[] { dos, gnu }) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					ws.openFiles(new File[] { file });
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		}

		DOSWindow dosWindow = waitFor(ws, DOSWindow.class, dos.getAbsolutePath());
		XYPlot dosPlot = dosWindow.getDocument().getChart().getChartPanel().getChart().getXYPlot();
		assertEquals(4, dosPlot.getDataset().getItemCount(0));
		assertEquals(0.4, dosPlot.getDataset().getYValue(0, 2), 1e-9);
		assertTrue("the DOS chart is drawn", drawn(dosWindow::createImage));

		// the band window shares its energy axis with the DOS of the same name beside it
		GNUWindow gnuWindow = waitFor(ws, GNUWindow.class, gnu.getAbsolutePath());
		assertEquals(2, gnuWindow.getDocument().getChart().getBands().size());
		Plot bandPlot = gnuWindow.getDocument().getChart().getChartPanel().getChart().getPlot();
		assertTrue(bandPlot instanceof CombinedRangeXYPlot);
		assertEquals(2, ((CombinedRangeXYPlot) bandPlot).getSubplots().size());
		assertTrue("the band chart is drawn", drawn(gnuWindow::createImage));

		// the dielectric function: the document and window the open path makes for a .eps.out
		SwingUtilities.invokeAndWait(() -> {
			try {
				EpsilonDocument doc = (EpsilonDocument) Workspace.getEpsilonWindowTemplate().createDocument();
				doc.open(ws.getMainFrame(), eps.getAbsolutePath(), null, null);
				ws.displayQuantumEspressoDocument(doc);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// refractive index from the dielectric function: eps = 12 gives n = sqrt(12)
		EpsilonWindow epsWindow = waitFor(ws, EpsilonWindow.class, eps.getAbsolutePath());
		XYPlot epsPlot = epsWindow.getDocument().getChart().getChartPanel().getChart().getXYPlot();
		assertEquals(Math.sqrt(12), epsPlot.getDataset().getYValue(0, 0), 1e-9);
		assertTrue("the epsilon chart is drawn", drawn(epsWindow::createImage));
	}
}
