package com.welvitix.workspace.dialog;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.iplugin.IComputeEngine;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Orbitals;
import com.welvitix.chemicalsample.XYZProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.Workspace;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.dom4j.DocumentException;

public class CACheGUIProcedure extends CACheProcedure 
{

	private static final long serialVersionUID = -5733396555811479188L;

	public CACheGUIProcedure(ProcedureParams procedureParams, IComputeEngine.TransferrableFiles inputType) throws IOException, DocumentException
	{
		super(procedureParams, inputType);
	}

	@Override
	public void postProcess( PostProcessStage stage, boolean isFailed ) 
	{
		super.postProcess(stage, isFailed);
		
		// Work is done only at the stage after the sample is updated on the event thread. Every
		// other stage just runs the base handling.
		if (stage != PostProcessStage.EARLY_EDT_CS_UPDATED) 
			{ return; }
		
		// Nothing to do without a chemical sample
		ChemicalSample cs = 
				ChemSampSharedContainer.getChemicalSample(getChemicalSamplePath());
		if (cs == null) { return; }
		
		Orbitals orbs = (Orbitals) cs.getSamplePart(DataDictionary.ORBITALID);
		if ((orbs == null) || (orbs.size() <= 0)) { return; } // nothing to do
		
		// Check the orbitals for invalid coordinates
		XYZProperty xyzProp = orbs.getXYZProperty();
		boolean invalids = false;
		// One invalid coordinate anywhere is enough to trigger the repair.
		for (int i = 0; i < xyzProp.size(); i++)
			{ invalids |= !xyzProp.isValid(i); }
		
		if (!invalids) { return; } // nothing is wrong
		
		// here if there are invalid orbitals
		// repair the Chemical Sample, this will remove orbitals
		orbs.deleteAll();			
		// All orbitals are deleted, not only the invalid ones, before the electrons are rebuilt.
		Beautifier.beautifyElectrons(cs);					
		
		// Update all panels in report window to NOT recalculate again
		cs.fireAllTablesDataChanged();
		
		// save the repaired Chemical Sample
		try
		{
			MoleculeIO.save(cs);
		}
		catch (IOException ioe)
		{
			// A save failure is reported to the user and not rethrown. The in-memory repair stays
			// in place.
			JOptionPane.showMessageDialog(
				Workspace.getInstance().getFrame(),
				"Failed to save a fixed sample: " + ioe.toString(), 
				"WELVITIX", JOptionPane.ERROR_MESSAGE);
		}
	}

}
