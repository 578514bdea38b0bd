/*
 * Represents one library folder of .ppf function files. loadItems parses each file into a
 * LibraryFunction held in memory, and getItems, getItem and getItemCount read that list.
 * getItemNames lists the files on disk instead, so the two can differ. An optional description
 * comes from a .txt file beside the folder and is cached once read.
 */
package com.welvitix.workspace.md;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pool of available functions.
 *
 */
public class Library
{
	private File								path;
	private String								name;
	private String								description;
	private boolean								personal;
	private List<LibraryFunction>				items;
	private AvailablePotential					availPotential;

	public Library(File path, String name, boolean personal, AvailablePotential availPotential)
	{
		this.path = path;
		this.name = name;
		this.personal = personal;
		items = new ArrayList<LibraryFunction>();
		this.availPotential = availPotential;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public File getPath()
	{
		return path;
	}

	public void setPath(File newPath)
	{
		path = newPath;
	}

	public void rename(String newName)
	{
		// Only changes the in-memory path and name; nothing on disk is renamed here.
		path = new File(path.getParentFile(), newName);
		name = newName;
	}

	public Iterable<LibraryFunction> getItems()
	{
		return items;
	}

	public int getItemCount()
	{
		return items != null? items.size() : 0;
	}

	public String[] getItemNames()
	{
		// Matching the lowercased name also accepts .PPF; listFiles returns null when path is not
		// a readable directory.
		File[] potentialFiles = path.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".ppf");
			}
		});

		if (potentialFiles == null) return new String[0];
		String[] itemNames = new String[potentialFiles.length];
		for (int i = 0; i < potentialFiles.length; i++)
		{
			itemNames[i] = potentialFiles[i].getName();
		}

		return itemNames;
	}

	public LibraryFunction getItem(int functionID)
	{
		for (LibraryFunction item : items)
		{
			if (item.getFunctionID() == functionID) return item;
		}

		return null;
	}

	public boolean loadItems(List<String> log)
	{
		File[] potentialFiles = path.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".ppf");
			}
		});

		// A missing or unreadable folder counts as success with no items added.
		if (potentialFiles == null) return true;
		for (File potentialFile : potentialFiles)
		{
			try
			{
				BufferedReader br = null;
				try
				{
					br = new BufferedReader(new FileReader(potentialFile));
					items.add(new LibraryFunction(br, log, name, potentialFile.getName()));
				}
				finally
				{
					if (br != null) br.close();
				}
			}
			catch (IOException ioe)
			{
				log.add("Error during reading file " + potentialFile.getName() + " of library " + name + ": " + ioe.getLocalizedMessage());
				// The first IOException stops loading, and items already added stay in the list.
				return false;
			}
		}

		return true;
	}

	public boolean isItemsLoaded()
	{
		// A folder with no .ppf files therefore still reports not loaded after loadItems.
		return items.size() > 0;
	}

	public void grabItems(Library sourceLibrary)
	{
		// Moves items rather than sharing them: this list is replaced and the source list is
		// emptied.
		items.clear();
		items.addAll(sourceLibrary.items);
		sourceLibrary.items.clear();
	}

	public String getDescription() throws IOException
	{
		if (description != null) return description;

		// For example, path lib/Metals reads lib/Metals.txt. A missing file returns null, which is
		// not cached, so the file is checked again on the next call.
		File descr = new File(path.getPath() + ".txt");
		if (descr.exists())
		{
			BufferedReader br = null;
			try
			{
				br = new BufferedReader(new FileReader(descr));
				char[] content = new char[(int) descr.length()];
				// file length is in bytes, so fewer chars may be read
				int charsRead = br.read(content);
				// read returns -1 for an empty file, which max turns into an empty string.
				description = new String(content, 0, Math.max(charsRead, 0));
			}
			finally
			{
				if (br != null) br.close();
			}
		}
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void deleteItem(String itemName)
	{
		File potentialFile = new File(path, itemName);
		// The delete result is ignored; every in-memory item with a matching name is removed
		// either way.
		potentialFile.delete();
		Iterator<LibraryFunction> funcIter = items.iterator();
		while (funcIter.hasNext())
		{
			if (funcIter.next().getName().equals(itemName))
			{
				funcIter.remove();
			}
		}
	}

	public void addItem(LibraryFunction function)
	{
		items.add(function);
	}

	public boolean isPersonal()
	{
		return personal;
	}

	public AvailablePotential getAvailablePotential()
	{
		return availPotential;
	}

}
