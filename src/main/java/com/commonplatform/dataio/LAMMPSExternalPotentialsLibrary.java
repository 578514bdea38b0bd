package com.commonplatform.dataio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheException;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.LAMMPSPotential;

/**
 * The user's library of external LAMMPS potentials (potential files used by "pair_style" lines
 * that the user supplies, such as trained DeePMD models). The files are kept in the
 * LAMMPS/ExternalPotentials folder of the user folder; the potentials (name, input lines, note)
 * are stored in its library.ser index.
 */
public final class LAMMPSExternalPotentialsLibrary {

	private static final Logger logger = LogManager.getLogger(LAMMPSExternalPotentialsLibrary.class);

	/** Name of the index in the folder. */
	public static final String INDEX_FILE = "library.ser";

	private static LAMMPSExternalPotentialsLibrary s_instance;

	private final List<LAMMPSPotential> m_potentials = new ArrayList<LAMMPSPotential>();

	private LAMMPSExternalPotentialsLibrary() {
		File index = new File(getExternalPotentialsFolder(), INDEX_FILE);
		if (index.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(index))) {
				in.setObjectInputFilter(info -> info.serialClass() == null || info.serialClass().isArray()
						|| info.serialClass().isEnum() || info.serialClass().getName().startsWith("java.")
						|| info.serialClass().getName().startsWith("com.welvitix.chemicalsample.")
								? java.io.ObjectInputFilter.Status.ALLOWED : java.io.ObjectInputFilter.Status.REJECTED);
				for (Object o : (List<?>) in.readObject()) {
					m_potentials.add((LAMMPSPotential) o);
				}
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				logger.error("Cannot read the external potentials library {}", index, e);
			}
		}
	}

	/** The library. */
	public static synchronized LAMMPSExternalPotentialsLibrary getInstance() {
		if (s_instance == null) {
			s_instance = new LAMMPSExternalPotentialsLibrary();
		}
		return s_instance;
	}

	/** The folder of the potential files. */
	public static File getExternalPotentialsFolder() {
		File folder = new File(new File(WELVITIXPreferences.getCACheUserPath(), "LAMMPS"), "ExternalPotentials");
		folder.mkdirs();
		return folder;
	}

	/** The potentials of the library. */
	public List<LAMMPSPotential> getPotentials() {
		return m_potentials;
	}

	/**
	 * Copies potential files into the library folder (renamed when the name is taken) and adds a
	 * potential for each.
	 *
	 * @return the new potentials, in the order of the files
	 */
	public List<LAMMPSPotential> importPotentialFiles(File[] files) {
		List<LAMMPSPotential> added = new ArrayList<LAMMPSPotential>();
		for (File file : files) {
			String name = file.getName();
			File target = new File(getExternalPotentialsFolder(), name);
			for (int n = 2; target.exists() || hasPotential(target.getName()); n++) {
				int dot = name.lastIndexOf('.');
				target = new File(getExternalPotentialsFolder(),
						dot > 0 ? name.substring(0, dot) + "_" + n + name.substring(dot) : name + "_" + n);
			}
			try {
				FileUtils.copyFile(file, target);
			} catch (IOException ioe) {
				throw new CACheException("Cannot import " + file + ": " + ioe.getMessage(), ioe);
			}
			LAMMPSPotential potential = new LAMMPSPotential(new LAMMPSPotential.External(target.getName()));
			m_potentials.add(potential);
			added.add(potential);
		}
		return added;
	}

	private boolean hasPotential(String name) {
		for (LAMMPSPotential potential : m_potentials) {
			if (potential.getExternalPotential().getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Replaces the library entry of the same name by the potential given. */
	public void synchronizePotential(LAMMPSPotential potential) {
		String name = potential.getExternalPotential().getName();
		for (int i = 0; i < m_potentials.size(); i++) {
			if (m_potentials.get(i).getExternalPotential().getName().equals(name)) {
				m_potentials.set(i, potential);
				return;
			}
		}
		m_potentials.add(potential);
	}

	/**
	 * Replaces the library entry of the same name and its file by a new file.
	 */
	public void synchronizePotential(LAMMPSPotential potential, File newFile) {
		File target = new File(getExternalPotentialsFolder(), potential.getExternalPotential().getName());
		try {
			FileUtils.copyFile(newFile, target);
		} catch (IOException ioe) {
			throw new CACheException("Cannot update " + target + ": " + ioe.getMessage(), ioe);
		}
		synchronizePotential(potential);
	}

	/** Writes the index. */
	public void save() {
		File index = new File(getExternalPotentialsFolder(), INDEX_FILE);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(index))) {
			out.writeObject(new ArrayList<LAMMPSPotential>(m_potentials));
		} catch (IOException ioe) {
			throw new CACheException("Cannot save the external potentials library: " + ioe.getMessage(), ioe);
		}
	}
}
