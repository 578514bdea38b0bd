package com.welvitix.chemdraw;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.util.FileSystemUtility;

/**
 * ChemDrawControl is the sketch area of the ChemDraw sketcher. It holds the
 * sketch as an MDL molfile, draws its 2D structure, and hands the sketch to
 * the outside ChemDraw program for editing (a double click, when ChemDraw is
 * installed); the edited file is read back when the program ends.
 */
public class ChemDrawControl extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(ChemDrawControl.class);

	private static final String TMP_FILE = "chemdraw_sketch.mol";

	private static final String EMPTY_MOLFILE = "\n  WELVITIX\n\n  0  0  0  0  0  0  0  0  0  0999 V2000\nM  END\n";

	private static final int MARGIN = 30;

	/** An atom of the drawn structure. */
	private static final class Atom {
		double x;
		double y;
		String symbol;
	}

	private String m_molfile = EMPTY_MOLFILE;

	private final List<Atom> m_atoms = new ArrayList<>();

	private final List<int[]> m_bonds = new ArrayList<>();

	/**
	 * Creates an empty sketch.
	 */
	public ChemDrawControl() {
		setBackground(Color.WHITE);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editInChemDraw();
				}
			}
		});
	}

	/**
	 * Empties the sketch.
	 */
	public void clear() {
		setMolfile(EMPTY_MOLFILE);
	}

	/**
	 * Reads a molfile into the sketch; an unreadable file leaves the sketch
	 * empty (and is logged).
	 * 
	 * @param path the molfile
	 */
	public void read(String path) {
		try {
			setMolfile(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.error("Cannot read the sketch " + path, e);
			setMolfile(EMPTY_MOLFILE);
		}
	}

	/**
	 * Writes the sketch as a molfile into the temporary folder.
	 * 
	 * @return the path of the file
	 * @throws IOException when it cannot be written
	 */
	public String saveStructureToTmpFile() throws IOException {
		File file = new File(FileSystemUtility.getTmpFolder(), TMP_FILE);
		Files.write(file.toPath(), m_molfile.getBytes(StandardCharsets.UTF_8));
		return file.getAbsolutePath();
	}

	/** Hands the sketch to ChemDraw and reads it back when ChemDraw ends. */
	private void editInChemDraw() {
		final File program = ChemDrawCheck.getProgram();
		if (program == null) {
			logger.info("ChemDraw is not installed; the sketch cannot be edited");
			return;
		}
		try {
			final String path = saveStructureToTmpFile();
			final Process process = new ProcessBuilder(program.getAbsolutePath(), path).start();
			Thread waiter = new Thread(() -> {
				try {
					process.waitFor();
					SwingUtilities.invokeLater(() -> read(path));
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}, "ChemDraw editor");
			waiter.setDaemon(true);
			waiter.start();
		} catch (IOException e) {
			logger.error("Cannot start ChemDraw", e);
		}
	}

	private void setMolfile(String text) {
		m_molfile = text;
		parse(text);
		repaint();
	}

	/** Reads the atoms and bonds of a V2000 molfile. */
	private void parse(String text) {
		m_atoms.clear();
		m_bonds.clear();
		String[] lines = text.split("\r?\n", -1);
		if (lines.length < 4 || lines[3].length() < 6) {
			return;
		}
		try {
			int atomCount = Integer.parseInt(lines[3].substring(0, 3).trim());
			int bondCount = Integer.parseInt(lines[3].substring(3, 6).trim());
			for (int i = 0; i < atomCount && 4 + i < lines.length; i++) {
				String line = lines[4 + i];
				Atom atom = new Atom();
				atom.x = Double.parseDouble(line.substring(0, 10).trim());
				atom.y = Double.parseDouble(line.substring(10, 20).trim());
				atom.symbol = line.length() >= 34 ? line.substring(31, 34).trim() : "C";
				m_atoms.add(atom);
			}
			for (int i = 0; i < bondCount && 4 + atomCount + i < lines.length; i++) {
				String line = lines[4 + atomCount + i];
				int a = Integer.parseInt(line.substring(0, 3).trim()) - 1;
				int b = Integer.parseInt(line.substring(3, 6).trim()) - 1;
				int order = Integer.parseInt(line.substring(6, 9).trim());
				if (a >= 0 && b >= 0 && a < m_atoms.size() && b < m_atoms.size()) {
					m_bonds.add(new int[] { a, b, order });
				}
			}
		} catch (RuntimeException e) {
			logger.warn("The sketch is not a readable V2000 molfile: " + e.getMessage());
			m_atoms.clear();
			m_bonds.clear();
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (m_atoms.isEmpty()) {
			return;
		}
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (Atom a : m_atoms) {
			minX = Math.min(minX, a.x);
			maxX = Math.max(maxX, a.x);
			minY = Math.min(minY, a.y);
			maxY = Math.max(maxY, a.y);
		}
		double spanX = Math.max(maxX - minX, 1e-6);
		double spanY = Math.max(maxY - minY, 1e-6);
		double scale = Math.min((getWidth() - 2.0 * MARGIN) / spanX, (getHeight() - 2.0 * MARGIN) / spanY);
		scale = Math.min(scale, 40.0);
		double offX = (getWidth() - spanX * scale) / 2 - minX * scale;
		double offY = (getHeight() + spanY * scale) / 2 + minY * scale;
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke(1.5f));
		for (int[] bond : m_bonds) {
			Atom a = m_atoms.get(bond[0]);
			Atom b = m_atoms.get(bond[1]);
			double x1 = offX + a.x * scale, y1 = offY - a.y * scale;
			double x2 = offX + b.x * scale, y2 = offY - b.y * scale;
			double len = Math.hypot(x2 - x1, y2 - y1);
			double nx = len == 0 ? 0 : -(y2 - y1) / len * 3;
			double ny = len == 0 ? 0 : (x2 - x1) / len * 3;
			int lines = Math.max(1, Math.min(3, bond[2]));
			for (int k = 0; k < lines; k++) {
				double shift = k - (lines - 1) / 2.0;
				g2.drawLine((int) (x1 + nx * shift), (int) (y1 + ny * shift), (int) (x2 + nx * shift), (int) (y2 + ny * shift));
			}
		}
		g2.setFont(getFont().deriveFont(Font.BOLD));
		FontMetrics fm = g2.getFontMetrics();
		for (Atom a : m_atoms) {
			if ("C".equals(a.symbol)) {
				continue;
			}
			int x = (int) (offX + a.x * scale);
			int y = (int) (offY - a.y * scale);
			int w = fm.stringWidth(a.symbol);
			g2.setColor(getBackground());
			g2.fillRect(x - w / 2 - 1, y - fm.getAscent() / 2 - 1, w + 2, fm.getAscent() + 2);
			g2.setColor(Color.BLACK);
			g2.drawString(a.symbol, x - w / 2, y + fm.getAscent() / 2 - 1);
		}
	}
}
