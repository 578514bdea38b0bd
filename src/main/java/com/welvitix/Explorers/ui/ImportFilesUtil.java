package com.welvitix.Explorers.ui;

import com.welvitix.CACheFileType;
import com.welvitix.ImportFileSpec;
import com.welvitix.Util;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.Workspace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Imports files into a project folder. Files of the program's own formats are copied as they are;
 * structure files are converted to samples (on request in one background job that first asks for
 * their additional processing, such as forming bonds), trajectories to simulation maps, and SD
 * files (one sample per molecule) and SMILES lists to samples or spreadsheets as the user chooses.
 */
public class ImportFilesUtil {

	private static final Logger logger = LogManager.getLogger(ImportFilesUtil.class);

	/** Types copied without conversion. */
	private static final CACheFileType[] NATIVE_TYPES = { CACheFileType.CSF, CACheFileType.CSS, CACheFileType.ADM,
			CACheFileType.CIS, CACheFileType.MAP, CACheFileType.SIM, CACheFileType.TXT, CACheFileType.CSV };

	/** Types of structures converted to samples. */
	private static final CACheFileType[] STRUCTURE_TYPES = { CACheFileType.MDL, CACheFileType.SDF, CACheFileType.TRIPOS,
			CACheFileType.CIF, CACheFileType.PDB, CACheFileType.XYZ, CACheFileType.CDX };

	/** Types of trajectories converted to simulation maps. */
	private static final CACheFileType[] TRAJECTORY_TYPES = { CACheFileType.LAMMPS_BINARY_OUTPUT, CACheFileType.QE_MD_OUT,
			CACheFileType.QE_CP_MD_OUT, CACheFileType.GRO_MAP };

	private ImportFilesUtil() {
	}

	/**
	 * Imports files into a folder of a project.
	 * @param explorer the explorer that shows the project
	 * @param projectFolder the folder the files go to
	 * @param files the files
	 * @param selectedType the type chosen in the file chooser, or null to take each file's type
	 *            from its name
	 * @param request a request made along with the files
	 * @throws IOException when a file cannot be copied or read
	 */
	public static void importFiles(ProjectExplorer explorer, File projectFolder, File[] files, CACheFileType selectedType,
			CACheFileChooser.SpecialRequest request) throws IOException {
		DefaultProjectTreeNode folderNode = explorer.getProjectPaths().getNode(projectFolder);
		List<ImportFileSpec> conversions = new ArrayList<ImportFileSpec>();
		List<ImportFileSpec> massive = new ArrayList<ImportFileSpec>();
		List<ImportFileSpec> trajectories = new ArrayList<ImportFileSpec>();
		List<File> smiles = new ArrayList<File>();
		List<File> sdFiles = new ArrayList<File>();
		for (File file : files) {
			if (file == null) {
				continue;
			}
			CACheFileType type = typeOf(file, selectedType);
			if (type == CACheFileType.SDF) {
				sdFiles.add(file);
			} else if (type == CACheFileType.CSV_SMILES) {
				smiles.add(file);
			} else if (isOneOf(type, TRAJECTORY_TYPES)) {
				trajectories.add(new ImportFileSpec(file, type, type == CACheFileType.GRO_MAP ? CACheFileType.MAP : CACheFileType.SIM));
			} else if (isOneOf(type, STRUCTURE_TYPES)) {
				(request == CACheFileChooser.SpecialRequest.ADDITIONAL_PROCESSING ? massive : conversions)
						.add(new ImportFileSpec(file, type, CACheFileType.CSF));
			} else {
				explorer.addItemsToProject(folderNode, file, null, false);
			}
		}
		Workspace workspace = Workspace.getInstance();
		if (!conversions.isEmpty()) {
			workspace.importFiles(conversions.toArray(new ImportFileSpec[0]), ImportFileSpec.ImportType.IMPORT_WITH_CONVERSION_TO_CSF,
					projectFolder, null);
		}
		if (!massive.isEmpty()) {
			workspace.importFiles(massive.toArray(new ImportFileSpec[0]),
					ImportFileSpec.ImportType.MASSIVE_IMPORT_WITH_CONVERSION_TO_CSF, projectFolder, null);
		}
		if (!trajectories.isEmpty()) {
			workspace.importFiles(trajectories.toArray(new ImportFileSpec[0]), ImportFileSpec.ImportType.CONVERT_TO_SIM_MAP,
					projectFolder, null);
		}
		for (File file : sdFiles) {
			importSDFile(workspace, file, projectFolder);
		}
		for (File file : smiles) {
			importSmiles(workspace, file, projectFolder);
		}
		logger.debug("importFiles() --> " + files.length + " file(s) into " + projectFolder + ", request " + request);
	}

	/**
	 * @return the type chosen, or the type of the file's name (null for an unknown type)
	 */
	static CACheFileType typeOf(File file, CACheFileType selectedType) {
		if (selectedType != null) {
			return selectedType;
		}
		String name = file.getName();
		for (CACheFileType type : NATIVE_TYPES) {
			if (type.matches(name)) {
				return type;
			}
		}
		for (CACheFileType type : STRUCTURE_TYPES) {
			if (type.matches(name)) {
				return type;
			}
		}
		for (CACheFileType type : TRAJECTORY_TYPES) {
			if (type.matches(name)) {
				return type;
			}
		}
		return CACheFileType.getFileType(name);
	}

	private static boolean isOneOf(CACheFileType type, CACheFileType[] types) {
		for (CACheFileType t : types) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks what an SD file becomes and imports it: one sample per molecule (in a folder beside the
	 * file, named as the SD file dialog chooses), a chemical spreadsheet or a cheminformatics
	 * spreadsheet. The workspace reads the copy of the file in the project folder, so that the
	 * samples and spreadsheets it writes beside the file are in the project.
	 */
	private static void importSDFile(Workspace workspace, File file, File projectFolder) throws IOException {
		CACheFileType target = askTarget(workspace, file, "IMPORT_SDF_QUESTION", CACheFileType.SDF);
		if (target == null) {
			return;
		}
		File copy = copyIntoFolder(file, projectFolder, target == CACheFileType.SDF ? "" : target.getDotSuffix());
		workspace.importFiles(new ImportFileSpec[] { new ImportFileSpec(copy, CACheFileType.SDF, target) },
				ImportFileSpec.ImportType.IMPORT_WITH_CONVERSION_TO_CSF, projectFolder, null);
	}

	/**
	 * Asks what a SMILES list becomes and imports it. A spreadsheet is written beside the file the
	 * workspace reads, so it reads the copy of the file in the project folder.
	 */
	private static void importSmiles(Workspace workspace, File file, File projectFolder) throws IOException {
		CACheFileType target = askTarget(workspace, file, "IMPORT_SMILES_QUESTION", CACheFileType.CSF);
		ImportFileSpec.ImportType type;
		if (target == CACheFileType.CSF) {
			type = ImportFileSpec.ImportType.CSV_SMILES_TO_CSF;
		} else if (target == CACheFileType.CSS) {
			type = ImportFileSpec.ImportType.CSV_SMILES_TO_CSS;
		} else if (target == CACheFileType.CIS) {
			type = ImportFileSpec.ImportType.CSV_SMILES_TO_CIS;
		} else {
			return;
		}
		File source = target == CACheFileType.CSF ? file : copyIntoFolder(file, projectFolder, target.getDotSuffix());
		ImportFileSpec spec = new ImportFileSpec(source, CACheFileType.CSV_SMILES, target);
		File created = target == CACheFileType.CSF ? null : spec.getImported(projectFolder);
		workspace.importFiles(new ImportFileSpec[] { spec }, type, projectFolder, created);
	}

	/**
	 * Asks whether a file becomes samples, a chemical spreadsheet or a cheminformatics spreadsheet.
	 * @param questionKey the resource key of the question
	 * @param samples the type answered for samples
	 * @return samples, CSS or CIS; null when the user cancels
	 */
	private static CACheFileType askTarget(Workspace workspace, File file, String questionKey, CACheFileType samples) {
		String[] options = { ResourceManager.getString("IMPORT_SMILES_AS_SAMPLES"),
				ResourceManager.getString("IMPORT_SMILES_AS_SPREADSHEET"),
				ResourceManager.getString("IMPORT_SMILES_AS_CHEMINFO"), ResourceManager.getString("BUTTON_CANCEL") };
		int choice = JOptionPane.showOptionDialog(workspace.getFrame(), ResourceManager.getString(questionKey)
				+ "\n" + file.getName(), ResourceManager.getString("FILE_IMPORT"), JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		switch (choice) {
		case 0:
			return samples;
		case 1:
			return CACheFileType.CSS;
		case 2:
			return CACheFileType.CIS;
		default:
			return null;
		}
	}

	/**
	 * Copies a file into a folder under a name that is free there together with what the import
	 * writes beside it: "mols.sdf" is copied as "mols.sdf", or "mols_1.sdf" when that name or
	 * the result (for example "mols.css", or the sample folder "mols") is taken.
	 * @param file the file
	 * @param folder the folder
	 * @param resultSuffix the suffix of the result written beside the copy (".css"), or "" for a
	 *            folder
	 * @return the copy; the file itself when it lies in the folder already
	 * @throws IOException when the copy fails
	 */
	static File copyIntoFolder(File file, File folder, String resultSuffix) throws IOException {
		File copy = new File(folder, file.getName());
		if (copy.getAbsoluteFile().equals(file.getAbsoluteFile())) {
			return copy;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String core = dot > 0 ? name.substring(0, dot) : name;
		String suffix = dot > 0 ? name.substring(dot) : "";
		String free = core;
		for (int n = 1; Util.fileExistsIgnoreCase(new File(folder, free + suffix))
				|| Util.fileExistsIgnoreCase(new File(folder, free + resultSuffix)); n++) {
			free = core + "_" + n;
		}
		copy = new File(folder, free + suffix);
		FileUtils.copyFile(file, copy);
		return copy;
	}
}
