package com.commonplatform.visualization;

import com.welvitix.chemicalsample.datadictionary.NameID;

/**
 * The backbone (ribbon) styles of a molecule view, by the option code the View menu passes:
 * 0 none, 1 threaded pods, 2 threaded spools, 3 single thread, 4 threads, 5 flat ribbon,
 * 6 solid ribbon. The name of a style is what the molecule view table stores.
 */
public final class BackboneStyle {

	/** No backbone drawn. */
	public static final int NONE = 0;
	/** Thread with pods at the residues. */
	public static final int THREADED_PODS = 1;
	/** Thread with spools at the residues. */
	public static final int THREADED_SPOOLS = 2;
	/** One thread through the trace atoms. */
	public static final int SINGLE_THREAD = 3;
	/** Several parallel threads. */
	public static final int THREADS = 4;
	/** A flat ribbon. */
	public static final int FLAT_RIBBON = 5;
	/** A solid (thick) ribbon. */
	public static final int SOLID_RIBBON = 6;

	private static final String[] NAMES = { "None", "ThreadedPods", "ThreadedSpools", "SingleThread", "Threads",
			"FlatRibbon", "SolidRibbon" };

	private BackboneStyle() {
	}

	/**
	 * @param style an option code 0..6 (others count as none)
	 * @return the name of the style
	 */
	public static NameID getNameID(int style) {
		return NameID.getNameID(NAMES[style >= 0 && style < NAMES.length ? style : NONE]);
	}

	/**
	 * @param name a style name as stored, may be null
	 * @return its option code, {@link #NONE} when unknown
	 */
	public static int getStyle(NameID name) {
		if (name != null) {
			for (int i = 0; i < NAMES.length; i++) {
				if (NAMES[i].equals(name.toString())) {
					return i;
				}
			}
		}
		return NONE;
	}
}
