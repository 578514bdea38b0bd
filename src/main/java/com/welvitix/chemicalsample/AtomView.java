package com.welvitix.chemicalsample;

import java.util.HashMap;
import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The atom display table: one row per (atom, window) holding how that window shows the atom
 * (visibility, colouring, size, shape, labels, velocity vector). Each window also has a
 * default row (object id -1) that applies to atoms without a row of their own and that new
 * rows start from.
 */
public class AtomView extends SamplePart {

	/** Column: 1 visible, 0 hidden. */
	public static final String VISIBLE = "Visible";
	/**
	 * Column: colour by (0 element, 1 polarity, 2 specific colour, 3 residue, 4 temperature factor;
	 * 5 temperature, 6 internal energy, 7 potential on the atomic-property legend).
	 */
	public static final String COLOR_BY = "ColorBy";
	/** Column: palette index of the specific colour. */
	public static final String COLOR_INDEX = "ColorIndex";
	/** Column: colour of the labels. */
	public static final String COLOR_LABEL_WITH = "ColorLabelWith";
	/** Column: sphere scaling model. */
	public static final String SCALE_BY = "ScaleBy";
	/** Column: sphere scale factor. */
	public static final String SCALE_FACTOR = "ScaleFactor";
	/** Column: shape (0 spheres, 1 polyhedra, other none). */
	public static final String SHAPE_TYPE = "ShapeType";
	/** Column: sphere option. */
	public static final String SPHERE_TYPE = "SphereType";
	/** Column: polyhedra scale factor. */
	public static final String POLYHEDRA_SCALE = "PolyhedraScale";
	/** Column: branch box mask set by colour-by-molecule. */
	public static final String VIEW_BOX_ON = "ViewBoxOn";
	/** Column: 1 when the velocity vector is drawn. */
	public static final String DRAW_VELOCITY_VECTOR = "DrawVelocityVector";
	/** Column: colouring of the velocity vector (9 speed on the velocity legend, 10 one colour, else the atom's). */
	public static final String COLOR_VECTOR_BY = "ColorVectorBy";
	/** Label columns, in AtomAttributes order. */
	public static final String[] LABEL_COLUMNS = { "LabelSymbol", "LabelAlphaNumeric", "LabelCharge", "LabelPartialCharge",
			"LabelChirality", "LabelHybridization", "LabelLocked", "LabelName", "LabelAtomNumber" };

	private final WindowView.ObjectViewIndex m_index = new WindowView.ObjectViewIndex(this);
	private final Map<PartRef, String> m_labelCache = new HashMap<>();

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public AtomView(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * @param windowRef a window
	 * @return the window's default atom view, made (from the default atom attributes) when missing
	 */
	public PartRef getDefaultView(PartRef windowRef) {
		PartRef ref = m_index.find(WindowView.ObjectViewIndex.DEFAULT, windowRef, false, null);
		if (ref == null && windowRef != null) {
			ref = m_index.find(WindowView.ObjectViewIndex.DEFAULT, windowRef, true, null);
			ViewSettings.getStaticDefaultAtomAttributes().setAttributes(getChemicalSample(), null, ref);
		}
		return ref;
	}

	/**
	 * @param atomRef an atom
	 * @param windowRef a window
	 * @param make true to add a row (copied from the default view) when the atom has none
	 * @return the atom's view row, or null
	 */
	public PartRef getAtomView(PartRef atomRef, PartRef windowRef, boolean make) {
		if (atomRef == null || windowRef == null) {
			return null;
		}
		PartRef ref = m_index.find(atomRef.getPartIDasInt(), windowRef, false, null);
		if (ref == null && make) {
			PartRef def = getDefaultView(windowRef);
			ref = m_index.find(atomRef.getPartIDasInt(), windowRef, true, def);
			getDFlagProperty().set(ref, 0);
		}
		return ref;
	}

	/**
	 * @param atomRef an atom
	 * @param windowRef a window
	 * @return the row that applies to the atom in the window (its own or the default)
	 */
	public PartRef getEffectiveView(PartRef atomRef, PartRef windowRef) {
		PartRef ref = getAtomView(atomRef, windowRef, false);
		return ref != null ? ref : getDefaultView(windowRef);
	}

	/**
	 * @param viewRef a view row
	 * @return the window id of the row
	 */
	public int getWindowID(PartRef viewRef) {
		return m_index.getWindowID(viewRef);
	}

	/**
	 * @param viewRef a view row
	 * @return the atom id of the row, -1 for a default view
	 */
	public int getAtomID(PartRef viewRef) {
		return m_index.getObjectID(viewRef);
	}

	/**
	 * @param windowRef a window
	 * @return every view row of the window, its default row included
	 */
	public PartRef[] getViewsOfWindow(PartRef windowRef) {
		return m_index.rowsOfWindow(windowRef);
	}

	/**
	 * @param viewRef a view row
	 * @param visible true to show the atom
	 */
	public void setVisible(PartRef viewRef, boolean visible) {
		if (viewRef != null) {
			WindowView.Columns.setInt(this, VISIBLE, viewRef, visible ? 1 : 0);
		}
	}

	/**
	 * @param viewRef a view row
	 * @return true when the atom is shown
	 */
	public boolean isVisible(PartRef viewRef) {
		return WindowView.Columns.getInt(this, VISIBLE, viewRef, 1) != 0;
	}

	/**
	 * @param viewRef a view row
	 * @param draw true to draw the atom's velocity vector
	 */
	public void setDrawVelocityVector(PartRef viewRef, boolean draw) {
		WindowView.Columns.setInt(this, DRAW_VELOCITY_VECTOR, viewRef, draw ? 1 : 0);
	}

	/**
	 * @param viewRef a view row
	 * @param colorBy the colouring of the velocity vector
	 */
	public void setColorVectorBy(PartRef viewRef, int colorBy) {
		WindowView.Columns.setInt(this, COLOR_VECTOR_BY, viewRef, colorBy);
	}

	/**
	 * @param viewRef a view row
	 * @param name an integer column
	 * @param def value when unset
	 * @return the value of the row
	 */
	public int getInt(PartRef viewRef, String name, int def) {
		return WindowView.Columns.getInt(this, name, viewRef, def);
	}

	/**
	 * @param viewRef a view row
	 * @param name a float column
	 * @param def value when unset
	 * @return the value of the row
	 */
	public double getDouble(PartRef viewRef, String name, double def) {
		return WindowView.Columns.getDouble(this, name, viewRef, def);
	}

	/**
	 * Sets an integer column of the views (made when missing) of the atoms carrying a flag.
	 * @param name the column
	 * @param windowRef the window
	 * @param value the value
	 * @param flag the atoms' flag
	 */
	public void setIntPropertyValues(String name, PartRef windowRef, int value, SelFlag flag) {
		for (PartRef atom : flaggedAtoms(flag)) {
			WindowView.Columns.setInt(this, name, getAtomView(atom, windowRef, true), value);
		}
	}

	/**
	 * Sets a float column of the views (made when missing) of the atoms carrying a flag.
	 * @param name the column
	 * @param windowRef the window
	 * @param value the value
	 * @param flag the atoms' flag
	 */
	public void setDoublePropertyValues(String name, PartRef windowRef, double value, SelFlag flag) {
		for (PartRef atom : flaggedAtoms(flag)) {
			WindowView.Columns.setDouble(this, name, getAtomView(atom, windowRef, true), value);
		}
	}

	private PartRef[] flaggedAtoms(SelFlag flag) {
		ChemicalSample cs = getChemicalSample();
		if (cs == null || cs.getAtomsTable() == null) {
			return new PartRef[0];
		}
		return cs.getAtomsTable().getSelectedPartRefs(flag);
	}

	/**
	 * Colours atoms given by row index in the atom table with a palette colour.
	 * @param windowRef the window
	 * @param count how many entries of atomRows to use
	 * @param atomRows atom table rows
	 * @param viewBoxOnMask the branch box mask stored with the colour
	 * @param colorIndex the palette index
	 */
	public void colorPartRefsBy(PartRef windowRef, int count, int[] atomRows, int viewBoxOnMask, int colorIndex) {
		Atoms atoms = getChemicalSample().getAtomsTable();
		for (int i = 0; i < count && i < atomRows.length; i++) {
			PartRef view = getAtomView(atoms.getPartRef(atomRows[i]), windowRef, true);
			WindowView.Columns.setInt(this, COLOR_BY, view, 2);
			WindowView.Columns.setInt(this, COLOR_INDEX, view, colorIndex);
			WindowView.Columns.setInt(this, VIEW_BOX_ON, view, viewBoxOnMask);
		}
	}

	/**
	 * Sets the colouring of atoms.
	 * @param windowRef the window
	 * @param atomRefs the atoms
	 * @param colorBy the colouring
	 * @param colorIndex the palette index
	 * @param make true to make views that are missing (atoms without a view are skipped otherwise)
	 */
	public void colorPartRefsBy(PartRef windowRef, PartRef[] atomRefs, int colorBy, int colorIndex, boolean make) {
		for (PartRef atom : atomRefs) {
			PartRef view = getAtomView(atom, windowRef, make);
			if (view != null) {
				WindowView.Columns.setInt(this, COLOR_BY, view, colorBy);
				WindowView.Columns.setInt(this, COLOR_INDEX, view, colorIndex);
			}
		}
	}

	/**
	 * @param atomRef an atom
	 * @return its cached label text, or null
	 */
	public synchronized String getCachedLabel(PartRef atomRef) {
		return m_labelCache.get(atomRef);
	}

	/**
	 * @param atomRef an atom
	 * @param label its label text
	 */
	public synchronized void cacheLabel(PartRef atomRef, String label) {
		m_labelCache.put(atomRef, label);
	}

	/** Drops the cached atom labels so they are rebuilt at the next drawing. */
	public synchronized void destroyLabelCache() {
		m_labelCache.clear();
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
		m_index.invalidate();
		destroyLabelCache();
	}
}
