/*
 * Immutable holder for one conformer: a minimum index, a frame number and a display name, with no
 * setters.
 */
package com.welvitix.workspace.conformationanalysis;

public class Conformer {
	private int minimum;
	private int frameNumber;
	private String name;

	public Conformer(int minimum, int frameNumber, String name) {
		this.minimum = minimum;
		this.frameNumber = frameNumber;
		this.name = name;
	}

	public int getMinimum() {
		return minimum;
	}

	public int getFrameNumber() {
		return frameNumber;
	}

	public String getName() {
		return name;
	}

	/**
	 * Equality uses only minimum and frameNumber, so conformers that differ only in name are
	 * equal; hashCode mixes the same two fields to stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Conformer && ((Conformer)o).minimum == minimum &&
			((Conformer)o).frameNumber == frameNumber;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 31 * hash + minimum;
		hash = 31 * hash + frameNumber;
		return hash;
	}
}
