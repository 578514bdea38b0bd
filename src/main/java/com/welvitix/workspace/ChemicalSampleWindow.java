/*
 * An abstract window bound to a shared container that holds the chemical sample it shows, titled
 * with the container's name. Sample lookups go through the container and return null once
 * windowClosed has cleared it, while status-line refreshes are forwarded to the parent 3D child
 * window.
 */
package com.welvitix.workspace;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePartHeader;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.window.CACheWindow;
import com.welvitix.window.ChemSampSharedContainer;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public abstract class ChemicalSampleWindow extends CACheWindow {
	

	/**
	 * Null before a container is given and again after windowClosed; each sample lookup here
	 * checks it first.
	 */
	private ChemSampSharedContainer m_chemSampSharedContainer;
	protected StatusLine m_statusLine = null;
	private String m_extraMsg = null;
	
	protected Workspace3DChildWindow m_parentFrame;
	
	  public ChemicalSampleWindow(
         Workspace3DChildWindow parent,
         ChemSampSharedContainer aChemSamp,
         boolean resizeable,
         boolean closeable,
         boolean maximizable,
         boolean iconifiable) {
		 super(
          ChemSampSharedContainer.getName(aChemSamp),
          resizeable,
          closeable,
          maximizable,
          iconifiable); 
		 
		 m_parentFrame = parent;
			  
		 m_chemSampSharedContainer = aChemSamp;
		 
	   }
	  
	  
	  
	  /**
	   * Puts the given copy into the container and returns the sample it replaced; without a
	   * container nothing changes and null is returned.
	   */
	  public ChemicalSample undoChemicalSample(ChemicalSample m_copyForUndo){
		  ChemicalSample s = null;
		  if (m_chemSampSharedContainer != null) {
			    s = m_chemSampSharedContainer.getChemicalSample();
			    m_chemSampSharedContainer.setChemicalSample(m_copyForUndo);
		  }
		  
		  return s;
	  }
	 
	  
	public Workspace3DChildWindow getParentFrame() {
			return m_parentFrame;
		}



	public ChemSampSharedContainer getChemSampSharedContainer() {
		return m_chemSampSharedContainer;
	}
	
	public void setChemSampSharedContainer(ChemSampSharedContainer container) {
		m_chemSampSharedContainer = container;
	}

	public void setStatusLineMessage(String msg) {
		m_extraMsg = msg;
		updateStatusLine();
	}
	

	public void updateStatusLine() {
		// The parent frame must be set, since the refresh goes straight to it.
		this.m_parentFrame.updateStatusLine();
	}
	
	public ChemicalSample getChemicalSample(){
		if (m_chemSampSharedContainer == null) return null;
		
		return m_chemSampSharedContainer.getChemicalSample();
	}
	
	/**
	 * Returns the sample parts of all tables that are not system properties.
	 * @return The searchable sample parts, or an empty array if no container is set.
	 */
		public Object[] getSearchableTables() {
		
		// Without a container the result is an empty PartRef array; otherwise it is an Object
		// array, so callers should rely only on Object[].
		if (m_chemSampSharedContainer != null) {
			ChemicalSample samp = m_chemSampSharedContainer.getChemicalSample();
			Object[] tableNames =  samp.getObjectClassKeys();
			ArrayList samplePartList = new ArrayList(10);
			for (int i = 0; i < tableNames.length; i++) {
				// Each table key is mapped to its TableID and header; system-property tables are
				// skipped, so three keys with one system table give two parts.
				TableID tableID = DataDictionary.getInstance().getTableID((String)tableNames[i]);
				SamplePartHeader samplePartHeader = DataDictionary.getInstance().getSamplePartHeader(tableID);
				if (samplePartHeader.isSystemProperty()) {
					continue;
				}
				
				samplePartList.add(samp.getSamplePart((String)tableNames[i]));
			}
			return samplePartList.toArray();
		}
		return new PartRef[0];
	}
	
	  /**
	   * Hides atoms that are not currently selected.
	   */
	  public void hideUnSelected() {
	    PartRef windowViewPartRef = this.getWindowPartRef();
	    ChemicalSample chemicalSample = getChemicalSample();
	    if (chemicalSample != null)
	    	chemicalSample.hideUnSelected(windowViewPartRef);
	  }



	  public void windowClosed() {
		  // Clearing the container makes later sample lookups return null; the status line is
		  // emptied and dropped as well.
		  m_chemSampSharedContainer = null;
		  if (m_statusLine != null)
			  m_statusLine.removeAll();
		  m_statusLine = null;
		  m_extraMsg = null;
		  }
	  
	  
	  public boolean isOpenOnChemSamp(ChemicalSample sample)
	  {
		  // Matches on path first, then on name; an empty path or name on the argument skips that
		  // test, and this window must still hold a sample for the comparison.
		  if (sample != null) {
			  String chemSampPath = sample.getPath();
			  if (!StringUtils.isEmpty(chemSampPath) &&  chemSampPath.compareTo(getChemicalSample().getPath()) == 0)
			    return true;
			  String name = sample.getName();
			  if (!StringUtils.isEmpty(name) &&  name.compareTo(getChemicalSample().getName()) == 0)
				  return true;
		  } 
		  return false;
	  }
	  

}
