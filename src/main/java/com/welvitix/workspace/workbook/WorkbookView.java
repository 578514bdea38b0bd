/*
 * Workbook view of a ChemicalSampleDocument that passes the document to ChemicalSampleView and
 * returns its hosting window as a WorkbookWindow.
 */
package com.welvitix.workspace.workbook;

import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Workspace;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class extends ChemicalSampleView, establishes the Workbook view
 * for the document.
 * 
 */
public class WorkbookView extends ChemicalSampleView {

	private static Logger m_log = LogManager.getLogger(Workbook.class);
	
	private Workspace m_ws;

	protected int m_pageCount = 1;
	
	/**
	 * Constructor
	 * 
	 * 
	 */
	public WorkbookView(ChemicalSampleDocument document) {
			super(document);
	}

	public WorkbookWindow getWindow()
	{
		// Casts the inherited window field, so this throws ClassCastException when that window is
		// not a WorkbookWindow.
		return (WorkbookWindow)m_Window;
	}

	/**
	 * Returns workspace
	 * 
	 * 
	 * @return Workspace
	 * 
	 */
	public Workspace getWorkspace() {

		return m_ws;
	}


	/**
	 * Does nothing, so no initialize step from ChemicalSampleView runs for this view.
	 */
	@Override
	public void initialize() {
		
	}
	
	
}
