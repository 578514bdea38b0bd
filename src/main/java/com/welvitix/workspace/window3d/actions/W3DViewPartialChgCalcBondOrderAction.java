/*
 * Selects every item in a chemical sample and switches its current window part to a partial-charge
 * display. When inclCalcBondOrder is set, it also switches to a calculated bond order display. A
 * snapshot is taken before the selection changes. If partial charges cannot be applied, that
 * snapshot is undone at once, an error message is shown and no undo entry is recorded. If only the
 * bond orders fail, a warning is shown, but the partial-charge change is kept and recorded as an
 * undo entry.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DViewPartialChgCalcBondOrderAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger( W3DViewPartialChgCalcBondOrderAction.class );
	private static final long serialVersionUID = 1L;

	/** Whether calculated bond orders are displayed along with the partial charges.
	 */
	private boolean inclCalcBondOrder = true;
	
	/**
	 * This constructor leaves inclCalcBondOrder at its default of true.
	 */
	public W3DViewPartialChgCalcBondOrderAction(WorkspaceMainFrame parentWindow, String labelKey, String smallIcon, String largeIcon, String tooltipKey)
	{
		super(parentWindow, labelKey, smallIcon, largeIcon, tooltipKey);
	}

	
	/**
	 * The flag passed in decides whether the bond order step runs on every later performAction.
	 */
	public W3DViewPartialChgCalcBondOrderAction(WorkspaceMainFrame parentWindow, String labelKey, String smallIcon, String largeIcon, String tooltipKey,
			boolean inclCalcBondOrder )
	{
		super(parentWindow, labelKey, smallIcon, largeIcon, tooltipKey);
		this.inclCalcBondOrder = inclCalcBondOrder;
	}

	
	/**
	 * The setter only takes effect on the next call to performAction. It does not alter a display
	 * that has already been applied.
	 */
	public void setIncludingCalcBondOrder( boolean inclCalcBondOrder )
	{
		this.inclCalcBondOrder = inclCalcBondOrder;
	}


	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{
		Util.setWaitCursor( m_parentWindow, true );
		m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
		// Runs after the snapshot, so the copy keeps the prior selection.
		chemicalSample.selectAll();
		
		// displayAsPartialCharge reports whether it applied. Its result picks between the
		// keep-and-record branch and the roll-back branch.
		boolean applied = ChemicalSampleDisplayTypeSetter.displayAsPartialCharge( chemicalSample, m_chemicalSampleWindow.getWindowPartRef() );
	
		if ( applied )
		{
			// With the flag false, the bond order step is skipped entirely and no warning can
			// appear.
			if ( inclCalcBondOrder )
			{	
				applied = ChemicalSampleDisplayTypeSetter.displayAsCalculatedBondOrder( chemicalSample, m_chemicalSampleWindow.getWindowPartRef() );
				// A failed bond order step only warns. Control still falls through to the cache
				// flag, the repaint and the undo registration below.
				if ( !applied )
				{
					JOptionPane.showMessageDialog(
							m_parentWindow,
							ResourceManager.getResource( "NO_CALCULATED_BOND_ORDER" ), 
								ResourceManager.getResource( "WARNING_TITLE_KEY" ),
							JOptionPane.WARNING_MESSAGE );
				}
			}
			// The sample's cached vertices and visibility data are flagged for a rebuild before
			// the display repaints, so the new display type is drawn.
			chemicalSample.setNeedsNewVerticesAndVisibleCaches( true );
			ChemicalSampleView view = m_chemicalSampleWindow.getView();
			view.getDisplay().repaint();
		    m_chemicalSampleWindow.updateStatusLine();
			// An edit is registered only on this branch, whether or not the bond order step
			// succeeded.
			um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
					new WorkspaceUndoableEdit ( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );
			Util.setWaitCursor( m_parentWindow, false );
		} else
		{
			// The prior selection is restored from the snapshot.
			new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ).undo();
			// The wait cursor is cleared before the error dialog opens, so the message is not
			// shown under a wait cursor.
			Util.setWaitCursor( m_parentWindow, false );
			JOptionPane.showMessageDialog(
					m_parentWindow,
					ResourceManager.getResource( "NO_PARTIAL_CHARGES" ), 
					ResourceManager.getResource( "ERROR_TITLE_KEY" ),
					JOptionPane.ERROR_MESSAGE );
		}
	}

	public boolean canUndo()
	{
		return true;
	}

	public void undo()
	{
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	public boolean canRedo()
	{
		return true;
	}

	public void redo()
	{
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
}
