/*
 * Static helpers that edit a chemical sample from 3D-window gestures: placing an atom at a screen
 * point, bonding two atoms, or connecting an atom to a bond. Each path either raises the order of
 * a connection that already exists or creates a new bond, selects it and marks the connectors for
 * rehashing. Each path then runs Beautifier and deletes the MOLECULE groups covering the parts it
 * touched. addAtom links the new atom to the atom that peek returns from the selected objects,
 * then leaves only that new atom carrying the user selection flag, so repeated calls draw a chain.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.KremerGrestPart;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.Point;

public class W3DBuilder {


	/**
	 * If snapPointToAtom finds an atom near the point, that existing atom is reused and nothing
	 * new is created. Otherwise a new atom is made at the point's world coordinates, using the
	 * view's current charge and hybridization. Either atom then goes through the private addAtom
	 * for bonding and beautifying, and the view is flagged for vertex regeneration. Returns the
	 * snapped or new atom.
	 */
	public static PartRef addAtom (Point point, int atomicNum, String atomicSym, NameID bondType,
			boolean connectToPreviousAtom, boolean autoBeautify, ChemicalSampleDisplay chemicalSampleRenderer,
			PartRef windowView) {

		ChemicalSample chemicalSample=chemicalSampleRenderer.getChemicalSample();
		ViewSettings viewSet=chemicalSample.getViewSettings(windowView);

		PartRef newAtom=null;

		newAtom=chemicalSampleRenderer.getChemicalSampleRenderer().getChemicalSample().snapPointToAtom(viewSet, point);

		if (newAtom==null) {
			// The point is in AWT component coordinates, so the matching screen-y style is passed
			// for the conversion.
			double[] coord=viewSet.getWorldCoordinatesFromPoint(point, ViewSettings.ScreenYStyle.AWT);

			Atoms atoms=chemicalSample.getAtomsTable();

			int charge=viewSet.getCurrentCharge();

			NameID atomHybridization=viewSet.getCurrentHybridization();

			newAtom=atoms.addAtom(atomicNum, coord, viewSet, charge, atomHybridization);

			atoms.setAtomSymbol(newAtom, atomicSym);

            // Kremer-Grest bead: reuse the first atom's mass, or the sample's bead mass
            if (atomicNum == PeriodicTable.KREMER_GREST_BEAD) {
            	// size() already counts the bead just added. For example, the first bead in an
            	// empty table gives size 1 and takes the sample's bead mass, while a second bead
            	// copies atom 0's mass.
            	if (atoms.size() > 1) {
            		atoms.setMass(newAtom, atoms.getMass(0, false).doubleValue());
            	} else {
            		atoms.setMass(newAtom, getKremerGrestBeadMass(chemicalSample));
            	}
            }
		}

		addAtom (newAtom, autoBeautify, connectToPreviousAtom, bondType, chemicalSample, windowView);
		viewSet.setVertexRegenerationNeeded(true);

		return newAtom;
	}

	private static void addAtom(PartRef newAtom, boolean autoBeautify, boolean connectToPreviousAtom, NameID bondType,
			ChemicalSample chemicalSample, PartRef windowView) {

		// Read before the user selection flag is cleared and moved to the new atom below.
		PartRef[] previousPartRefs=chemicalSample.getSelectedObjects().peek(DataDictionary.ATOMID, 1);

		int uSelFlag=SelFlag.USELECT.getSelFlag(); 

		chemicalSample.clearAllSelectionFlag(uSelFlag);

		Connectors connectors=chemicalSample.getConnectorsTable();

		// When the snapped atom is already bonded to the previous one, the bond order rises
		// instead of a second bond being added. This happens only if both atomic numbers exceed 1,
		// so an atom with atomic number 1 keeps the bond unchanged.
		if (connectToPreviousAtom && previousPartRefs.length>0 && previousPartRefs[0]!=null) {

			PartRef bond=connectors.getBond(newAtom, previousPartRefs[0]);
			if (bond!=null) {
				Bonds bonds=chemicalSample.getBondsTable();
				Atoms atoms=chemicalSample.getAtomsTable();

				IntProperty anumProperty=atoms.getAnumProperty();

				if (anumProperty!=null && anumProperty.getAsInt(newAtom)>1 && anumProperty.getAsInt(previousPartRefs[0])>1) {
					bonds.incrementBondOrder(bond);
				}

			} else {

				PartRef bondPartRef=chemicalSample.connectAtoms(newAtom, previousPartRefs[0], bondType);

				connectors.needsHashing();

				Bonds bonds=chemicalSample.getBondsTable();
				bonds.selectPart(bondPartRef);

			}
		}

		// The previous atom is passed only when peek returned one; otherwise Beautifier gets null
		// as the second atom.
		if (autoBeautify) {

			if (previousPartRefs.length > 0)
				Beautifier.autoBeautify(chemicalSample, newAtom, previousPartRefs[0]);
			else {
				Beautifier.autoBeautify(chemicalSample, newAtom, null);
			}

		} else {

			if (previousPartRefs.length > 0)
				Beautifier.addAtom(chemicalSample, newAtom, previousPartRefs[0]);
			else {
				Beautifier.addAtom(chemicalSample, newAtom, null);
			}
		}

		// The new atom ends up as the one carrying the user selection flag, which the next call
		// reads as its previous atom.
		chemicalSample.selectPartRef(newAtom, uSelFlag);

		connectors.needsHashing();


		if (connectToPreviousAtom && previousPartRefs.length>0 && previousPartRefs[0]!=null) {
			chemicalSample.getGroups().deleteGroups(GroupType.MOLECULE, new PartRef[] {previousPartRefs[0], newAtom});
		}
	}

	/**
	 * Bonds two atoms. An existing bond has its order raised when both atomic numbers exceed 1;
	 * otherwise a new bond of bondType is created and selected.
	 */
	public static void addBond(PartRef firstAtom, PartRef secondAtom, NameID bondType, ChemicalSample chemicalSample,
			boolean autoBeautify, PartRef windowView) {
		Connectors connectors = chemicalSample.getConnectorsTable();

		PartRef bond = connectors.getBond(firstAtom, secondAtom);

		if (bond != null) {
			Bonds bonds = chemicalSample.getBondsTable();
			Atoms atoms = chemicalSample.getAtomsTable();

			IntProperty anumProperty = atoms.getAnumProperty();

			if (anumProperty != null && anumProperty.getAsInt(firstAtom) > 1
					&& anumProperty.getAsInt(secondAtom) > 1) {
				bonds.incrementBondOrder(bond);
			}

		} else {
			PartRef bondPartRef = chemicalSample.connectAtoms(firstAtom, secondAtom, bondType);

			connectors.needsHashing();

			Bonds bonds = chemicalSample.getBondsTable();
			bonds.selectPart(bondPartRef);

		}

		if (autoBeautify)
			Beautifier.autoBeautify(chemicalSample, firstAtom, secondAtom);
		else {
			// Without auto-beautify, TSELECT1 is cleared everywhere and then set on exactly these
			// two atoms before beautifyElectrons1 runs.
			chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT1);
			int tSel1Flag = SelFlag.TSELECT1.getSelFlag();
			chemicalSample.selectPartRef(firstAtom, tSel1Flag);
			chemicalSample.selectPartRef(secondAtom, tSel1Flag);

			Beautifier.beautifyElectrons1(chemicalSample);
		}

		chemicalSample.getGroups().deleteGroups(GroupType.MOLECULE, new PartRef[] { firstAtom, secondAtom });
	}

	/**
	 * Connects an atom to a bond. An existing connection has its order raised with no
	 * atomic-number check, while a new one is created, selected and optionally reversed. Returns
	 * the existing connection or the new bond.
	 */
	public static PartRef addBond(ChemicalSample chemicalSample, PartRef bond, PartRef atom, 
			NameID bondType, boolean autoBeautify, PartRef windowView, boolean reverseBond) {
		Connectors connectors=chemicalSample.getConnectorsTable();

		PartRef newBond=connectors.getBondBetweenAtomAndBond(bond, atom);
		if (newBond!=null) {
			Bonds bonds=chemicalSample.getBondsTable();
			bonds.incrementBondOrder(newBond);

			if (autoBeautify) {
				Beautifier.autoBeautify(chemicalSample, atom, null);
			}

			chemicalSample.getGroups().deleteGroups(GroupType.MOLECULE, new PartRef[] {atom, bond});
		} else {
			PartRef bondPartRef=chemicalSample.connectAtomAndBond(bond, atom, bondType);

			connectors.needsHashing();

			Bonds bonds=chemicalSample.getBondsTable();
			bonds.selectPart(bondPartRef);

			if (reverseBond) {
				connectors.reverseBond(bondPartRef);
			}

			if (autoBeautify) {
				Beautifier.autoBeautify(chemicalSample, atom, null);
			}

			chemicalSample.getGroups().deleteGroups(GroupType.MOLECULE, new PartRef[] {atom, bond});
			return bondPartRef;

		}
		return newBond;
	}

	/**
	 * Fetches the Kremer-Grest part, creating it if absent. Throws when no bead mass is set, so
	 * the first bead in a sample needs that mass beforehand.
	 */
	private static double getKremerGrestBeadMass(ChemicalSample chemicalSample) {
		KremerGrestPart kgPart = (KremerGrestPart) 
				chemicalSample.getOrMakeSamplePart(DataDictionary.KREMER_GREST_DATAID);
		Double beadMass = kgPart.getBeadMass();
		if (beadMass == null)
			throw new RuntimeException("Internal error: Bead mass is required by now but is not available.");
		return beadMass;
	}

}
