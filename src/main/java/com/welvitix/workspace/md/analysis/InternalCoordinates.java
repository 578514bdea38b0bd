/*
 * Measures one internal coordinate, a bond length, angle, torsion or out-of-plane angle, for every
 * group of a supergroup across a range of map frames, and collects the values for a histogram. The
 * constructor works out once where each chosen atom's x, y, z triple sits in a frame's flat value
 * list. calc then walks the frames, reads the triples at those positions and appends one value per
 * group per frame to results, closing the map at the end. parseSettings and writeSettings read and
 * write the same line-based settings layout.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.FrameAccessException;
import com.welvitix.PrintfFormat;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.math.Vertex3D;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InternalCoordinates implements IAnalyzerHist 
{
	/**
	 * The type decides how many chosen atoms are used: 2 for BOND, 3 for ANGLE, and 4 for TORSION
	 * and OUT_OF_PLANE.
	 */
	public enum Type
	{
		BOND, ANGLE, TORSION, OUT_OF_PLANE;
	}
	
	private IMap map;
	private InternalCoordinatesSettings settings;
	
	//indices in array of xyz data to retrieve
	private int[][] dataIndices;
	/**
	 * Filled in frame order and then group order, so the value for frame f and group g sits at (f
	 * - start) * groups + g.
	 */
	private double[] results;
	private int resultCount;
	private File resultFile;
	
	
	public InternalCoordinates(IMap map, InternalCoordinatesSettings settings)
	{
		this.map = map;
		this.settings = settings;
		
		dataIndices = buildDataIndices(settings.getSupergroupID(), settings.getMdAtomID());
	}
	
	//compute the internal coordinate of every group in the specified frame
	private void processFrame(MapFrame frame, int frameNumber, ProgressListener listener)
	{
		// extract coordinates
		for (int i = 0; i < dataIndices.length; i++)
		{
			Vertex3D[] coords = new Vertex3D[dataIndices[i].length];
			for (int j = 0; j < coords.length; j++)
			{
				int valueIndex = dataIndices[i][j];
				// Each index points at the x value, with y and z at the next two positions.
				coords[j] = new Vertex3D(frame.valueAt(valueIndex), frame.valueAt(valueIndex + 1), frame.valueAt(valueIndex + 2));
				
				if (map.isLatticeCoordinates())
				{
					// Lattice coordinates are converted with map.getH() before any geometry is
					// measured.
					coords[j] = coords[j].transform(map.getH());
				}
			}
			
			switch (settings.getType())
			{
				case BOND:			results[resultCount++] = coords[0].distance(coords[1]);						break;
				case ANGLE: 		
					results[resultCount++] = Vertex3D.calcAngle(coords[0], coords[1], coords[2]); 				break;
				case TORSION: 		
					results[resultCount++] = Vertex3D.calcTorsion(coords[0], coords[1], coords[2], coords[3]);	break;
				case OUT_OF_PLANE:	
					// The first chosen atom is passed last here, after the other three.
					results[resultCount++] = Vertex3D.calcOutOfPlane(coords[1], coords[2], coords[3], coords[0]);	break;
			}	
		}
		if (listener != null)
		{
			// Progress counts frames from 1: with frames 10 to 19, frame 12 reports 3 of 10.
			listener.calcProgressed(frameNumber - settings.getStartFrame() + 1, 
					settings.getEndFrame() - settings.getStartFrame() + 1, 
					null);
		}
	}
	
	/**
	 * Sizes results at one slot per group per frame, so frames 0 to 9 with 5 groups give 50 slots,
	 * then processes the frames in order.
	 */
	public void calc(ProgressListener listener) throws IOException
	{
		//initialize storage for results
		results = new double[( (settings.getEndFrame() - settings.getStartFrame() + 1) * dataIndices.length)];
		
		try
		{
			//go through all of the values of the map and process each one
			for (int i = settings.getStartFrame(); i <= settings.getEndFrame(); i++)
			{
				MapFrame frame = map.getFrame(i);
				processFrame(frame, i, listener);
			}
		}
		catch (FrameAccessException fae)
		{
			// Frame read failures surface as an IOException that carries the original message.
			throw new IOException("File read error: " + fae.getLocalizedMessage());
		}
		finally
		{
			// The map is closed whether the loop finishes or throws.
			map.close();
		}
		
	}
	
	protected int[][] buildDataIndices(int supergroupID, int[] mdAtomID)
	{
		ChemicalSample chemSample = map.getChemicalSample();
		Supergroups sgTable = chemSample.getSupergroups();

		//get the supergroup ref
		PartRef sgRef = sgTable.createPartRefFromID(supergroupID);
		//get the individual group refs of the members in the supergroup, in the correct order
		PartRef[] groupRef = sgTable.getMembersInConnectorOrder(sgRef);
		
		//generate the array
		int[][] dataIndices = new int[groupRef.length][mdAtomID.length]; 
		
		//get the dependent data of the map that has the x,y,z coordinates
		MapDependent xyzDependent = getXYZDependent();
		
		//get a reverse index map of the dependent data
		Map<PartRef, Integer> atomRefToIndexMap = mapAtomRefToFrameValueIndex(xyzDependent);
		
		//get the atoms table
		Atoms atomTable = chemSample.getAtomsTable();
		
		for (int i = 0; i < dataIndices.length; i++)
		{
			for (int j = 0; j < dataIndices[i].length; j++)
			{
				PartRef atomRef = atomTable.getAtomByMDAtomID(mdAtomID[j], groupRef[i]);
				// Each chosen atom of each group must be found in the xyz dependent for its index
				// to be read.
				dataIndices[i][j] = atomRefToIndexMap.get(atomRef).intValue();
			}
		}
		return dataIndices;
	}
	
	//create a map of the atom refs to the value indexes of the frames to easily retrieve the atoms
	protected Map<PartRef, Integer> mapAtomRefToFrameValueIndex(MapDependent xyzDependent)
	{
		Map<PartRef, Integer> map = new HashMap<PartRef, Integer>();
		
		//get the first value index for the starting xyzDependent
		int initialValueIndex = getInitialValueIndex(xyzDependent);
		
		//create a map for each of the dependent values
		for (int i = 0; i < xyzDependent.getDependentCount(); i++)
		{
			// Entries of one dependent lie back to back, vecLen values each: starting at 12 with
			// vecLen 3, entries 0, 1 and 2 start at 12, 15 and 18.
			int valueIndex = initialValueIndex + i * xyzDependent.getVecLen();
			PartRef atomRef = xyzDependent.getDependentId(i);
			map.put(atomRef, valueIndex);
		}
	
		return map;
	}

	protected int getInitialValueIndex(MapDependent xyzDependent)
	{
		int index = 0;
		for (int i = 0; i < map.getMapDependents().size(); i++)
		{
			MapDependent current = map.getMapDependents().get(i);
			// Matching is by identity, and the index adds up the values of every dependent listed
			// before the coordinates: one dependent of 4 entries with vecLen 1 ahead of them gives
			// 4.
			if (current == xyzDependent)
			{
				break;
			}
			index += current.getDependentCount() * current.getVecLen();
		}
		return index;
	}
	
	protected MapDependent getXYZDependent()
	{
		for (int i = 0; i < map.getMapDependents().size(); i++)
		{
			// The first dependent with this name is used; with assertions disabled, no match
			// returns null.
			if (map.getMapDependents().get(i).getDependentVariableName().equals("xyz_coordinates"))
			{
				return map.getMapDependents().get(i);
			}
		}
		//this shouldn't happen
		assert false : "Did not identify coordinates in the map";
		return null;
	}
	
	public double[] getHistogramData() {
		
		return results;
	}
	
	public String getDescription()
	{
		return "Internal Coordinates";
	}
	
	public static InternalCoordinatesSettings parseSettings(BufferedReader br) throws IOException, NumberFormatException
	{
		Type type = null;
		try
		{
			// valueOf rejects unknown names with IllegalArgumentException, which ends as the
			// IOException below.
			type = Type.valueOf(br.readLine().trim());
		}
		catch (IllegalArgumentException iae)
		{
			// an unknown type name leaves type null and is reported below
		}
		if (type == null)
		{
			throw new IOException("This file does not look like Internal Coordinates data");
		}
		
		int supergroupID = Integer.parseInt(br.readLine().trim());
		ArrayList<Integer> mdIDList = new ArrayList<Integer>();
		
		for (String item : br.readLine().split(" "))
		{
			// Repeated spaces produce empty tokens, and these are skipped.
			if (item.length() == 0)
			{
				continue;
			}
			mdIDList.add(Integer.parseInt(item));
		}
		
		int[] mdAtomID = new int[mdIDList.size()];
		for (int i = 0; i < mdAtomID.length; i++)
		{
			mdAtomID[i] = mdIDList.get(i);
		}
		
		// The remaining lines follow the order in which writeSettings prints them.
		int startFrame = Integer.parseInt(br.readLine().trim());
		int endFrame = Integer.parseInt(br.readLine().trim());
		double timeStep = Util.parseDouble(br.readLine().trim());
		int stepIntervalForOutput = Integer.parseInt(br.readLine().trim());
		
		return new InternalCoordinatesSettings(type, supergroupID, mdAtomID, 
				startFrame, endFrame, 
				timeStep, stepIntervalForOutput);
	}

	public File getResultFile() 
	{
		// The file is worked out on the first call, and later calls return the same File.
		if (resultFile == null)
		{
			String name = map.getSourceFile().getName();
			// Everything before the first dot is replaced, so "run.md.map" becomes "Internal
			// Coordinate.md.map"; a name without a dot is kept as it is.
			int dotIndex = name.indexOf('.');
			if (dotIndex >= 0)
			{
				name = "Internal Coordinate" + name.substring(dotIndex);
			}
			
			resultFile = Util.createUniqueFile(
						new File(map.getSourceFile().getParentFile(), name), 
						CACheFileType.ICR.getSuffix());
		}
		return resultFile;
	}
	
	public void writeSettings(PrintWriter pw)
	{
		// Locale.US fixes the decimal point, and %.6g keeps six significant digits of the time
		// step.
		PrintfFormat formatter = new PrintfFormat(Locale.US, "%.6g");
		pw.println(settings.getType().toString());
		pw.println(settings.getSupergroupID());
		for (int i = 0; i < settings.getMdAtomID().length; i++)
		{
			if (i > 0)
			{
				// IDs are joined by single spaces with none trailing, which matches the split in
				// parseSettings.
				pw.print(' ');
			}
			pw.print(settings.getMdAtomID()[i]);
		}
		pw.println();
		
		pw.println(settings.getStartFrame());
		pw.println(settings.getEndFrame());
		pw.println(formatter.sprintf(settings.getTimeStep()));
		pw.println(settings.getStepIntervalForOutput());
	}
}
