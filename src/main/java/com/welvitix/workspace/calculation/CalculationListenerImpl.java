/*
 * Receives callbacks from a docking calculation and writes the results into the chemical sample
 * held by a shared container. Coordinate and atom-type updates edit the atoms table, then fire a
 * table-change notification on the sample and a modified event on the container. updateCalcHistory
 * appends one row per run to the calculation table. makeMapFile calls it first, then builds a map
 * on a copied sample with one frame per pose and writes that map to a file. Each method returns
 * without effect when the container is null.
 */
package com.welvitix.workspace.calculation;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.XYZProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.fastdock.CalculationListener;
import com.welvitix.install.LicenseDictionary;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.window3d.Window3D;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class CalculationListenerImpl implements CalculationListener{
	
	/**
	 * Source of the sample that every callback reads and edits; when null, the callbacks are
	 * skipped.
	 */
	ChemSampSharedContainer m_chemSampSharedContainer;

	public CalculationListenerImpl(ChemSampSharedContainer chemSampSharedContainer) {
		m_chemSampSharedContainer = chemSampSharedContainer;
	}

	/**
	 * Writes the coordinates for the listed atoms, scaled by convFactor, into the atoms table. The
	 * sample's table notification fires first and the container's modified event second, and the
	 * modified event fires even when the container holds no sample.
	 */
	public void updateCoords(PartRef[] atoms, double[][] coords, double convFactor) {
		if (m_chemSampSharedContainer != null) {
			ChemicalSample chemSamp = m_chemSampSharedContainer.getChemicalSample();
			if (chemSamp != null) {
				Atoms atomsTable = chemSamp.getAtomsTable();
				atomsTable.setAtomsXYZ(atoms, coords, convFactor);
				chemSamp.fireAllTablesDataChanged();
			}
			m_chemSampSharedContainer.fireChemicalSampleModified(new ChemSampModifiedEvent(m_chemSampSharedContainer));
		}
	}
	
	public void updateScoreAtomTypes(PartRef[] atoms, String[] PMFAtomTypes) {
		if (m_chemSampSharedContainer != null) {
			ChemicalSample chemSamp = m_chemSampSharedContainer.getChemicalSample();
			if (chemSamp != null) {
				Atoms atomsTable = chemSamp.getAtomsTable();
				// getOrMakeProperty creates the PMFAtomType column on first use, and the cast
				// expects a string column. If no property is returned, the null check skips both
				// the write and the table notification.
				StringProperty pmfAtomTypeProperty = (StringProperty) atomsTable.getOrMakeProperty("PMFAtomType");
				if (pmfAtomTypeProperty!=null) {
					pmfAtomTypeProperty.set(atoms, PMFAtomTypes);
					chemSamp.fireAllTablesDataChanged();
				}
			}
			m_chemSampSharedContainer.fireChemicalSampleModified(new ChemSampModifiedEvent(m_chemSampSharedContainer));
		}
	}

	@Override
	public void updateStatusMessage(String msg) {
		// Only listeners that are 3D windows show the message; other listener types are passed
		// over.
		if (m_chemSampSharedContainer == null) { return ;}
		ChemSampSharedContainerListener[] listeners = m_chemSampSharedContainer.getChemSampSharedContainerListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof Window3D) {
				((Window3D) listeners[i]).setStatusLineMessage(msg);
			}
		}

	} 

	/**
	 * Appends a new row to the calculation table and fills its score, source, version, timestamp
	 * and comment columns, creating each column on first use. Returns the new row's reference, or
	 * null when there is no container or sample.
	 */
	public PartRef updateCalcHistory(String timeStamp, String comment, double scoreInAU) {
		PartRef calcPartRef = null;
		if (m_chemSampSharedContainer != null) {
			ChemicalSample chemSamp = m_chemSampSharedContainer.getChemicalSample();
			if (chemSamp != null) {
				// Spaces in the comment become underscores, so "first pose" is stored as
				// "first_pose".
				comment = StringUtils.replaceChars(comment, ' ', '_');
				SamplePart calcHistoryTable = chemSamp.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
				calcPartRef = calcHistoryTable.addNewPart();

				DoubleProperty calcEnergyProp = (DoubleProperty) calcHistoryTable.getOrMakeProperty("dock_score");
				// The stored score is the input times 627.51, so a score of -0.02 is stored as
				// -12.5502.
				calcEnergyProp.set(calcPartRef, scoreInAU * 627.51);

				SampleProperty calcSourceProp = calcHistoryTable.getOrMakeProperty("calc_source");
				calcSourceProp.put(calcPartRef, "FastDock");

				StringProperty versionProp = (StringProperty) calcHistoryTable.getOrMakeProperty("version");
				versionProp.put(calcPartRef, LicenseDictionary.getVersion());

				StringProperty datetimeProp = (StringProperty) calcHistoryTable.getOrMakeProperty("date_time");
				datetimeProp.put(calcPartRef, timeStamp);

				StringProperty commentProp = (StringProperty) calcHistoryTable.getOrMakeProperty("calc_comment");
				commentProp.set(calcPartRef, comment);
			}
		}
		return calcPartRef;
	}

	/**
	 * scoresInAU must hold at least one entry, because its first score is recorded in the
	 * calculation table. poseCoords holds one array per pose, with an x, y, z row for each entry
	 * of atoms.
	 */
	public void makeMapFile(String mapFileName, String timeStamp, String comment, PartRef[] atoms, double[] scoresInAU, ArrayList<double[][]> poseCoords) {
		if (m_chemSampSharedContainer == null) { return ;}

		ChemicalSample chemSamp = m_chemSampSharedContainer.getChemicalSample();

		if (chemSamp != null) {
			// The history row is added before the sample is copied, so whatever copyAll takes over
			// already includes it.
			PartRef calcPartRef = updateCalcHistory(timeStamp, comment, scoresInAU[0]);

			//make a map file
			ChemicalSample mapChemSamp = m_chemSampSharedContainer.getChemicalSample().copyAll();
			ChemSampSharedContainer mapChemSampSharedContainer = new ChemSampSharedContainer(mapChemSamp);

			MapProcessor map = new MapProcessor(mapChemSampSharedContainer, WELVITIXMapMovieType.FIXED_CONTENT);

			MapIndependentVariable independentVariable = new MapIndependentVariable("Poses", "noUnit", 1.0, scoresInAU.length, scoresInAU.length, false);

			SamplePart calcHistoryTable = chemSamp.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
			DoubleProperty dockScoreProp = (DoubleProperty) calcHistoryTable.getOrMakeProperty("dock_score");
			PartRef[] dockScorePartRefs = new PartRef[1];
			dockScorePartRefs[0] = calcPartRef;
			// The first dependent tracks the dock score of the single history row added above.
			MapDependent depend1 = new MapDependent(DataDictionary.CALCULATIONID, dockScoreProp, dockScorePartRefs);

			Atoms atomTable = chemSamp.getAtomsTable();
			XYZProperty coordProp = atomTable.getXYZProperty();
			MapDependent depend2 = new MapDependent(DataDictionary.ATOMID, coordProp, atoms);
			
			// The order in which dependents are registered fixes the value order in each frame:
			// the score first, then the coordinates.
			map.addCACheMapAxis(independentVariable);
			map.addCACheMapDependent(depend1);
			map.addCACheMapDependent(depend2);

			// Frame capacity is the sum of count times vector length over every registered
			// dependent.
			int totalDependentCount = 0;
			for (int i = 0; i < map.dependentCount(); i++) {
				MapDependent dep = map.getDependent(i);
				totalDependentCount += dep.getDependentCount() * dep.getVecLen();
			}

			Iterator<double[][]> it = poseCoords.iterator();
			int idx = 0;
			while(it.hasNext()) {
				double[][] coords = it.next();
				MapFrame frame = new MapFrame(totalDependentCount);
				// Each frame gets the scaled score of its pose, followed by x, y, z for each atom
				// in atoms order; with 10 atoms a frame receives 1 + 30 = 31 values.
				frame.addValue(scoresInAU[idx] * 627.51);
				for (int i=0; i<atoms.length; i++) {
					frame.addValue(coords[i][0]);
					frame.addValue(coords[i][1]);
					frame.addValue(coords[i][2]);
				}
				map.addCACheMapFrame(frame);
				idx++;
			}

			// The file is written from the copy's container, which is the one the MapProcessor was
			// built on.
			MoleculeIO.write(mapChemSampSharedContainer.getChemicalSample(), mapFileName);
		}
	} 
	
	@Override
	public void calcFinished(File mapFile) {
	}
}
