package com.welvitix.workspace.dialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class DynamicPanel extends JPanel {
	
	public DynamicPanel(){
		setLayout(new BorderLayout());
	}
	
	/**
	 * Replaces any previous child with the given panel, then lays it out and repaints.
	 */
	public void setContents(JPanel contents){
		removeAll();
		add(contents, BorderLayout.CENTER);
		revalidate();
		repaint();		
	}
}
