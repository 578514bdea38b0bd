package com.welvitix.chemicalsample;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * How atoms are displayed in a window, as edited in the atom attributes dialog: visibility,
 * colouring, sphere shape and size, the label flags and optionally a new element, charge and
 * hybridization for the selected atoms. Label flags are ints: 1 on, 0 off, -1 unspecified
 * (left as they are). The text form ({@link #toString()}, {@link #AtomAttributes(String)}) is
 * what the preferences store.
 */
public class AtomAttributes {

	private static final Logger logger = LogManager.getLogger(AtomAttributes.class);

	/** Charge value meaning "leave the charge as it is". */
	public static final int UNSPECIFIED_CHARGE = -100000;

	private boolean m_visible = true;
	private int m_colorAtomsBy = 0;
	private int m_colorIndex = 0;
	private int m_colorLabelWith = 0;
	private int m_scaleBy = 0;
	private Double m_scaleFactor = Double.valueOf(0.3);
	private int m_shapeType = 0;
	private int m_sphereType = 0;
	private Double m_polyhedraScaleFactor = Double.valueOf(1.0);
	private final int[] m_labels = new int[AtomView.LABEL_COLUMNS.length];
	private int m_element = 0;
	private int m_charge = UNSPECIFIED_CHARGE;
	private NameID m_hybridization;

	/** Default attributes: visible spheres coloured by element, no labels. */
	public AtomAttributes() {
	}

	/** @param other attributes to copy */
	public AtomAttributes(AtomAttributes other) {
		this(other == null ? null : other.toString());
		if (other != null) {
			m_element = other.m_element;
			m_charge = other.m_charge;
			m_hybridization = other.m_hybridization;
		}
	}

	/**
	 * Reads the text form written by {@link #toString()}; unknown or bad entries keep their
	 * defaults.
	 * @param text the text, may be null or empty
	 */
	public AtomAttributes(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		Map<String, String> m = parse(text);
		m_visible = !"0".equals(m.get("visible"));
		m_colorAtomsBy = intOf(m, "colorBy", m_colorAtomsBy);
		m_colorIndex = intOf(m, "colorIndex", m_colorIndex);
		m_colorLabelWith = intOf(m, "colorLabelWith", m_colorLabelWith);
		m_scaleBy = intOf(m, "scaleBy", m_scaleBy);
		m_scaleFactor = doubleOf(m, "scaleFactor", m_scaleFactor);
		m_shapeType = intOf(m, "shapeType", m_shapeType);
		m_sphereType = intOf(m, "sphereType", m_sphereType);
		m_polyhedraScaleFactor = doubleOf(m, "polyhedraScale", m_polyhedraScaleFactor);
		for (int i = 0; i < m_labels.length; i++) {
			m_labels[i] = intOf(m, AtomView.LABEL_COLUMNS[i], 0);
		}
		m_element = intOf(m, "element", 0);
		m_charge = intOf(m, "charge", UNSPECIFIED_CHARGE);
		String h = m.get("hybridization");
		m_hybridization = h == null || h.isEmpty() ? null : NameID.getNameID(h);
	}

	static Map<String, String> parse(String text) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String entry : text.split(";")) {
			int eq = entry.indexOf('=');
			if (eq > 0) {
				m.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
			}
		}
		return m;
	}

	static int intOf(Map<String, String> m, String key, int def) {
		try {
			String v = m.get(key);
			return v == null ? def : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			logger.debug("Bad value for " + key);
			return def;
		}
	}

	static Double doubleOf(Map<String, String> m, String key, Double def) {
		String v = m.get(key);
		if (v == null) {
			return def;
		}
		if (v.isEmpty() || v.equals("null")) {
			return null;
		}
		try {
			return Double.valueOf(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static final int SYMBOL = 0, ALPHANUMERIC = 1, CHARGE = 2, PARTIAL_CHARGE = 3, CHIRALITY = 4,
			HYBRIDIZATION = 5, LOCKED = 6, NAME = 7, ATOM_NUMBER = 8;

	/** @return true when atoms are shown */
	public boolean isVisible() {
		return m_visible;
	}

	/** @param visible true to show atoms */
	public void setIsVisible(boolean visible) {
		m_visible = visible;
	}

	/** @return the colouring (0 element, 1 polarity, 2 specific colour, 3 last colour, 4 temperature) */
	public int getColorAtomsBy() {
		return m_colorAtomsBy;
	}

	/** @param colorBy the colouring */
	public void setColorAtomsBy(int colorBy) {
		m_colorAtomsBy = colorBy;
	}

	/** @return the palette index of the specific colour */
	public int getColorIndex() {
		return m_colorIndex;
	}

	/** @param colorIndex the palette index of the specific colour */
	public void setColorIndex(int colorIndex) {
		m_colorIndex = colorIndex;
	}

	/** @return the label colouring */
	public int getColorLabelWith() {
		return m_colorLabelWith;
	}

	/** @param colorLabelWith the label colouring */
	public void setColorLabelWith(int colorLabelWith) {
		m_colorLabelWith = colorLabelWith;
	}

	/** @return the sphere scaling model (index of the scale combo) */
	public int getScaleBy() {
		return m_scaleBy;
	}

	/** @param scaleBy the sphere scaling model */
	public void setScaleBy(int scaleBy) {
		m_scaleBy = scaleBy;
	}

	/** @return the sphere scale factor, or null when unspecified */
	public Double getScaleFactor() {
		return m_scaleFactor;
	}

	/** @param scaleFactor the sphere scale factor, or null */
	public void setScaleFactor(Double scaleFactor) {
		m_scaleFactor = scaleFactor;
	}

	/** @return the shape (0 or 2 spheres, 1 polyhedra, other none; -1 unspecified) */
	public int getShapeType() {
		return m_shapeType;
	}

	/** @param shapeType the shape */
	public void setShapeType(int shapeType) {
		m_shapeType = shapeType;
	}

	/** @return the sphere option */
	public int getSphereType() {
		return m_sphereType;
	}

	/** @param sphereType the sphere option */
	public void setSphereType(int sphereType) {
		m_sphereType = sphereType;
	}

	/** @return the polyhedra scale factor, or null */
	public Double getPolyhedraScaleFactor() {
		return m_polyhedraScaleFactor;
	}

	/** @param factor the polyhedra scale factor, or null */
	public void setPolyhedraScaleFactor(Double factor) {
		m_polyhedraScaleFactor = factor;
	}

	/** @return the element to give the selected atoms, 0 for none */
	public int getElement() {
		return m_element;
	}

	/** @param element the element to give the selected atoms, 0 for none */
	public void setElement(int element) {
		m_element = element;
	}

	/** @return the charge to give the selected atoms, or {@link #UNSPECIFIED_CHARGE} */
	public int getCharge() {
		return m_charge;
	}

	/** @param charge the charge, or {@link #UNSPECIFIED_CHARGE} */
	public void setCharge(int charge) {
		m_charge = charge;
	}

	/** @return the hybridization to give the selected atoms, or null */
	public NameID getHybridization() {
		return m_hybridization;
	}

	/** @param hybridization the hybridization, or null */
	public void setHybridization(NameID hybridization) {
		m_hybridization = hybridization;
	}

	/** @return true when symbols are labelled */
	public boolean isLabelSymbol() {
		return m_labels[SYMBOL] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelSymbol(int on) {
		m_labels[SYMBOL] = on;
	}

	/** @return true when alphanumeric names are labelled */
	public boolean isLabelAlphaNumeric() {
		return m_labels[ALPHANUMERIC] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelAlphaNumeric(int on) {
		m_labels[ALPHANUMERIC] = on;
	}

	/** @return true when charges are labelled */
	public boolean isLabelCharge() {
		return m_labels[CHARGE] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelCharge(int on) {
		m_labels[CHARGE] = on;
	}

	/** @return true when partial charges are labelled */
	public boolean isLabelPartialCharge() {
		return m_labels[PARTIAL_CHARGE] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelPartialCharge(int on) {
		m_labels[PARTIAL_CHARGE] = on;
	}

	/** @return true when chirality is labelled */
	public boolean isLabelChirality() {
		return m_labels[CHIRALITY] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelChirality(int on) {
		m_labels[CHIRALITY] = on;
	}

	/** @return true when hybridization is labelled */
	public boolean isLabelHybridization() {
		return m_labels[HYBRIDIZATION] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelHybridization(int on) {
		m_labels[HYBRIDIZATION] = on;
	}

	/** @return true when locks are labelled */
	public boolean isLabelLocked() {
		return m_labels[LOCKED] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelLocked(int on) {
		m_labels[LOCKED] = on;
	}

	/** @return true when names are labelled */
	public boolean isLabelName() {
		return m_labels[NAME] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelName(int on) {
		m_labels[NAME] = on;
	}

	/** @return true when atom numbers are labelled */
	public boolean isLabelAtomNumber() {
		return m_labels[ATOM_NUMBER] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelAtomNumber(int on) {
		m_labels[ATOM_NUMBER] = on;
	}

	/**
	 * Writes the display attributes into one atom view row and, when atomRef is given, the
	 * element, charge and hybridization into that atom.
	 * @param cs the sample
	 * @param atomRef an atom whose chemistry is changed, or null
	 * @param atomViewRef the view row to write
	 */
	public void setAttributes(ChemicalSample cs, PartRef atomRef, PartRef atomViewRef) {
		AtomView view = cs.getAtomViewTable();
		if (atomViewRef != null) {
			writeView(view, atomViewRef);
		}
		if (atomRef != null) {
			applyChemistry(cs.getAtomsTable(), atomRef);
		}
	}

	private void writeView(AtomView view, PartRef ref) {
		WindowView.Columns.setInt(view, AtomView.VISIBLE, ref, m_visible ? 1 : 0);
		WindowView.Columns.setInt(view, AtomView.COLOR_BY, ref, m_colorAtomsBy);
		WindowView.Columns.setInt(view, AtomView.COLOR_INDEX, ref, m_colorIndex);
		WindowView.Columns.setInt(view, AtomView.COLOR_LABEL_WITH, ref, m_colorLabelWith);
		WindowView.Columns.setInt(view, AtomView.SCALE_BY, ref, m_scaleBy);
		if (m_scaleFactor != null) {
			WindowView.Columns.setDouble(view, AtomView.SCALE_FACTOR, ref, m_scaleFactor);
		}
		if (m_shapeType > -1) {
			WindowView.Columns.setInt(view, AtomView.SHAPE_TYPE, ref, m_shapeType);
		}
		WindowView.Columns.setInt(view, AtomView.SPHERE_TYPE, ref, m_sphereType);
		if (m_polyhedraScaleFactor != null) {
			WindowView.Columns.setDouble(view, AtomView.POLYHEDRA_SCALE, ref, m_polyhedraScaleFactor);
		}
		for (int i = 0; i < m_labels.length; i++) {
			if (m_labels[i] >= 0) {
				WindowView.Columns.setInt(view, AtomView.LABEL_COLUMNS[i], ref, m_labels[i]);
			}
		}
	}

	private void applyChemistry(Atoms atoms, PartRef atomRef) {
		if (m_element > 0 && atoms.getAtomicNumber(atomRef) != m_element) {
			atoms.setAtomicNumber(atomRef, m_element);
		}
		if (m_charge > UNSPECIFIED_CHARGE + 1 && atoms.getFormalCharge(atomRef) != m_charge) {
			atoms.setAtomCharge(atomRef, m_charge);
		}
		if (m_hybridization != null && atoms.getHybridization(atomRef) != m_hybridization) {
			atoms.setHybridization(atomRef, m_hybridization);
		}
	}

	/**
	 * Applies the attributes in a window: to the views of the selected atoms (made when
	 * missing), or of all atoms when allAtoms is true; with no atom or every atom selected, to
	 * the window's default view and every atom view of the window. The element, charge and hybridization, when specified, go to those atoms.
	 * @param cs the sample
	 * @param windowRef the window
	 * @param allAtoms true to apply to every atom rather than the selection
	 */
	public void setInChemicalSample(ChemicalSample cs, PartRef windowRef, boolean allAtoms) {
		AtomView view = cs.getAtomViewTable();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] targets = allAtoms ? allRefs(atoms) : atoms.getSelectedPartRefs(SelFlag.USELECT);
		if (targets.length == 0 || targets.length == atoms.size()) {
			// the whole window: its default row and every atom row it has
			view.getDefaultView(windowRef);
			for (PartRef ref : view.getViewsOfWindow(windowRef)) {
				writeView(view, ref);
			}
		}
		for (PartRef atom : targets) {
			PartRef ref = view.getAtomView(atom, windowRef, targets.length != atoms.size());
			if (ref != null) {
				writeView(view, ref);
			}
			applyChemistry(atoms, atom);
		}
		view.destroyLabelCache();
		cs.setAtomAttributes(windowRef, new AtomAttributes(this));
	}

	private static PartRef[] allRefs(SamplePart part) {
		PartRef[] refs = new PartRef[part.size()];
		for (int i = 0; i < refs.length; i++) {
			refs[i] = part.getPartRef(i);
		}
		return refs;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("visible=").append(m_visible ? 1 : 0).append(';');
		sb.append("colorBy=").append(m_colorAtomsBy).append(';');
		sb.append("colorIndex=").append(m_colorIndex).append(';');
		sb.append("colorLabelWith=").append(m_colorLabelWith).append(';');
		sb.append("scaleBy=").append(m_scaleBy).append(';');
		sb.append("scaleFactor=").append(m_scaleFactor).append(';');
		sb.append("shapeType=").append(m_shapeType).append(';');
		sb.append("sphereType=").append(m_sphereType).append(';');
		sb.append("polyhedraScale=").append(m_polyhedraScaleFactor).append(';');
		for (int i = 0; i < m_labels.length; i++) {
			sb.append(AtomView.LABEL_COLUMNS[i]).append('=').append(m_labels[i]).append(';');
		}
		return sb.toString();
	}
}
