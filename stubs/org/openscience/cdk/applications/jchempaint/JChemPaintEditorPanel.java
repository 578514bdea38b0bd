/*
 * Stand-in for org.openscience.cdk.applications.jchempaint.JChemPaintEditorPanel of JChemPaint 2
 * (built on CDK 1.x; not served, and not in CDK 2, which the build uses: cdk-bundle 2.9). A plain
 * 2D structure editor on CDK 2: it shows the molecules it is given in 2D, lets the user draw and
 * erase atoms and bonds, and hands the sketch back through its JChemPaintModel.
 */
package org.openscience.cdk.applications.jchempaint;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.vecmath.Point2d;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.controller.Controller2D;
import org.openscience.cdk.controller.Controller2DModel;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemFile;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.renderer.Renderer2DModel;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.ChemFileManipulator;

/**
 * The editor: a menu bar, a tool bar (New, Open, the element, Draw, Erase, Clean up, Fit), an
 * insert field that adds a molecule typed as SMILES, the drawing panel and a status line.
 */
public class JChemPaintEditorPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(JChemPaintEditorPanel.class);
	private static final String[] ELEMENTS = { "C", "N", "O", "S", "P", "F", "Cl", "Br", "I", "H", "B", "Si" };

	/** The sketch shown and edited. */
	protected JChemPaintModel jchemPaintModel;

	private final JMenuBar m_menuBar = new JMenuBar();
	private final JToolBar m_toolBar = new JToolBar();
	private final JTextField m_insertTextField = new JTextField();
	private final JPanel m_insertPanel = new JPanel(new BorderLayout());
	private final JLabel m_statusBar = new JLabel(" ");
	private final DrawingPanel m_drawingPanel = new DrawingPanel();
	private final JComboBox<String> m_elementCombo = new JComboBox<String>(ELEMENTS);
	private final JToggleButton m_drawButton = new JToggleButton("Draw", true);
	private final JToggleButton m_eraseButton = new JToggleButton("Erase");
	private Controller2D m_controller = null;
	private boolean m_autoFit = true;

	/**
	 * Creates the editor; lines is kept for the callers of the old API (number of tool bar rows)
	 * and size is the preferred size of the drawing panel.
	 */
	public JChemPaintEditorPanel(int lines, Dimension size) {
		super(new BorderLayout());
		JPanel north = new JPanel(new BorderLayout());
		JMenu file = new JMenu("File");
		JMenuItem newItem = new JMenuItem("New");
		newItem.addActionListener(e -> clear());
		file.add(newItem);
		JMenuItem openItem = new JMenuItem("Open...");
		openItem.addActionListener(e -> openFile());
		file.add(openItem);
		m_menuBar.add(file);
		north.add(m_menuBar, BorderLayout.NORTH);

		m_toolBar.setFloatable(false);
		JButton newButton = new JButton("New");
		newButton.setToolTipText("Clear the sketch");
		newButton.addActionListener(e -> clear());
		m_toolBar.add(newButton);
		JButton openButton = new JButton("Open");
		openButton.setToolTipText("Open a mol file");
		openButton.addActionListener(e -> openFile());
		m_toolBar.add(openButton);
		m_elementCombo.setToolTipText("Element of new atoms");
		m_elementCombo.setMaximumSize(m_elementCombo.getPreferredSize());
		m_elementCombo.addActionListener(e -> {
			if (jchemPaintModel != null)
				jchemPaintModel.getControllerModel().setDrawElement((String) m_elementCombo.getSelectedItem());
		});
		m_toolBar.add(m_elementCombo);
		ButtonGroup modes = new ButtonGroup();
		modes.add(m_drawButton);
		modes.add(m_eraseButton);
		m_drawButton.setToolTipText("Click: add atom or raise bond order; drag from an atom: draw a bond");
		m_eraseButton.setToolTipText("Click an atom or a bond to delete it");
		m_drawButton.addActionListener(e -> setDrawMode(Controller2DModel.DrawMode.DRAW));
		m_eraseButton.addActionListener(e -> setDrawMode(Controller2DModel.DrawMode.ERASE));
		m_toolBar.add(m_drawButton);
		m_toolBar.add(m_eraseButton);
		JButton clean = new JButton("Clean");
		clean.setToolTipText("Lay out the sketch in 2D");
		clean.addActionListener(e -> cleanup());
		m_toolBar.add(clean);
		JButton fit = new JButton("Fit");
		fit.setToolTipText("Fit the sketch into the panel");
		fit.addActionListener(e -> {
			fitToPanel();
			m_drawingPanel.repaint();
		});
		m_toolBar.add(fit);
		north.add(m_toolBar, BorderLayout.CENTER);

		m_insertPanel.add(new JLabel(" SMILES: "), BorderLayout.WEST);
		m_insertPanel.add(m_insertTextField, BorderLayout.CENTER);
		m_insertTextField.addActionListener(e -> insertSmiles(m_insertTextField.getText()));
		north.add(m_insertPanel, BorderLayout.SOUTH);

		add(north, BorderLayout.NORTH);
		if (size != null)
			m_drawingPanel.setPreferredSize(size);
		add(m_drawingPanel, BorderLayout.CENTER);
		add(m_statusBar, BorderLayout.SOUTH);
		m_drawingPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (m_autoFit)
					fitToPanel();
			}
		});
		setJChemPaintModel(new JChemPaintModel(), null);
	}

	/** Shows or hides the SMILES insert field. */
	public void setShowInsertTextField(boolean show) {
		m_insertPanel.setVisible(show);
	}

	/** Shows or hides the menu bar. */
	public void setShowMenuBar(boolean show) {
		m_menuBar.setVisible(show);
	}

	/** Shows or hides the status line. */
	public void setShowStatusBar(boolean show) {
		m_statusBar.setVisible(show);
	}

	/** Shows or hides the tool bar. */
	public void setShowToolBar(boolean show) {
		m_toolBar.setVisible(show);
	}

	/** Returns the tool bar (its first two items are New and Open). */
	public JToolBar getToolBar() {
		return m_toolBar;
	}

	/** Returns the panel the sketch is drawn in (it carries the mouse listeners of the editor). */
	public JPanel getDrawingPanel() {
		return m_drawingPanel;
	}

	/** Returns the sketch. */
	public JChemPaintModel getJChemPaintModel() {
		return jchemPaintModel;
	}

	/**
	 * Shows and edits another sketch: the mouse listeners of the drawing panel are replaced by a
	 * controller of the new model, and the view is fitted to it. size is not used.
	 */
	public void setJChemPaintModel(JChemPaintModel model, Dimension size) {
		if (m_controller != null) {
			m_drawingPanel.removeMouseListener(m_controller);
			m_drawingPanel.removeMouseMotionListener(m_controller);
		}
		jchemPaintModel = model;
		m_controller = new Controller2D(model, m_drawingPanel);
		m_drawingPanel.addMouseListener(m_controller);
		m_drawingPanel.addMouseMotionListener(m_controller);
		model.getControllerModel().setDrawElement((String) m_elementCombo.getSelectedItem());
		model.getControllerModel().setDrawMode(
				m_eraseButton.isSelected() ? Controller2DModel.DrawMode.ERASE : Controller2DModel.DrawMode.DRAW);
		m_autoFit = true;
		fitToPanel();
		m_drawingPanel.repaint();
	}

	/** Makes the panel repaint and update its status line whenever the sketch changes. */
	public void registerModel(JChemPaintModel model) {
		model.addChangeListener(e -> {
			m_autoFit = false;
			updateStatus();
			m_drawingPanel.repaint();
		});
		updateStatus();
	}

	/** Empties the sketch. */
	public void clear() {
		setJChemPaintModel(new JChemPaintModel(), null);
		registerModel(jchemPaintModel);
	}

	/**
	 * Shows the molecules of a chem file (read from a mol file, for example); molecules without 2D
	 * coordinates are laid out.
	 */
	public void processChemFile(IChemFile chemFile) {
		IAtomContainerSet set = SilentChemObjectBuilder.getInstance().newInstance(IAtomContainerSet.class);
		for (IAtomContainer c : ChemFileManipulator.getAllAtomContainers(chemFile)) {
			if (c.isEmpty())
				continue;
			for (IAtomContainer part : ConnectivityChecker.partitionIntoMolecules(c).atomContainers())
				set.addAtomContainer(part);
		}
		for (IAtomContainer mol : set.atomContainers())
			ensure2D(mol);
		Controller2D.updateHydrogens(set);
		jchemPaintModel.getChemModel().setMoleculeSet(set);
		m_autoFit = true;
		fitToPanel();
		updateStatus();
		m_drawingPanel.repaint();
		jchemPaintModel.fireChange(jchemPaintModel);
	}

	/** Lays out every molecule of the sketch in 2D. */
	public void cleanup() {
		IAtomContainerSet set = jchemPaintModel.getChemModel().getMoleculeSet();
		if (set == null)
			return;
		double x = 0;
		for (IAtomContainer mol : set.atomContainers()) {
			layout(mol);
			double[] b = bounds(mol);
			for (IAtom a : mol.atoms())
				a.getPoint2d().x += x - b[0];
			x += (b[2] - b[0]) + 2.0;
		}
		jchemPaintModel.getRendererModel().getRenderingCoordinates().clear();
		fitToPanel();
		m_drawingPanel.repaint();
		jchemPaintModel.fireChange(jchemPaintModel);
	}

	private void insertSmiles(String smiles) {
		if (smiles == null || smiles.trim().isEmpty())
			return;
		try {
			IAtomContainer mol = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles.trim());
			layout(mol);
			IAtomContainerSet set = jchemPaintModel.getChemModel().getMoleculeSet();
			double shift = 0;
			for (IAtomContainer other : set.atomContainers())
				shift = Math.max(shift, bounds(other)[2] + 2.0);
			double[] b = bounds(mol);
			for (IAtom a : mol.atoms())
				a.getPoint2d().x += shift - b[0];
			for (IAtomContainer part : ConnectivityChecker.partitionIntoMolecules(mol).atomContainers())
				set.addAtomContainer(part);
			m_insertTextField.setText("");
			fitToPanel();
			m_drawingPanel.repaint();
			jchemPaintModel.fireChange(jchemPaintModel);
		} catch (CDKException e) {
			m_statusBar.setText("Not a valid SMILES: " + e.getMessage());
		}
	}

	private void openFile() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File f = chooser.getSelectedFile();
		try (Reader r = new FileReader(f); MDLV2000Reader reader = new MDLV2000Reader(r)) {
			IChemFile chemFile = reader.read(SilentChemObjectBuilder.getInstance().newInstance(IChemFile.class));
			processChemFile(chemFile);
		} catch (Exception e) {
			logger.error("Cannot read " + f, e);
			m_statusBar.setText("Cannot read " + f.getName() + ": " + e.getMessage());
		}
	}

	private void setDrawMode(Controller2DModel.DrawMode mode) {
		if (jchemPaintModel != null)
			jchemPaintModel.getControllerModel().setDrawMode(mode);
	}

	private void updateStatus() {
		int atoms = 0, bonds = 0, mols = 0;
		IAtomContainerSet set = jchemPaintModel.getChemModel().getMoleculeSet();
		if (set != null) {
			for (IAtomContainer c : set.atomContainers()) {
				mols++;
				atoms += c.getAtomCount();
				bonds += c.getBondCount();
			}
		}
		m_statusBar.setText(mols + " molecule(s), " + atoms + " atom(s), " + bonds + " bond(s)");
	}

	private static void ensure2D(IAtomContainer mol) {
		for (IAtom a : mol.atoms()) {
			if (a.getPoint2d() == null) {
				layout(mol);
				return;
			}
		}
	}

	private static void layout(IAtomContainer mol) {
		try {
			StructureDiagramGenerator sdg = new StructureDiagramGenerator();
			sdg.generateCoordinates(mol);
		} catch (CDKException | RuntimeException e) {
			logger.warn("Cannot lay out molecule: " + e.getMessage());
			int i = 0;
			for (IAtom a : mol.atoms())
				if (a.getPoint2d() == null)
					a.setPoint2d(new Point2d(1.5 * i++, 0));
		}
	}

	private static double[] bounds(IAtomContainer mol) {
		double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (IAtom a : mol.atoms()) {
			Point2d p = a.getPoint2d();
			if (p == null)
				continue;
			b[0] = Math.min(b[0], p.x);
			b[1] = Math.min(b[1], p.y);
			b[2] = Math.max(b[2], p.x);
			b[3] = Math.max(b[3], p.y);
		}
		if (b[0] > b[2])
			return new double[] { 0, 0, 0, 0 };
		return b;
	}

	/** Sets the view so that the whole sketch fits the drawing panel (an empty sketch is centred). */
	private void fitToPanel() {
		Renderer2DModel r = jchemPaintModel.getRendererModel();
		int w = Math.max(m_drawingPanel.getWidth(), 1), h = Math.max(m_drawingPanel.getHeight(), 1);
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		IAtomContainerSet set = jchemPaintModel.getChemModel().getMoleculeSet();
		if (set != null) {
			for (IAtomContainer c : set.atomContainers()) {
				for (IAtom a : c.atoms()) {
					Point2d p = r.getRenderingCoordinate(a);
					if (p == null)
						continue;
					minX = Math.min(minX, p.x);
					minY = Math.min(minY, p.y);
					maxX = Math.max(maxX, p.x);
					maxY = Math.max(maxY, p.y);
				}
			}
		}
		if (minX > maxX) {
			r.setView(30, w / 2.0, h / 2.0);
			return;
		}
		double margin = 1.5;
		double scale = Math.min(w / (maxX - minX + 2 * margin), h / (maxY - minY + 2 * margin));
		scale = Math.max(2, Math.min(scale, 40));
		double cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;
		r.setView(scale, w / 2.0 - cx * scale, h / 2.0 + cy * scale);
	}

	/** The panel the sketch is drawn in. */
	private class DrawingPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		DrawingPanel() {
			setFocusable(true);
			setBackground(Color.WHITE);
		}

		@Override
		protected void paintComponent(Graphics g0) {
			super.paintComponent(g0);
			if (jchemPaintModel == null)
				return;
			Graphics2D g = (Graphics2D) g0;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Renderer2DModel r = jchemPaintModel.getRendererModel();
			g.setColor(r.getBackColor());
			g.fillRect(0, 0, getWidth(), getHeight());
			IAtomContainerSet set = jchemPaintModel.getChemModel().getMoleculeSet();
			if (set == null)
				return;
			IAtomContainer selected = r.getSelectedPart();
			Font font = getFont().deriveFont(Font.PLAIN, (float) Math.max(9, Math.min(16, r.getScale() * 0.45)));
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics();
			List<IAtomContainer> mols = new ArrayList<IAtomContainer>();
			for (IAtomContainer c : set.atomContainers())
				mols.add(c);
			g.setStroke(new BasicStroke(1.5f));
			for (IAtomContainer mol : mols) {
				for (IBond b : mol.bonds())
					drawBond(g, r, mol, b, selected != null && selected.contains(b));
			}
			for (IAtomContainer mol : mols) {
				for (IAtom a : mol.atoms())
					drawAtom(g, fm, r, mol, a, selected != null && selected.contains(a));
			}
			if (m_controller != null && m_controller.getDragStart() != null && m_controller.getDragPoint() != null) {
				double[] s = r.toScreen(r.getRenderingCoordinate(m_controller.getDragStart()));
				double[] e = r.toScreen(m_controller.getDragPoint());
				g.setColor(Color.GRAY);
				g.drawLine((int) s[0], (int) s[1], (int) e[0], (int) e[1]);
			}
		}

		private void drawBond(Graphics2D g, Renderer2DModel r, IAtomContainer mol, IBond b, boolean sel) {
			Point2d p1 = r.getRenderingCoordinate(b.getBegin()), p2 = r.getRenderingCoordinate(b.getEnd());
			if (p1 == null || p2 == null)
				return;
			double[] s1 = r.toScreen(p1), s2 = r.toScreen(p2);
			double dx = s2[0] - s1[0], dy = s2[1] - s1[1], len = Math.hypot(dx, dy);
			if (len < 1)
				return;
			// shorten the line at labelled atoms
			double cut1 = hasLabel(mol, b.getBegin()) ? 7 : 0, cut2 = hasLabel(mol, b.getEnd()) ? 7 : 0;
			double ux = dx / len, uy = dy / len;
			double x1 = s1[0] + ux * cut1, y1 = s1[1] + uy * cut1, x2 = s2[0] - ux * cut2, y2 = s2[1] - uy * cut2;
			g.setColor(sel ? Color.BLUE : r.getForeColor());
			int order = b.getOrder() == null ? 1 : Math.max(1, b.getOrder().numeric());
			if (b.isAromatic() && order == 1)
				order = 1;
			double nx = -uy * 3, ny = ux * 3;
			if (order == 2) {
				g.drawLine((int) (x1 + nx), (int) (y1 + ny), (int) (x2 + nx), (int) (y2 + ny));
				g.drawLine((int) (x1 - nx), (int) (y1 - ny), (int) (x2 - nx), (int) (y2 - ny));
			} else if (order >= 3) {
				g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
				g.drawLine((int) (x1 + 1.5 * nx), (int) (y1 + 1.5 * ny), (int) (x2 + 1.5 * nx), (int) (y2 + 1.5 * ny));
				g.drawLine((int) (x1 - 1.5 * nx), (int) (y1 - 1.5 * ny), (int) (x2 - 1.5 * nx), (int) (y2 - 1.5 * ny));
			} else {
				g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
			}
		}

		private boolean hasLabel(IAtomContainer mol, IAtom a) {
			return !"C".equals(a.getSymbol()) || mol.getConnectedBondsCount(a) == 0
					|| (a.getFormalCharge() != null && a.getFormalCharge() != 0);
		}

		private void drawAtom(Graphics2D g, FontMetrics fm, Renderer2DModel r, IAtomContainer mol, IAtom a,
				boolean sel) {
			Point2d p = r.getRenderingCoordinate(a);
			if (p == null)
				return;
			double[] s = r.toScreen(p);
			if (sel) {
				g.setColor(new Color(180, 200, 255));
				g.fillOval((int) s[0] - 8, (int) s[1] - 8, 16, 16);
			}
			if (!hasLabel(mol, a))
				return;
			StringBuilder label = new StringBuilder(a.getSymbol());
			Integer h = a.getImplicitHydrogenCount();
			if (h != null && h > 0)
				label.append('H').append(h > 1 ? Integer.toString(h) : "");
			Integer q = a.getFormalCharge();
			if (q != null && q != 0)
				label.append(Math.abs(q) > 1 ? Integer.toString(Math.abs(q)) : "").append(q > 0 ? '+' : '-');
			String text = label.toString();
			int tw = fm.stringWidth(a.getSymbol());
			int x = (int) (s[0] - tw / 2.0), y = (int) (s[1] + fm.getAscent() / 2.0 - 1);
			g.setColor(r.getBackColor());
			g.fillRect(x - 1, (int) s[1] - fm.getAscent() / 2 - 1, fm.stringWidth(text) + 2, fm.getAscent() + 2);
			g.setColor(sel ? Color.BLUE : r.getForeColor());
			g.drawString(text, x, y);
		}
	}
}
