package com.welvitix.chemicalsample;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.LAMMPSPotentialResources;

/**
 * The potential of a LAMMPS calculation: the universal force field (UFF), a potential shipped
 * with LAMMPS (by name), a WELVITIX potential (a folder of potential files, possibly a
 * Kremer-Grest bead-spring model) or external potentials from the user's library (each a file
 * with the LAMMPS commands that use it). The actions keep it beside the sample as a serialized
 * side file (.lpo).
 */
public class LAMMPSPotential implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(LAMMPSPotential.class);

	/** The file of a Kremer-Grest potential folder that holds its bead parameters. */
	public static final String KREMER_GREST_FILE = "KremerGrest.properties";

	/** The kind of potential. */
	public enum Type {
		/** The universal force field. */
		UFF("UFF"),
		/** A potential shipped with LAMMPS. */
		INTERNAL_LAMMPS("LAMMPS"),
		/** A WELVITIX potential folder. */
		INTERNAL_WELVITIX("WELVITIX"),
		/** External potentials from the user's library. */
		EXTERNAL("External");

		private final String m_label;

		Type(String label) {
			m_label = label;
		}

		@Override
		public String toString() {
			return m_label;
		}
	}

	/** An external potential: a file in the library and the LAMMPS commands that use it. */
	public static class External implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String m_name;
		private String m_input = "";
		private String m_note = "";

		/** @param name the potential file's name in the library folder */
		public External(String name) {
			m_name = name;
		}

		/** @return the potential file's name in the library folder */
		public String getName() {
			return m_name;
		}

		/** @return the LAMMPS commands (pair_style, pair_coeff...) that use the potential */
		public String getInput() {
			return m_input;
		}

		/** @param input the LAMMPS commands that use the potential */
		public void setInput(String input) {
			m_input = input == null ? "" : input;
		}

		/** @return the user's note (never null) */
		public String getNote() {
			return m_note;
		}

		/** @param note the user's note */
		public void setNote(String note) {
			m_note = note == null ? "" : note;
		}

		@Override
		public String toString() {
			return m_name;
		}
	}

	/**
	 * The bead parameters of a Kremer-Grest (bead-spring) potential. In the potential's
	 * Lennard-Jones units every one of them is 1; in real units the mass is in amu, the energy in
	 * joules and the length in angstrom.
	 */
	public static class KremerGrestData implements Serializable {
		private static final long serialVersionUID = 1L;

		private double m_beadMass;
		private double m_epsilon;
		private double m_sigma;
		private Integer m_beadCountRequested;

		/**
		 * @param beadMass the bead mass (amu)
		 * @param epsilon the energy unit (J)
		 * @param sigma the length unit (angstrom)
		 * @param beadCountRequested the number of beads of a polymer to build, or null for none
		 */
		public KremerGrestData(double beadMass, double epsilon, double sigma, Integer beadCountRequested) {
			m_beadMass = beadMass;
			m_epsilon = epsilon;
			m_sigma = sigma;
			m_beadCountRequested = beadCountRequested;
		}

		/** @param real true for amu, false for LJ units @return the bead mass */
		public double getBeadMass(boolean real) {
			return real ? m_beadMass : 1.0;
		}

		/** @param real true for joules, false for LJ units @return the energy unit epsilon */
		public double getEpsilon(boolean real) {
			return real ? m_epsilon : 1.0;
		}

		/** @param real true for angstrom, false for LJ units @return the length unit sigma */
		public double getSigma(boolean real) {
			return real ? m_sigma : 1.0;
		}

		/** @return the number of beads of a polymer to build, or null for none */
		public Integer getBeadCountRequested() {
			return m_beadCountRequested;
		}

		/** @param count the number of beads of a polymer to build, or null for none */
		public void setBeadCountRequested(Integer count) {
			m_beadCountRequested = count;
		}

		/**
		 * Reads the parameters of a potential folder: the keys beadMass (amu), epsilon (J),
		 * sigma (angstrom) and beadCount of {@link LAMMPSPotential#KREMER_GREST_FILE}.
		 * @param folder the folder
		 * @return the parameters (the defaults where the file or a key is missing)
		 */
		static KremerGrestData read(File folder) {
			Properties p = new Properties();
			File file = new File(folder, KREMER_GREST_FILE);
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					p.load(in);
				} catch (IOException e) {
					logger.warn("Cannot read {}: {}", file, e.toString());
				}
			}
			String count = p.getProperty("beadCount");
			return new KremerGrestData(number(p, "beadMass", 14.027), number(p, "epsilon", 4.1419e-21), number(p, "sigma", 4.0),
					count == null || count.isBlank() ? null : Integer.valueOf(count.trim()));
		}

		private static double number(Properties p, String key, double def) {
			String v = p.getProperty(key);
			try {
				return v == null ? def : Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				logger.warn("Bad {} in {}: {}", key, KREMER_GREST_FILE, v);
				return def;
			}
		}
	}

	private final Type m_type;
	private final String m_name;
	private final boolean m_generateIntramolecular;
	private final List<External> m_externals = new ArrayList<>();
	private final KremerGrestData m_kremerGrestData;

	/**
	 * The UFF (name "UFF") or a potential shipped with LAMMPS.
	 * @param name "UFF", or the name of a LAMMPS potential
	 * @param generateIntramolecular true when bonds, angles and torsions get UFF terms
	 */
	public LAMMPSPotential(String name, boolean generateIntramolecular) {
		m_type = "UFF".equalsIgnoreCase(name) ? Type.UFF : Type.INTERNAL_LAMMPS;
		m_name = m_type == Type.UFF ? "UFF" : name;
		m_generateIntramolecular = generateIntramolecular;
		m_kremerGrestData = null;
	}

	/**
	 * A WELVITIX potential folder.
	 * @param folder the folder
	 * @param generateIntramolecular true when bonds, angles and torsions get UFF terms
	 */
	public LAMMPSPotential(LAMMPSPotentialResources.PotentialFolder folder, boolean generateIntramolecular) {
		m_type = Type.INTERNAL_WELVITIX;
		m_name = folder.getName();
		m_generateIntramolecular = generateIntramolecular;
		m_kremerGrestData = folder.isKremerGrest() ? KremerGrestData.read(folder.getFolder()) : null;
	}

	/**
	 * An external potential of the library.
	 * @param external the potential
	 */
	public LAMMPSPotential(External external) {
		m_type = Type.EXTERNAL;
		m_name = external.getName();
		m_generateIntramolecular = false;
		m_externals.add(external);
		m_kremerGrestData = null;
	}

	/** @return the kind of potential */
	public Type getType() {
		return m_type;
	}

	/** @return true when bonds, angles and torsions get UFF terms */
	public boolean isGenerateIntramolecular() {
		return m_generateIntramolecular;
	}

	/** @return the (first) external potential, or null for the other kinds */
	public External getExternalPotential() {
		return m_externals.isEmpty() ? null : m_externals.get(0);
	}

	/** @return the external potentials (empty for the other kinds) */
	public List<External> getExternalPotentials() {
		return Collections.unmodifiableList(m_externals);
	}

	/** @return the bead parameters of a Kremer-Grest potential, or null */
	public KremerGrestData getKremerGrestData() {
		return m_kremerGrestData;
	}

	/** @return the potential's name: "UFF", the LAMMPS potential, the folder or the external file */
	@Override
	public String toString() {
		return m_name;
	}
}
