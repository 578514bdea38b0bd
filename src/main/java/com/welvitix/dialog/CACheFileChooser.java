package com.welvitix.dialog;

import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The file chooser of the workspace. It wraps a {@link JFileChooser} and sets it up for each use:
 * opening samples and spreadsheets (several files at once), importing files into a project,
 * saving or exporting a sample, saving spreadsheets, scripts, CSV and HTML exports, choosing a
 * project folder. Each file type offered is a filter; {@link #getSelectedType()} tells which type
 * the user chose (null for "all files").
 */
public class CACheFileChooser {

	private static final Logger logger = LogManager.getLogger(CACheFileChooser.class);

	/** What a save or open dialog is for; each use offers its own file types. */
	public enum UseCase {
		/** Save a sample under a new name (sample file). */
		SAVE_AS(CACheFileType.CSF, CACheFileType.MAP),
		/** Export a sample to another format. */
		EXPORT(CACheFileType.MDL, CACheFileType.SDF, CACheFileType.TRIPOS, CACheFileType.CIF, CACheFileType.PDB,
				CACheFileType.XYZ, CACheFileType.CSF),
		/** Export a table as comma separated values. */
		EXPORT_CSV(CACheFileType.CSV),
		/** Export a page as HTML. */
		EXPORT_HTML(),
		/** Save a chemical spreadsheet. */
		SAVE_CSS(CACheFileType.CSS),
		/** Save an ADMET spreadsheet. */
		SAVE_ADMET(CACheFileType.ADM),
		/** Export a map as comma separated values. */
		SAVE_CSV_MAP(CACheFileType.CSV),
		/** Save a recorded script. */
		SAVE_SCRIPT(CACheFileType.SSC),
		/** Open an SD file. */
		IMPORT_SDF(CACheFileType.SDF),
		/** Open a Python script. */
		OPEN_PYTHON_SCRIPT(),
		/** Choose a pickled (Python) model. */
		SELECT_PKL_MODEL(CACheFileType.PKL);

		private final CACheFileType[] m_types;

		UseCase(CACheFileType... types) {
			m_types = types;
		}
	}

	/** A request made along with the chosen files, for the import. */
	public enum SpecialRequest {
		/** Import the files as they are. */
		NONE,
		/** Import the structure files in one job, after asking for their additional processing. */
		ADDITIONAL_PROCESSING
	}

	/** File types offered when opening documents. */
	private static final CACheFileType[] OPEN_TYPES = { CACheFileType.CSF, CACheFileType.CSS, CACheFileType.ADM,
			CACheFileType.CIS, CACheFileType.MAP, CACheFileType.SIM, CACheFileType.MDL, CACheFileType.SDF,
			CACheFileType.TRIPOS, CACheFileType.CIF, CACheFileType.PDB, CACheFileType.XYZ, CACheFileType.CDX };

	/** File types offered when importing files into a project. */
	private static final CACheFileType[] IMPORT_TYPES = { CACheFileType.CSF, CACheFileType.CSS, CACheFileType.MAP,
			CACheFileType.MDL, CACheFileType.SDF, CACheFileType.TRIPOS, CACheFileType.CIF, CACheFileType.PDB,
			CACheFileType.XYZ, CACheFileType.CDX, CACheFileType.CSV, CACheFileType.CSV_SMILES, CACheFileType.TXT,
			CACheFileType.GRO_MAP, CACheFileType.LAMMPS_BINARY_OUTPUT, CACheFileType.QE_MD_OUT, CACheFileType.QE_CP_MD_OUT };

	private final Component m_parent;

	private final JFileChooser m_chooser = new JFileChooser();

	/** True when only one file may be chosen at a time. */
	private final boolean m_singleSelection;

	/** True when the chooser imports files into a project. */
	private final boolean m_import;

	/** Filters added by the caller, offered after the filters of the use. */
	private final List<FileFilter> m_extraFilters = new ArrayList<FileFilter>();

	/** The title set by the caller, or null for the title of the use. */
	private String m_title;

	/** The type of the filter chosen at the last approval, or null. */
	private CACheFileType m_selectedType;

	/** True once the caller chose the folder shown first. */
	private boolean m_directorySet;

	private SpecialRequest m_specialRequest = SpecialRequest.NONE;

	/** The import's box that asks for {@link SpecialRequest#ADDITIONAL_PROCESSING}. */
	private final JCheckBox m_additionalProcessing = new JCheckBox(ResourceManager.getResource("ADDITIONAL_PROCESSING_TITLE"));

	/**
	 * Creates a chooser that opens several files at once.
	 * @param parent the component over which the dialogs are shown
	 */
	public CACheFileChooser(Component parent) {
		this(parent, false, false);
	}

	/**
	 * @param parent the component over which the dialogs are shown
	 * @param singleSelection true to allow only one file per open dialog
	 * @param importFiles true when the files are imported into a project
	 */
	public CACheFileChooser(Component parent, boolean singleSelection, boolean importFiles) {
		m_parent = parent;
		m_singleSelection = singleSelection;
		m_import = importFiles;
	}

	/** A filter of one file type. */
	private static final class TypeFilter extends FileFilter {

		final CACheFileType m_type;

		TypeFilter(CACheFileType type) {
			m_type = type;
		}

		@Override
		public boolean accept(File f) {
			return f.isDirectory() || m_type.matches(f);
		}

		@Override
		public String getDescription() {
			return m_type.getDescription() + " (*" + m_type.getDotSuffix() + ")";
		}
	}

	/** A filter of several file types. */
	private static final class AnyTypeFilter extends FileFilter {

		final CACheFileType[] m_types;

		AnyTypeFilter(CACheFileType[] types) {
			m_types = types;
		}

		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			for (CACheFileType type : m_types) {
				if (type.matches(f)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String getDescription() {
			return text("ALL_SUPPORTED_FILES", "All supported files");
		}
	}

	private static String text(String key, String fallback) {
		String value = ResourceManager.getResource(key);
		return value == null || value.equals(key) ? fallback : value;
	}

	/**
	 * Puts the filters of a use in the chooser, then the caller's filters.
	 * @param types the types offered; the first is selected
	 * @param anyFirst true to offer and select a filter of all the types first
	 */
	private void setFilters(CACheFileType[] types, boolean anyFirst) {
		m_chooser.resetChoosableFileFilters();
		FileFilter first = null;
		if (anyFirst && types.length > 1) {
			first = new AnyTypeFilter(types);
			m_chooser.addChoosableFileFilter(first);
		}
		for (CACheFileType type : types) {
			FileFilter filter = new TypeFilter(type);
			m_chooser.addChoosableFileFilter(filter);
			if (first == null) {
				first = filter;
			}
		}
		for (FileFilter filter : m_extraFilters) {
			m_chooser.addChoosableFileFilter(filter);
			if (first == null) {
				first = filter;
			}
		}
		m_chooser.setFileFilter(first != null ? first : m_chooser.getAcceptAllFileFilter());
	}

	/**
	 * Shows the dialog and notes the type of the filter chosen.
	 */
	private int show(boolean save, String defaultTitle) {
		m_chooser.setDialogTitle(m_title != null ? m_title : defaultTitle);
		m_selectedType = null;
		int result = save ? m_chooser.showSaveDialog(m_parent) : m_chooser.showOpenDialog(m_parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			FileFilter filter = m_chooser.getFileFilter();
			if (filter instanceof TypeFilter) {
				m_selectedType = ((TypeFilter) filter).m_type;
			} else if (!save && !m_import) {
				// an import takes each file's type from its name (ImportFilesUtil.typeOf)
				File file = m_chooser.getSelectedFile();
				m_selectedType = file == null ? null : CACheFileType.getFileType(file.getName());
			}
		}
		logger.debug("show() --> result " + result + ", type " + m_selectedType);
		return result;
	}

	/**
	 * Opens documents (or imports files, for an import chooser).
	 * @return JFileChooser.APPROVE_OPTION when files were chosen
	 */
	public int showOpenDialog() {
		return showOpenDialog(m_import);
	}

	/**
	 * @param importFiles true to offer the types that can be imported into a project
	 * @return JFileChooser.APPROVE_OPTION when files were chosen
	 */
	public int showOpenDialog(boolean importFiles) {
		m_chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		m_chooser.setMultiSelectionEnabled(!m_singleSelection);
		setFilters(importFiles ? IMPORT_TYPES : OPEN_TYPES, true);
		m_chooser.setAccessory(importFiles ? m_additionalProcessing : null);
		int result = show(false, ResourceManager.getResource(importFiles ? "FILE_IMPORT" : "FILE_OPEN"));
		m_specialRequest = importFiles && result == JFileChooser.APPROVE_OPTION && m_additionalProcessing.isSelected()
				? SpecialRequest.ADDITIONAL_PROCESSING : SpecialRequest.NONE;
		return result;
	}

	/**
	 * Opens one file of a given type.
	 * @param type the type offered
	 * @param multiSelection true to allow several files
	 * @return JFileChooser.APPROVE_OPTION when a file was chosen
	 */
	public int showOpenDialog(CACheFileType type, boolean multiSelection) {
		m_chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		m_chooser.setMultiSelectionEnabled(multiSelection);
		setFilters(new CACheFileType[] { type }, false);
		return show(false, ResourceManager.getResource("FILE_OPEN"));
	}

	/**
	 * Opens one file for a use.
	 * @param useCase the use, which gives the types offered
	 * @return JFileChooser.APPROVE_OPTION when a file was chosen
	 */
	public int showOpenDialog(UseCase useCase) {
		m_chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		m_chooser.setMultiSelectionEnabled(false);
		setFilters(useCase.m_types, false);
		if (useCase == UseCase.OPEN_PYTHON_SCRIPT) {
			FileFilter python = suffixFilter("Python script (*.py)", ".py");
			m_chooser.addChoosableFileFilter(python);
			m_chooser.setFileFilter(python);
		}
		return show(false, ResourceManager.getResource("FILE_OPEN"));
	}

	private static FileFilter suffixFilter(final String description, final String suffix) {
		return new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().toLowerCase().endsWith(suffix);
			}

			@Override
			public String getDescription() {
				return description;
			}
		};
	}

	/**
	 * Saves a file with the caller's filters (or any name).
	 * @return JFileChooser.APPROVE_OPTION when a file was chosen
	 */
	public int showSaveDialog() {
		m_chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		m_chooser.setMultiSelectionEnabled(false);
		setFilters(new CACheFileType[0], false);
		return show(true, ResourceManager.getResource("FILE_SAVE_AS"));
	}

	/**
	 * Saves a file for a use. When the use has a single type and the name typed has no suffix,
	 * the suffix of that type is added.
	 * @param useCase the use, which gives the types offered
	 * @return JFileChooser.APPROVE_OPTION when a file was chosen
	 */
	public int showSaveDialog(UseCase useCase) {
		m_chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		m_chooser.setMultiSelectionEnabled(false);
		setFilters(useCase.m_types, false);
		if (useCase == UseCase.EXPORT_HTML) {
			FileFilter html = suffixFilter("HTML (*.html)", ".html");
			m_chooser.addChoosableFileFilter(html);
			m_chooser.setFileFilter(html);
		}
		int result = show(true, ResourceManager.getResource(useCase == UseCase.SAVE_AS ? "FILE_SAVE_AS" : "FILE_EXPORT"));
		File file = m_chooser.getSelectedFile();
		if (result == JFileChooser.APPROVE_OPTION && file != null && file.getName().indexOf('.') < 0) {
			String suffix = useCase == UseCase.EXPORT_HTML ? ".html"
					: useCase.m_types.length == 1 ? useCase.m_types[0].getDotSuffix() : null;
			if (suffix != null) {
				m_chooser.setSelectedFile(new File(file.getParentFile(), file.getName() + suffix));
			}
		}
		return result;
	}

	/**
	 * Chooses a project: its folder, or the project file (.xml) inside it.
	 * @param multiSelection true to allow several projects
	 * @param showProjectFiles true to show the project files besides the folders
	 * @return JFileChooser.APPROVE_OPTION when a project was chosen
	 */
	public int showOpenProjectDialog(boolean multiSelection, boolean showProjectFiles) {
		m_chooser.setFileSelectionMode(showProjectFiles ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
		m_chooser.setMultiSelectionEnabled(multiSelection);
		m_chooser.resetChoosableFileFilters();
		if (showProjectFiles) {
			FileFilter projects = suffixFilter(text("PROJECT_FILES", "Projects"), ".xml");
			m_chooser.addChoosableFileFilter(projects);
			m_chooser.setFileFilter(projects);
		}
		return show(false, text("OPEN_PROJECT", "Open Project"));
	}

	/**
	 * Chooses the folder of a new project (a name that does not exist yet), in the projects
	 * folder unless another folder was set.
	 * @return JFileChooser.APPROVE_OPTION when a name was chosen
	 */
	public int showNewProjectDialog() {
		if (!m_directorySet) {
			// new projects go to the projects folder unless the caller chose another
			File projects = new File(WELVITIXPreferences.getDefaultProjectsPath());
			if (projects.isDirectory()) {
				m_chooser.setCurrentDirectory(projects);
			}
		}
		m_chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		m_chooser.setMultiSelectionEnabled(false);
		m_chooser.resetChoosableFileFilters();
		m_chooser.setAcceptAllFileFilterUsed(true);
		return show(true, text("NEW_PROJECT", "New Project"));
	}

	/**
	 * @param title the title of the next dialogs
	 */
	public void setTitle(String title) {
		m_title = title;
	}

	/**
	 * @param path the folder shown first; null or a missing folder gives the user's home
	 */
	public void setCurrentDirectory(String path) {
		setCurrentDirectory(path == null ? null : new File(path));
	}

	/**
	 * @param folder the folder shown first
	 */
	public void setCurrentDirectory(File folder) {
		m_chooser.setCurrentDirectory(folder != null && folder.isDirectory() ? folder : null);
		m_directorySet = true;
	}

	/**
	 * @return the path of the folder shown last
	 */
	public String getCurrentDirectory() {
		File folder = m_chooser.getCurrentDirectory();
		return folder == null ? null : folder.getAbsolutePath();
	}

	/**
	 * Proposes a file name in the current folder.
	 * @param name the name
	 */
	public void setFile(String name) {
		if (name == null) {
			return;
		}
		m_chooser.setSelectedFile(new File(m_chooser.getCurrentDirectory(), new File(name).getName()));
	}

	/**
	 * @return the file chosen, or null
	 */
	public File getSelectedFile() {
		if (m_chooser.isMultiSelectionEnabled()) {
			File[] files = m_chooser.getSelectedFiles();
			if (files != null && files.length > 0) {
				return files[0];
			}
		}
		return m_chooser.getSelectedFile();
	}

	/**
	 * @return the files chosen (one for a single selection), never null
	 */
	public File[] getSelectedFiles() {
		File[] files = m_chooser.isMultiSelectionEnabled() ? m_chooser.getSelectedFiles() : null;
		if (files == null || files.length == 0) {
			File file = m_chooser.getSelectedFile();
			files = file == null ? new File[0] : new File[] { file };
		}
		return files;
	}

	/**
	 * @return the type of the filter chosen, or (when opening, not importing) the type of the
	 *         file's suffix; null when unknown
	 */
	public CACheFileType getSelectedType() {
		return m_selectedType;
	}

	/**
	 * @return the request made along with the chosen files
	 */
	public SpecialRequest getSpecialRequest() {
		return m_specialRequest;
	}

	/**
	 * Offers a filter in the next dialogs, after the filters of their use (once only).
	 * @param filter the filter
	 */
	public void addChoosableFileFilter(FileFilter filter) {
		if (filter == null) {
			return;
		}
		for (FileFilter f : m_extraFilters) {
			if (f == filter || (f.getClass() == filter.getClass() && f.getDescription().equals(filter.getDescription()))) {
				return;
			}
		}
		m_extraFilters.add(filter);
	}

	/**
	 * Drops the filters added by {@link #addChoosableFileFilter(FileFilter)}.
	 */
	public void clearChoosableFileFilters() {
		m_extraFilters.clear();
		m_chooser.resetChoosableFileFilters();
	}

	/**
	 * Forgets the selection and the added filters.
	 */
	public void dispose() {
		m_extraFilters.clear();
		m_chooser.setSelectedFiles(null);
		m_chooser.setSelectedFile(null);
	}
}
