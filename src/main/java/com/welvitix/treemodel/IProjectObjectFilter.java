package com.welvitix.treemodel;

import com.commonplatform.dataio.Project.ProjectObject;

/**
 * Chooses the project objects that a project tree shows.
 */
public interface IProjectObjectFilter {

	/**
	 * @param candidate a file or folder of the project
	 * @return true to show it (a folder that is refused hides its contents too)
	 */
	boolean accept(ProjectObject candidate);
}
