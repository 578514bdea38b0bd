package com.commonplatform.dataio.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The projects found under one root folder.
 */
public class ProjectList {

	private final File m_rootPath;
	private final List<Project> m_projects = new ArrayList<Project>();

	/** @param rootPath the folder that holds the projects */
	public ProjectList(File rootPath) {
		m_rootPath = rootPath;
	}

	/** The folder that holds the projects. */
	public File getRootPath() {
		return m_rootPath;
	}

	/** The number of projects. */
	public int size() {
		return m_projects.size();
	}

	/** The project at an index. */
	public Project get(int index) {
		return m_projects.get(index);
	}

	/** Adds a project. */
	public void add(Project project) {
		m_projects.add(project);
	}
}
