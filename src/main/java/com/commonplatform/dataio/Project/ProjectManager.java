package com.commonplatform.dataio.Project;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.WELVITIXPreferences;

/**
 * Finds projects: the project collections are the user folder and the fragment library folder;
 * a project is a folder in a collection's root that holds a project index.
 */
public final class ProjectManager {

	private static final Logger logger = LogManager.getLogger(ProjectManager.class);

	private ProjectManager() {
	}

	/** The project collections: the user folder, then the fragment library's parent. */
	public static ArrayList<ProjectList> getProjectCollections() {
		ArrayList<ProjectList> collections = new ArrayList<ProjectList>();
		collections.add(new ProjectList(new File(WELVITIXPreferences.getCACheUserPath())));
		File libraryRoot = FragmentLibrary.LIBRARY_PROJECT.getAbsoluteFile().getParentFile();
		if (libraryRoot != null && !libraryRoot.equals(collections.get(0).getRootPath().getAbsoluteFile())) {
			collections.add(new ProjectList(libraryRoot));
		}
		return collections;
	}

	/**
	 * The projects in a root folder: the root itself when it is a project, and every sub-folder
	 * holding a project index.
	 */
	public static ProjectList getProjects(String rootPath) {
		File root = new File(rootPath);
		ProjectList list = new ProjectList(root);
		if (new File(root, Project.INDEX_FILE).exists()) {
			list.add(Project.open(root.getPath(), null));
		}
		File[] folders = root.listFiles(File::isDirectory);
		if (folders != null) {
			for (File folder : folders) {
				if (new File(folder, Project.INDEX_FILE).exists()) {
					list.add(Project.open(folder.getPath(), null));
				}
			}
		}
		logger.debug("{} projects in {}", list.size(), rootPath);
		return list;
	}

	/** The project object of a file in any known project, or null. */
	public static ProjectObject findProjectItem(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path).getAbsoluteFile();
		for (ProjectList collection : getProjectCollections()) {
			ProjectList projects = getProjects(collection.getRootPath().getPath());
			for (int i = 0; i < projects.size(); i++) {
				Project project = projects.get(i);
				if (file.getPath().startsWith(project.getPath() + File.separator)) {
					ProjectObject item = project.getItem(file);
					if (item != null) {
						return item;
					}
				}
			}
		}
		return null;
	}
}
