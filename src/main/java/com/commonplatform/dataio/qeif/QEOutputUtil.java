package com.commonplatform.dataio.qeif;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Readers of Quantum ESPRESSO outputs.
 */
public final class QEOutputUtil {

	private QEOutputUtil() {
	}

	/** What a cp.x output reports. */
	public static class CPOutData {
		private boolean m_relaxationConverged;
		private int m_steps;
		private Double m_lastTotalEnergy;

		/** True when the output reports "convergence achieved for system relaxation". */
		public boolean isConvergenceAchievedForSystemRelaxation() {
			return m_relaxationConverged;
		}

		/** The number of main loop steps reported. */
		public int getSteps() {
			return m_steps;
		}

		/** The last total energy (Hartree), or null. */
		public Double getLastTotalEnergy() {
			return m_lastTotalEnergy;
		}
	}

	/**
	 * Reads a cp.x output.
	 *
	 * @throws IOException when it cannot be read
	 */
	public static CPOutData readCPOutData(File outFile) throws IOException {
		CPOutData data = new CPOutData();
		try (BufferedReader reader = new BufferedReader(new FileReader(outFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String lower = line.toLowerCase();
				if (lower.contains("convergence achieved for system relaxation")) {
					data.m_relaxationConverged = true;
				} else if (lower.contains("total energy =")) {
					String[] t = line.trim().split("\\s+");
					for (int i = 0; i + 2 < t.length; i++) {
						if (t[i].equalsIgnoreCase("energy") && t[i + 1].equals("=")) {
							try {
								data.m_lastTotalEnergy = Double.valueOf(t[i + 2]);
							} catch (NumberFormatException nfe) {
								// not a value
							}
						}
					}
				} else if (lower.trim().startsWith("nfi") || lower.contains("main loop")) {
					data.m_steps++;
				}
			}
		}
		return data;
	}
}
