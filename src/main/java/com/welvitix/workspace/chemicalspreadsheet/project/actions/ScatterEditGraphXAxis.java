package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action to launch the dialog for editing the scatter plot X-axis label.
 *
 * This is a PL undoable action wrapper which delegates to ScatterPlot.doChangeXAxisLabel.
 */
public class ScatterEditGraphXAxis extends PLUndoableAction {
	
	/**
	 * Logger for this class
	 */
	private static Logger m_log = LogManager.getLogger(ScatterEditGraphXAxis.class);
	private ScatterPlot m_scatterPlot;
	
	/**
	 * @param scatterPlot ScatterPlot
	 * @param labelKey String
	 * @param tooltipKey String
	 */
	public ScatterEditGraphXAxis (ScatterPlot scatterPlot,String labelKey, String tooltipKey) {
		// This constructor registers no accelerator. The other one forwards an int accelerator to
		// the superclass.
		super(labelKey,tooltipKey);
		// Bound at construction. The action edits this plot regardless of which tab is active.
		m_scatterPlot = scatterPlot;
	}
	
	/**
	 * @param scatterPlot ScatterPlot
	 * @param labelKey String
	 * @param tooltipKey String
	 * @param accelerator int
	 */
	public ScatterEditGraphXAxis (ScatterPlot scatterPlot,String labelKey, String tooltipKey, int accelerator) {
		super(labelKey,tooltipKey,accelerator);
		m_scatterPlot = scatterPlot;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			
			// The event source is forwarded unchanged. Errors are shown over the plot itself,
			// since this action has no main frame.
			m_scatterPlot.doChangeXAxisLabel(e.getSource());
		}
		
		catch (CACheException cre)
		{
			m_log.error("actionPerformed() --> Caught an exception: ",cre);		
			cre.showErrorModal(m_scatterPlot);
		}
		
		catch (Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ",cee);		
			JOptionPane.showMessageDialog(m_scatterPlot, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		
		finally{
			
		}
		
		m_log.trace("actionPerformed() --> End");

	}

}
