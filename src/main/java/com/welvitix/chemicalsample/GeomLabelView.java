package com.welvitix.chemicalsample;

/** Per-window view rows of geometry labels (visibility, colour). */
public class GeomLabelView extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("GeomLabelView")
	 * @param cs the sample
	 */
	public GeomLabelView(String name, ChemicalSample cs) {
		super(name == null ? "GeomLabelView" : name, cs);
	}
}
