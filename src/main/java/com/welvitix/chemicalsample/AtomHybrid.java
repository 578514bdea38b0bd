package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.NameID;

/** Atom hybridizations, as canonical {@link NameID}s. */
public final class AtomHybrid {

	/** s (hydrogen). */
	public static final NameID S_Hybrid = NameID.getNameID("s");
	/** sp. */
	public static final NameID SP_Hybrid = NameID.getNameID("sp");
	/** sp2. */
	public static final NameID SP2_Hybrid = NameID.getNameID("sp2");
	/** sp3. */
	public static final NameID SP3_Hybrid = NameID.getNameID("sp3");
	/** dsp3. */
	public static final NameID DSP3_Hybrid = NameID.getNameID("dsp3");
	/** d2sp3. */
	public static final NameID D2SP3_Hybrid = NameID.getNameID("d2sp3");
	/** Not known. */
	public static final NameID Unknown_Hybrid = NameID.getNameID("unknown");

	private AtomHybrid() {
	}
}
