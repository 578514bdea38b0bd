package com.welvitix.chemicalsample;

/** Kinds of distance labels. */
public final class LabelType {

	/** A plain measured distance. */
	public static final int NORMAL = 0;
	/** A hydrogen bond. */
	public static final int HBOND = 1;
	/** A salt bridge. */
	public static final int SALT_BRIDGE = 2;
	/** An aromatic interaction. */
	public static final int AROMATIC = 3;
	/** A label shown only while its value lies in a range (not a result quantity). */
	public static final int VISIBLE_IN_RANGE = 4;

	private LabelType() {
	}
}
