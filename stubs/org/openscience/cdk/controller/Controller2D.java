/*
 * Stand-in for org.openscience.cdk.controller.Controller2D of CDK 1.x / JChemPaint 2 (not in CDK 2,
 * which the build uses: cdk-bundle 2.9). The mouse handling of the project's stand-in 2D editor.
 */
package org.openscience.cdk.controller;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.applications.jchempaint.JChemPaintModel;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.renderer.Renderer2DModel;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Edits the sketch with the mouse. In DRAW mode a click on empty space adds an atom of the current
 * element, a click on an atom gives it the current element, a click on a bond raises its order
 * (1, 2, 3, back to 1), and a drag from an atom draws a bond to another atom or to a new atom. In
 * ERASE mode a click deletes an atom (with its bonds) or a bond. After every edit the molecules are
 * regrouped by connectivity, the implicit hydrogens recomputed and the model's listeners told, with
 * this controller as the source.
 */
public class Controller2D extends MouseAdapter {
	private static final Logger logger = LogManager.getLogger(Controller2D.class);
	/** Pick distance in pixels. */
	private static final double PICK = 8;

	private final JChemPaintModel m_model;
	private final Component m_panel;
	private IAtom m_dragStart = null;
	private Point2d m_dragPoint = null;

	/** Creates the controller of a model shown in a panel. */
	public Controller2D(JChemPaintModel model, Component panel) {
		m_model = model;
		m_panel = panel;
	}

	/** Returns the end of the bond being drawn (model coordinates), or null. */
	public Point2d getDragPoint() {
		return m_dragPoint;
	}

	/** Returns the atom a bond is being drawn from, or null. */
	public IAtom getDragStart() {
		return m_dragStart;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		m_panel.requestFocusInWindow();
		m_dragStart = findAtom(e.getX(), e.getY());
		m_dragPoint = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (m_dragStart != null) {
			m_dragPoint = renderer().toModel(e.getX(), e.getY());
			m_panel.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		IAtom start = m_dragStart;
		Point2d drag = m_dragPoint;
		m_dragStart = null;
		m_dragPoint = null;
		Controller2DModel cm = m_model.getControllerModel();
		if (cm.getDrawMode() == Controller2DModel.DrawMode.ERASE) {
			erase(e.getX(), e.getY());
			return;
		}
		if (start != null && drag != null) {
			IAtom end = findAtom(e.getX(), e.getY());
			if (end == start)
				return;
			if (end == null) {
				double[] s = renderer().toScreen(renderer().getRenderingCoordinate(start));
				if (Math.hypot(s[0] - e.getX(), s[1] - e.getY()) < 2 * PICK) {
					m_panel.repaint();
					return;
				}
				end = newAtom(cm.getDrawElement(), bondEnd(start, drag, cm.getBondPointerLength()));
			}
			addOrRaiseBond(start, end);
			changed();
			return;
		}
		IAtom atom = findAtom(e.getX(), e.getY());
		if (atom != null) {
			if (!atom.getSymbol().equals(cm.getDrawElement())) {
				atom.setSymbol(cm.getDrawElement());
				atom.setAtomicNumber(org.openscience.cdk.config.Elements.ofString(cm.getDrawElement()).number());
				atom.setAtomTypeName(null);
				changed();
			}
			return;
		}
		IBond bond = findBond(e.getX(), e.getY());
		if (bond != null) {
			bond.setOrder(next(bond.getOrder()));
			changed();
			return;
		}
		newAtom(cm.getDrawElement(), renderer().toModel(e.getX(), e.getY()));
		changed();
	}

	private void erase(int x, int y) {
		IAtomContainer all = allAtoms();
		IAtom atom = findAtom(x, y);
		if (atom != null) {
			all.removeAtom(atom);
			setMolecules(all);
			return;
		}
		IBond bond = findBond(x, y);
		if (bond != null) {
			all.removeBond(bond);
			setMolecules(all);
		}
	}

	private IAtom newAtom(String symbol, Point2d p) {
		IAtom atom = SilentChemObjectBuilder.getInstance().newInstance(IAtom.class, symbol);
		atom.setPoint2d(p);
		atom.setImplicitHydrogenCount(0);
		IAtomContainer mol = SilentChemObjectBuilder.getInstance().newAtomContainer();
		mol.addAtom(atom);
		m_model.getChemModel().getMoleculeSet().addAtomContainer(mol);
		return atom;
	}

	private void addOrRaiseBond(IAtom a, IAtom b) {
		IAtomContainer all = allAtoms();
		IBond existing = all.getBond(a, b);
		if (existing != null)
			existing.setOrder(next(existing.getOrder()));
		else
			all.addBond(all.getBuilder().newInstance(IBond.class, a, b, IBond.Order.SINGLE));
		setMolecules(all);
	}

	private static IBond.Order next(IBond.Order order) {
		if (order == IBond.Order.SINGLE)
			return IBond.Order.DOUBLE;
		if (order == IBond.Order.DOUBLE)
			return IBond.Order.TRIPLE;
		return IBond.Order.SINGLE;
	}

	private Point2d bondEnd(IAtom start, Point2d toward, double length) {
		Point2d s = renderer().getRenderingCoordinate(start);
		double dx = toward.x - s.x, dy = toward.y - s.y;
		double d = Math.hypot(dx, dy);
		if (d < 1e-6)
			return new Point2d(s.x + length, s.y);
		return new Point2d(s.x + dx / d * length, s.y + dy / d * length);
	}

	/** Returns every atom and bond of the sketch in one container. */
	private IAtomContainer allAtoms() {
		IAtomContainer all = SilentChemObjectBuilder.getInstance().newAtomContainer();
		IAtomContainerSet set = m_model.getChemModel().getMoleculeSet();
		if (set != null)
			for (IAtomContainer c : set.atomContainers())
				all.add(c);
		return all;
	}

	/** Regroups the atoms into connected molecules and stores them as the sketch. */
	private void setMolecules(IAtomContainer all) {
		IAtomContainerSet set = all.isEmpty() ? all.getBuilder().newInstance(IAtomContainerSet.class)
				: ConnectivityChecker.partitionIntoMolecules(all);
		m_model.getChemModel().setMoleculeSet(set);
	}

	private void changed() {
		setMolecules(allAtoms());
		if (m_model.getControllerModel().getAutoUpdateImplicitHydrogens())
			updateHydrogens(m_model.getChemModel().getMoleculeSet());
		m_panel.repaint();
		m_model.fireChange(this);
	}

	/** Recomputes the implicit hydrogen counts of every molecule; atoms CDK cannot type keep none. */
	public static void updateHydrogens(IAtomContainerSet set) {
		if (set == null)
			return;
		CDKHydrogenAdder adder = CDKHydrogenAdder.getInstance(SilentChemObjectBuilder.getInstance());
		for (IAtomContainer mol : set.atomContainers()) {
			for (IAtom a : mol.atoms()) {
				a.setAtomTypeName(null);
				a.setImplicitHydrogenCount(0);
			}
			try {
				AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
				for (IAtom a : mol.atoms()) {
					if (a.getAtomTypeName() == null || "X".equals(a.getAtomTypeName()))
						continue;
					try {
						adder.addImplicitHydrogens(mol, a);
					} catch (CDKException ex) {
						a.setImplicitHydrogenCount(0);
					}
				}
			} catch (CDKException ex) {
				logger.debug("Cannot type atoms: " + ex.getMessage());
			}
		}
	}

	private IAtom findAtom(int x, int y) {
		IAtom best = null;
		double bestD = PICK;
		for (IAtom a : allAtoms().atoms()) {
			Point2d p = renderer().getRenderingCoordinate(a);
			if (p == null)
				continue;
			double[] s = renderer().toScreen(p);
			double d = Math.hypot(s[0] - x, s[1] - y);
			if (d <= bestD) {
				bestD = d;
				best = a;
			}
		}
		return best;
	}

	private IBond findBond(int x, int y) {
		IBond best = null;
		double bestD = PICK;
		List<IBond> bonds = new ArrayList<IBond>();
		for (IBond b : allAtoms().bonds())
			bonds.add(b);
		for (IBond b : bonds) {
			Point2d p1 = renderer().getRenderingCoordinate(b.getBegin());
			Point2d p2 = renderer().getRenderingCoordinate(b.getEnd());
			if (p1 == null || p2 == null)
				continue;
			double[] s1 = renderer().toScreen(p1), s2 = renderer().toScreen(p2);
			double d = java.awt.geom.Line2D.ptSegDist(s1[0], s1[1], s2[0], s2[1], x, y);
			if (d <= bestD) {
				bestD = d;
				best = b;
			}
		}
		return best;
	}

	private Renderer2DModel renderer() {
		return m_model.getRendererModel();
	}
}
