/*
 * Stores a potential folder's name and its parent folder's path relative to a top folder, plus a
 * match percentage that stays null until set.
 */
package com.welvitix.workspace.md;

import java.io.File;

/**
 * Potential name together with its folder path relative to a top folder.
 *
 */
public class AvailablePotential
{
	private String	potentialName;
	private String	potentialPath;
	private Integer	matchPercent;

	public AvailablePotential(File topFolder, File potentialFolder)
	{
		potentialName = potentialFolder.getName();
		potentialPath = potentialFolder.getParentFile().getAbsolutePath();
		String topPath = topFolder.getAbsolutePath();
		// For example, top /lib and folder /lib/a/b/pot give parent /lib/a/b, then /a/b, then a/b
		// after the separator is stripped. A parent equal to the top gives an empty path.
		if (potentialPath.length() > topPath.length())
		{
			potentialPath = potentialPath.substring(topPath.length());
		}
		else
		{
			potentialPath = "";
		}
		if (potentialPath.startsWith(File.separator)) potentialPath = potentialPath.substring(1);
	}

	public String getPotentialName()
	{
		return potentialName;
	}

	public String getPotentialPath()
	{
		return potentialPath;
	}

	public void setMatchPercent(Integer match)
	{
		matchPercent = match;
	}

	public Integer getMatchPercent()
	{
		return matchPercent;
	}
}
