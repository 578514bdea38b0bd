/*
 * Builds the Procedure menu of the workspace main frame and keeps its items enabled to fit the
 * current state each time the menu opens. The constructor first asks PluginLicense for each
 * interface feature and records which ones are available. It then fills the menu through
 * loadChildren, using one of two layouts chosen by the isMDBox flag. Last, it adds a listener
 * whose menuSelected re-checks the batch processor, the active child window, the sample's write
 * lock and viewer mode. The listener reads fields that loadChildren sets, so the construction
 * order matters.
 */
package com.welvitix.workspace.menus;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.PluginLicense;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.procedure.MassiveProcedureProcessor;
import com.welvitix.procedure.ProcedureFilter;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.CreateProcedureAction;
import com.welvitix.workspace.actions.EditProcedureAction;
import com.welvitix.workspace.actions.ExecuteBatchAction;
import com.welvitix.workspace.actions.LAMMPSChargesAction;
import com.welvitix.workspace.actions.LAMMPSConditionsAction;
import com.welvitix.workspace.actions.LAMMPSPotentialAction;
import com.welvitix.workspace.actions.LAMMPSWizardAction;
import com.welvitix.workspace.actions.MDConditionsAction;
import com.welvitix.workspace.actions.MDConditionsWizardAction;
import com.welvitix.workspace.actions.MDPotentialAssignmentAction;
import com.welvitix.workspace.actions.MDPotentialAssignmentWizardAction;
import com.welvitix.workspace.actions.PhaseAction;
import com.welvitix.workspace.actions.QEAtomicDataAction;
import com.welvitix.workspace.actions.QEGenerateSymmetricAtomsAction;
import com.welvitix.workspace.actions.QESettingsAction;
import com.welvitix.workspace.actions.RunEngineAction;
import com.welvitix.workspace.actions.RunEngineUtility;
import com.welvitix.workspace.actions.RunProcedureAction;
import com.welvitix.workspace.actions.ShowSubmittedAction;
import com.welvitix.workspace.actions.StopBatchAction;
import com.welvitix.workspace.md.actions.SetMDAtomTypeAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CACheProcedureMenu extends WorkspaceMenu
{
	private static final long serialVersionUID = 1L;
	
	private static final Logger log = LogManager.getLogger(CACheProcedureMenu.class);
	/**
	 * Shared with menuSelected, which re-enables this action on each open and disables it again in
	 * viewer mode.
	 */
	private CreateProcedureAction createProcedureAction = new CreateProcedureAction("PROCEDURE_CREATE", "NewProcedure.png", "NewProcedure.png", "PROCEDURE_CREATE_TOOLTIP");
	private EditProcedureAction editProcedureAction = new EditProcedureAction("PROCEDURE_EDIT", "NewProcedure.png", "NewProcedure.png", "PROCEDURE_EDIT_TOOLTIP");
	/**
	 * Its label and tooltip are switched between the hide and show texts in menuSelected,
	 * according to whether the procedure explorer is visible.
	 */
	private ShowSubmittedAction showSubmittedAction = new ShowSubmittedAction("HIDE_PROCEDURE_SUBMITTED", "ProcedureQueue.png", "ProcedureQueue.png", "HIDE_PROCEDURE_EXPLORER_TOOLTIP");
	private QESettingsAction m_qeSettingsAction;
	private QEGenerateSymmetricAtomsAction m_qeGenerateAtomsAction;
	/**
	 * Set only by the layout used when isMDBox is false, together with m_runProcedureMenuItem.
	 */
	private JMenuItem m_submittedProceduresMenuItem;
	/**
	 * Set only by the layout used when isMDBox is false, and cleared by destroy; menuSelected
	 * treats null as a signal to stop after updating the stop-batch menu.
	 */
	private JMenuItem m_runProcedureMenuItem;
	private JMenuItem m_executeBatchMenuItem;
	/**
	 * Stays null in the MD box layout, so every use in menuSelected checks for null first.
	 */
	private JMenu m_runEngineMenu;
	/**
	 * Built by buildStopBatchMenu before either layout adds it, so menuSelected can use it without
	 * a null check.
	 */
	private JMenu m_stopBatchMenu;
	private boolean isMDBox;
	private boolean isCrystal;
	/**
	 * Each of these availability flags starts false and becomes true only when the matching
	 * license lookup in the constructor does not throw.
	 */
	private boolean mdIFAvailable;
	private boolean qeIFAvailable;
	private boolean phaseIFAvailable;
	private boolean lammpsIFAvailable;
	private boolean gromacsIFAvailable;
	private QEAtomicDataAction m_qeAtomicDataAction;
	
	public CACheProcedureMenu(WorkspaceMainFrame parentWindow, boolean isMDBox, boolean isCrystal)
	{
		super(parentWindow, ResourceManager.getResource("MENU_PROCEDURE"));
		this.isMDBox = isMDBox;
		this.isCrystal = isCrystal;
		
		Util.assignMnemonic(this, "MENU_PROCEDURE");
		
		// check which interface licenses are available
		try
		{
			// The lookup signals a missing license by throwing a RuntimeException, so the flag on
			// the next line is set only when the call returns normally.
			PluginLicense.getInstance(License.Feature.MD_IF, false);
			mdIFAvailable = true;
		}
		catch (RuntimeException re)
		{
			log.debug("MD I/F not available, certain LAMMPS features will be disabled");
		}
		try
		{
			PluginLicense.getInstance(License.Feature.QE_IF, false);
			qeIFAvailable = true;
		}
		catch (RuntimeException re)
		{
			log.debug("Quantum ESPRESSO I/F not available, certain features will be disabled");
		}
		try
		{
			PluginLicense.getInstance(License.Feature.PHASE_IF, false);
			phaseIFAvailable = true;
		}
		catch (RuntimeException re)
		{
			log.debug("Phase I/F not available, certain features will be disabled");
		}
		try
		{
			PluginLicense.getInstance(License.Feature.LAMMPS_IF, false);
			lammpsIFAvailable = true;
		}
		catch (RuntimeException re)
		{
			log.debug("LAMMPS I/F not available, certain features will be disabled");
		}
		
		try
		{
			// Here a missing GROMACS license is caught without logging, and gromacsIFAvailable
			// stays false.
			PluginLicense.getInstance(License.Feature.GROMACS_IF, false);
			gromacsIFAvailable = true;
		}
		catch (RuntimeException e)
		{}
		
		// Runs after every license flag is set, because loadChildren reads those flags to decide
		// which submenus to build.
		loadChildren();
		
		addMenuListener(new MenuListener()
		{
			// not used
			public void menuCanceled(MenuEvent e)
			{
			}
			
			public void menuDeselected(MenuEvent e)
			{
			}
			
			// Recomputes the enabled state each time the menu opens, rather than tracking changes
			// as they happen.
			public void menuSelected(MenuEvent e)
			{
				WorkspaceMainFrame mainFrame = Workspace.getInstance().getMainFrame();
				MassiveProcedureProcessor procProc = MassiveProcedureProcessor.getCurrentInstance(mainFrame);
				// The stop-batch submenu is enabled only while a batch processor exists for the
				// main frame and reports that stopping is possible.
				m_stopBatchMenu.setEnabled(procProc != null && procProc.isStopAvailable());
				
				// In the MD box layout this item is never set, so only the stop-batch state is
				// refreshed there; after destroy the same early return applies.
				if (m_runProcedureMenuItem == null)
				{
					return;
				}
				
				createProcedureAction.setEnabled(true);
				editProcedureAction.setEnabled(true);
				
				if (ProcedureExplorer.getInstance().isVisible())
				{
					m_submittedProceduresMenuItem.setText(ResourceManager.getResource("HIDE_PROCEDURE_SUBMITTED"));
					showSubmittedAction.setLabel(ResourceManager.getResource("HIDE_PROCEDURE_SUBMITTED"));
					showSubmittedAction.setToolTip(ResourceManager.getResource("HIDE_PROCEDURE_EXPLORER_TOOLTIP"));
				}
				else
				{
					m_submittedProceduresMenuItem.setText(ResourceManager.getResource("SHOW_PROCEDURE_SUBMITTED"));
					showSubmittedAction.setLabel(ResourceManager.getResource("SHOW_PROCEDURE_SUBMITTED"));
					showSubmittedAction.setToolTip(ResourceManager.getResource("SHOW_PROCEDURE_EXPLORER_TOOLTIP"));
				}
				
				// Both run entries start disabled and are re-enabled below. With no active window,
				// only Run Procedure is enabled. With a chemical sample window active, both are
				// enabled. Any other kind of window leaves both disabled.
				m_runProcedureMenuItem.setEnabled(false);
				if (m_runEngineMenu != null)
				{
					m_runEngineMenu.setEnabled(false);
				}
				
				MDIChildWindow activeWindow = mainFrame.getActiveChildWindow();
				if (activeWindow != null)
				{
					if (activeWindow instanceof ChemicalSampleChildWindow)
					{
						m_runProcedureMenuItem.setEnabled(true);
						if (m_runEngineMenu != null)
						{
							m_runEngineMenu.setEnabled(true);
						}
					}
				}
				else
				{
					m_runProcedureMenuItem.setEnabled(true);
				}
				
				ChemicalSample chemicalSample = null;
				View activeView = Workspace.getInstance().getActiveView();
				// When the active view's window is a chemical sample window, the view is taken to
				// be a ChemicalSampleView; a write-locked sample then disables both run entries
				// again.
				if (activeView != null && activeView.getWindow() instanceof ChemicalSampleChildWindow)
				{
					ChemicalSampleView activeCSView = (ChemicalSampleView) activeView;
					chemicalSample = activeCSView.getDocument().getChemicalSample();
					if (chemicalSample != null && chemicalSample.isWriteLocked())
					{
						m_runProcedureMenuItem.setEnabled(false);
						if (m_runEngineMenu != null)
						{
							m_runEngineMenu.setEnabled(false);
						}
					}
				}
				
				// Viewer mode applies last, so it overrides the enabling done above for Run Single
				// Engine and Create Procedure.
				if (WorkspaceMenu.isViewerMode())
				{
					if (m_runEngineMenu != null)
					{
						m_runEngineMenu.setEnabled(false);
					}
					createProcedureAction.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Clears the run-procedure item so that later menu openings return early in menuSelected.
	 */
	public void destroy()
	{
		m_runProcedureMenuItem = null;
	}
	
	/**
	 * Fills the menu in one of two layouts. The MD box layout builds submenus per engine family:
	 * MD, GROMACS, LAMMPS, Phase and Quantum ESPRESSO. It also adds a direct ADF BAND item and the
	 * batch entries. The other layout adds a general Run Procedure item limited to non-periodic
	 * engines, then Quantum ESPRESSO and Phase for crystals only. It ends with the batch entries,
	 * a Run Single Engine submenu, and the show, create and edit procedure items.
	 */
	private void loadChildren()
	{	
		// The names of these engines are left out of the Run Single Engine submenu in the non-MD
		// layout.
		Set<String> unitCellEngines = new HashSet<String>();
		unitCellEngines.add(KnownEngines.MD_ME.getName());
		unitCellEngines.add(KnownEngines.ADFBAND.getName());
		unitCellEngines.add(KnownEngines.PHASE.getName());
		
		// Must run before either layout, because both add m_stopBatchMenu.
		buildStopBatchMenu();
		
		if (isMDBox)
		{
			IComputeEngine mdmeEngine = PluginManager.getInstance().getEngine(KnownEngines.MD_ME);
			if (mdmeEngine != null || WELVITIXLicense.isDemoMode()) // in demo mode the MD menu is shown even without the engine
			{
				JMenu mdmeMenu = new JMenu(com.welvitix.workspace.md.ResourceManager.getString("PROC_MD"));
				
				MDConditionsAction mdConditionAction = new MDConditionsAction("PROCEDURE_MD_COND", "NewProcedure.png", "NewProcedure.png", "PROCEDURE_MD_COND_DESC");
				JMenuItem tmpMenuItem = mdmeMenu.add(mdConditionAction);
				tmpMenuItem.setMnemonic('e');
				// Clearing the icon keeps the item text-only, even though the action was given an
				// image; the later setIcon(null) calls do the same.
				tmpMenuItem.setIcon(null);
				
				MDConditionsWizardAction mdConditionWizardAction = new MDConditionsWizardAction("PROCEDURE_MD_COND_WIZ", "NewProcedure.png", "NewProcedure.png", "PROCEDURE_MD_COND_WIZ_DESC");
				tmpMenuItem = mdmeMenu.add(mdConditionWizardAction);
				tmpMenuItem.setMnemonic('f');
				tmpMenuItem.setIcon(null);
				
				MDPotentialAssignmentAction mdPotentialAssignmentAction = new MDPotentialAssignmentAction("PROCEDURE_MD_POT", "NewProcedure.png", "NewProcedure.png", "PROCEDURE_MD_POT_DESC");
				tmpMenuItem = mdmeMenu.add(mdPotentialAssignmentAction);
				tmpMenuItem.setMnemonic('g');
				tmpMenuItem.setIcon(null);
				
				MDPotentialAssignmentWizardAction mdPotentialAssignmentWizardAction = new MDPotentialAssignmentWizardAction("PROCEDURE_MD_POT_WIZ", "NewProcedure.png", "NewProcedure.png", "PROCEDURE_MD_POT_WIZ_DESC");
				tmpMenuItem = mdmeMenu.add(mdPotentialAssignmentWizardAction);
				tmpMenuItem.setMnemonic('h');
				tmpMenuItem.setIcon(null);
				
				mdmeMenu.addSeparator();

				// This run item is limited to molecular dynamics procedures on a chemical sample
				// that use AmberTools or the MD engine.
				tmpMenuItem = mdmeMenu.add(getRunProcedureAction(new ProcedureFilter("chemical sample", "molecular dynamics", new KnownEngines[]{KnownEngines.AMBERTOOLS, KnownEngines.MD_ME})));
				tmpMenuItem.setMnemonic('n');
				tmpMenuItem.setIcon(null);
				
				add(mdmeMenu);
			}
			
			if (gromacsIFAvailable)
			{
				add(getGromacsMenu());
			}
			
			addSeparator();
			
			// ADF BAND gets a direct run item only in this layout, and only when its plugin engine
			// is loaded.
			IComputeEngine adfBandEngine = PluginManager.getInstance().getEngine(KnownEngines.ADFBAND.getName());
			if (adfBandEngine != null)
			{
				String engineName = KnownEngines.ADFBAND.getName();
				RunEngineAction action = new RunEngineAction(engineName, "NewProcedure.png", "NewProcedure.png", "Execute a single step calculation with " + engineName, engineName);
				add(action);
			}
			
			if (lammpsIFAvailable)
			{
				JMenu lammpsMenu = new JMenu(com.welvitix.workspace.md.ResourceManager.getString("PROC_LAMMPS"));
				add(lammpsMenu);
				
				// The MD interface flag is passed on, so the wizard and potential actions can take
				// the MD interface license into account.
				LAMMPSWizardAction lammpsWizardAction = new LAMMPSWizardAction("PROCEDURE_LAMMPS_WIZARD", null, null, "PROCEDURE_LAMMPS_WIZARD_TT", mdIFAvailable);
				lammpsMenu.add(lammpsWizardAction);
				
				LAMMPSConditionsAction lammpsCondAction = new LAMMPSConditionsAction(LAMMPSConditions.CalcType.MD, "PROCEDURE_MD_COND", null, null, "PROCEDURE_MD_COND_DESC");
				lammpsMenu.add(lammpsCondAction);
				
				// The atom-type action needs the parent window, so it is left out when the menu
				// has no parent.
				if (m_parentWindow != null)
				{
					SetMDAtomTypeAction atomTypeAction = new SetMDAtomTypeAction(m_parentWindow, "PROC_MENU_SET_MD_ATOM_TYPE", "PROC_MENU_SET_MD_ATOM_TYPE_TT");
					lammpsMenu.add(atomTypeAction);
				}
				
				LAMMPSPotentialAction lammpsPotAction = new LAMMPSPotentialAction("PROCEDURE_LAMMPS_POT", null, null, null, mdIFAvailable);
				lammpsMenu.add(lammpsPotAction);
				
				LAMMPSChargesAction lammpsChrgAction = new LAMMPSChargesAction("PROCEDURE_LAMMPS_CHRG", null, null, "PROCEDURE_LAMMPS_CHRG_DESC");
				lammpsMenu.add(lammpsChrgAction);
				
				LAMMPSConditionsAction lammpsMinimizeCondAction = new LAMMPSConditionsAction(LAMMPSConditions.CalcType.MINIMIZE, "PROCEDURE_LAMMPS_MIN_COND", null, null, "PROCEDURE_LAMMPS_MIN_COND_DESC");
				lammpsMenu.add(lammpsMinimizeCondAction);
				
				lammpsMenu.addSeparator();
				
				JMenuItem tmpMenuItem = lammpsMenu.add(getRunProcedureAction(new ProcedureFilter("chemical sample", "LAMMPS molecular dynamics", new KnownEngines[]{KnownEngines.LAMMPS})));
				tmpMenuItem.setMnemonic('n');
				tmpMenuItem.setIcon(null);
			}
			
			if (phaseIFAvailable)
			{
				JMenu phaseMenu = getPhaseMenu();
				add(phaseMenu);
			}
			
			if (qeIFAvailable)
			{
				JMenu qeMenu = getQuantumESPRESSOMenu();
				add(qeMenu);
			}
			
			addSeparator();
			
			// The execute-batch item is created the same way in both layouts, and each is followed
			// by the shared stop-batch submenu.
			m_executeBatchMenuItem = new JMenuItem(new ExecuteBatchAction("EXECUTE_BATCH", null, null, "EXECUTE_BATCH_TOOLTIP"));
			add(m_executeBatchMenuItem);
			
			add(m_stopBatchMenu);
		}
		else
		{
			// The filter's sample type and category are null, and its engine list comes from the
			// engines marked non-periodic.
			ProcedureFilter procFilter = new ProcedureFilter(null, null, KnownEngines.getPeriodic(KnownEngines.Periodic.NO));
			m_runProcedureMenuItem = add(getRunProcedureAction(procFilter));
			m_runProcedureMenuItem.setMnemonic('n');
			m_runProcedureMenuItem.setIcon(null);
			
			// The QE menu built here includes the symmetric-atom generation action, since
			// isCrystal is true and isMDBox is false.
			if (isCrystal)
			{
				if (qeIFAvailable)
				{
					JMenu qeMenu = getQuantumESPRESSOMenu();
					add(qeMenu);
				}
			}
			
			if (gromacsIFAvailable)
			{
				add(getGromacsMenu());
			}
			
			if (isCrystal && phaseIFAvailable)
			{
				JMenu phaseMenu = getPhaseMenu();
				add(phaseMenu);
			}
			
			addSeparator();
			
			m_executeBatchMenuItem = new JMenuItem(new ExecuteBatchAction("EXECUTE_BATCH", null, null, "EXECUTE_BATCH_TOOLTIP"));
			add(m_executeBatchMenuItem);
			add(m_stopBatchMenu);
			
			m_runEngineMenu = new JMenu("Run Single Engine");
			
			ArrayList<KnownEngines> nonUnitCellEngines = new ArrayList<KnownEngines>();
			// An engine is listed only if its name is not in unitCellEngines, RunEngineUtility
			// reports a single-engine procedure for it, and it is not FASTDOCK. For example, if
			// the plugins report PHASE, FASTDOCK and one other usable engine, only that other
			// engine is kept.
			for (EngineInfo engineInfo : PluginManager.getInstance().getEnginesInfo(false))
			{
				if (!unitCellEngines.contains(engineInfo.getEngineName()))
				{
					if (RunEngineUtility.isRunSingleEngineProcedureAvailable(engineInfo.getEngineName()))
					{
						if (engineInfo.getEngine() != KnownEngines.FASTDOCK)
						{
							nonUnitCellEngines.add(engineInfo.getEngine());
						}
					}
				}
			}
			
			// Sorting splits the engines into an internal group and an external group. The
			// internal ones are listed first, with a separator between the groups.
			KnownEngines.Sorted sortedEngines = KnownEngines.sort(nonUnitCellEngines);
			for (KnownEngines engine : sortedEngines.getInternal())
			{
				String engineName = engine.getName();
				RunEngineAction action = new RunEngineAction(engineName, "NewProcedure.png", "NewProcedure.png", "Execute a single step calculation with " + engineName, engineName);
				m_runEngineMenu.add(action);
			}
			
			// A separator is added only when both groups are non-empty; with two internal engines
			// and no external ones, the submenu has no separator.
			if (sortedEngines.getInternal().size() > 0 && sortedEngines.getExternal().size() > 0)
			{
				m_runEngineMenu.addSeparator();
			}
			
			for (KnownEngines engine : sortedEngines.getExternal())
			{
				String engineName = engine.getName();
				RunEngineAction action = new RunEngineAction(engineName, "NewProcedure.png", "NewProcedure.png", "Execute a single step calculation with " + engineName, engineName);
				m_runEngineMenu.add(action);
			}
			
			add(m_runEngineMenu);
			
			m_submittedProceduresMenuItem = add(showSubmittedAction);
			m_submittedProceduresMenuItem.setMnemonic('s');
			m_submittedProceduresMenuItem.setIcon(null);
			
			addSeparator();
			
			JMenuItem tmpMenuItem = add(createProcedureAction);
			tmpMenuItem.setMnemonic('c');
			tmpMenuItem.setIcon(null);
			
			tmpMenuItem = add(editProcedureAction);
			tmpMenuItem.setMnemonic('d');
			tmpMenuItem.setIcon(null);
		}
	}
	
	/**
	 * Rebuilds the QE submenu and overwrites the QE action fields on each call. The symmetric-atom
	 * generation action is added only for a crystal outside the MD box layout, so the MD box
	 * layout never shows it.
	 */
	private JMenu getQuantumESPRESSOMenu()
	{
		JMenu qeMenu = new JMenu(ResourceManager.getString("PROCEDURE_QE_MENU"));
		
		if (isCrystal && !isMDBox)
		{
			m_qeGenerateAtomsAction = new QEGenerateSymmetricAtomsAction("PROCEDURE_QE_GENERATE_ATOMS", null, null, "PROCEDURE_QE_GENERATE_ATOMS_DESC");
			qeMenu.add(m_qeGenerateAtomsAction);
		}
		
		m_qeSettingsAction = new QESettingsAction("PROCEDURE_QE_SETTINGS", null, null, "PROCEDURE_QE_SETTINGS_DESC");
		qeMenu.add(m_qeSettingsAction);
		
		m_qeAtomicDataAction = new QEAtomicDataAction("PROCEDURE_QE_ATOMIC_DATA", null, null, "PROCEDURE_QE_ATOMIC_DATA_DESC");
		qeMenu.add(m_qeAtomicDataAction);
		
		qeMenu.addSeparator();
		
		// This run item is limited to band-structure procedures on a chemical sample that use
		// Quantum ESPRESSO.
		JMenuItem tmpMenuItem = qeMenu.add(getRunProcedureAction(new ProcedureFilter("chemical sample", "band structure", new KnownEngines[]{KnownEngines.QUANTUM_ESPRESSO})));
		tmpMenuItem.setIcon(null);
		
		return qeMenu;
	}
	
	/**
	 * The filter leaves the sample type and category null and allows GROMACS as its only engine.
	 */
	private JMenu getGromacsMenu()
	{
		JMenu gromacsMenu = new JMenu("Gromacs Dynamics");
		gromacsMenu.add(getRunProcedureAction(new ProcedureFilter(null, null, new KnownEngines[]{KnownEngines.GROMACS})));
		return gromacsMenu;
	}
	
	/**
	 * Adds four PhaseAction items that differ by the mode string passed last ("ev", "scf", "dos",
	 * "band"). They are followed by a run item limited to band-structure procedures that use
	 * PHASE.
	 */
	private JMenu getPhaseMenu()
	{
		JMenu phaseMenu = new JMenu(ResourceManager.getString("PROCEDURE_PHASE_MENU"));
		
		PhaseAction phaseEvAction = new PhaseAction("EV Curve Settings...", "NewProcedure.png", "NewProcedure.png", "", "ev");
		JMenuItem tmpMenuItem = phaseMenu.add(phaseEvAction);
		tmpMenuItem.setMnemonic('l');
		tmpMenuItem.setIcon(null);
		
		PhaseAction phaseScfAction = new PhaseAction("SCF Calculation Settings...", "NewProcedure.png", "NewProcedure.png", "", "scf");
		tmpMenuItem = phaseMenu.add(phaseScfAction);
		tmpMenuItem.setMnemonic('m');
		tmpMenuItem.setIcon(null);
		
		PhaseAction phaseDosAction = new PhaseAction("Density of States Settings...", "NewProcedure.png", "NewProcedure.png", "", "dos");
		tmpMenuItem = phaseMenu.add(phaseDosAction);
		tmpMenuItem.setMnemonic('n');
		tmpMenuItem.setIcon(null);
		
		PhaseAction phaseBandAction = new PhaseAction("Band Structure Settings...", "NewProcedure.png", "NewProcedure.png", "", "band");
		tmpMenuItem = phaseMenu.add(phaseBandAction);
		tmpMenuItem.setMnemonic('o');
		tmpMenuItem.setIcon(null);
		
		phaseMenu.addSeparator();
		
		tmpMenuItem = phaseMenu.add(getRunProcedureAction(new ProcedureFilter("chemical sample", "band structure", new KnownEngines[]{KnownEngines.PHASE})));
		tmpMenuItem.setIcon(null);
		
		return phaseMenu;
	}
	
	/**
	 * Builds two stop items that differ in their last argument: true for the kill item and false
	 * for the finish item.
	 */
	private void buildStopBatchMenu()
	{
		m_stopBatchMenu = new JMenu(ResourceManager.getResource("STOP_BATCH_MENU"));
		JMenuItem tmpMenuItem = new JMenuItem(new StopBatchAction("STOP_BATCH_KILL", null, null, "STOP_BATCH_KILL_TT", true));
		m_stopBatchMenu.add(tmpMenuItem);
		tmpMenuItem = new JMenuItem(new StopBatchAction("STOP_BATCH_FINISH", null, null, "STOP_BATCH_FINISH_TT", false));
		m_stopBatchMenu.add(tmpMenuItem);
	}
	
	/**
	 * Each call builds a new action, separate from the instance's createProcedureAction field, so
	 * menuSelected does not change its enabled state.
	 */
	public static CreateProcedureAction getCreateProcedureAction()
	{
		return new CreateProcedureAction("PROCEDURE_CREATE", "NewProcedure.png", "NewProcedure.png", "PROCEDURE_CREATE_TOOLTIP");
	}
	
	public static EditProcedureAction getEditProcedureAction()
	{
		return new EditProcedureAction("PROCEDURE_EDIT", "NewProcedure.png", "NewProcedure.png", "PROCEDURE_EDIT_TOOLTIP");
	}
	
	/**
	 * Delegates with a null filter, so the action is built without any procedure filter.
	 */
	public static RunProcedureAction getRunProcedureAction()
	{
		return getRunProcedureAction(null);
	}
	
	/**
	 * Each call creates a new RunProcedureAction with the same label, icons and tooltip keys; only
	 * the filter differs.
	 */
	public static RunProcedureAction getRunProcedureAction(ProcedureFilter procedureFilter)
	{
		return new RunProcedureAction("PROCEDURE_NEW", "NewProcedure.png", "NewProcedure.png", "PROCEDURE_NEW_TOOLTIP", procedureFilter);
	}
	
	/**
	 * Returns a new action that starts with the hide label and tooltip keys; only the menu's own
	 * showSubmittedAction is relabeled in menuSelected.
	 */
	public static ShowSubmittedAction getShowSubmittedAction()
	{
		return new ShowSubmittedAction("HIDE_PROCEDURE_SUBMITTED", "ProcedureQueue.png", "ProcedureQueue.png", "HIDE_PROCEDURE_EXPLORER_TOOLTIP");
	}
}
