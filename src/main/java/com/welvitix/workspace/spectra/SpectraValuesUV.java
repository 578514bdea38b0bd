/*
 * Adds per-transition text labels and a HOMO-LUMO index to the per-sample spectrum values for UV
 * spectra. buildTransitionLabels must run after chemicalSamplesInOrder and validPointsGroup are
 * filled. It sizes each label row from the valid-point array and reads each sample's electronic
 * states, molecular orbitals and connectors.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.MolecularOrbitals;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

public class SpectraValuesUV extends SpectraValues {
	String[][] transitionLabels;
	int [] homoLumoIndex;
	public SpectraValuesUV(int chemicalSampleCount) {
		super(chemicalSampleCount);
		transitionLabels=new String[chemicalSampleCount][];
		homoLumoIndex = new int[chemicalSampleCount];

	}
	public void buildTransitionLabels()
	{
		
		// A label stays null when its state is not valid, lacks exactly two connected orbitals, or
		// has an orbital with no energy. homoLumoIndex stays 0 when no HOMO to LUMO transition is
		// found.
		for(int i=0;i<chemicalSamplesInOrder.length;i++)
		{
			transitionLabels[i]=new String[validPointsGroup[i].length];
			ChemicalSample cs=chemicalSamplesInOrder[i].getChemicalSample();
			SamplePart es=cs.getSamplePart(DataDictionary.ELECTRONICSTATEID);
			MolecularOrbitals mo=(MolecularOrbitals)cs.getSamplePart(DataDictionary.MOLECULARORBITALID);
		    Connectors conn=cs.getConnectorsTable();
		    if(es!=null && mo!=null)
		    {
		    	for(int j=0;j<es.size();j++)
		    	{
		    		if(es.getDFlagProperty().isValid(j))
		    		{
		    			PartRef [] moRefs=conn.getConnectedObjects(es.getPartRef(j), DataDictionary.MOLECULARORBITALID);
		    			if(moRefs.length==2)
		    			{
		    				Double energy0=mo.getEnergy(moRefs[0]);
		    				Double energy1=mo.getEnergy(moRefs[1]);
		    				if(energy0!=null && energy1!=null)
		    				{
		    					// Puts the lower-energy orbital first. For energies -9.1 and -0.5,
		    					// the label reads from the -9.1 orbital to the -0.5 one.
		    					if(energy1 < energy0)
		    					{
		    						PartRef tmp=moRefs[0];
		    						moRefs[0]=moRefs[1];
		    						moRefs[1]=tmp;
		    					}
		    					
		    					String label0=mo.getPartRefLabel(moRefs[0]);
		    					String label1=mo.getPartRefLabel(moRefs[1]);
		    					// If several states match, the last matching index is kept.
		    					if(label0.equals("HOMO") && label1.equals("LUMO"))
		    						this.homoLumoIndex[i]=j;
		    					transitionLabels[i][j]=label0+" -> "+label1;
		    					
		    				}
		    				
		    			}
		    		}
		    		
		    	}
		    }
		}
		
	}

}
