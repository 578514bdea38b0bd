package com.welvitix.dialog;

import com.welvitix.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A window that shows the pages a {@link Printable} would print, at a chosen scale, and can send
 * them to the printer. The pages are drawn when the preview is built, so it may be built on a
 * worker thread; the window is shown on the event thread.
 */
public class PrintPreview extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(PrintPreview.class);

	/** Most pages drawn. */
	private static final int MAX_PAGES = 100;

	/** Scales offered, in percent. */
	private static final String[] SCALES = { "10 %", "25 %", "50 %", "75 %", "100 %" };

	private final Printable m_target;

	private final PageFormat m_pageFormat;

	private final List<BufferedImage> m_pages = new ArrayList<BufferedImage>();

	private final JPanel m_pagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));

	/**
	 * Draws the pages and shows the preview.
	 * @param target what is printed
	 * @param title the window title
	 * @param pageFormat the page format; null for the printer's default page
	 */
	public PrintPreview(Printable target, String title, PageFormat pageFormat) {
		super(title);
		m_target = target;
		m_pageFormat = pageFormat != null ? pageFormat : PrinterJob.getPrinterJob().defaultPage();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		renderPages();

		JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton print = new JButton(ResourceManager.getResource("PRINT"));
		print.addActionListener(e -> print());
		JButton close = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
		close.addActionListener(e -> dispose());
		final JComboBox<String> scale = new JComboBox<String>(SCALES);
		scale.setSelectedIndex(2);
		scale.addActionListener(e -> showPages(percent((String) scale.getSelectedItem())));
		tools.add(print);
		tools.add(new JLabel(" "));
		tools.add(scale);
		tools.add(close);

		getContentPane().add(tools, BorderLayout.NORTH);
		m_pagePanel.setBackground(Color.gray);
		getContentPane().add(new JScrollPane(m_pagePanel), BorderLayout.CENTER);
		showPages(50);
		setSize(700, 800);
		SwingUtilities.invokeLater(() -> {
			setLocationRelativeTo(null);
			setVisible(true);
		});
	}

	private static int percent(String text) {
		return Integer.parseInt(text.replace("%", "").trim());
	}

	/** Draws every page of the target into an image at full size. */
	private void renderPages() {
		int width = (int) Math.ceil(m_pageFormat.getWidth());
		int height = (int) Math.ceil(m_pageFormat.getHeight());
		for (int index = 0; index < MAX_PAGES; index++) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);
			g.setColor(Color.black);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			try {
				if (m_target.print(g, m_pageFormat, index) != Printable.PAGE_EXISTS) {
					break;
				}
				m_pages.add(image);
			} catch (PrinterException e) {
				logger.error("renderPages() --> page " + index + " failed", e);
				break;
			} finally {
				g.dispose();
			}
		}
	}

	/** Shows the pages at the given scale. */
	private void showPages(int percent) {
		m_pagePanel.removeAll();
		for (BufferedImage page : m_pages) {
			int w = page.getWidth() * percent / 100;
			int h = page.getHeight() * percent / 100;
			m_pagePanel.add(new PagePreview(page.getScaledInstance(w, h, Image.SCALE_SMOOTH), w, h));
		}
		m_pagePanel.revalidate();
		m_pagePanel.repaint();
	}

	/** Sends the target to the printer chosen by the user. */
	private void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(m_target, m_pageFormat);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				logger.error("print() --> failed", e);
				JOptionPane.showMessageDialog(this, e.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/** One page drawn with a frame. */
	private static class PagePreview extends JPanel {

		private static final long serialVersionUID = 1L;

		private final Image m_image;

		PagePreview(Image image, int width, int height) {
			m_image = image;
			setPreferredSize(new Dimension(width + 2, height + 2));
			setBorder(BorderFactory.createLineBorder(Color.black));
			setBackground(Color.white);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.drawImage(m_image, 1, 1, this);
		}
	}
}
