package com.welvitix.workspace;

import com.welvitix.WELVITIXPreferences;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

/**
 * Label showing the system icon for the dictionary file type; dragging it hands a move gesture to
 * a FileDragGestureListener for the given window.
 */
public class DragableCACheFileLabel extends JLabel{
	
	public DragableCACheFileLabel(ChemicalSampleWindow instance)
	{
		// This file is used only to look up the system icon for its type.
		File temp = new File(WELVITIXPreferences.getCAChePath(), "het_dictionaryCIF.txt");
        
        FileSystemView fsv = FileSystemView.getFileSystemView();
        
        Icon icn = fsv.getSystemIcon(temp);

        this.setIcon(icn);
		
		// Get the DragSource
		DragSource ds = DragSource.getDefaultDragSource();
		
		// Create a DragGestureRecognizer for this label that hands
	    // drags to a FileDragGestureListener for the window.
		ds.createDefaultDragGestureRecognizer(this,
			    DnDConstants.ACTION_MOVE,
			    new FileDragGestureListener(instance));
		
	}

}
