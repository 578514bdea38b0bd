package com.welvitix.Explorers.ui;

import com.welvitix.CACheFileType;
import com.welvitix.ImportFileSpec;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.Workspace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Imports files into a project folder. Files of the program's own formats are copied as they are;
 * structure files are converted to samples, an SD file or a folder in one background job (one
 * sample per structure), trajectories to simulation maps, and SMILES lists to samples or
 * spreadsheets as the user chooses.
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
	private static final CACheFileType[] TRAJECTORY_TYPES = { CACheFileType.LAMMPS_BINARY_OUTPUT, CACheFileType.GAMESS_TRJ,
			CACheFileType.QE_MD_OUT, CACheFileType.QE_CP_MD_OUT, CACheFileType.GRO_MAP };

	private ImportFilesUtil() {
	}

	/**
	 * Imports files into a folder of a project.
	 * @param explorer the explorer that shows the project
	 * @param projectFolder the folder the files go to
	 * @param files the files (or folders of structures)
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
		for (File file : files) {
			if (file == null) {
				continue;
			}
			CACheFileType type = typeOf(file, selectedType);
			if (file.isDirectory() || type == CACheFileType.SDF) {
				massive.add(new ImportFileSpec(file, type, CACheFileType.CSF));
			} else if (type == CACheFileType.CSV_SMILES) {
				smiles.add(file);
			} else if (isOneOf(type, TRAJECTORY_TYPES)) {
				trajectories.add(new ImportFileSpec(file, type, CACheFileType.SIM));
			} else if (isOneOf(type, STRUCTURE_TYPES)) {
				conversions.add(new ImportFileSpec(file, type, CACheFileType.CSF));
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

	/** Asks what a SMILES list becomes and imports it. */
	private static void importSmiles(Workspace workspace, File file, File projectFolder) throws IOException {
		String[] options = { ResourceManager.getString("IMPORT_SMILES_AS_SAMPLES"),
				ResourceManager.getString("IMPORT_SMILES_AS_SPREADSHEET"),
				ResourceManager.getString("IMPORT_SMILES_AS_CHEMINFO"), ResourceManager.getString("BUTTON_CANCEL") };
		int choice = JOptionPane.showOptionDialog(workspace.getFrame(), ResourceManager.getString("IMPORT_SMILES_QUESTION")
				+ "\n" + file.getName(), ResourceManager.getString("FILE_IMPORT"), JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		ImportFileSpec.ImportType type;
		CACheFileType target;
		switch (choice) {
		case 0:
			type = ImportFileSpec.ImportType.CSV_SMILES_TO_CSF;
			target = CACheFileType.CSF;
			break;
		case 1:
			type = ImportFileSpec.ImportType.CSV_SMILES_TO_CSS;
			target = CACheFileType.CSS;
			break;
		case 2:
			type = ImportFileSpec.ImportType.CSV_SMILES_TO_CIS;
			target = CACheFileType.CIS;
			break;
		default:
			return;
		}
		ImportFileSpec spec = new ImportFileSpec(file, CACheFileType.CSV_SMILES, target);
		File created = target == CACheFileType.CSF ? null : spec.getImported(projectFolder);
		workspace.importFiles(new ImportFileSpec[] { spec }, type, projectFolder, created);
	}
}
