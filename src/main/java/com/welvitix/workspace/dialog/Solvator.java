/*
 * Surrounds the molecule in a chemical sample with solvent, either by tiling a predefined solvent
 * box or by dropping single solvent molecules at random points in the sample's MD box. doSolvation
 * runs preprocess on the calling thread to record the solute and load the solvents, opens a
 * progress window, then starts a SolvateWorker that places solvent off the event thread and posts
 * UI updates back through invokeLater. The worker, the Cancel button and the window listener share
 * the volatile isCancelled and isDone flags. For a generated droplet the worker ends by submitting
 * a mechanics procedure, and this listener's procedure callbacks finish the trimming, saving and
 * closing on the event thread.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.CSFReader;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.FragmentLibrary;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.CalculatedProperties;
import com.commonplatform.plugin.Procedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.EulerAngles;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.math.Matrix3D;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.ProcedureStatusWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

public class Solvator implements CACheProcedureListener
{
	public static Logger m_log = LogManager.getLogger(Solvator.class);
	
	/**
	 * Both folders sit under the fragment library project; preprocess appends the chosen name plus
	 * ".csf" to them.
	 */
	public static final String SOLVENT_BOXES_FOLDER_PATH = new File(FragmentLibrary.LIBRARY_PROJECT, "WELVITIX Solvent Boxes").getAbsolutePath();
	public static final String SOLVENTS_FOLDER_PATH = new File(FragmentLibrary.LIBRARY_PROJECT, "WELVITIX Solvents").getAbsolutePath();
	/**
	 * Fraction of the summed heap-pool maximum above which copy stops placing molecules early; it
	 * is checked when the placed count is a multiple of 1000.
	 */
	private static final double MAX_HEAP_USAGE = 0.4;
	
	private SolvateMoleculeDialog solvateMoleculeDialog;
	private ChemicalSample chemicalSample;
	private Workspace3DChildWindow chemicalSampleWindow;
	private SolvateMoleculeSettings settings;
	
	/**
	 * Atoms and bonds of the sample before any solvent is added; later steps reselect these refs
	 * to keep the solute apart from the solvent.
	 */
	private PartRef[] solvatingMolecule;
	/**
	 * In generated-box mode this holds two entries, the second null for a one-component solvent;
	 * in predefined mode it holds one solvent box sample.
	 */
	private ChemicalSample[] solventMolecule;
	/**
	 * Molecules to place per solvent; set only when a solvent box is generated.
	 */
	private int[] moleculesNumber;
	
	private SolvateWorker solvateWorker;
	/**
	 * Set by runMechanics once the mechanics procedure exists, so cancelSolvator can terminate it.
	 */
	private CACheProcedure procedure = null;
	
	private JDialog monitorWindow;
	private JTextArea text;
	private JButton cancelButton;
	private JProgressBar progressBar;   
	
	/**
	 * Volatile because the worker thread reads these flags while the event thread sets them from
	 * the Cancel button or a window close.
	 */
	private volatile boolean isDone = false;
    private volatile boolean isCancelled = false;

	public Solvator(SolvateMoleculeDialog solvateMoleculeDialog, ChemicalSample chemicalSample, Workspace3DChildWindow chemicalSampleWindow)
	{
		this.solvateMoleculeDialog = solvateMoleculeDialog;
		this.chemicalSample = chemicalSample;
		this.chemicalSampleWindow = chemicalSampleWindow;
	}
	
	/**
	 * Order matters: settings must be stored before preprocess reads them, and the monitor window
	 * must exist before the worker starts, because the worker's progress updates touch progressBar
	 * and text.
	 */
	public void doSolvation(SolvateMoleculeSettings settings)
	{
		this.settings = settings;
		preprocess();
		createMonitorWindow();
		solvateWorker = new SolvateWorker();
	    solvateWorker.execute();
	}
	
	private void createMonitorWindow() 
	{
	    monitorWindow = new JDialog(solvateMoleculeDialog, "Solvate Molecule");
		
		text = new JTextArea( 2, 20 );
		text.setText( "Adding solvent molecules...\n " );
		text.setEditable( false );
		
		progressBar = new JProgressBar();
		// Determinate with minimum 0; the worker sets the maximum once it knows the number of
		// tiles or molecules.
		progressBar.setIndeterminate( false );
		progressBar.setMinimum( 0 );
	
		cancelButton = new JButton( "Cancel" );
		cancelButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			    // Raising the shared flag first lets the worker loops stop at their next check,
			    // even before cancelSolvator cancels the worker.
			    isCancelled = true;
			    cancelSolvator();
			}
		} );
		
		JPanel panel = new JPanel( new GridLayout(3,1) );
		// Panels stack top to bottom: the status text, the progress bar, then the Cancel button.
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		
		JPanel textPanel = new JPanel();
		textPanel.add( text, BorderLayout.CENTER );
		text.setBackground( panel.getBackground() );
		panel.add( textPanel, BorderLayout.NORTH);	
		
		JPanel progressPanel = new JPanel();
		progressPanel.add( progressBar );
		panel.add( progressPanel, BorderLayout.CENTER );
		
		JPanel cancelPanel = new JPanel();
		cancelPanel.add( cancelButton, BorderLayout.CENTER );
		panel.add( cancelPanel, BorderLayout.SOUTH);

		panel.setBorder(BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		
		monitorWindow.add( panel, BorderLayout.CENTER );
		// Closing the window counts as cancelling, just like the button.
		monitorWindow.addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent windowEvent )
			{
			    isCancelled = true;
			    cancelSolvator();
			}
		} );
		// Excluding the window from application-modal blocking keeps Cancel usable while a modal
		// dialog is open.
		monitorWindow.setModalExclusionType( Dialog.ModalExclusionType.APPLICATION_EXCLUDE );
		monitorWindow.setAlwaysOnTop( true );
		monitorWindow.setSize(240, 160);
		monitorWindow.setLocationRelativeTo( solvateMoleculeDialog );
		monitorWindow.setVisible( true );
	}

	private void closeMonitorWindow() 
	{
	    // The null check lets this be called whether or not a window was created.
	    if(monitorWindow != null) 
	        monitorWindow.dispose();
    }
	
	/**
	 * Runs on the caller's thread before the worker starts, so the solvent samples and counts are
	 * ready when doInBackground reads them.
	 */
	private void preprocess()
	{
		solvateMoleculeDialog.setAllEnabled(false);

		// Everything in the sample at this point, atoms and then bonds, is taken as the solute.
		chemicalSample.selectAll();
		PartRefList selected = chemicalSample.getSelectedAtoms();
		for(PartRef bond : chemicalSample.getSelectedBonds())
		{
			selected.add(bond);
		}
		solvatingMolecule = selected.toArray();
		
		// For a droplet the sample gets a new orthogonal box at the origin sized from the
		// settings, replacing any box it had; solvent is placed into this box and the box is
		// deleted later.
		if(settings.isDropletShape())
		{
			double[] origin = new double[3]; // 0,0,0 origin
			double[] boxSize = settings.getBoxSize();
			MDBox box = new MDBox(origin, false, boxSize[0], boxSize[1], boxSize[2], 90, 90, 90);
			chemicalSample.getMDBoxPart().setBox(box);
		}
		if(settings.isGenerateSolventBox())
		{
			String[] solventNames = settings.getSelectedSolventNames();
			// Index 1 stays null unless exactly two solvent names were chosen.
			solventMolecule = new ChemicalSample[2];
			// read solvent molecules from files and count molecules 
			String path = SOLVENTS_FOLDER_PATH + File.separator + solventNames[0] + ".csf";
			CSFReader reader = (CSFReader)InstalledFormats.getMoleculeReader(path);
			solventMolecule[0] = reader.read(path, null);
			if(solventNames.length == 2) // binary solvent
			{
				path = SOLVENTS_FOLDER_PATH + File.separator + solventNames[1] + ".csf";
				reader = (CSFReader)InstalledFormats.getMoleculeReader(path);
				solventMolecule[1] = reader.read(path, null);
			}
			else
			{
				solventMolecule[1] = null;
			}
			// volume of the box
			MDBox box = chemicalSample.getMDBox();
			// Counts come from the box volume. Single-solvent example: volume 1000, density 1.0
			// and molecular weight 18 give total weight 1000, 1000 / 18 = 55.56, times 0.602 =
			// 33.4, truncated by the int cast to 33 molecules.
			moleculesNumber = new int[2];
			if(solventMolecule[1] == null) // 1 component solvent
			{
				double density = settings.getDensity();
				double volume = box.getVolume();
				double totalWeight = volume * density;
				double molWeight = solventMolecule[0].getAtomsTable().getMolecularWeight();
				moleculesNumber[0] = (int)((totalWeight / molWeight) * 0.602);
				moleculesNumber[1] = 0;
			}
			else // 2 components solvent
			{
				double fraction1 = settings.getFraction1();
				double fraction2 = settings.getFraction2();
				double totalWeight1, totalWeight2;
				// With a volume ratio each fraction takes its share of the box volume at that
				// solvent's own density; otherwise one total mass from the overall density is
				// split by the fractions.
				if(settings.isVolumeRatio())
				{
					// Example: volume 1000, fractions 0.5 and 0.5, densities 1.0 and 0.8 give
					// weights 500 and 400; with molecular weights 18 and 32 the counts are
					// (int)(27.78 * 0.602) = 16 and (int)(12.5 * 0.602) = 7.
					double[] solventDensities = settings.getSelectedSolventDensities();
					double density1 = solventDensities[0];
					double density2 = solventDensities[1];
					double volume1 = box.getVolume() * fraction1;
					double volume2 = box.getVolume() * fraction2;
					totalWeight1 = density1 * volume1;
					totalWeight2 = density2 * volume2;
				}
				else
				{
					// Example: density 1.0 and volume 1000 give mass 1000; fractions 0.6 and 0.4
					// split it into 600 and 400.
					double density = settings.getDensity();
					double volume = box.getVolume();
					double mass = density * volume;
					totalWeight1 = mass * fraction1;
					totalWeight2 = mass * fraction2;
				}
				double molWeight1 = solventMolecule[0].getAtomsTable().getMolecularWeight();
				moleculesNumber[0] = (int)((totalWeight1 / molWeight1) * 0.602);
				double molWeight2 = solventMolecule[1].getAtomsTable().getMolecularWeight();
				moleculesNumber[1] = (int)((totalWeight2 / molWeight2) * 0.602);
			}
		}
		else // use predefined solvent box
		{
			// A predefined box is read as one sample that is copied whole as a tile, so no
			// molecule counts are computed.
			String solventBoxName = settings.getSolventBoxName();
			// read solvent molecules from files
			String path = SOLVENT_BOXES_FOLDER_PATH + File.separator + solventBoxName + ".csf";
			CSFReader reader = (CSFReader)InstalledFormats.getMoleculeReader(path);
			solventMolecule = new ChemicalSample[1];
			solventMolecule[0] = reader.read(path, null);
		}
	}
	
	/**
	 * Keeps only the solvent within range of the solute: the solute plus the atoms within range
	 * are selected and widened to whole molecules, then the selection is inverted so everything
	 * farther away is deleted.
	 */
	private void deleteSolventMolecules(double range)
	{
		chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
		chemicalSample.selectPartRefs(solvatingMolecule);
		chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
		chemicalSample.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.USELECT, SelFlag.USELECT);
		chemicalSample.getBondsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.USELECT, SelFlag.USELECT);
		
		chemicalSample.selectClosestAtomsByDistance(range);
		// Extending to molecules keeps a solvent molecule whole when any of its atoms falls inside
		// the range.
		chemicalSample.extendSelectionToMolecules(SelFlag.USELECT);
		// The solute is still selected before the inversion, so it is not among the deleted atoms.
		chemicalSample.invertSelection(SelFlag.USELECT);
		
		PartRefList atomsList = chemicalSample.getSelectedAtoms();
		chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
		chemicalSample.selectPartRefs(atomsList.toArray());
		chemicalSample.deleteSelectedObjects(SelFlag.USELECT);
		
		// Ends with everything selected, the state the following steps start from.
		chemicalSample.selectAll();
	}
	
	/**
	 * Builds the same selection as deleteSolventMolecules but with the liquid layer thickness, and
	 * locks the geometry of the atoms outside that layer instead of deleting them.
	 */
	private void lockFrozenLayer()
	{
	    chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
	    chemicalSample.selectPartRefs(solvatingMolecule);
	    chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
	    chemicalSample.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.USELECT, SelFlag.USELECT);
	    chemicalSample.getBondsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.USELECT, SelFlag.USELECT);

	    chemicalSample.selectClosestAtomsByDistance(settings.getLiquidLayerThickness());
	    chemicalSample.extendSelectionToMolecules(SelFlag.USELECT);
	    chemicalSample.invertSelection(SelFlag.USELECT);

	    PartRefList atomsList = chemicalSample.getSelectedAtoms();
	    chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
	    chemicalSample.selectPartRefs(atomsList.toArray());
	    chemicalSample.lockGeometry();
	}
	
	/**
	 * Runs on the event thread from the Cancel button or a window close. A running mechanics
	 * procedure is told not to return output files and is then killed with its files discarded;
	 * the worker is cancelled with interruption allowed.
	 */
	private void cancelSolvator()
	{
		try
		{
			if (solvateWorker != null)
			{
				if (procedure != null)
				{
					procedure.setReturnOutputFiles(false);
					if (procedure != null)
					{
						ProcedureDispatcher.getInstance().terminateProcedure(
							procedure, IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
					}
				}
				// Any exception here is only logged, so the UI below is still closed.
				solvateWorker.cancel(true);
			}
		}
		catch(Exception ex)
		{
			m_log.error("Error ocurred during stopping the procedure: " + ex.toString());
		}
		solvateWorker = null;
		m_log.info("Action was cancelled by the user.");
		Util.setWaitCursor(chemicalSampleWindow, false);
		closeMonitorWindow();
		solvateMoleculeDialog.isCancelled = true;
		solvateMoleculeDialog.dispose();
	}
	
	/**
	 * Places solvent off the event thread; each UI change it makes goes through invokeLater.
	 * Inside this class a bare isCancelled names the Solvator flag, while isCancelled() is
	 * SwingWorker's own cancel state.
	 */
	class SolvateWorker extends SwingWorker<Void,Void>
	{
		@Override
		protected Void doInBackground() throws Exception 
		{
			if(settings.isGenerateSolventBox())
			{
				solvateGeneratingBox();
			}
			else
			{
				solvateUsingPredefinedBox();
			}
			return null;
		}

		@Override
		protected void done() 
		{
		    // After cancel(true) SwingWorker reports cancelled and get would throw, so the result
		    // is fetched only on a normal end; get rethrows what doInBackground threw, which leads
		    // to the error dialog and abortSolvation.
		    if(!isCancelled())
		    {
		        try
		        {
		            get();
		        }
		        catch(Exception ex)
		        {
		            m_log.error("Solvation failed", ex);
		            showError(ex.getLocalizedMessage());
		            abortSolvation();
		        }
		    }
		    // isDone is set when placement finishes without a mechanics step; a generated droplet
		    // leaves it false, and the procedure callbacks close the windows instead.
		    if(isDone)
		    {
		        isCancelled = false;
		        closeMonitorWindow();
		        solvateMoleculeDialog.dispose();
		    }
		}
		
		/**
		 * Tiles the predefined box as a cube of copies that covers the target box, trims the
		 * excess, deletes solvent overlapping the solute and, for a droplet, cuts the result to a
		 * shell.
		 */
		private void solvateUsingPredefinedBox() 
		{
			MDBox sourceBox = solventMolecule[0].getMDBoxPart().getBox();
			double boxA = sourceBox.getA();
			double boxB = sourceBox.getB();
			double boxC = sourceBox.getC();
			double[] currentBoxSize = {boxA, boxB, boxC};
			// The tiles cover the box they are placed in and trimmed to: the sample's own box, or
			// the one the settings gave a sample without a box.
			MDBox targetBox = chemicalSample.getMDBoxPart().getBox();
			double[] finalBoxSize = {targetBox.getA(), targetBox.getB(), targetBox.getC()};
			// One multiplier serves all three axes and grows until every edge covers the target.
			// Example: a 20 x 20 x 20 source box and a 50 x 30 x 30 target need 3, since 2 gives
			// 40 < 50; that makes 27 tiles.
			int multiplier = 1; 
			while(currentBoxSize[0] < finalBoxSize[0] || currentBoxSize[1] < finalBoxSize[1] || currentBoxSize[2] < finalBoxSize[2])
			{
				multiplier++;
				currentBoxSize[0] = boxA * multiplier;
				currentBoxSize[1] = boxB * multiplier;
				currentBoxSize[2] = boxC * multiplier;
			}
			setProgressMaximum(multiplier * multiplier * multiplier);
			if(isCancelled) return;
			
			double[] originCart = targetBox.getOrigin(true);
			int copyCounter = 0;
			for(int dimensionX = 0; dimensionX < multiplier; dimensionX++)
			{
				for(int dimensionY = 0; dimensionY < multiplier; dimensionY++)
				{
					for(int dimensionZ = 0; dimensionZ < multiplier; dimensionZ++)
					{
						if(isCancelled ) return;
						// Each tile is centred half an edge in from its corner, so tile 0 starts
						// at the target origin and tile i at the origin plus i edges.
						double x = originCart[0] + 0.5 * boxA + boxA * dimensionX;
						double y = originCart[1] + 0.5 * boxB + boxB * dimensionY;
						double z = originCart[2] + 0.5 * boxC + boxC * dimensionZ;
						solventMolecule[0].copyInto(chemicalSample, new double[]{x,y,z}, null);
						setProgress(copyCounter, null);
						copyCounter++;
					}
				}
			}	
			chemicalSample.selectAll();
			chemicalSample.fireAllTablesDataChanged();

			if(isCancelled) return;
			
			// Trimming checks only upper bounds, since the tiles start at the target origin; for a
			// droplet the later deleteSolventMolecules call cuts the solvent instead.
			if(!settings.isDropletShape())
			{
				// trim rectangular parallelepiped
				double maxX = originCart[0] + targetBox.getA();
				double maxY = originCart[1] + targetBox.getB();
				double maxZ = originCart[2] + targetBox.getC();
				chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
				for(PartRef atomPartRef : chemicalSample.getAtomsTable().getSelectedPartRefs())
				{
					double[] xyz = chemicalSample.getAtomsTable().getAtomXYZ(atomPartRef);
					if(xyz[0] > maxX || xyz[1] > maxY || xyz[2] > maxZ)
					{
						chemicalSample.selectPartRef(atomPartRef, SelFlag.TSELECT2.getSelFlag());
					}
				}
				// Solute atoms are cleared from the trim mark, so the solute is not removed even
				// where it extends past the box.
				for(PartRef solMolRef : solvatingMolecule)
				{
					chemicalSample.clearSelectPartRef(solMolRef, SelFlag.TSELECT2.getSelFlag());
				}
				// Any molecule with an atom beyond the bounds is deleted whole.
				chemicalSample.extendSelectionToMolecules(SelFlag.TSELECT2);
				chemicalSample.deleteSelectedObjects(SelFlag.TSELECT2);
			}
			if(isCancelled) return;
	
			// now with the solvent molecule loaded as a part of 'cell',
			// the molecules that overlap with the solvating molecule are deleted

			chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
			// The solute is selected and tagged through TSELECT2 so it can be taken back out of
			// the deletion set after the selection is widened.
			chemicalSample.selectPartRefs(solvatingMolecule);
			chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
			chemicalSample.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2, SelFlag.USELECT);
			chemicalSample.getBondsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2, SelFlag.USELECT);
			
			// Atoms within the deletion range are added and widened to whole molecules; clearing
			// USELECT where TSELECT2 is set then leaves only the overlapping solvent molecules to
			// delete.
			chemicalSample.selectClosestAtomsByDistance(settings.getDeletionRange());
			chemicalSample.extendSelectionToMolecules(SelFlag.USELECT);
			
			chemicalSample.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
			chemicalSample.getBondsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());

			chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
			chemicalSample.deleteSelectedObjects(SelFlag.USELECT);
		    
            // For a droplet, solvent beyond the layer thickness is removed and, if a frozen layer
            // is wanted, the outer part is locked; the box and MEMD conditions are then removed.
            if(settings.isDropletShape())
			{
                if(isCancelled) return;
                deleteSolventMolecules(settings.getLayerThickness());
                if(settings.getFrozenLayerThickness() > 0)
                    lockFrozenLayer();
				// delete MD box part and MEMD conditions
				chemicalSample.getMDBoxPart().deleteAll();
				chemicalSample.getMEMDConditions().deleteAll();
			}
			chemicalSample.selectAll();
			chemicalSample.fireAllTablesDataChanged();
			isDone = true;
		}

		/**
		 * Places the counted solvent molecules at random. A slab ends here; a droplet is cut to a
		 * shell 2.0 wider than the layer thickness and relaxed by a mechanics procedure, and
		 * finishAfterCACheProcedure makes the final cut.
		 */
		private void solvateGeneratingBox() 
		{
			// One progress step per molecule, e.g. 33 + 0 for a single solvent.
			setProgressMaximum(moleculesNumber[0] + moleculesNumber[1]);	
			HashMap<ChemicalSample,Integer> samples = new HashMap<ChemicalSample,Integer>();
			samples.put(solventMolecule[0], moleculesNumber[0]);
			if(solventMolecule[1] != null)
				samples.put(solventMolecule[1], moleculesNumber[1]);
			copy(samples, chemicalSample);
			chemicalSample.selectAll();
			chemicalSample.fireAllTablesDataChanged();
			if(settings.isDropletShape())
			{
				deleteSolventMolecules(settings.getLayerThickness()+2.0);
				// delete MD box part and MEMD conditions
				chemicalSample.getMDBoxPart().deleteAll();
				chemicalSample.getMEMDConditions().deleteAll();
				// The bar switches to indeterminate because the mechanics run reports no count
				// here.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						progressBar.setIndeterminate(true);
						text.setText( "Performing mechanics simulation...\nPlease wait..." );
					}
				});
		        // Cancelling before this point keeps the procedure from being submitted.
		        if(isCancelled) return;
		        runMechanics();
			}
			else
			{
				isDone = true;
			}
		}
		
		
		/**
		 * Repeatedly drops a randomly rotated copy of a solvent at a random point in the cell's
		 * box and keeps it only if the bump search finds nothing; rejected copies are deleted and
		 * retried, so attempts can far exceed copies. The loop stops when all copies are placed,
		 * on cancel, or when heap use passes MAX_HEAP_USAGE.
		 */
		private boolean copy(HashMap<ChemicalSample,Integer> chemSamples, ChemicalSample cell)
		{
			MDBox box = cell.getMDBoxPart().getBox();

			// Array order follows the map's key order, not solventMolecule order; counts are
			// looked up per sample, so each sample still gets its own count.
			ChemicalSample[] samples = {null, null};	
			chemSamples.keySet().toArray(samples);
			int[] solventMolsNum = {0, 0};	

			int numberOfCopies = 0;
			for(Integer count : chemSamples.values())
				numberOfCopies += (int)count;
			
			int copyCounter = 0;
			Random random = new Random(System.currentTimeMillis());
			boolean allDone = false;
			while(copyCounter < numberOfCopies && !isCancelled)
			{
			    int currentSolvent = 0;
			    ChemicalSample chemSample = samples[currentSolvent];
			    // With two solvents they alternate by accepted count, and once one reaches its
			    // count the other is used. Example with counts 3 and 1: copies 0 to 2 go to
			    // solvents 0, 1, 0; at copy 3 solvent 1 already has 1, so solvent 0 takes it.
			    if(samples[1] != null)
			    {
			        currentSolvent = copyCounter % 2;
			    	chemSample = samples[currentSolvent];
			        int max = chemSamples.get(chemSample);
			        if(solventMolsNum[currentSolvent] == max)
			        {
			        	currentSolvent++;
			    		currentSolvent = currentSolvent % 2;
			        	chemSample = samples[currentSolvent];
			        }
			    }
			    double[] originCart = box.getOrigin(true);
			    double x = originCart[0] + (box.getA() * random.nextDouble());
			    double y = originCart[1] + (box.getB() * random.nextDouble());
			    double z = originCart[2] + (box.getC() * random.nextDouble());
			    Matrix3D rotationMatrix = EulerAngles.createRandomRotationMatrix();
			    // The new copy's atoms and bonds carry TSELECT3, which is how the next lines find
			    // it and how a rejected copy is deleted.
			    chemSample.copyInto(cell, new double[]{x,y,z}, rotationMatrix, SelFlag.TSELECT3);
			    PartRefList newMolecule = new PartRefList();
			    cell.getAtomsTable().getSelectedPartRefs(newMolecule, SelFlag.TSELECT3);
			    cell.getBondsTable().getSelectedPartRefs(newMolecule, SelFlag.TSELECT3);
			
			    // Only the new molecule is user-selected, so the bump search is run for it against
			    // the rest of the cell.
			    cell.clearAllSelectionFlag(SelFlag.USELECT, true);
			    cell.selectPartRefs(newMolecule.toArray(), SelFlag.USELECT.getSelFlag(), true);
			    		    
			    ArrayList<PartRef[]> listOfBumps = cell.getAtomsTable().findBumps(true, false, true, settings.getVanDerWaalsFraction());
			    if(listOfBumps.size() > 0)
			    {
			    	// delete the molecule with selection flag TSELECT3, with verification of existing blanks
			    	cell.deleteSelectedObjectsCore(SelFlag.TSELECT3, true);
			    }
			    else
			    {
			    	cell.clearAllSelectionFlag(SelFlag.TSELECT3, true);
			    	copyCounter++;
			    	// The progress value is zero-based while the message counts from 1, e.g. value
			    	// 0 with "1 of 33".
			    	setProgress(copyCounter - 1, "Adding solvent molecules...\n" + copyCounter + " of " + numberOfCopies);
			    	solventMolsNum[currentSolvent]++;
			    }
			    // The heap check also runs when the count is still 0, and again on each rejected
			    // attempt while the count rests on a multiple of 1000.
			    if(copyCounter % 1000 == 0)
			    {
			    	MemoryUsage heapUsage = getHeapUsage();
			    	if(((double)heapUsage.getUsed() / (double)heapUsage.getMax()) > MAX_HEAP_USAGE)
			    		 break;
			    }
			    allDone = true;
			}
			return allDone;
		}
		
		/**
		 * Adds up init, used, committed and max over the heap-type memory pools into one
		 * MemoryUsage.
		 */
		private MemoryUsage getHeapUsage() 
		{
		    ArrayList<MemoryUsage> heapUsage = new ArrayList<MemoryUsage>();
		    for(MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
		    if(pool.getType() == MemoryType.HEAP)
		        heapUsage.add(pool.getUsage());
		    }
		    long init = 0, committed = 0, used = 0, max = 0;
		    for(MemoryUsage usage : heapUsage) {
		    init += usage.getInit();
		    committed += usage.getCommitted();
		    used += usage.getUsed();
		    max += usage.getMax();
		    }
		    return new MemoryUsage(init, used, committed, max);
		}

		/**
		 * Posts to the event thread, since Swing components must not be changed from the worker
		 * thread.
		 */
		private void setProgressMaximum(final int maximum)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setMaximum(maximum);
				}
			});
		}

		/**
		 * Takes an extra message, so it is separate from SwingWorker's own setProgress(int) and
		 * fires no progress property change; a null message leaves the text as it is.
		 */
		private void setProgress(final int value, final String message)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setValue(value);
					if(message != null)
						text.setText(message);
				}
			});
		}

		private void showError(final String message)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), message, "WELVITIX",
							JOptionPane.ERROR_MESSAGE);
				}
			});
		}

		/**
		 * Runs on the worker thread. The solute is locked and the selection inverted so the
		 * procedure works on the solvent, and the sample is saved before its file is copied for
		 * the procedure.
		 */
		private void runMechanics()
		{
			Util.setWaitCursor(chemicalSampleWindow, false);
			chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
			chemicalSample.selectPartRefs(solvatingMolecule);
			chemicalSample.lockGeometry();
			chemicalSample.invertSelection();
			
			try
			{
				MoleculeIO.save(chemicalSample);
			} 
			catch (IOException ioe)
			{
				m_log.error("Failed to save sample", ioe);
				abortSolvation();
				return;
			}
			
			solvateMoleculeDialog.setSampleReloaded(true);
			
			File sciInstallFolder = new File(WELVITIXPreferences.getCAChePath());
			File sampleFile = new File(chemicalSample.getPath());
			try {
				// The folder from Util.createUniqueFile receives the procedure, the MM3.prm
				// parameters and a copy of the saved sample.
				File tmpFolder = Util.createUniqueFile(sampleFile, "tmp");
				Procedures.retrieveProcedure("OG_MM-MM3_Solvating", null, sciInstallFolder, tmpFolder);
				Procedures.retrieveParametersFiles(new String[] { "MM3.prm" }, sciInstallFolder, tmpFolder);
	
				FileUtils.copyFileToDirectory(sampleFile, tmpFolder);

				procedure = new CACheProcedure(tmpFolder, sampleFile);
				// This Solvator is added as a listener, so its callbacks finish the droplet once
				// the run ends.
				procedure.setSpecialRequest(CACheProcedure.SpecialRequest.DELIST_ON_FINISH, true);
				procedure.addProcedureListener(Solvator.this);
				ProcedureTableModel.getInstance().registerProcedure(procedure);
				// A DocumentException or IOException from these steps is shown to the user and
				// ends in abortSolvation.
				ProcedureDispatcher.getInstance().runProcedure(procedure, true);
			} catch (DocumentException de) {
				de.printStackTrace();
				m_log.error("Failed to create a procedure", de);
				String errorMessage = ResourceManager.getMessage("ERROR_WHILE_CREATING_PROCEDURE", new String[] { de.getLocalizedMessage() });
				showError(errorMessage);
				abortSolvation();
			} catch(IOException ioe) {
				ioe.printStackTrace();
				m_log.error("Failed to create a procedure", ioe);
				String errorMessage = ResourceManager.getMessage("ERROR_WHILE_CREATING_PROCEDURE", new String[] { ioe.getLocalizedMessage() });
				showError(errorMessage);
				abortSolvation();
			}
		}	
	}

	/**
	 * Unlocks the solute and closes the UI as cancelled when the run cannot finish, so the caller
	 * restores the sample.
	 */
	private void abortSolvation()
	{
		// Posted to the event thread because it is called from the worker thread as well as from
		// procedure callbacks.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
				chemicalSample.selectPartRefs(solvatingMolecule);
				chemicalSample.unlockGeometry();
				chemicalSample.selectAll();
				chemicalSample.fireAllTablesDataChanged();
				Util.setWaitCursor(chemicalSampleWindow, false);
				closeMonitorWindow();
				solvateMoleculeDialog.isCancelled = true;
				solvateMoleculeDialog.dispose();
			}
		});
	}

	/**
	 * Runs on the event thread after the mechanics procedure finishes. It undoes the inversion and
	 * lock done before the run, cuts the droplet from the wider shell to the layer thickness,
	 * locks the frozen layer if one is wanted, saves, and closes the dialog as not cancelled.
	 */
	private void finishAfterCACheProcedure()
	{
		// Takes the sample object the window holds now, so the steps below act on it rather than
		// on the one given to the constructor.
		if(chemicalSampleWindow instanceof ChemicalSampleChildWindow)
		{
	        ChemicalSampleChildWindow csWindow = ((ChemicalSampleChildWindow)chemicalSampleWindow);
		    chemicalSample = csWindow.getChemicalSample();
		}
	    
	    chemicalSample.invertSelection();
	    chemicalSample.unlockGeometry();
	    chemicalSample.selectAll();
		// Example: with a layer thickness of 5.0 the shell placed before the run reached 7.0; this
		// deletes the solvent between 5.0 and 7.0 from the solute.
		deleteSolventMolecules(settings.getLayerThickness());
        if(settings.getFrozenLayerThickness() > 0)
            lockFrozenLayer();
	    chemicalSample.selectAll();
	    chemicalSample.fireAllTablesDataChanged();
		try
		{
	        MoleculeIO.save(chemicalSample);
		} 
		catch (IOException ioe)
		{
			// A failed save is only logged; the dialog still closes as not cancelled.
			m_log.error("Failed to save sample", ioe);
		}

		Util.setWaitCursor(chemicalSampleWindow, false);
		closeMonitorWindow();

		solvateMoleculeDialog.isCancelled = false;
		solvateMoleculeDialog.dispose();

		// bring the sample window back to front
		chemicalSampleWindow.toFront();
		chemicalSampleWindow.requestFocus();
		try {
			chemicalSampleWindow.setSelected(true);
		} catch (PropertyVetoException e) {
			// Ignore exception. Window selection is 
			// not critical for this action
		}
	}

	/**
	 * Closes the procedure's status window, then posts finishAfterCACheProcedure to the event
	 * thread.
	 */
	@Override
	public void procedureFinished(CACheProcedure e)
	{
		ProcedureStatusWindow p = Workspace.getInstance().getProcedureStatusWindow(e);
	    if(p != null)
	        p.dispose();
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run() 
			{
				finishAfterCACheProcedure();
			}
		});
	}

    /**
     * Closes the procedure's status window and brings the sample window back to front.
     */
    @Override
	public void procedureCancelled(CACheProcedure e)
    {
	    ProcedureStatusWindow p = Workspace.getInstance().getProcedureStatusWindow(e);
        if(p != null)
            p.dispose();
        // bring the sample window back to front
        chemicalSampleWindow.toFront();
        chemicalSampleWindow.requestFocus();
        try {
            chemicalSampleWindow.setSelected(true);
        } catch (PropertyVetoException e1) {
            // Ignore exception. Window selection is 
            // not critical for this action
        }
    }
	
    /**
     * This and the following listener callbacks have empty bodies.
     */
    @Override
	public void outputFileDownloading(long current, long total, String fileName, int attempt, long fileCurrent, long fileTotal)
	{
	}
	
    /**
     * Refreshes the sample from the window first, so abortSolvation unlocks the solute on the
     * object the window holds.
     */
    @Override
	public void procedureFailed(CACheProcedure e, String reason)
    {
		if(chemicalSampleWindow instanceof ChemicalSampleChildWindow)
		    chemicalSample = ((ChemicalSampleChildWindow)chemicalSampleWindow).getChemicalSample();
		abortSolvation();
	}
	
    @Override
	public void procedureStarted(CACheProcedure e)
	{
	}

    @Override
	public void procedureSubmitted(CACheProcedure e)
    {
	}
	
    @Override
	public void statusChanged(CACheProcedure e)
	{
	}
	
    @Override
	public void updateChemicalSample(CACheProcedure e, String path, boolean partialResult, boolean partialResultFailed)
	{
	}
	
    @Override
	public void updatedCoordinates(Map<Integer, double[]> coordinates)
	{
	}

    @Override
	public void handleOutput(String output)
	{
	}
	
    @Override
	public void procedureDetached(CACheProcedure e)
	{
	}

    @Override
	public void propertiesCalculated(CalculatedProperties calcProperties) 
	{
	}
}
