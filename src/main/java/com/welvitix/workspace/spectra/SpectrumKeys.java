/*
 * A composite key of a sample container and an NMR chemical shift type, compared by identity in
 * both parts, with hashCode overridden to match equals.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.NMRChemicalShiftType;
import com.welvitix.window.ChemSampSharedContainer;

public class SpectrumKeys 
{
	ChemSampSharedContainer container;
	
	NMRChemicalShiftType shiftType;
	
	public SpectrumKeys(ChemSampSharedContainer container, NMRChemicalShiftType shiftType)
	{
		this.container = container;
		this.shiftType = shiftType;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean equals = false;
		
		if (o instanceof SpectrumKeys)
		{
			SpectrumKeys other = (SpectrumKeys)o;
			
			// Containers match only when they are the same instance.
			boolean sameContainers = (this.container == other.container);
			
			boolean shiftTypeNull = (this.shiftType == null && other.shiftType == null);
			
			boolean shiftTypeSame = (this.shiftType != null && other.shiftType != null && this.shiftType == other.shiftType);
			
			// Two null shift types count as equal, but null against a non-null type does not.
			equals = sameContainers && (shiftTypeNull || shiftTypeSame);
		}
		
		return equals;
	}
	
	@Override
	public int hashCode()
	{
		int hash = 7;
		
		// container must be non-null here because toString is called on it. With both parts
		// present, the hash is 31*(217 + pathHash) + shiftHash, where 217 is 31*7.
		String path = this.container.toString();
		
		hash = 31 * hash + ((path == null) ? 0 : path.hashCode());
		hash = 31 * hash + ((shiftType == null) ? 0 : shiftType.hashCode());
		
		return hash;
	}
}
