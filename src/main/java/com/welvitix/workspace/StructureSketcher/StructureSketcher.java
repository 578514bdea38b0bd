/*
 * Declares what a structure-drawing component must offer. Listeners are added and removed here,
 * and a chemical sample is loaded through setChemicalSample along with a part reference. The
 * drawing can then be refreshed or cleared, written to a stream in MOL form, or rendered to an
 * image of a given size.
 */
package com.welvitix.workspace.StructureSketcher;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public interface StructureSketcher {

	public void addListener(SketcherListener file2Load);

	public void removeListener(SketcherListener file2Load);

	public SketcherListeners getListeners();

	public void removeListeners();

	public void setChemicalSample(ChemicalSample cs, PartRef smilesDataPartRef);
	
	public ChemicalSample getChemicalSample();

	public void clear();

	public void refresh();
	
	public void setEnabledUpdateFrom2D(boolean enabled);

	public void setEnabledUpdateFrom3D(boolean enabled);

	public void setActive(boolean active);

	public void writeAsMOL(OutputStream os) throws IOException;

	public BufferedImage getBufferedImage(int width, int height);

}
