package com.commonplatform.dataio.lammps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.LAMMPSbdl2ldt;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSPotential;

/**
 * LAMMPS inputs of a sample for the LAMMPS procedures: the conditions (.lco) and potential (.lpo)
 * stored beside the sample (Java serialization) give the data file (NAME.md.ldt / NAME.min.ldt)
 * and the script (NAME.md.lin / NAME.min.lin) written beside it.
 */
public final class CreateLAMMPSInputUtil {

	private static final Logger logger = LogManager.getLogger(CreateLAMMPSInputUtil.class);

	private CreateLAMMPSInputUtil() {
	}

	/**
	 * Writes (or, without force, keeps) the script and data file of a calculation.
	 *
	 * @return the script and the data file
	 * @throws IOException when the settings cannot be read or the files written
	 */
	public static List<File> createInputFiles(KnownProcedures.LAMMPS calcType, File csFile, ChemicalSample cs, boolean force)
			throws IOException {
		File lin = Util.getAssociatedFile(csFile, calcType.getFullSuffix(CACheFileType.LAMMPS_LIN));
		File ldt = Util.getAssociatedFile(csFile, calcType.getFullSuffix(CACheFileType.LAMMPS_LIN).replace(".lin", ".ldt"));
		List<File> files = new ArrayList<File>();
		if (!force && lin.exists() && ldt.exists()) {
			files.add(lin);
			files.add(ldt);
			return files;
		}
		LAMMPSPotential potential = getPotential(csFile);
		LAMMPSConditions conditions = (LAMMPSConditions) readObject(Util.changeExtension(csFile, CACheFileType.LAMMPS_LCO),
				LAMMPSConditions.class);
		LAMMPSbdl2ldt writer = new LAMMPSbdl2ldt(ldt);
		if (calcType == KnownProcedures.LAMMPS.MINIMIZE) {
			writer.createMinimizeInput(cs, conditions, potential);
		} else {
			String restart = getRestartFileNameFromLin(lin);
			writer.createFullLAMMPSInput(cs, conditions, potential, restart);
		}
		if (writer.getErrorMessage() != null) {
			throw new IOException(writer.getErrorMessage());
		}
		files.add(lin);
		files.add(ldt);
		return files;
	}

	/**
	 * The potential stored beside a sample (.lpo).
	 *
	 * @throws IOException when it is missing or cannot be read
	 */
	public static LAMMPSPotential getPotential(File csFile) throws IOException {
		return (LAMMPSPotential) readObject(Util.changeExtension(csFile, CACheFileType.LAMMPS_LPO), LAMMPSPotential.class);
	}

	private static Object readObject(File file, Class<?> type) throws IOException {
		if (!file.exists()) {
			throw new IOException("Missing " + file.getName() + "; set up the LAMMPS " + type.getSimpleName() + " first");
		}
		try (FileInputStream fis = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(fis)) {
			in.setObjectInputFilter(info -> info.serialClass() == null || info.serialClass().isArray() || info.serialClass().isEnum()
					|| info.serialClass().getName().startsWith("java.") || info.serialClass().getName().startsWith("com.welvitix.chemicalsample.")
					|| info.serialClass().getName().startsWith("com.commonplatform.dataio.")
							? java.io.ObjectInputFilter.Status.ALLOWED : java.io.ObjectInputFilter.Status.REJECTED);
			Object o = in.readObject();
			if (!type.isInstance(o)) {
				throw new IOException(file.getName() + " holds no " + type.getSimpleName());
			}
			return o;
		} catch (ClassNotFoundException cnfe) {
			throw new IOException("Invalid " + file.getName(), cnfe);
		}
	}

	/**
	 * The restart file a script reads ("read_restart NAME", the name possibly quoted), or null.
	 *
	 * @throws IOException when the script cannot be read
	 */
	public static String getRestartFileNameFromLin(File linFile) throws IOException {
		if (linFile == null || !linFile.exists()) {
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(linFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] t = line.trim().split("\\s+", 2);
				if (t.length >= 2 && t[0].equals("read_restart")) {
					String name = t[1].trim();
					char q = name.charAt(0);
					if ((q == '"' || q == '\'') && name.indexOf(q, 1) > 0) {
						return name.substring(1, name.indexOf(q, 1));
					}
					return name.split("\\s+")[0];
				}
			}
		}
		return null;
	}

	/**
	 * Copies the script, the data file and the restart file (when given) of a calculation into a
	 * folder.
	 *
	 * @throws IOException when a file cannot be copied
	 */
	public static void copyToFolder(KnownProcedures.LAMMPS calcType, File csFile, File restartFile, File folder) throws IOException {
		File lin = Util.getAssociatedFile(csFile, calcType.getFullSuffix(CACheFileType.LAMMPS_LIN));
		File ldt = Util.getAssociatedFile(csFile, calcType.getFullSuffix(CACheFileType.LAMMPS_LIN).replace(".lin", ".ldt"));
		for (File f : new File[] { lin, ldt, restartFile }) {
			if (f != null && f.exists()) {
				FileUtils.copyFileToDirectory(f, folder);
			}
		}
		logger.debug("LAMMPS inputs of {} copied to {}", csFile, folder);
	}
}
