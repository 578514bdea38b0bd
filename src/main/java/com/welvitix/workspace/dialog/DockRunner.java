package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.fastdock.FastDock;
import com.welvitix.fastdock.FastDockSettings;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.calculation.CalculationListenerImpl;

import java.awt.Component;

import javax.swing.JOptionPane;

/*
 * Runs a FastDock calculation of a ligand against an active site.
 */
public class DockRunner {

	/** 
	 * ligand 
	 */
	private ChemicalSample m_ligand;

	/**
	 * ligand partRef
	 */
	private PartRef m_ligandPartRef;

	/** 
	 * target
	 */
	private ChemicalSample m_activeSite;

	/**
	 * active site partRef
	 */
	private PartRef m_activeSitePartRef;

	/**
	 * The shared container of the target window.
	 */
	private ChemSampSharedContainer m_activeSiteSharedContainer;

	/**
	 * The settings to the docking calculation.
	 */
	private FastDockSettings m_set;

	/**
	 * The docking calculation.
	 */
	private static FastDock m_dockCalc;

	/**
	 * To know if a docking calculation is running.
	 */
	private static boolean[] m_calcRunning;

	/**
	 * m_dockCalc and m_calcRunning are static, so every DockRunner shares them. Each constructor
	 * creates the running flag, set to false, only if it does not exist yet.
	 */
	public DockRunner(FastDockSettings settings){
		m_set = settings;
		// A one-element array so the same flag object is shared with the FastDock instance it is
		// passed to.
		if (m_calcRunning == null){
			m_calcRunning = new boolean[1];
			m_calcRunning[0] = false;
		}
	}

	/**
	 * Does nothing unless a run is flagged as running. Otherwise it stops the calculation and
	 * drops all sample references.
	 */
	protected void kill() {
		if (!m_calcRunning[0]){
			return;
		}
		if (m_dockCalc != null){
			m_dockCalc.kill();
		}
		destroy();
	}

	void destroy(){
		m_ligand = null;
		m_activeSite = null;
		m_dockCalc = null;
		m_activeSitePartRef = null;
		m_activeSiteSharedContainer = null;
		m_ligandPartRef = null;
	}

	//------ 'SET' interface ------ 
	public void setLigand(ChemicalSample ligand, PartRef ligandPartRef){
		m_ligand = ligand;
		m_ligandPartRef = ligandPartRef;
	}

	public void setActiveSite(ChemicalSample activeSite, PartRef activeSitePartRef, ChemSampSharedContainer activeSiteSharedContainer){
		m_activeSite = activeSite;
		m_activeSitePartRef = activeSitePartRef;
		m_activeSiteSharedContainer = activeSiteSharedContainer;
	}

	/**
	 * @param parentWindow the parent component for dialogs
	 */
	public void run(Component parentWindow) {
		// Both samples must be set; otherwise the method returns without any message.
		if (m_ligand == null || m_activeSite == null){
			return;
		}

		// Only one FastDock run is allowed at a time across all runners, since the flag is shared.
		if (m_calcRunning[0]){
			JOptionPane.showMessageDialog(parentWindow, 
					"FastDock is currently running",
					ResourceManager.getResource("WARNING_TITLE_KEY"), 
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		ChemicalSample ligandChemSamp = m_ligand;
		ChemicalSample targetChemSamp = m_activeSite;
		// A ligand from a different sample is pasted into the target, and the first pasted group
		// becomes the ligand part. When both are the same sample, the stored ligand part is used
		// unchanged.
		if(ligandChemSamp!=targetChemSamp)
		{
			// copy 
			PartRef ligandPartRef = targetChemSamp.pasteAndReturnFirstGroupPartRef(ligandChemSamp);
			m_ligandPartRef = ligandPartRef;
		}
		m_dockCalc = new FastDock(
				m_ligandPartRef, m_activeSitePartRef, m_activeSite, m_set, parentWindow, m_calcRunning);

		// Add listeners for the calculation.		
		m_dockCalc.addCalculationListener(new CalculationListenerImpl(m_activeSiteSharedContainer));

		m_dockCalc.start();
	}
}
