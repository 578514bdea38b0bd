package com.welvitix.chemicalsample;

import java.util.LinkedHashMap;
import java.util.Map;

/** Loaded samples by reference, least recently used first (a bounded cache). */
public class ChemicalSampleCache extends LinkedHashMap<ChemicalSampleReference, ChemicalSample> {

	private static final long serialVersionUID = 1L;
	private static final int MAX_SAMPLES = 200;

	/** Makes an empty cache. */
	public ChemicalSampleCache() {
		super(16, 0.75f, true);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<ChemicalSampleReference, ChemicalSample> eldest) {
		return size() > MAX_SAMPLES && !eldest.getKey().isEditing();
	}
}
