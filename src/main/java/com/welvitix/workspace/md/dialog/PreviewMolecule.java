package com.welvitix.workspace.md.dialog;

import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.HashSet;
import java.util.Set;

/**
 * One molecule type (compound, a supergroup) of an MD sample as listed in the preview dialogs:
 * a copy of one of its molecules to show in a preview display, its position in the list of
 * molecule types (its molecule type id) and a name with its formula or with its number of MD
 * atom types.
 */
public class PreviewMolecule {

	/** How the molecule type is described in lists. */
	public enum FormulaStyle {
		/** name and molecular formula, e.g. "water (H2O)" */
		REGULAR,
		/** name and the number of MD atom types assigned, e.g. "water (2 atom types)" */
		TYPE_COUNT
	}

	private final ChemicalSamplePreviewDisplay m_display;
	private final ChemicalSample m_sample;
	private final PartRef m_compoundRef;
	private final int m_molTypeID;
	private final FormulaStyle m_style;
	private ChemicalSample m_previewSample;
	private String m_name;

	/**
	 * @param display the display the molecule is previewed in (may be null)
	 * @param sample the MD sample
	 * @param compoundRef the supergroup of the molecule type
	 * @param molTypeID the position of the type in the list of molecule types
	 * @param style how the type is described
	 */
	public PreviewMolecule(ChemicalSamplePreviewDisplay display, ChemicalSample sample, PartRef compoundRef, int molTypeID,
			FormulaStyle style) {
		m_display = display;
		m_sample = sample;
		m_compoundRef = compoundRef;
		m_molTypeID = molTypeID;
		m_style = style;
		updateMoleculeName();
	}

	/** @return the supergroup of the molecule type */
	public PartRef getCompoundRef() {
		return m_compoundRef;
	}

	/** @return the molecule type id (position among the molecule types) */
	public int getMolTypeID() {
		return m_molTypeID;
	}

	/**
	 * @return a sample holding a copy of one molecule of the type (made on first use)
	 */
	public ChemicalSample getPreviewSample() {
		if (m_previewSample == null) {
			m_previewSample = new ChemicalSample();
			m_sample.getSupergroups().copyInto(m_compoundRef, m_previewSample, null);
		}
		return m_previewSample;
	}

	/**
	 * @param atomRef an atom of the preview sample
	 * @return false when the atom is hidden in the preview display
	 */
	public boolean isVisible(PartRef atomRef) {
		if (m_display == null || m_display.getWindowPartRef() == null) {
			return true;
		}
		AtomView views = getPreviewSample().getAtomViewTable();
		PartRef view = views.getAtomView(atomRef, m_display.getWindowPartRef(), false);
		return view == null || views.isVisible(view);
	}

	/**
	 * Describes the type again (after its atom types changed).
	 */
	public void updateMoleculeName() {
		String name = m_sample.getSupergroups().getName(m_compoundRef);
		if (name == null || name.isEmpty()) {
			name = "Molecule " + (m_molTypeID + 1);
		}
		if (m_style == FormulaStyle.TYPE_COUNT) {
			Atoms atoms = getPreviewSample().getAtomsTable();
			Set<Integer> types = new HashSet<>();
			for (int i = 0; i < atoms.size(); i++) {
				int type = atoms.getMDAtomTypeID(atoms.getPartRef(i));
				if (type > 0) {
					types.add(type);
				}
			}
			m_name = name + " (" + types.size() + (types.size() == 1 ? " atom type)" : " atom types)");
		} else {
			StringBuffer formula = new StringBuffer();
			getPreviewSample().getMolecularFormula(formula);
			m_name = formula.length() == 0 ? name : name + " (" + formula + ")";
		}
	}

	@Override
	public String toString() {
		return m_name;
	}
}
