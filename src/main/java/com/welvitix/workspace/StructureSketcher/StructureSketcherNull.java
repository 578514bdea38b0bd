/*
 * Supplies a StructureSketcher that does nothing and is also a Swing JPanel, so it can fill a
 * layout slot where a working sketcher would go. Every method ignores its arguments, and every
 * getter returns null.
 */
package com.welvitix.workspace.StructureSketcher;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JPanel;

public class StructureSketcherNull extends JPanel implements StructureSketcher {

	@Override
	public void addListener(SketcherListener file2Load) {

	}

	@Override
	public void removeListener(SketcherListener file2Load) {

	}

	@Override
	public SketcherListeners getListeners() {
		// Returns null rather than an empty collection, so callers must check the result before
		// using it.
		return null;
	}

	@Override
	public void removeListeners() {

	}

	@Override
	public void setChemicalSample(ChemicalSample cs, PartRef smilesDataPartRef) {

	}

	@Override
	public ChemicalSample getChemicalSample() {
		return null;
	}

	@Override
	public void clear() {

	}

	@Override
	public void refresh() {

	}

	@Override
	public void setEnabledUpdateFrom2D(boolean enabled) {

	}

	@Override
	public void setEnabledUpdateFrom3D(boolean enabled) {

	}

	@Override
	public void setActive(boolean active) {

	}

	/**
	 * Writes nothing, so the stream is left untouched and no IOException is ever thrown.
	 */
	@Override
	public void writeAsMOL(OutputStream os) throws IOException {

	}

	@Override
	public BufferedImage getBufferedImage(int width, int height) {
		// Returns null for any requested width and height.
		return null;
	}

}
