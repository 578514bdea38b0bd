package com.welvitix.chemicalsample;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loaded samples by key (a sample reference), oldest first; when it holds more than a bound, the
 * oldest sample not being edited is dropped.
 * @param <K> the key type
 */
public class ChemicalSampleCache<K> extends LinkedHashMap<K, ChemicalSample> {

	private static final long serialVersionUID = 1L;
	private static final int MAX_SAMPLES = 200;

	/** Makes an empty cache. */
	public ChemicalSampleCache() {
		super();
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, ChemicalSample> eldest) {
		if (size() <= MAX_SAMPLES) {
			return false;
		}
		K key = eldest.getKey();
		return !(key instanceof ChemicalSampleReference) || !((ChemicalSampleReference) key).isEditing();
	}
}
