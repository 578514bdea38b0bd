/*
 * Runs the user's procedure-selection flow for the active chemical sample. First it refuses to
 * work in an archived project. It then has RunEngineUtility.getReadySample prompt for saving or
 * for cleanup of unknown atoms. Only if a sample comes back does it open a
 * SelectRunProcedureDialog over a procedure library built from the demo-mode flag and the optional
 * filter. Every exception raised along the way goes to AWTExceptionHandler.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.procedure.ProcedureFilter;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.SelectRunProcedureDialog;
import com.welvitix.workspace.dialog.SelectRunProcedureDialog.UseCase;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunProcedureAction extends CACheAction
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * log4j Logger
	 */
	private Logger m_log = LogManager.getLogger(RunProcedureAction.class);
	
	/**
	 * Optional filter passed to the library copy; when it carries a single property name, the
	 * dialog is opened in single-property mode.
	 */
	private ProcedureFilter procFilter;
	
	/**
	 * Constructs a <code>RunProcedureAction</code>.
	 * 
	 * @param name
	 *            name of procedure
	 * @param unSelectedIconName
	 *            the unselected icon
	 * @param selectedIconName
	 *            the selected icon
	 * @param toolTip
	 *            the hint
	 * @param procFilter filter applied to the procedures offered (may be null)
	 */
	public RunProcedureAction(String name, String unSelectedIconName, String selectedIconName, String toolTip, ProcedureFilter procFilter)
	{
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);
		this.procFilter=procFilter;
	}

	/**
	 * Asks the EE to run a procedure (selected by the user)
	 */
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		m_log.trace("actionPerformed() --> Start");

		try
		{
			// no archived projects allowed
			//
			Project activeProject = ProjectExplorer.getInstance().getActiveProject();
			// A null active project passes this check, so running is only blocked when a project
			// exists and is archived.
			if (activeProject != null && activeProject.isArchived())
			{
				String message = ResourceManager.getResource("NO_EXPERIMENTS_ON_ARCHIVED_PROJECTS");
				JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), message, getLabel(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			View activeView = Workspace.getInstance().getActiveView();
			
			// getReadySample returns null both when the user declines or a save fails and when the
			// active view holds no sample, so in either case no dialog opens.
			ChemicalSample cs = RunEngineUtility.getReadySample(activeView);

			if (cs != null)
			{
				boolean raw=WELVITIXLicense.isDemoMode();
				// The library copy is built from the demo-mode flag and the caller's filter, which
				// may be null.
				ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, raw,procFilter);

				// Single-property mode needs both a filter and a property name on it.
				boolean singleProperty=procFilter !=null && procFilter.getSinglePropertyName()!=null;
				
				SelectRunProcedureDialog window;
				if (activeView != null	&& activeView instanceof ChemicalSampleView)
				{
					ChemicalSampleView activeCSView = (ChemicalSampleView) activeView;
					UseCase useCase = UseCase.SELECT_PROCEDURE_USE_OPENED_SAMPLE_RUN;
					window = new SelectRunProcedureDialog(useCase, activeCSView.getWindow(), procLibrary,singleProperty);
				}
				else
				{ // no active sample
					window = new SelectRunProcedureDialog(
							UseCase.SELECT_PROCEDURE_SPECIFY_SAMPLE_RUN,
							null, procLibrary,singleProperty);
				}

				// The dialog is centred on the main frame before being shown and raised.
				window.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
				window.setVisible(true);
				window.toFront();
			}

		}
		catch (Exception ex)
		{
			// Any failure, including one thrown while saving or building the library, is reported
			// with the title "Run Experiment"; because it is caught here, the end trace below is
			// still logged.
			new AWTExceptionHandler().handle(Workspace.getInstance()
					.getFrame(), ex, "Run Experiment");
		}

		m_log.trace("actionPerformed() --> End");

	}

}
