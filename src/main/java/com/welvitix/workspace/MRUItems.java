package com.welvitix.workspace;

import com.welvitix.CACheApplication;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ImportFilesUtil;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.util.ListPreference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>MRUItems</code> is the class for the automatic creation of the
 * MRUItems menu.
 */
public class MRUItems
{

	/**
	 * Hard cap on the number of menu items built, whatever the size of the stored list.
	 */
	private static final int ENTRIES_LIMIT = 15;

	private static Logger m_log = LogManager.getLogger(MRUItems.class);
	
	private static ListPreference m_listPref;
	
	/**
	 * This is static, so the setting applies to every menu built afterwards until it is set again.
	 */
	private static boolean isImport;
	
	/**
	 * Creates a ListPreference to hold each MRU entry.
	 * @param system
	 *            preference system to store the entries in
	 */
	public MRUItems(int system)
	{
		// The list is static and is replaced on every construction. The static methods fail with a
		// NullPointerException if no instance has been created.
		m_listPref = new ListPreference(system, "MRUFiles",
			WELVITIXPreferences.getMRULimit());
	}
	
	/**
	 * Function that must differentiate between importing a file into the current project
	 * and opening the file.
	 * @param mruFile
	 * 			path for file		
	 * @param selectedFileType
	 * 			file type used for the import
	 * @throws IOException
	 */
	private static void open(File mruFile, CACheFileType selectedFileType ) throws IOException{
		if (!isImport){
			Workspace.getInstance().openFile(mruFile.getPath());
		}else{
			// When importing with no active project, the call returns without doing anything or
			// reporting it.
			if (ProjectExplorer.getInstance().getActiveProjectNode() == null){
				return;
			}
			File projectFolder = ProjectExplorer.getInstance().getActiveProjectNode().getFilePath();
			ImportFilesUtil.importFiles(ProjectExplorer.getInstance(), projectFolder, 
			new File[] {mruFile}, selectedFileType, CACheFileChooser.SpecialRequest.NONE);
		}
	}
	
	/**
	 * Adds the menu for a particular JMenu. It iterates through
	 * the ListPreference to find each entry and attach its filename to the
	 * menu's name and corresponding ActionEvent
	 * 
	 * @param menu
	 *            JMenu containing all of the menu items
	 */
	public static void addMenuItems(JMenu menu)
	{
		Iterator<String> fileList = m_listPref.getElementIterator();
		
		int counter = 1;
		// Items are numbered from 1. The loop stops at the end of the list or after ENTRIES_LIMIT
		// items.
		while (fileList.hasNext() && counter <= m_listPref.getSize() ) {
			
			String encoded = fileList.next();
			// An entry "/d/a.x:T", where T is a CACheFileType name, splits into the path "/d/a.x"
			// and type T. If the text after the last colon is not a type name, the whole entry is
			// the path, so "C:\a.x" stays intact.
			final String filePath = getFilePath(encoded);
			final CACheFileType selectedFileType = getFileType(encoded);			
					
			JMenuItem tmpMenuItem = menu.add(counter++ + " " + filePath);
			tmpMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						File f = new File(filePath);
						// A missing file is raised as FileNotFoundException so that the handler
						// can offer the alternative below instead of the general error.
						if (!f.exists())
						{
							throw new FileNotFoundException("File not found: " + filePath);
						}
						open(f, selectedFileType);
						
					} catch (Exception e) {
						
						if (e instanceof FileNotFoundException) {
							int choice = JOptionPane.showConfirmDialog(CACheApplication.getApplication(),
								ResourceManager.getResource("FILE_NOT_FOUND_ERROR") + " " + filePath + "\n" + 
								ResourceManager.getResource("FILE_NOT_FOUND_OPTION"), 
									ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.YES_NO_OPTION);
							if (choice == JOptionPane.YES_OPTION) {
								try {
									CACheApplication.openChemicalSample(CACheApplication.getApplication());
								} catch (Exception e2) {
										JOptionPane.showMessageDialog(CACheApplication.getApplication(), 
											ResourceManager.getResource("FILE_OPEN_ERROR") + " " +
											filePath + ": " + e2.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), 
											JOptionPane.ERROR_MESSAGE);
									}
								}
						} else {
							JOptionPane.showMessageDialog(CACheApplication.getApplication(), 
									ResourceManager.getResource("FILE_OPEN_ERROR") + "\n" +
									filePath + ":\n" + e.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), 
									JOptionPane.ERROR_MESSAGE);
						}
						
						// remove the file from MRU list if there was error opening the file
						m_listPref.removeElement(combine(filePath, selectedFileType ));
						m_listPref.updatePreferences();
						return;
					}
					// On success the entry moves to the front of the list; removing it first
					// avoids a duplicate. The removal works only because combine rebuilds exactly
					// the stored string.
					m_listPref.removeElement(combine(filePath, selectedFileType));
					m_listPref.addFirst(combine(filePath, selectedFileType));
					m_listPref.updatePreferences();
				}
			});

			// counter has already been incremented, so the loop ends right after the fifteenth
			// item.
			if (counter > ENTRIES_LIMIT)
			{
				break;
			}
		}

		JMenuItem clear = new JMenuItem(ResourceManager.getResource("CLEAR_MENU"));
		clear.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					m_listPref.removeAll();
					m_listPref.updatePreferences();
				}
					catch(Exception ex) {
						ex.printStackTrace();
						m_log.error(ex.toString());
						JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
								ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
					}		
				}
		});

		// The separator appears only when there are entries. With an empty list the clear item is
		// shown but disabled.
		if (m_listPref.getSize() > 0){
			menu.addSeparator();
		} else {
			clear.setEnabled(false);
		}
		menu.add(clear);
	}

	/**
	 * Adds element to listPreference
	 * @param elem
	 * @param elemType
	 */
	public static void  addElement(String elem, CACheFileType elemType) {
		// Entries are stored in combined form so that getFilePath and getFileType can split them
		// back.
		m_listPref.addElement(combine(elem, elemType));
		
	}
	
	/**
	 * Clears all menu items.
	 * 
	 * @param menu
	 *            JMenu to clear
	 */
	public static void clearMenuItems(JMenu menu)
	{
		menu.removeAll();
	}
	
	/**
	 * Based on isImport flag tells the menu to call when opening the files the project explorer import code
	 * or the workspace open file general code.
	 * @param isImport
	 */
	public static void setImport(boolean isImport){
		MRUItems.isImport = isImport;
	}
	
	/**
	 * From the <code>MRUFiles</code> entry derives the file type if it was specified.
	 * @param encoded
	 * @return the file type, or null if none is specified
	 */
	private static CACheFileType getFileType(String encoded) {
		CACheFileType selectedFileType = null;
		// A colon at index 0, or no colon at all, means the entry carries no type.
		if (encoded.indexOf(':') > 0) {
			try {
				// valueOf matches the exact constant name, which is what combine writes through
				// name().
				selectedFileType = Enum.valueOf(CACheFileType.class, 
						encoded.substring(encoded.lastIndexOf(':') + 1));
			} catch (IllegalArgumentException iae) {
				//no enum type is specified
			}				
		}
		return selectedFileType;
	}

	
	/**
	 * From the <code>MRUFiles</code> entry derives the filename.
	 * @param encoded
	 * @return the file path without the file type suffix
	 */
	private static String getFilePath(String encoded) {
		String filePath = encoded;
		
		CACheFileType selectedFileType;
		if (encoded.indexOf(':') > 0) {
			try {
				selectedFileType = Enum.valueOf(CACheFileType.class, 
						encoded.substring(encoded.lastIndexOf(':') + 1));
				if (selectedFileType != null) {
					filePath = encoded.substring(0, encoded.lastIndexOf(':'));
				}
			} catch (IllegalArgumentException iae) {
				filePath = encoded;//no enum type is specified
			}				
		}      
		return filePath;
	}

	/**
	 * Example: ("/d/a.x", T) gives "/d/a.x:T". A null type gives the bare path, which is read back
	 * with no type.
	 */
	public static String combine(String elem, CACheFileType elemType) {
		if (elemType != null) {
			return elem + ":" + elemType.name(); 
		} else {
			return elem;
		}
	}
}
