package com.commonplatform.dataio;

import java.util.Locale;

import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Estimates the size of the files an MD run writes, from the number of atoms and the number of
 * output frames (run length divided by output interval).
 */
public class MapSizeEvaluator {

	/** The output files. */
	public enum FileType {
		/** The map: per frame, three coordinates per atom and a few scalars. */
		MAP,
		/** The simulation file: per frame, positions and velocities per atom. */
		SIM,
		/** The force file: per frame, three force components per atom. */
		FRC
	}

	/** Characters a value takes in the plain map text. */
	private static final int BYTES_PER_VALUE = 20;

	/** Scalars per frame (energies, temperature, pressure, cell). */
	private static final int SCALARS_PER_FRAME = 20;

	private final int m_atomCount;
	private final long m_frames;
	private final long m_sampleBytes;

	/**
	 * @param cs the sample
	 * @param lengthOfRun the number of steps
	 * @param outputInterval the steps between two output frames
	 */
	public MapSizeEvaluator(ChemicalSample cs, int lengthOfRun, int outputInterval) {
		m_atomCount = cs.getAtomCount();
		m_frames = outputInterval <= 0 ? 0 : 1 + lengthOfRun / outputInterval;
		m_sampleBytes = 200L * (m_atomCount + cs.getBondCount()) + 4096;
	}

	/** The estimated size in bytes of a file. */
	public long getSize(FileType type) {
		switch (type) {
		case MAP:
			return m_sampleBytes + m_frames * (3L * m_atomCount + SCALARS_PER_FRAME) * BYTES_PER_VALUE;
		case SIM:
			return m_sampleBytes + m_frames * (6L * m_atomCount + SCALARS_PER_FRAME) * BYTES_PER_VALUE;
		case FRC:
			return m_frames * 3L * m_atomCount * BYTES_PER_VALUE;
		default:
			return 0;
		}
	}

	/** A size in B, KB, MB or GB. */
	public String getFormattedSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
