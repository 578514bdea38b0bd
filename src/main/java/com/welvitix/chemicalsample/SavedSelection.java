package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** A snapshot of the selection flags of every part of a sample and its selection order, for undo. */
public class SavedSelection {

	private Map<String, Map<PartRef, Integer>> m_flags = new HashMap<>();
	private List<PartRef> m_stack;

	/**
	 * @param cs the sample
	 * @param stack its selection order
	 */
	SavedSelection(ChemicalSample cs, List<PartRef> stack) {
		m_stack = new ArrayList<>(stack);
		for (Object key : cs.getObjectClassKeys()) {
			SamplePart p = cs.getSamplePart((String) key);
			if (p == null || p instanceof Connectors) {
				continue;
			}
			Map<PartRef, Integer> f = new HashMap<>();
			DFlagProperty d = p.getDFlagProperty();
			for (int r = 0; r < p.size(); r++) {
				f.put(p.getPartRef(r), d.getAsInt(r));
			}
			m_flags.put((String) key, f);
		}
	}

	/** Writes the saved flags back (rows added since keep no flags). */
	void restoreInto(ChemicalSample cs) {
		if (m_flags == null) {
			return;
		}
		for (Map.Entry<String, Map<PartRef, Integer>> e : m_flags.entrySet()) {
			SamplePart p = cs.getSamplePart(e.getKey());
			if (p == null) {
				continue;
			}
			DFlagProperty d = p.getDFlagProperty();
			for (int r = 0; r < p.size(); r++) {
				Integer v = e.getValue().get(p.getPartRef(r));
				d.set(r, v == null ? 0 : v);
			}
			d.syncSelectionModel();
		}
	}

	/** @return the saved selection order */
	List<PartRef> getStack() {
		return m_stack == null ? new ArrayList<>() : m_stack;
	}

	/** Frees the snapshot. */
	public void destroy() {
		m_flags = null;
		m_stack = null;
	}
}
