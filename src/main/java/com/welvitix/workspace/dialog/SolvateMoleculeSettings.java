/*
 * Holds the options for surrounding selected atoms with a solvent box and derives that box's
 * geometry. calculateBox reads each selected atom's coordinates. It stores their mean as the box
 * center and their bounding extents as the minimum box size. updateBoxSize then widens that
 * minimum size by the layer thickness, according to the shape flags. The two methods share
 * minBoxSize, boxSize and layerThickness, so calculateBox (or setMinBoxSize) must run before
 * updateBoxSize, and updateBoxSize must run again after any change to the shape or thickness.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.datadictionary.PartRef;

public class SolvateMoleculeSettings {
	
	/**
	 * Closest depth from box border that a virtual atom may be to the edge of the molecule
	 */
	private final double DEFAULT_LAYER_THICKNESS = 10d;
	
	/**
	 * Closest depth from box border that an atom, during MD simulation may be to the edge of the molecule
	 * in a liquid environment
	 */
	private final double DEFAULT_LIQUID_LAYER_THICKNESS = 8d;
	
	/**
	 * Closest depth from box border that an atom, during MD simulation may be to the edge of the molecule
	 * in a frozen environment
	 */
	private final double DEFAULT_FROZEN_LAYER_THICKNESS = 4d;
	
	/**
	 * Distance between a solvent atom and an atom of the molecule under this value, in Angstroms, will 
	 *  cause the solvent atom to be deleted
	 */
	private final double DEFAULT_DELETION_RANGE = 1.4d;
	
	/**
	 * Minimum fraction between the solvent atom's sum of VdW radii with the atom of the molecule
	 */
	private final double DEFAULT_VANDERWAALS_FRACTION = 0.7d;
	
	private double layerThickness = DEFAULT_LAYER_THICKNESS;
	private double liquidLayerThickness = DEFAULT_LIQUID_LAYER_THICKNESS;
	private double frozenLayerThickness = DEFAULT_FROZEN_LAYER_THICKNESS;
	private double deletionRange = DEFAULT_DELETION_RANGE;
	private double vanDerWaalsFraction = DEFAULT_VANDERWAALS_FRACTION;
	/**
	 * Together with dropletShape and generateSolventBox, this flag picks which branch of
	 * updateBoxSize sets the box size.
	 */
	private boolean cubicBox = false;
	private boolean dropletShape = false;
	
	/**
	 * Only updateBoxSize reads this, together with dropletShape; without it a droplet setting
	 * falls through to the cubic or plain rule.
	 */
	private boolean generateSolventBox;
	/**
	 * Null until calculateBox or setBoxCenter runs; calculateBox stores the caller's own center
	 * array here, not a copy.
	 */
	private double[] boxCenter;
	/**
	 * Both arrays start as three zeros, so calling updateBoxSize before calculateBox gives a box
	 * made only of padding, for example 20 per side in plain mode with the default thickness of
	 * 10.
	 */
	private double [] boxSize = new double[3];
	private double [] minBoxSize = new double[3];
	private double fraction1;
	private double fraction2;
	private boolean volumeRatio;
	private double density;
	private String solventBoxName;
	private String[] selectedSolventNames;
	private double[] selectedSolventDensities;
	
	/**
	 * Pads each dimension on both sides. Droplet mode applies only when a solvent box is
	 * generated; it adds two more per side and takes precedence over cubic. Cubic uses the largest
	 * extent for all three sides. With minBoxSize {20, 30, 40} and thickness 10, droplet gives
	 * {44, 54, 64}, cubic gives {60, 60, 60} and plain gives {40, 50, 60}.
	 */
	public void updateBoxSize() {
		if(isDropletShape() && isGenerateSolventBox()) {
			for(int i = 0; i < 3; i++) {
				boxSize[i] = minBoxSize[i] + 2*(layerThickness + 2);
			}
		} else if(isCubicBox()) {
			double maxDim = Math.max(Math.max(minBoxSize[0], minBoxSize[1]), minBoxSize[2]);
			for(int i = 0; i < 3; i++) {
				boxSize[i] = maxDim + 2*layerThickness;
			}
		} else {
			for(int i = 0; i < 3; i++) {
				boxSize[i] = minBoxSize[i] + 2*layerThickness;
			}
		}
	}
	
	/**
	 * Always returns true. center is accumulated with += and then divided, so the caller must pass
	 * a zeroed three-element array. It ends up holding the centroid and is also stored as
	 * boxCenter. With no selected atoms the division gives NaN for the center and every extent
	 * becomes -2E06.
	 */
	public boolean calculateBox(Atoms atomsTable, PartRef [] selectedAtoms, double [] center) {
        double[] minSize = {10,10,10};
        // The starting bounds of plus and minus 1E06 act as infinities, so they hold only for
        // coordinates inside that range.
        double minX = 1E06;
        double minY = 1E06;
        double minZ = 1E06;
        double maxX = -1E06;
        double maxY = -1E06;
        double maxZ = -1E06;
        for(int i = 0; i < selectedAtoms.length; i++) {
            PartRef pr = selectedAtoms[i];
            double[] coords = atomsTable.getAtomXYZ(pr);    
            
            center[0] += coords[0];
            center[1] += coords[1];
            center[2] += coords[2];
            
            if(coords[0] < minX)
                minX = coords[0];
            
            if(coords[1] < minY)
                minY = coords[1];
            
            if(coords[2] < minZ)
                minZ = coords[2];
            
            if(coords[0] > maxX)
                maxX = coords[0];
            
            if(coords[1] > maxY)
                maxY = coords[1];
            
            if(coords[2] > maxZ)
                maxZ = coords[2];
        }
        
        center[0]/=selectedAtoms.length;
        center[1]/=selectedAtoms.length;
        center[2]/=selectedAtoms.length;    

            
            // Extent along each axis, for example x from -3 to 5 gives 8; a single atom gives 0 on
            // every axis.
            minSize[0] = maxX - minX;
            minSize[1] = maxY - minY;
            minSize[2] = maxZ - minZ;
        
            setBoxCenter(center);
            setMinBoxSize(minSize);
            
            return true;
    }
	
	public double getLayerThickness() {
		return layerThickness;
	}
	public void setLayerThickness(double layerThickness) {
		this.layerThickness = layerThickness;
	}
	public double getLiquidLayerThickness() {
		return liquidLayerThickness;
	}
	public void setLiquidLayerThickness(double liquidLayerThickness) {
		this.liquidLayerThickness = liquidLayerThickness;
	}
	public double getFrozenLayerThickness() {
		return frozenLayerThickness;
	}
	public void setFrozenLayerThickness(double frozenLayerThickness) {
		this.frozenLayerThickness = frozenLayerThickness;
	}
	public double getDeletionRange() {
		return deletionRange;
	}
	public void setDeletionRange(double deletionRange) {
		this.deletionRange = deletionRange;
	}
	public double getVanDerWaalsFraction() {
		return vanDerWaalsFraction;
	}
	public void setVanDerWaalsFraction(double vanDerWaalsFraction) {
		this.vanDerWaalsFraction = vanDerWaalsFraction;
	}

	public boolean isCubicBox() {
		return cubicBox;
	}

	public void setCubicBox(boolean cubicBox) {
		this.cubicBox = cubicBox;
	}

	public boolean isDropletShape() {
		return dropletShape;
	}

	public void setDropletShape(boolean dropletShape) {
		this.dropletShape = dropletShape;
	}

	public boolean isGenerateSolventBox() {
		return generateSolventBox;
	}

	public void setGenerateSolventBox(boolean generateSolventBox) {
		this.generateSolventBox = generateSolventBox;
	}

	public double[] getBoxCenter() {
		return boxCenter;
	}

	public void setBoxCenter(double[] boxCenter) {
		this.boxCenter = boxCenter;
	}

	/**
	 * Getters of the array fields return the stored arrays themselves, so writing into them
	 * changes these settings directly.
	 */
	public double[] getBoxSize() {
		return boxSize;
	}

	public void setBoxSize(double[] boxSize) {
		this.boxSize = boxSize;
	}

	public double[] getMinBoxSize() {
		return minBoxSize;
	}

	/**
	 * Replaces the array reference, which updateBoxSize reads on its next call; calculateBox
	 * passes a freshly created array here.
	 */
	public void setMinBoxSize(double[] minBoxSize) {
		this.minBoxSize = minBoxSize;
	}

	public String getSolventBoxName() {
		return solventBoxName;
	}

	public void setSolventBoxName(String name) {
		this.solventBoxName = name;
	}

	public String[] getSelectedSolventNames() {
		return selectedSolventNames;
	}

	public void setSelectedSolventNames(String[] names) {
		this.selectedSolventNames = names;
	}

	public double[] getSelectedSolventDensities() {
		return selectedSolventDensities;
	}

	public void setSelectedSolventDensities(double[] densities) {
		this.selectedSolventDensities = densities;
	}

	public double getDensity() {
		return density;
	}

	public void setDensity(double density) {
		this.density = density;
	}

	public double getFraction1() {
		return fraction1;
	}

	public void setFraction1(double fraction1) {
		this.fraction1 = fraction1;
	}

	public double getFraction2() {
		return fraction2;
	}

	public void setFraction2(double fraction2) {
		this.fraction2 = fraction2;
	}

	public boolean isVolumeRatio() {
		return volumeRatio;
	}

	public void setVolumeRatio(boolean volumeRatio) {
		this.volumeRatio = volumeRatio;
	}
}
