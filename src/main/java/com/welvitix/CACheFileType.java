package com.welvitix;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * CACheFileType lists the file types of the workspace by their suffix. A type
 * either has a suffix (without the dot, see {@link #getSuffix()}) or a fixed
 * file name (see {@link #isFixedName()}). Suffix tests ignore letter case.
 */
public enum CACheFileType {
	/** Native chemical sample. */
	CSF("csf", "Chemical Sample File"),
	/** Chemical spreadsheet (project leader). */
	CSS("css", "Chemical Spreadsheet"),
	/** ADMET spreadsheet. */
	ADM("adm", "ADMET Spreadsheet"),
	/** Cheminformatics spreadsheet. */
	CIS("cis", "Cheminformatics Spreadsheet"),
	/** Map (a series of frames). */
	MAP("map", "Map"),
	/** Simulation map. */
	SIM("sim", "Simulation"),
	/** MDL molfile. */
	MDL("mol", "MDL Molfile"),
	/** MDL structure-data file. */
	SDF("sdf", "MDL SD File"),
	/** Tripos mol2. */
	TRIPOS("mol2", "Tripos Mol2"),
	/** Crystallographic information file. */
	CIF("cif", "Crystallographic Information File"),
	/** Protein Data Bank. */
	PDB("pdb", "Protein Data Bank"),
	/** XYZ coordinates. */
	XYZ("xyz", "XYZ"),
	/** ChemDraw (CambridgeSoft) file. */
	CDX("cdx", "ChemDraw"),
	/** Comma separated values. */
	CSV("csv", "Comma Separated Values"),
	/** Comma separated values with a SMILES column. */
	CSV_SMILES("csv", "SMILES (CSV)"),
	/** Plain text. */
	TXT("txt", "Text"),
	/** Compressed archive. */
	TGZ("tgz", "Compressed Archive"),
	/** Pickled (Python) model. */
	PKL("pkl", "Python Model"),
	/** Sample script. */
	SSC("ssc", "Script"),
	/** LAMMPS binary dump. */
	BDL("bdl", "Binary Dump"),
	/** LAMMPS binary output. */
	LAMMPS_BINARY_OUTPUT("bdl", "LAMMPS Binary Output"),
	/** LAMMPS input. */
	LAMMPS_LIN("lin", "LAMMPS Input"),
	/** LAMMPS conditions. */
	LAMMPS_LCO("lco", "LAMMPS Conditions"),
	/** LAMMPS potential. */
	LAMMPS_LPO("lpo", "LAMMPS Potential"),
	/** GROMACS structure as a map. */
	GRO_MAP("gro", "GROMACS Structure"),
	/** GROMACS energies. */
	GRO_XVG("xvg", "GROMACS Energies"),
	/** GAMESS trajectory. */
	GAMESS_TRJ("trj", "GAMESS Trajectory"),
	/** MOPAC input. */
	MOPAC_DAT("dat", "MOPAC Input"),
	/** MO-G output (fixed name in the IO folder). */
	MOG_OUTPUT_FIXED("out", "MO-G Output", "mog.out"),
	/** DeePMD model. */
	DPB("pb", "DeePMD Model"),
	/** DeePMD data. */
	DPD("dpd", "DeePMD Data"),
	/** Quantum ESPRESSO SCF input. */
	QE_SCF_IN("scf.in", "Quantum ESPRESSO SCF Input"),
	/** Quantum ESPRESSO inputs of the other run types (KnownProcedures.QE), one for each. */
	QE_NSCF_IN("nscf.in", "Quantum ESPRESSO NSCF Input"),
	QE_BANDS_IN("bands.in", "Quantum ESPRESSO Bands Input"),
	QE_DOS_IN("dos.in", "Quantum ESPRESSO DOS Input"),
	QE_RELAX_IN("relax.in", "Quantum ESPRESSO Relaxation Input"),
	QE_VC_RELAX_IN("vc-relax.in", "Quantum ESPRESSO Variable-Cell Relaxation Input"),
	QE_MD_IN("md.in", "Quantum ESPRESSO MD Input"),
	QE_VC_MD_IN("vc-md.in", "Quantum ESPRESSO Variable-Cell MD Input"),
	QE_CP_GS_IN("cpgs.in", "Quantum ESPRESSO CP Ground State Input"),
	QE_CP_MD_IN("cp.in", "Quantum ESPRESSO CP MD Input"),
	QE_CP_RELAX_IN("cprelax.in", "Quantum ESPRESSO CP Relaxation Input"),
	QE_VC_CP_MD_IN("vc-cp.in", "Quantum ESPRESSO Variable-Cell CP MD Input"),
	QE_NEB_IN("neb.in", "Quantum ESPRESSO NEB Input"),
	QE_PH_IN("ph.in", "Quantum ESPRESSO Phonon Input"),
	QE_EPS_IN("eps.in", "Quantum ESPRESSO Dielectric Function Input"),
	/** Quantum ESPRESSO SCF output. */
	QE_SCF_OUT("scf.out", "Quantum ESPRESSO SCF Output"),
	/** Quantum ESPRESSO MD output. */
	QE_MD_OUT("md.out", "Quantum ESPRESSO MD Output"),
	/** Quantum ESPRESSO CP MD output. */
	QE_CP_MD_OUT("cp.out", "Quantum ESPRESSO CP Output"),
	/** Quantum ESPRESSO settings. */
	QE_SET("qeset", "Quantum ESPRESSO Settings"),
	/** Quantum ESPRESSO density of states. */
	QE_DOS("dos", "Density of States"),
	/** Quantum ESPRESSO band structure (gnuplot). */
	QE_BAND_GNU("band.gnu", "Band Structure"),
	/** Quantum ESPRESSO dielectric function. */
	QE_EPS_OUT("eps.out", "Dielectric Function"),
	/** Pair correlation function. */
	PCF("pcf", "Pair Correlation Function", null, Kind.XY),
	/** Partial pair correlation function. */
	PAR("par", "Partial Pair Correlation Function", null, Kind.XY),
	/** Running integration number. */
	RIN("rin", "Running Integration Number", null, Kind.XY),
	/** Velocity autocorrelation function. */
	VCF("vcf", "Velocity Autocorrelation Function", null, Kind.XY),
	/** Velocity autocorrelation spectrum. */
	VSD("vsd", "Velocity Autocorrelation Spectrum", null, Kind.XY),
	/** Rotation autocorrelation function. */
	RCF("rcf", "Rotation Autocorrelation Function", null, Kind.XY),
	/** Rotation autocorrelation spectrum. */
	RSD("rsd", "Rotation Autocorrelation Spectrum", null, Kind.XY),
	/** X-ray interference function. */
	XIN("xin", "Interference Function - X-Ray", null, Kind.XY),
	/** Neutron interference function. */
	NIN("nin", "Interference Function - Neutron", null, Kind.XY),
	/** Mean square displacement. */
	MSD("msd", "Mean Square Displacement", null, Kind.XY),
	/** Stress (modulus of elasticity). */
	SFF("sff", "Modulus of Elasticity", null, Kind.XY),
	/** Shear viscosity. */
	VSC("vsc", "Shear Viscosity", null, Kind.XY),
	/** Density distribution. */
	DD("dd", "Density Distribution", null, Kind.XY),
	/** Radius of gyration. */
	RG_NM("rg_nm", "Radius of Gyration", null, Kind.XY),
	/** Voronoi analysis histogram. */
	VOR("vor", "Voronoi Analysis", null, Kind.HIST),
	/** Internal coordinates histogram. */
	ICR("icr", "Internal Coordinates", null, Kind.HIST),
	/** Radius of gyration histogram. */
	RGH_NM("rgh_nm", "Radius of Gyration Histogram", null, Kind.HIST);

	/** The CSF suffix with its dot. */
	public static final String CSFsuffix = ".csf";
	/** The spreadsheet suffix with its dot. */
	public static final String CSSsuffix = ".css";
	/** The map suffix with its dot. */
	public static final String MAPsuffix = ".map";
	/** The binary dump suffix with its dot. */
	public static final String BDLsuffix = ".bdl";

	/** The kind of analysis result a type holds. */
	private enum Kind {
		OTHER, XY, HIST
	}

	private final String m_suffix;
	private final String m_description;
	private final String m_fixedName;
	private final Kind m_kind;

	private CACheFileType(String suffix, String description) {
		this(suffix, description, null, Kind.OTHER);
	}

	private CACheFileType(String suffix, String description, String fixedName) {
		this(suffix, description, fixedName, Kind.OTHER);
	}

	private CACheFileType(String suffix, String description, String fixedName, Kind kind) {
		m_suffix = suffix;
		m_description = description;
		m_fixedName = fixedName;
		m_kind = kind;
	}

	/**
	 * Returns the suffix without its dot, e.g. "csf".
	 * 
	 * @return the suffix
	 */
	public String getSuffix() {
		return m_suffix;
	}

	/**
	 * Returns the suffix with its dot, e.g. ".csf".
	 * 
	 * @return the suffix with the dot
	 */
	public String getDotSuffix() {
		return "." + m_suffix;
	}

	/**
	 * Returns the description of the type.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * Tells whether files of this type always carry one fixed name.
	 * 
	 * @return true for a fixed-name type
	 */
	public boolean isFixedName() {
		return m_fixedName != null;
	}

	/**
	 * Returns the fixed file name of a fixed-name type (null for the others).
	 * 
	 * @return the fixed name
	 */
	public String getFixedName() {
		return m_fixedName;
	}

	/**
	 * Tells whether the type holds a map (MAP, SIM or a GROMACS structure opened
	 * as a map).
	 * 
	 * @return true for map types
	 */
	public boolean isMap() {
		return this == MAP || this == SIM || this == GRO_MAP;
	}

	/**
	 * Tells whether a file name or path is of this type (by fixed name or suffix,
	 * ignoring case).
	 * 
	 * @param name the name or path
	 * @return true when it matches
	 */
	public boolean matches(String name) {
		if (name == null) {
			return false;
		}
		if (isFixedName()) {
			return new File(name).getName().equalsIgnoreCase(m_fixedName);
		}
		return name.toLowerCase(Locale.ROOT).endsWith(getDotSuffix());
	}

	/**
	 * Tells whether a file is of this type.
	 * 
	 * @param file the file
	 * @return true when it matches
	 */
	public boolean matches(File file) {
		return file != null && matches(file.getName());
	}

	/**
	 * Removes this type's suffix from a name; a name without it is returned
	 * unchanged.
	 * 
	 * @param name the name
	 * @return the name without the suffix
	 */
	public String stripSuffix(String name) {
		if (name != null && !isFixedName() && matches(name)) {
			return name.substring(0, name.length() - getDotSuffix().length());
		}
		return name;
	}

	@Override
	public String toString() {
		return m_description + " (*" + getDotSuffix() + ")";
	}

	/**
	 * Returns the type of a file name by its fixed name or its suffix (the
	 * longest suffix wins), or null.
	 * 
	 * @param name the file name or path
	 * @return the type or null
	 */
	public static CACheFileType forName(String name) {
		if (name == null) {
			return null;
		}
		CACheFileType best = null;
		for (CACheFileType type : values()) {
			if (type.isFixedName() && type.matches(name)) {
				return type;
			}
		}
		for (CACheFileType type : values()) {
			if (!type.isFixedName() && type.matches(name)
					&& (best == null || type.m_suffix.length() > best.m_suffix.length())) {
				best = type;
			}
		}
		return best;
	}

	/**
	 * Returns the type of a suffix, with or without its dot, or null.
	 * 
	 * @param suffix the suffix
	 * @return the type or null
	 */
	public static CACheFileType forSuffix(String suffix) {
		if (suffix == null) {
			return null;
		}
		String s = suffix.toLowerCase(Locale.ROOT);
		if (s.startsWith(".")) {
			s = s.substring(1);
		}
		for (CACheFileType type : values()) {
			if (!type.isFixedName() && type.m_suffix.equals(s)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Returns the type of a path (see {@link #forName(String)}).
	 * 
	 * @param path the path
	 * @return the type or null
	 */
	public static CACheFileType getFileType(String path) {
		return forName(path);
	}

	/**
	 * Removes a trailing ".csf" (any case) from a name.
	 * 
	 * @param name the name
	 * @return the name without the CSF suffix
	 */
	public static String trimCSFType(String name) {
		return CSF.stripSuffix(name);
	}

	/**
	 * Returns a CSF file for a sample name in the folder of a source file, made
	 * unique against existing files and the names already in filesAdded. The new
	 * path is added to filesAdded.
	 * 
	 * @param sampleName the sample name (a suffix is removed)
	 * @param sourceFile the file the sample comes from
	 * @param filesAdded the paths handed out so far (path to count)
	 * @return the unique CSF file
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static File getUniqueCSFFile(String sampleName, File sourceFile, Map filesAdded) {
		File folder = sourceFile.isDirectory() ? sourceFile : sourceFile.getAbsoluteFile().getParentFile();
		String core = sampleName;
		if (core == null || core.trim().isEmpty()) {
			core = sourceFile.getName();
			int dot = core.lastIndexOf('.');
			if (dot > 0) {
				core = core.substring(0, dot);
			}
		}
		core = Util.cleanupFileNameString(trimCSFType(core.trim()));
		File file = new File(folder, core + CSFsuffix);
		int index = 1;
		while (file.exists() || (filesAdded != null && filesAdded.containsKey(file.getAbsolutePath()))) {
			file = new File(folder, core + "_" + index + CSFsuffix);
			index++;
		}
		if (filesAdded != null) {
			filesAdded.put(file.getAbsolutePath(), Integer.valueOf(index));
		}
		return file;
	}

	private static boolean endsWith(String path, String... suffixes) {
		if (path == null) {
			return false;
		}
		String lower = path.toLowerCase(Locale.ROOT);
		while (lower.endsWith("/") || lower.endsWith("\\")) {
			lower = lower.substring(0, lower.length() - 1);
		}
		for (String s : suffixes) {
			if (lower.endsWith("." + s)) {
				return true;
			}
		}
		return false;
	}

	/** @return true when the path ends with .csf */
	public static boolean endsWithCSF(String path) {
		return endsWith(path, CSF.m_suffix);
	}

	/** @return true when the path ends with .sdf */
	public static boolean endsWithSDF(String path) {
		return endsWith(path, SDF.m_suffix);
	}

	/** @return true when the path ends with .mol */
	public static boolean endsWithMol(String path) {
		return endsWith(path, MDL.m_suffix);
	}

	/** @return true when the path ends with .mol2 */
	public static boolean endsWithMol2(String path) {
		return endsWith(path, TRIPOS.m_suffix);
	}

	/** @return true when the path ends with a ChemDraw (CambridgeSoft) suffix */
	public static boolean endsWithCamSoft(String path) {
		return endsWith(path, CDX.m_suffix, "cdxml");
	}

	/**
	 * Tells whether a path names a map, or a frame inside a map folder.
	 * 
	 * @param path the path
	 * @return true for a map or a member of one
	 */
	public static boolean endsWithMAPCompatibleSuffix(String path) {
		if (endsWith(path, MAP.m_suffix, SIM.m_suffix)) {
			return true;
		}
		if (path == null) {
			return false;
		}
		String lower = path.toLowerCase(Locale.ROOT).replace('\\', '/');
		return lower.contains(MAPsuffix + "/") || lower.contains(SIM.getDotSuffix() + "/");
	}

	/** @return true when the path names a type opened as a map document */
	public static boolean endsWithIMAPCompatibleSuffix(String path) {
		return endsWith(path, MAP.m_suffix, SIM.m_suffix, GRO_MAP.m_suffix, BDL.m_suffix);
	}

	/** @return true when the path names a molecule format that converts to CSF */
	public static boolean endsWithCSFCompatibleSuffix(String path) {
		return endsWith(path, CSF.m_suffix, MDL.m_suffix, TRIPOS.m_suffix, PDB.m_suffix, XYZ.m_suffix,
				CIF.m_suffix, CDX.m_suffix);
	}

	/** @return true when the path names a chemical spreadsheet */
	public static boolean endsWithCSSCompatibleSuffix(String path) {
		return endsWith(path, CSS.m_suffix);
	}

	/** @return true when the path names an XY analysis result */
	public static boolean endsWithAnalysisXYResultSuffix(String path) {
		for (CACheFileType type : values()) {
			if (type.m_kind == Kind.XY && type.matches(path)) {
				return true;
			}
		}
		return false;
	}

	/** @return true when the path names a histogram analysis result */
	public static boolean endsWithAnalysisHistResultSuffix(String path) {
		for (CACheFileType type : values()) {
			if (type.m_kind == Kind.HIST && type.matches(path)) {
				return true;
			}
		}
		return false;
	}
}
