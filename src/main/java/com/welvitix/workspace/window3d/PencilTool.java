/*
 * Turns mouse presses, drags and releases in the 3D window into new atoms and bonds. A press
 * copies the whole sample for undo and reads the bond order and auto-beautify preference. It then
 * adds an atom on an empty spot, or selects the atom or bond under the cursor, and that item
 * becomes the stroke's start. While dragging, a pencil line runs from the start atom (or the last
 * mouse point) to the cursor, snapping to any other atom under it. The release chooses an atom,
 * bond or coordinate bond to add from what lies at each end, selects the end item and registers
 * one undo edit; press must run before drag and release.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.visualization.GLDisplay;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.event.UndoableEditEvent;

/**
 * Implementation of pencil tool used in the 3D Window.
 * Click to draw on an empty window and get an atom.
 * <p>Draw with the mouse down to get connected atoms or bonds.</p>
 */
public class PencilTool extends ChemicalSampleMouseEventHandler {

	/** Cursor object for PENCIL mouse mode. */
	private final Cursor m_cursor;

	/** Whether the drag started on an atom. */
	private boolean m_connectToPreviousAtom = false;

	/** Whether to clean up molecule after adding atoms/bonds. */
	private boolean m_autoBeautify = true;

	/** ChemSamp used for undo states. */
	private ChemicalSample m_copyForUndo;

	/**
	 * Bond order read from the 3D window on each press, Single when the window reports none; every
	 * atom and ordinary bond added during the stroke uses it.
	 */
	private NameID m_selectedBondOrder = null;

	/** Whether mouse has been dragged. */
	private boolean m_mouseDragged = false;

	/** Partref of atom drawn by the move. Null if no atom under cursor. */
	private PartRef m_previousAtom = null;

	/** Partref of bond where the mouse was last positioned. Null if no bond under cursor. */
	private PartRef m_previousBond = null;

	/**
	 * View settings of this tool's window, fetched once in the constructor; they supply the
	 * projection for the pencil line and the element for new atoms.
	 */
	private ViewSettings viewSet;

	public PencilTool(Workspace3DChildWindow parentWindow) {
		super(parentWindow);
		this.m_cursor = CustomCursorCache.getCursor(CustomCursorCache.CursorType.PENCIL);
		this.viewSet = parentWindow.getChemicalSample().getViewSettings(parentWindow.getWindowPartRef());
	}

	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e) {
		super.onMousePressed(parent, e);
		// Preferences are read on every press, so a changed setting applies from the next stroke
		// without recreating the tool.
		m_autoBeautify = WELVITIXPreferences.isAutoSproutToolEnabled();
		m_selectedBondOrder = m_parentWindow.getView().getWindow3D().getSelectedBondOrder();
		if (m_selectedBondOrder == null) {
			m_selectedBondOrder = BondType.Single;
		}
		// undo stuff
		m_copyForUndo = CACheUndoManager.copyAll(getChemicalSample());

		// Cleared before hit-testing so the ends of an earlier stroke cannot carry into this one.
		m_previousAtom = null;
		m_previousBond = null;

		// Both an atom and a bond are hit-tested; when both are found, the atom wins in the
		// selection below and in the connect flag.
		PartRef atom = ((ChemicalSampleDisplay)parent).getAtomAtPoint(e.getPoint());
		PartRef bond	= ((ChemicalSampleDisplay)parent).getBondAtPoint(e.getPoint());
		getChemicalSample().clearAllSelectionFlag(SelFlag.USELECT);
		// Empty spot: a new atom is placed unconnected (flag false) and becomes the only user
		// selection and the stroke's start. Tables get a data-changed event rather than just a
		// selection change, since an atom was added.
		if (atom == null && bond == null) {
			atom = addAtom(parent, e.getPoint(), false);
			getChemicalSample().clearAllSelectionFlag(SelFlag.USELECT);
			getChemicalSample().selectPartRef(atom,SelFlag.USELECT.getSelFlag() );
			getChemicalSample().fireAllTablesDataChanged();
		}
		else {
			getChemicalSample().clearAllSelectionFlag(SelFlag.USELECT);
			if (atom != null)
				getChemicalSample().selectPartRef(atom, SelFlag.USELECT.getSelFlag());
			else if (bond != null)
				getChemicalSample().selectPartRef(bond, SelFlag.USELECT.getSelFlag());
			getChemicalSample().fireSelectionChanged();
		}

		m_previousAtom = atom;
		m_previousBond = bond;
		// True after a press on an existing or newly added atom, false after a press on a bond; it
		// is handed to addAtom when the release lands on empty space.
		m_connectToPreviousAtom = ((atom != null) ? true : false);
		// Reset so a plain click, with no drag between press and release, makes no further edit on
		// release.
		m_mouseDragged = false;
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		// Only releases that follow at least one drag edit the sample.
		m_mouseDragged = true;
		// The line starts at the previous mouse position, or at the start atom's projected screen
		// point so it stays anchored to that atom; AWT Y style matches MouseEvent coordinates.
		java.awt.Point point1 = new java.awt.Point(m_prevMouseX, m_prevMouseY);
		if (m_previousAtom != null) {
			double[] prevAtomWorldCoords	= getChemicalSample().getAtomsTable().getAtomXYZ(m_previousAtom);
			double[] prevAtomScreenCoords	= viewSet.project(prevAtomWorldCoords, ViewSettings.ScreenYStyle.AWT);
			point1 = new java.awt.Point((int) prevAtomScreenCoords[0], (int) prevAtomScreenCoords[1]);
		}

		java.awt.Point point2 = e.getPoint();
		PartRef thisAtom = ((ChemicalSampleDisplay)parent).getAtomAtPoint(e.getPoint());

		// Hovering back over the start atom counts as empty space, so the line follows the cursor
		// instead of shrinking to a point.
		if (m_previousAtom != null && thisAtom != null && m_previousAtom == thisAtom) {
			thisAtom = null;
		}

		// Over another atom, the line's end snaps to that atom's projected centre.
		if (thisAtom != null) {
			double[] thisAtomWorldCoords = getChemicalSample().getAtomsTable().getAtomXYZ(thisAtom);
			double[] thisAtomScreenCoords = viewSet.project(thisAtomWorldCoords, ViewSettings.ScreenYStyle.AWT);
			point2 = new java.awt.Point((int) thisAtomScreenCoords[0], (int) thisAtomScreenCoords[1]);
		}
		// The line is kept in the view settings and drawn on repaint; release clears it.
		viewSet.setPencilLine(new ViewSettings.ScreenRange(point1, point2));
		parent.repaint();

		super.onMouseDragged(parent, e);
	}

	@Override
	public void onMouseReleased(GLDisplay parent, MouseEvent e) {

		// Cleared first, so the line disappears whether or not the stroke was a drag.
		viewSet.setPencilLine(null);

		if (m_mouseDragged) {
			ChemicalSample chemSamp = getChemicalSample();

			PartRef atom = ((ChemicalSampleDisplay)parent).getAtomAtPoint(e.getPoint());
			PartRef bond	= ((ChemicalSampleDisplay)parent).getBondAtPoint(e.getPoint());

			// Cases are tested in order and the first match wins. Start on an atom, release on
			// empty space: a new atom is added at the release point with the connect flag.
			if (atom == null && bond == null && m_previousAtom != null) {
				atom = addAtom(parent, e.getPoint(), m_connectToPreviousAtom);
			}
			else if (atom != null && m_previousAtom != null) {
				// Release on a different atom bonds the two with the stroke's order; releasing on
				// the start atom adds nothing.
				if (m_previousAtom != atom) {
					W3DBuilder.addBond(m_previousAtom, atom, m_selectedBondOrder, getChemicalSample(), m_autoBeautify, m_windowPartRef);
				}
			}
			else if (atom == null && bond == null && m_previousBond != null) {
				// between two atoms in non-tetrahedral geo (plus 1)
				NameID bondType = chemSamp.getBondsTable().getBondType(m_previousBond);
				// Start on a double or triple bond, release on empty space: a new atom is tied to
				// that bond by a reversed coordinate bond; other bond types add nothing.
				if (bondType == BondType.Double || bondType == BondType.Triple) {
					atom = addAtomToBond(parent, e.getPoint(), m_previousBond, true);
				}
			}
			else if (atom == null && bond != null && m_previousAtom != null) {
				// attach atom to a dbl or trp bond ( 1 plus )
				NameID bondType = chemSamp.getBondsTable().getBondType(bond);
				// Start on an atom, release on a double or triple bond: a coordinate bond joins
				// that bond to the start atom, not reversed.
				if (bondType == BondType.Double || bondType == BondType.Triple) {
					addBond(parent, bond, m_previousAtom, false);
				}
			}
			else if (atom != null && bond == null && m_previousBond != null) {
				// Start on a double or triple bond, release on an atom: a reversed coordinate bond
				// is added unless the connectors table reports them already connected.
				NameID bondType = chemSamp.getBondsTable().getBondType(m_previousBond);
				if (bondType == BondType.Double || bondType == BondType.Triple) {
					// dont add bond where we already have one
					if (!chemSamp.getConnectorsTable().areConnected(atom, m_previousBond))
						addBond(parent, m_previousBond, atom, true);
				}
			}

			// The release target, atom before bond and including a newly added atom, becomes the
			// only user selection, and vertex data is marked for regeneration so the change is
			// drawn; with neither, the selection stays.
			PartRef endPointPartRef = null;
			if (atom != null)
				endPointPartRef = atom;
			else if (bond != null)
				endPointPartRef = bond;

			if (endPointPartRef != null) {
				chemSamp.clearAllSelectionFlag(SelFlag.USELECT);
				chemSamp.selectPartRef(endPointPartRef, SelFlag.USELECT.getSelFlag());
				viewSet.setVertexRegenerationNeeded(true);
				parent.repaint();
			}

			m_previousAtom = null;
			m_previousBond = null;
		}

		// The undo edit holding the pre-press copy is registered on every release, plain clicks
		// included; the copy is then dropped.
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		um.undoableEditHappened(new UndoableEditEvent(parent, new WorkspaceUndoableEdit(m_copyForUndo, "Draw Atom", m_parentWindow)));
		m_copyForUndo = null;

		m_mouseDragged = false;

		super.onMouseReleased(parent, e);
	}

	@Override
	public Cursor getMovedCursor() {
		return m_cursor;
	}

	@Override
	public Cursor getReleasedCursor() {
		return m_cursor;
	}

	/**
	 * Adds an atom of the view's current element and symbol at the screen point through
	 * W3DBuilder, passing the stroke's bond order, beautify flag and connect flag unchanged, then
	 * marks the document modified.
	 */
	private PartRef addAtom(GLDisplay parent, java.awt.Point point, boolean connectToPreviousAtom) {
		int atomicNum = viewSet.getCurrentElement();
		String atomicSym = viewSet.getCurrentSymbol();
		PartRef newAtom = W3DBuilder.addAtom(point, atomicNum, atomicSym, m_selectedBondOrder, connectToPreviousAtom, m_autoBeautify, (ChemicalSampleDisplay)parent, m_windowPartRef);
		m_parentWindow.getDocument().setModified(true);
		return newAtom;
	}

	/**
	 * Adds an unconnected atom at the point, then ties it to the given bond through addBond,
	 * passing reverseBond on.
	 */
	private PartRef addAtomToBond(GLDisplay parent, java.awt.Point point, PartRef bond, boolean reverseBond) {
		int atomicNum = viewSet.getCurrentElement();
		String atomicSym = viewSet.getCurrentSymbol();
		PartRef newAtom = W3DBuilder.addAtom(point, atomicNum, atomicSym, m_selectedBondOrder, false, m_autoBeautify, (ChemicalSampleDisplay)parent, m_windowPartRef);
		addBond(parent, bond, newAtom, reverseBond);
		m_parentWindow.getDocument().setModified(true);
		return newAtom;
	}

	/**
	 * Joins an existing bond and an atom with a coordinate bond, ignoring the stroke's bond order;
	 * returns null and changes nothing when either argument is null.
	 */
	private PartRef addBond(GLDisplay parent, PartRef bond, PartRef atom, boolean reverseBond) {
		PartRef newBond = null;
		if (bond != null && atom != null) {
			newBond = W3DBuilder.addBond(getChemicalSample(), bond, atom, BondType.Coord, m_autoBeautify, m_windowPartRef, reverseBond);
			m_parentWindow.getDocument().setModified(true);
		}
		return newBond;
	}

}
