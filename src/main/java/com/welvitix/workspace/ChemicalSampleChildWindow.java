package com.welvitix.workspace;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.HexDataWithUnits;
import com.welvitix.chemicalsample.IntegerDataWithUnits;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.StringDataWithUnits;
import com.welvitix.chemicalsample.ValueRef;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Child window for one ChemicalSample document. It listens for sample changes to keep its title,
 * the status bar and the project tree selection in step.
 */
public class ChemicalSampleChildWindow extends WorkspaceChildWindow implements ChemicalSampleChangeListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Reference to the WindowView portion of the ChemicalSample associated with this ChemicalSampleWindow.
	 */
	private PartRef m_windowPartRef;

	private boolean m_locked = false;

	
	/**
	 * Invoked while an MDI child window is being opened.
	 * @param view The View to be associated with MDI child window.
	 * @param parent The MDI main frame.
	 */
	public ChemicalSampleChildWindow(View view, MDIMainFrame parent) {
		super(view, parent);
		MDIChildWindowDragGestureRecognizer.createDragGestureRecognizer(this);
	}

	@Override
	public boolean close() {
		if(this.getDocument() != null) {
			boolean isModifed = this.getDocument().isModified();
			this.getDocument().setModified(isModifed);
		}


		return super.close();
	}

	
	/**
	 * Returns a reference to the WindowView portion of the ChemicalSample associated with this ChemicalSampleWindow.
	 * @return A reference to the WindowView portion of the ChemicalSample associated with this ChemicalSampleWindow.
	 */
	public PartRef getWindowPartRef() {
		// On first request a new WindowView part is added for this window. It stays null while no
		// sample is attached, so callers must handle null.
		if (m_windowPartRef==null) {
			ChemicalSample cs = getChemicalSample();
			if (cs!=null) {
				WindowView windowView = (WindowView)(Object)cs.getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
				setWindowPartRef(windowView.addNewPart());
			}
		}
	
		return m_windowPartRef;
	}
	
	/**
	 * Sets a reference to the WindowView portion of the ChemicalSample associated with this ChemicalSampleWindow.
	 * @param windowPartRef A reference to the WindowView portion of the ChemicalSample associated with this ChemicalSampleWindow.
	 */
	public void setWindowPartRef(PartRef windowPartRef) {
		m_windowPartRef = windowPartRef;
	}
	

	/**
	 * Returns the document associated with this child window.
	 * @return The document associated with this child window.
	 */
	public ChemicalSampleDocument getDocument() {
		return (ChemicalSampleDocument)super.getDocument();
	}	
	
	/**
	 * Returns the view associated with this child window.
	 * @return The view associated with this child window.
	 */
	public ChemicalSampleView getView() {
		return (ChemicalSampleView)super.getView();
	}		
	
	/**
	 * Returns the ChemicalSample associated with this child window.
	 * @return The ChemicalSample associated with this child window.
	 */
	public ChemicalSample getChemicalSample() {
		ChemicalSampleDocument document = getDocument();
		if (document!=null) {
			return document.getChemicalSample();
		} else
			return null;
	}

	/**
	 * This returns the 3D-view child window associated with this document.
	 */
	public ChemicalSampleChildWindow getMainWindow() {
		ChemicalSampleChildWindow mainWindow;
		
		// A multi-document view has no 3D window of its own, so the first non-multi view of the
		// same document is used. It falls back to this window when there is none.
		if (getView().isMultiDocumentView()) {
			ChemicalSampleDocument csDoc = getDocument();
			View[] nonMultiViews = csDoc.getViews(false);
			if (nonMultiViews.length > 0) {
				mainWindow = (ChemicalSampleChildWindow) nonMultiViews[0].getWindow();
			} else
				mainWindow = this;
		} else 
			mainWindow = this;
		
		return mainWindow;
	}

	/** 
	 * Creates the WindowView portion of this ChemicalSampleWindow's ChemicalSample.
	 */
	protected void createWindowView(String viewClass) {
	
	  getContentPane().setLayout(new BorderLayout());
	  WindowView windowView = (WindowView)(Object)getChemicalSample().getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
	  Rectangle r = this.getBounds();
	  int[] rect = new int[4];
	  // Stored as top, left, bottom, right. Example: x=10, y=20, w=300, h=200 gives {20, 10, 220,
	  // 310}.
	  rect[0] = (int)r.getY();
	  rect[1] = (int)r.getX();
	  rect[2] = (int)(r.getY() + r.getHeight());
	  rect[3] = (int)(r.getX() + r.getWidth());
	  // getWindowPartRef may create the part here. getChemicalSample() is used without a null
	  // check, so a sample must already be attached.
	  windowView.setValueAt(new ValueRef(getWindowPartRef(), "WindowOrder"),
         new IntegerDataWithUnits("WindowOrder", "noUnit", 0, 1, 1));
	  windowView.setValueAt(new ValueRef(getWindowPartRef(), "WindowRect_TLBR"),
         new IntegerDataWithUnits("WindowRect_TLBR", "noUnit", 0, rect, 4));
	  windowView.setValueAt(new ValueRef(getWindowPartRef(), "ViewClass"),
         new StringDataWithUnits(viewClass, "noUnit", 0, viewClass, 9));
	  windowView.setValueAt(new ValueRef(getWindowPartRef(), "ViewerName"),
         new StringDataWithUnits("CAChe", "noUnit", 0, "CAChe", 32));
	  windowView.setValueAt(new ValueRef(getWindowPartRef(), "dflag"),
         new HexDataWithUnits("dflag", "noUnit", 0, 0, 1));
	  
	  m_View.initialize();
	  
	  // Listeners are added only after the view is initialized, so no change event reaches this
	  // window before that.
	  getChemicalSample().addChangeListener(this);
      getChemicalSample().addChangeListener(ProjectExplorer.getInstance());
      getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(ProjectExplorer.getInstance());
	  
    }
	
	/**
	 * Notifies the ChemicalSample that this view became active or inactive,
	 * then refreshes the title and the status line.
	 */
    public void onActivated(boolean activated) {
		if (getChemicalSample() ==null) return;
    	// On activation the window part is the new value; on deactivation it is the old value.
    	// sampleChange reacts only when the new value is non-null.
    	if (activated) { 
    		getChemicalSample().fireChemicalSampleChange(new ChemicalSampleChangeEvent(getChemicalSample(),  "ACTIVEVIEW_CHANGED", null, getWindowPartRef()));
    	} else {
    		getChemicalSample().fireChemicalSampleChange(new ChemicalSampleChangeEvent(getChemicalSample(),  "ACTIVEVIEW_CHANGED", getWindowPartRef(), null));
    	}
    	this.setTitleToModified(this.getDocument().isModified());
    	updateStatusLine();
    }
    
    public void updateStatusLine() {
    	if (this.getDocument().getChemSampSharedContainer() == null)
      		return;

    	WorkspaceStatusBar statusBar = (WorkspaceStatusBar)getParentWindow().getStatusBar();
    	ChemicalSample chemicalSample = getChemicalSample();
		if (chemicalSample != null && statusBar != null) {
			StringBuffer molecularFormula = new StringBuffer();
			statusBar.setNetCharge(chemicalSample.getNetCharge());			
			// This call fills molecularFormula and returns the value shown as the atom count, so
			// it must run before setMolecularFormula.
			statusBar.setNumberOfAtoms(chemicalSample.getMolecularFormula(molecularFormula));		
			statusBar.setMolecularFormula(molecularFormula);
			statusBar.setMeasurement(getMeasurements(chemicalSample));
		}
    }

    /**
     * Only direct items of each top-level menu are visited. getItem gives null for separators.
     */
    public void lock() {
    	m_locked = true;
    	// Disable the menu actions that must not be used while locked.
    	JMenuBar menuBar = Workspace.getInstance().getMainFrame().getMainMenuBar();
    	for (int i = 0; i < menuBar.getMenuCount(); i++) {
    		JMenu menu = menuBar.getMenu(i);
    		for (int j = 0; j < menu.getItemCount(); j++) {
    			JMenuItem menuItem = menu.getItem(j);
    			if (menuItem != null) {
    				Action action = menuItem.getAction();
    				if (action instanceof CACheAction) {
    					CACheAction ca = (CACheAction) action;
        				if (ca.isDisableWhenLocked())
        					ca.setEnabled(false);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Enables every action flagged isDisableWhenLocked, whatever its state was before lock().
     */
    public void unLock() {
    	m_locked = false;
    	// Re-enable the menu actions that were disabled while locked.
    	JMenuBar menuBar = Workspace.getInstance().getMainFrame().getMainMenuBar();
    	for (int i = 0; i < menuBar.getMenuCount(); i++) {
    		JMenu menu = menuBar.getMenu(i);
    		for (int j = 0; j < menu.getItemCount(); j++) {
    			JMenuItem menuItem = menu.getItem(j);
    			if (menuItem != null) {
    				Action action = menuItem.getAction();
    				if (action instanceof CACheAction) {
    					CACheAction ca = (CACheAction) action;
    					if (ca.isDisableWhenLocked())
    						ca.setEnabled(true);
    				}
    			}
    		}
    	}
    }
    
    public boolean isLocked() {
    	return m_locked;
    }
    
    
    /**
     * A trailing "*" marks unsaved changes. The checks keep it from being added twice, e.g.
     * "Sample" becomes "Sample*" and back.
     */
    protected void setTitleToModified(boolean flag) {
    	String title = getTitle();
    	if (flag) {
	    	if (! title.endsWith("*"))
	    		setTitle(title.concat("*"));
    	} else {
    		if (title.endsWith("*"))
    			setTitle(title.substring(0, title.length()-1));
    	}
    }
    
	public void sampleChange(ChemicalSampleChangeEvent event) {
		if (event.getPropertyName() == "SAMPLE_MODIFIED") {
			boolean modified = (Boolean)(event.getNewValue());
			setTitleToModified(modified);
			Workspace.getInstance().getMainFrame().updateFrame();
			// Only becoming modified refreshes the status line; clearing the flag updates just the
			// title.
			if (modified) {
				updateStatusLine();
			}
			
		} else if (event.getPropertyName() == "SAMPLE_RENAMED") {
			String modified = (String)(event.getNewValue());
			setTitle(modified);
			// The new name has no "*" marker, so the marker is reapplied from the sample's
			// modified flag.
			setTitleToModified(getChemicalSample().isModified());
		} else if (event.getPropertyName() == "ACTIVEVIEW_CHANGED" && event.getNewValue() != null) {

			// Only activation, with a non-null new value, selects the sample's file in the project
			// tree.
			File sampleFile = new File(getChemicalSample().getPath());
			ProjectExplorer.getInstance().getTreeControl().selectNode(sampleFile);

		} else if (event.getPropertyName() == "READ_LOCKED")  {
			
			
			boolean readLocked = (Boolean)(event.getNewValue());
			// Repaints only when the read lock is released.
			if (readLocked == false) {
				ChemicalSampleView view = this.getView();
				view.repaint();
			} 
			
		}

	}

    /**
     * Bond selection takes precedence over atoms: 1 bond gives a distance, 2 an angle, 3 a
     * dihedral. Otherwise 2 atoms give a distance and 1 atom a fixed message. Any other case, or a
     * failed measurement, falls back to the count of selected atoms.
     */
    public String getMeasurements(ChemicalSample chemicalSample) {
    	// Three significant digits, e.g. 1.0943 shows as 1.09 and 109.47 as 109.
    	PrintfFormat formatter = new PrintfFormat(Locale.getDefault(), "%.3g");
    	String measurement  = "";
    	Atoms atomTable = chemicalSample.getAtomsTable();;
    	int selAtomsCount = atomTable.getDFlagProperty().countSelected(SelFlag.USELECT);
    	Bonds bondTable = chemicalSample.getBondsTable();
    	int selBondsCount = bondTable.getDFlagProperty().countSelected(SelFlag.USELECT);		
    	if (selBondsCount == 1) {
    		// User selected 1 bond
    		PartRef[] ends = bondTable.getBondEnds(bondTable.getSelectedPartRefs()[0]);
    		if (ends.length == 2) {
    			double distance = chemicalSample.measureDistance(ends[0], ends[1]);
    			String distLabel = formatter.sprintf(distance);
    			measurement = ResourceManager.getMessage("MEASURE_ATOM_DISTANCE", new String[] {distLabel});
    		}
    	} else if (selBondsCount == 2) {
    		// User selected 2 bonds
    		List<PartRef> atomRefs = this.getOrderedAtomsConnectedToSelectedBonds(chemicalSample);
    		if (atomRefs.size() == 3) {
    			// The middle atom is shared by both bonds, so it is the vertex of the angle.
    			Double angle = chemicalSample.measureAngle(atomRefs.get(0), atomRefs.get(1), atomRefs.get(2));
    			if (angle != null) {
    				// The measured angle is in radians and is converted to degrees for display.
    				String angleLabel = formatter.sprintf(Math.toDegrees(angle));
    				measurement = ResourceManager.getMessage("MEASURE_ATOM_ANGLE", new String[] {angleLabel});
    			}	
    		}
    	} else if (selBondsCount == 3) {
    		// User selected 3 bonds
    		List<PartRef> atomRefs = this.getOrderedAtomsConnectedToSelectedBonds(chemicalSample);
    		if (atomRefs.size() == 4) {
    			// The atoms are in chain order, so the dihedral turns about the bond between the
    			// second and third atoms.
    			Double angle = chemicalSample.measureDihedral(atomRefs.get(0), atomRefs.get(1), atomRefs.get(2), atomRefs.get(3));
    			if (angle != null) {
    				String angleLabel = formatter.sprintf(Math.toDegrees(angle));
    				measurement = ResourceManager.getMessage("MEASURE_ATOM_DIH_ANGLE", new String[] {angleLabel});
    			}
    		}
    	} else if (selAtomsCount == 2) {
    		// User selected 2 atoms
    		PartRef[] atomPartRefs = chemicalSample.getOrderedSelectedPartRefs(DataDictionary.ATOMID, 2);
    		if (atomPartRefs.length == 2 && atomPartRefs[0] != null && atomPartRefs[1] != null) {
    			double distance = chemicalSample.measureDistance(atomPartRefs[0], atomPartRefs[1]);
    			String distLabel = formatter.sprintf(distance);
    			measurement = ResourceManager.getMessage("MEASURE_ATOM_DISTANCE", new String[] {distLabel});
    		} 
    	} else if (selAtomsCount == 1) {
    		measurement = ResourceManager.getResource("MEASURE_ATOM_SELECTED");
    	}
    	// An empty message means no more specific measurement applied.
    	if (measurement.length() == 0) {
        	measurement = ResourceManager.getMessage("MEASURE_ATOMS_SELECTED", new String[] {String.valueOf(selAtomsCount)});
    	}
    	return measurement;
    }
    
    /**
     * Returns a List of PartRefs, to the AtomTable, for Atoms at the ends of the selected Bonds
     * ordered by bond connectivity. All selected bonds must be contiguous, such as a "chain" or a "ring". 
     * @return The ordered atom references, or an empty list if the selected bonds are not contiguous.
     */
    private List<PartRef> getOrderedAtomsConnectedToSelectedBonds(ChemicalSample chemicalSample) {
    	LinkedList<PartRef> atomRefs = new LinkedList<PartRef>();
    	Bonds bondTable = chemicalSample.getBondsTable();
    	Set<PartRef> selBondRefs = new HashSet<PartRef>();
    	for (PartRef selBondRef : bondTable.getSelectedPartRefs()) {
    		selBondRefs.add(selBondRef);
    	}
    
    	if (selBondRefs.size() == 0)
    		return atomRefs;
    	
    	// Add first 2 atomRefs to our List
    	PartRef startingBondRef = selBondRefs.iterator().next();
    	// The start bond is whichever the HashSet yields first, so the chain may come out in
    	// either direction.
    	selBondRefs.remove(startingBondRef);
    	PartRef[] pair = bondTable.getBondEnds(startingBondRef);
    	if (pair.length != 2)
    		return atomRefs;
    	atomRefs.add(pair[0]);
    	atomRefs.add(pair[1]);
    		
    	boolean attachToHead = true;
    	while (selBondRefs.size() > 0) {
    		// Search for a matching selected Bond that is similarly connected.
    		PartRef endAtomRef = attachToHead ? atomRefs.getFirst() : atomRefs.getLast();
    		boolean matchFound = false;
    		Iterator<PartRef> bondIter = selBondRefs.iterator();
    		while (bondIter.hasNext()) {
    			PartRef bondRef = bondIter.next();
    			pair = bondTable.getBondEnds(bondRef);
    			// A bond without exactly two ends empties the whole result.
    			if (pair.length != 2) {
    				atomRefs.clear();
    				return atomRefs;
    			}
    			PartRef nextAtom = null;
    			// Atoms are matched by reference identity, so getBondEnds must return the same
    			// PartRef object for the same atom.
    			if (pair[0] == endAtomRef)
    				nextAtom = pair[1];
    			else if (pair[1] == endAtomRef)
    				nextAtom = pair[0];
    			if (nextAtom == null)
    				continue;
    			// Connected
    			if (attachToHead)
    				atomRefs.addFirst(nextAtom);
    			else
    				atomRefs.addLast(nextAtom);
    			bondIter.remove();
    			matchFound = true;
    			break;
    		}
    		// The list grows at the head until no bond attaches, then at the tail. A second miss
    		// means the selection is not one chain, and an empty list is returned.
    		if (!matchFound) {
    			// Selected Bonds were not all chained together
    			if (attachToHead) {
    				attachToHead = false;
    			} else {
    				atomRefs.clear();
    				return atomRefs;
    			}
    		}
    	}
    	return atomRefs;
    }
    
}
