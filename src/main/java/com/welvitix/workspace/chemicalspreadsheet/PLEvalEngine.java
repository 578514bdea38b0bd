/*
 * Fills a spreadsheet property column with values computed from each row's chemical sample, and
 * picks the calculation from the column's procedure ID. evaluateColumn tests that ID against the
 * PLeval constants in a fixed order, some by exact match and some by substring, and calls one
 * private method. An ID that contains PLeval but matches no branch falls back to calling a
 * same-named public no-argument method on each sample by reflection. Most private methods share
 * one loop: get the parent sample cells for the selected rows, compute a value from the sample or
 * from a calculator built for it, store a new PropertyCell at that row, report progress, and stop
 * early if the monitor is cancelled. Unless evaluation is silent, a wait cursor is shown during
 * the run and a single table-changed event for the column is fired at the end.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.chemistry.GhoseCrippenEngine;
import com.commonplatform.chemistry.GroupCountEngine;
import com.commonplatform.chemistry.MolecularGraph;
import com.commonplatform.chemistry.PolymerCalculator;
import com.commonplatform.chemistry.PropertyPredictor;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.DihedralLabel;
import com.welvitix.chemicalsample.DihedralLabelSearchParams;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnListener;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.EvaluationProgressMonitor;
import com.welvitix.workspace.chemicalspreadsheet.table.FormattingAttrs;
import com.welvitix.workspace.chemicalspreadsheet.table.PartCell;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyCell;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleCell;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.event.TableModelEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * One engine evaluates one property column. The column, the progress monitor and the silent flag
 * are fixed when it is built, so a different procedure or monitor needs a new instance.
 */
public class PLEvalEngine extends PropertyEvalEngine {
	/**
	 * Selectors passed unchanged to the PropertyPredictor frontier-density methods and stored
	 * nowhere else. The dispatcher uses 1, 2 and 3 for the weighted-area and high-partial-area
	 * variants.
	 */
	public final static int ELECTROPHILIC = 1, NUCLEOPHILIC = 2, RADICAL = 3;

	/**
	 * Procedure IDs or ID prefixes. Those tested with equals in evaluateColumn must match the
	 * whole ID. Those tested with contains may be followed by argument text that the chosen method
	 * parses, such as an atomic number after PLevalatomCount plus one separator character, or a
	 * ring size and ring type after PLevalringCount. Because the tests run in order and stop at
	 * the first hit, a new constant that contains an existing one as a substring must be tested
	 * before it.
	 */
	public static final String  PL_EVAL_ATOM_COUNT = "PLevalatomCount"  , PL_EVAL_BOND_COUNT = "PLevalbondCount" ,
			PL_EVAL_RING_COUNT = "PLevalringCount",  PL_EVAL_RING_SIZE = "PLevalringSize" , PL_EVAL_MOLCHI = "PLevalMolChi" ,  
			PL_EVAL_POLYMOLCHI = "PLevalPolyMolChi" , PL_EVAL_KAPPA = "PLevalKappa" , PL_EVAL_KAPPA_APLHA = "PLevalKappaAlpha", 
			PL_EVAL_POLYKAPPA = "PLevalPolyKappa" , PL_EVAL_NET_CHARGE = "PLevalNetCharge",
			PL_EVAL_TOTAL_NEGATIVE_CHARGES = "PLevalTotalNegativeCharges", 
			PL_EVAL_TOTAL_POSITIVE_CHARGES = "PLevalTotalPositiveCharges", PL_EVAL_MOLECULAR_WEIGHT =  "PLevalMolecularWeight", 
			PL_EVAL_MOLECULAR_FORMULA = "PLevalMolecularFormula", PL_EVAL_ELEMENTAL_ANALYSIS = "PLevalElementalAnalysis",
			PL_EVAL_LOGPGC = "PLevalLogPGC", PL_EVAL_MRGC = "PLevalMRGC", PL_EVAL_GROUP_COUNT = "PLevalgpCount",
			PL_EVAL_HBOND_DONORS = "PLevalHBondDonors", PL_EVAL_HBOND_ACCEPTORS = "PLevalHBondAcceptors",
			PL_EVAL_RULE_OF_FIVE_VIOLATIONS = "PLevalRuleOf5Violations",  PL_EVAL_LENGTH = "PLevalLength", PL_EVAL_WIDTH = "PLevalWidth",
			PL_EVAL_DEPTH = "PLevalDepth", PL_EVAL_VOLUME = "PLevalVolume", PL_EVAL_SURFACE_AREA = "PLevalSurfaceArea",
			PL_EVAL_CROSS_SECTION_AREA =  "PLevalCrossSectionArea", PL_EVAL_ACCESSIBLE_AREA = "PLevalAccessibleSurfaceArea",
			PL_EVAL_HYDROPHOBICITY_WEIGHTED_POSITIVE_AREA = "PLevalHydrophobicityWeightedPositiveSurfaceArea",
			PL_EVAL_HYDROPHOBICITY_WEIGHTED_NEGATIVE_AREA = "PLevalHydrophobicityWeightedNegativeSurfaceArea",
			PL_EVAL_HYDROPHOBICITY_WEIGHTED_AREA = "PLevalHydrophobicityWeightedSurfaceArea",
			PL_EVAL_CHARGE_WEIGHTED_POLAR_AREA = "PLevalChargeWeightedPolarSurfaceArea",
			PL_EVAL_PARTIAL_POSITIVE_AREA = "PLevalPartialPositiveSurfaceArea",
			PL_EVAL_PARTIAL_NEGATIVE_AREA = "PLevalPartialNegativeSurfaceArea",
			PL_EVAL_ABS_CHARGE_WEIGHTED_AREA = "PLevalAbsChargeWeightedSurfaceArea" , PL_EVAL_CHARGE_WEIGHTED_AREA = "PLevalChargeWeightedSurfaceArea",
			PL_EVAL_ELECTROPHILIC_WEIGHTED_AREA = "PLevalElectrophilicWeightedSurfaceArea" , PL_EVAL_NUCLEOPHILIC_WEIGHTED_AREA = "PLevalNucleophilicWeightedSurfaceArea",
			PL_EVAL_RADICAL_WEIGHTED_AREA = "PLevalRadicalWeightedSurfaceArea" , PL_EVAL_HIGH_ELECTROPHILIC_PARTIAL_AREA = "PLevalHighElectrophilicPartialSurfaceArea",
			PL_EVAL_HIGH_NUCLEOPHILIC_PARTIAL_AREA = "PLevalHighNucleophilicPartialSurfaceArea" ,
			PL_EVAL_HIGH_RADICAL_PARTIAL_AREA = "PLevalHighRadicalPartialSurfaceArea",
			PL_EVAL_HIGH_CHARGE_PARTIAL_AREA = "PLevalHighChargePartialArea",
			PL_EVAL_HIGH_POSITIVE_CHARGE_PARTIAL_AREA = "PLevalHighPositiveChargePartialArea",
			PL_EVAL_HIGH_NEGATIVE_CHARGE_PARTIAL_AREA = "PLevalHighNegativeChargePartialArea",
			PL_EVAL_CHARGE_WEIGHTED_POSITIVE_AREA = "PLevalChargeWeightedPositiveSurfaceArea", PL_EVAL_CHARGE_WEIGHTED_NEGATIVE_AREA = "PLevalChargeWeightedNegativeSurfaceArea",
			PL_EVAL_HYDROGEN_DONOR_PARTIAL_AREA = "PLevalHydrogenDonorPartialSurfaceArea", PL_EVAL_HYDROGEN_ACCEPTOR_PARTIAL_AREA = "PLevalHydrogenAcceptorPartialSurfaceArea",
			PL_EVAL_POLAR_AREA = "PLevalPolarSurfaceArea", 	PL_EVAL_CHARGE_WEIGHTED_NONPOLAR_AREA = "PLevalChargeWeightedNonPolarSurfaceArea",
			PL_EVAL_NONPOLAR_AREA = "PLevalNonPolarSurfaceArea", PL_EVAL_MOLECULE_COUNT = "PLevalMoleculeCount",
			PL_EVAL_ROTATABLE_BOND_COUNT = "PLevalRotatableBondCount",  PL_EVAL_ROTATABLE_BOND_COUNT_NOT_TERMINAL =  "PLevalRotatableBondCountNotTerminal",
			PL_EVAL_POLYMER_TG = "PLevalPProp_Tg", PL_EVAL_POLYMER_SOLUBILITY_PARAMETER = "PLevalPProp_Delta", PL_EVAL_POLYMER_MOLAR__VOLUME = "PLevalPProp_MVol",
			PL_EVAL_POLYMER_DENSITY = "PLevalPProp_Dens", PL_EVAL_POLYMER_COHESIVE_ENERGY = "PLevalPProp_Ecoh",
			PL_EVAL_POLYMER_REFR_INDEX = "PLevalPProp_RefrIndex"  , PL_EVAL_ATOM_ACCESSIBLE_SURFACE_AREA = "PLevalAtomAccessibleSurfaceArea",
			PL_EVAL_HIGHEST_H_PARTIAL_CHARGE = "PLevalHighestHpchrg", PL_EVAL_HIGHEST_FREE_H_PARTIAL_CHARGE = "PLevalHighestFreeHpchrg",
			PL_EVAL_LOWEST_FREE_H_ACCEPTOR_PARTIAL_CHARGE = "PLevalLowestFreeHAcceptorpchrg",
			PL_EVAL_LOWEST_H_PARTIAL_CHARGE = "PLevalLowestHpchrg",  PL_EVAL_SECOND_HIGHEST_H_PARTIAL_CHARGE = "PLevalSecondHighestHpchrg",
			PL_EVAL_THIRD_HIGHEST_H_PARTIAL_CHARGE = "PLevalThirdHighestHpchrg",
			PL_EVAL_HIGHEST_C_PARTIAL_CHARGE = "PLevalHighestCpchrg",
			PL_EVAL_LOWEST_O_PARTIAL_CHARGE = "PLevalLowestOpchrg",
			PL_EVAL_SECOND_LOWEST_O_PARTIAL_CHARGE = "PLevalSecondLowestOpchrg",
			PL_EVAL_LOWEST_N_PARTIAL_CHARGE = "PLevalLowestNpchrg",
			PL_EVAL_HIGHEST_N_PARTIAL_CHARGE = "PLevalHighestNpchrg",
			PL_EVAL_LOWEST_C_PARTIAL_CHARGE = "PLevalLowestCpchrg",
			PL_EVAL_LOWEST_PARTIAL_CHARGE = "PLevalLowestpchrg", PL_EVAL_HIGHEST_PARTIAL_CHARGE = "PLevalHighestpchrg",
			PL_EVAL_TOTAL_NEGATIVE_PARTIAL_CHARGE = "PLevalTotalNegativepchrg",
			PL_EVAL_TOTAL_POSITIVE_PARTIAL_CHARGE = "PLevalTotalPositivepchrg",
			PL_EVAL_HIGHEST_EDENS = "PLevalHighestEDens", PL_EVAL_HIGHEST_NDENS = "PLevalHighestNDens",
			PL_EVAL_HIGHEST_RDENS = "PLevalHighestRDens",
			PL_EVAL_CSP3 = "PLevalCsp3_",   PL_EVAL_CSP2 = "PLevalCsp2_",  PL_EVAL_CSP = "PLevalCsp_" , PL_EVAL_DIPOLE = "PLevalDipole" ,
			PL_EVAL_HYDROPHOBIC_DIPOLE = "PLevalHydrophobicDipole",
			PL_EVAL_RANDOM = "PLevalRandom" 
			;
			
	/**
	 * Field initializers run after the superclass constructor, so this reads propertyColumn as the
	 * superclass left it. The ID is captured once, and a later change to the column's procedure
	 * does not reach this engine.
	 */
	private String procedure = propertyColumn.getProcedureID();
	/**
	 * May be null. Every loop checks it before reporting a fraction or asking about cancellation,
	 * so a null monitor means no progress reports and no way to cancel.
	 */
	private EvaluationProgressMonitor monitor;
	/**
	 * When true, evaluateColumn neither changes the main frame's cursor nor fires the final table
	 * event. The caller must then refresh the view itself.
	 */
	private boolean silentEvaluation;

	public PLEvalEngine(PropertyColumn aPropertyColumn, EvaluationProgressMonitor monitor, boolean silentEvaluation){
		super(aPropertyColumn);
		this.monitor = monitor;
		this.silentEvaluation = silentEvaluation;
	}

	/**
	 * Entry point. Runs one branch of the dispatch chain, then notifies the table. Branches that
	 * take arguments parse them from procedure before the per-sample loop starts, so a malformed
	 * suffix fails before any cell is written.
	 */
	@Override
	public void evaluateColumn(){
		// An ID without PLeval is left alone: no cursor change, no cells and no table event.
		if (!StringUtils.contains(procedure, "PLeval")) return;

		// The cursor goes back to normal at the end of this method only in the non-silent path. An
		// exception thrown from a branch skips that reset.
		if(!silentEvaluation) Util.setWaitCursor(Workspace.getInstance().getMainFrame(),true);

		// Matched by substring because the ID carries an atomic number after a separator, for
		// example PLevalatomCount_6 is parsed to 6 inside plEvalAtomCount.
		if( StringUtils.contains(procedure, PL_EVAL_ATOM_COUNT) ){
			plEvalAtomCount();
		} else if( StringUtils.contains(procedure, PL_EVAL_BOND_COUNT) ){
			plEvalBondCount();
		}  else if( StringUtils.contains(procedure, PL_EVAL_MOLECULE_COUNT) ){
			plEvalMoleculeCount();
		} else if( StringUtils.equals(procedure, PL_EVAL_ROTATABLE_BOND_COUNT ) ){
			plEvalRotatableBondCount();
		} else if( StringUtils.equals(procedure, PL_EVAL_ROTATABLE_BOND_COUNT_NOT_TERMINAL ) ){
			plEvalRotatableBondCountNotTerminal();
		} else  if( StringUtils.equals( procedure, PL_EVAL_LENGTH ) ){
			plEvalLength();
		}  else  if( StringUtils.equals( procedure, PL_EVAL_WIDTH ) ){
			plEvalWidth();
		} else  if( StringUtils.equals( procedure, PL_EVAL_DEPTH ) ){
			plEvalDepth();
		}  else  if( StringUtils.equals( procedure, PL_EVAL_VOLUME ) ){
			plEvalVolume();
		} else  if( StringUtils.equals( procedure, PL_EVAL_SURFACE_AREA ) ){
			plEvalSurfaceArea();
		}  else  if( StringUtils.equals( procedure, PL_EVAL_CROSS_SECTION_AREA ) ){
			plEvalCrossSectionArea();
		}  else  if( StringUtils.equals( procedure, PL_EVAL_ACCESSIBLE_AREA ) ){
			plEvalAccessibleArea();
		}   else if( StringUtils.equals( procedure, PL_EVAL_CHARGE_WEIGHTED_POLAR_AREA ) ){
			plEvalChargeWeightedPolarArea();
		} else if( StringUtils.equals( procedure, PL_EVAL_HYDROGEN_DONOR_PARTIAL_AREA  ) ){
			plEvalHydrogenDonorPartialArea();
		} else if( StringUtils.equals( procedure, PL_EVAL_HYDROGEN_ACCEPTOR_PARTIAL_AREA  ) ){
			plEvalHydrogenAcceptorPartialArea();
		}  else if( StringUtils.equals( procedure, PL_EVAL_POLAR_AREA  ) ){
			plEvalPolarArea();
		} else if( StringUtils.contains( procedure, PL_EVAL_POLAR_AREA  ) ){
			String scaleString = StringUtils.substringAfter( procedure, PL_EVAL_POLAR_AREA );
			// Example: PLevalPolarSurfaceArea12 leaves the suffix 12, which gives a scale of 1.2
			// for plEvalPolarArea(double).
			double scale = Util.parseDouble(scaleString) / 10;
			plEvalPolarArea( scale );
		} else if( StringUtils.equals( procedure, PL_EVAL_HYDROPHOBIC_DIPOLE ) ){
			plEvalHydrophobicDipole();
		} else if( StringUtils.equals( procedure, PL_EVAL_RANDOM ) ){
			plEvalRandom();
		} else if( StringUtils.equals( procedure, PL_EVAL_DIPOLE ) ){
			plEvalDipole();
		} else if( StringUtils.equals( procedure, PL_EVAL_CHARGE_WEIGHTED_NONPOLAR_AREA ) ){
			plEvalChargeWeightedNonPolarArea();
		} else if( StringUtils.equals( procedure, PL_EVAL_CHARGE_WEIGHTED_POSITIVE_AREA ) ){
			// For the charge-weighted and partial-area methods the int argument selects the sign:
			// 1 for positive, -1 for negative, 0 for all atoms.
			plEvalAbsChargeWeightedTotalArea(1);
		} else if( StringUtils.equals( procedure, PL_EVAL_ABS_CHARGE_WEIGHTED_AREA ) ){
			plEvalAbsChargeWeightedTotalArea(0);
		} else if( StringUtils.equals( procedure, PL_EVAL_HIGH_CHARGE_PARTIAL_AREA ) ){
			// 0.20 is the fixed threshold handed to the predictor. The first argument uses the
			// same 1, -1, 0 sign codes as the other charge areas.
			plEvalHighChargePartialArea(0, 0.20);
		} else if( StringUtils.equals( procedure, PL_EVAL_HIGH_POSITIVE_CHARGE_PARTIAL_AREA ) ){
			plEvalHighChargePartialArea(1, 0.20);
		} else if( StringUtils.equals( procedure, PL_EVAL_HIGH_NEGATIVE_CHARGE_PARTIAL_AREA ) ){
			plEvalHighChargePartialArea(-1, 0.20);
		} else if( StringUtils.equals( procedure, PL_EVAL_CHARGE_WEIGHTED_AREA ) ){
			plEvalChargeWeightedTotalArea(0);
		} else if( StringUtils.equals( procedure, PL_EVAL_HYDROPHOBICITY_WEIGHTED_AREA ) ){
			plEvalHydrophobicityWeightedTotalArea(0);
		} else if( StringUtils.equals( procedure, PL_EVAL_HYDROPHOBICITY_WEIGHTED_POSITIVE_AREA ) ){
			plEvalHydrophobicityWeightedTotalArea(1);
		} else if( StringUtils.equals( procedure, PL_EVAL_HYDROPHOBICITY_WEIGHTED_NEGATIVE_AREA ) ){
			plEvalHydrophobicityWeightedTotalArea(-1);
		}  else if( StringUtils.equals( procedure, PL_EVAL_ELECTROPHILIC_WEIGHTED_AREA ) ){
			plEvalFrontierDensityWeightedTotalArea(ELECTROPHILIC);
		} else if( StringUtils.equals( procedure, PL_EVAL_NUCLEOPHILIC_WEIGHTED_AREA ) ){
			plEvalFrontierDensityWeightedTotalArea(NUCLEOPHILIC);
		} else if( StringUtils.equals( procedure, PL_EVAL_RADICAL_WEIGHTED_AREA ) ){
			plEvalFrontierDensityWeightedTotalArea(RADICAL);
		} else if( StringUtils.equals( procedure, PL_EVAL_HIGH_ELECTROPHILIC_PARTIAL_AREA ) ){
			plEvalHighFrontierDensityPartialArea(ELECTROPHILIC, 0.20);
		} else if( StringUtils.equals( procedure, PL_EVAL_HIGH_NUCLEOPHILIC_PARTIAL_AREA ) ){
			plEvalHighFrontierDensityPartialArea(NUCLEOPHILIC, 0.20);
		} else if( StringUtils.equals( procedure, PL_EVAL_HIGH_RADICAL_PARTIAL_AREA ) ){
			plEvalHighFrontierDensityPartialArea(RADICAL, 0.20);
		}  else if( StringUtils.equals( procedure, PL_EVAL_CHARGE_WEIGHTED_NEGATIVE_AREA ) ){
			plEvalAbsChargeWeightedTotalArea(-1);
		}  else if( StringUtils.equals( procedure, PL_EVAL_PARTIAL_POSITIVE_AREA  ) ){
			plEvalPartialArea(1);
		} else if( StringUtils.equals( procedure, PL_EVAL_PARTIAL_NEGATIVE_AREA  ) ){
			plEvalPartialArea(-1);
		}  else if( StringUtils.equals( procedure, PL_EVAL_NONPOLAR_AREA ) ){
			plEvalNonPolarArea();
		} else if( StringUtils.contains(procedure, PL_EVAL_RING_COUNT) ){
			plEvalRingCount();
		} else if( StringUtils.contains(procedure, PL_EVAL_RING_SIZE) ){
			plEvalRingSize();
		} else if( StringUtils.contains(procedure, PL_EVAL_MOLCHI) ){
			plEvalMolChi();
		} else if( StringUtils.contains(procedure, PL_EVAL_POLYMOLCHI) ){
			plEvalPolyMolChi();
		} else if( StringUtils.contains(procedure, PL_EVAL_POLYKAPPA) ){
			plEvalPolyKappa();
		} else if( StringUtils.contains(procedure, PL_EVAL_KAPPA) ){
			plEvalKappa();
		} else if( StringUtils.contains(procedure, PL_EVAL_NET_CHARGE) ){
			plEvalNetCharge();
		} else if( StringUtils.contains(procedure, PL_EVAL_TOTAL_NEGATIVE_PARTIAL_CHARGE) ){
			plEvalTotalNegativePartialCharge();
		} else if( StringUtils.contains(procedure, PL_EVAL_TOTAL_POSITIVE_PARTIAL_CHARGE) ){
			plEvalTotalPositivePartialCharge();
		} else if( StringUtils.contains(procedure, PL_EVAL_TOTAL_NEGATIVE_CHARGES) ){
			plEvalTotalNegativeCharges();
		} else if( StringUtils.contains(procedure, PL_EVAL_TOTAL_POSITIVE_CHARGES) ){
			plEvalTotalPositiveCharges();
		} else if( StringUtils.contains(procedure, PL_EVAL_MOLECULAR_WEIGHT) ){
			plEvalMolecularWeight();
		} else if( StringUtils.contains(procedure, PL_EVAL_MOLECULAR_FORMULA) ){
			plEvalMolecularFormula();
		} else if( StringUtils.contains(procedure, PL_EVAL_ELEMENTAL_ANALYSIS) ){
			plEvalElementalAnalysis();
		} else if( StringUtils.contains(procedure, PL_EVAL_LOGPGC) ){
			plEvalLogPGC();
		} else if( StringUtils.contains(procedure, PL_EVAL_MRGC) ){
			plEvalMRGC();
		} else if( StringUtils.contains(procedure, PL_EVAL_POLYMER_TG) ){
			PLevalPProp_Tg();
		} else if( StringUtils.contains(procedure, PL_EVAL_POLYMER_SOLUBILITY_PARAMETER) ){
			PLevalPProp_Delta();
		} else if( StringUtils.contains(procedure, PL_EVAL_POLYMER_MOLAR__VOLUME) ){
			PLevalPProp_MVol();
		} else if( StringUtils.contains(procedure, PL_EVAL_POLYMER_DENSITY) ){
			PLevalPProp_Dens();
		} else if( StringUtils.contains(procedure, PL_EVAL_POLYMER_COHESIVE_ENERGY) ){
			PLevalPProp_Ecoh();
		} else if( StringUtils.contains(procedure, PL_EVAL_POLYMER_REFR_INDEX) ){
			PLevalPProp_RefrIndex();
		} else if( StringUtils.contains(procedure, PL_EVAL_GROUP_COUNT) ){
			plEvalgpCount();
		} else if( StringUtils.contains(procedure, PL_EVAL_CSP3) ){
			plEvalCsp3();
		} else if( StringUtils.contains(procedure, PL_EVAL_CSP2) ){
			plEvalCsp2();
		} else if( StringUtils.contains(procedure, PL_EVAL_CSP) ){
			plEvalCsp();
		} else if( StringUtils.contains(procedure, PL_EVAL_HBOND_DONORS) ){
			plEvalHBondDonors();
		} else if( StringUtils.contains(procedure, PL_EVAL_HBOND_ACCEPTORS) ){
			plEvalHBondAcceptors();
		} else if( StringUtils.contains(procedure, PL_EVAL_RULE_OF_FIVE_VIOLATIONS) ){
			plEvalRuleOf5Violations();
		} else if ( StringUtils.contains(procedure, PL_EVAL_ATOM_ACCESSIBLE_SURFACE_AREA) ) {
			plEvalAtomAccessibleSurfaceArea();
		} else if ( StringUtils.contains(procedure, PL_EVAL_HIGHEST_PARTIAL_CHARGE) ) {
			plEvalHighestPartialCharge(-1,1);
		} else if ( StringUtils.contains(procedure, PL_EVAL_HIGHEST_H_PARTIAL_CHARGE) ) {
			plEvalHighestPartialCharge(1,1);
		}else if ( StringUtils.contains(procedure, PL_EVAL_HIGHEST_FREE_H_PARTIAL_CHARGE) ) {
			plEvalHighestFreePartialCharge(1,1);
		} else if ( StringUtils.contains(procedure, PL_EVAL_LOWEST_FREE_H_ACCEPTOR_PARTIAL_CHARGE) ) {
			plEvalLowestFreeHAcceptorPartialCharge(1);
		} else if ( StringUtils.contains(procedure, PL_EVAL_SECOND_HIGHEST_H_PARTIAL_CHARGE) ) {
			plEvalHighestPartialCharge(1,2);
		} else if ( StringUtils.contains(procedure, PL_EVAL_THIRD_HIGHEST_H_PARTIAL_CHARGE) ) {
			plEvalHighestPartialCharge(1,3);
		} else if ( StringUtils.contains(procedure, PL_EVAL_LOWEST_PARTIAL_CHARGE) ) {
			plEvalLowestPartialCharge(-1);
		} else if ( StringUtils.contains(procedure, PL_EVAL_LOWEST_H_PARTIAL_CHARGE) ) {
			plEvalLowestPartialCharge( 1 );
		} else if ( StringUtils.contains(procedure, PL_EVAL_LOWEST_O_PARTIAL_CHARGE) ) {
			plEvalLowestPartialCharge( 8 );
		} else if ( StringUtils.contains(procedure, PL_EVAL_HIGHEST_N_PARTIAL_CHARGE) ) {
			plEvalHighestPartialCharge( 7,1);
		} else if ( StringUtils.contains(procedure, PL_EVAL_LOWEST_N_PARTIAL_CHARGE) ) {
			plEvalLowestPartialCharge( 7 );
		} else if ( StringUtils.contains(procedure, PL_EVAL_HIGHEST_C_PARTIAL_CHARGE) ) {
			plEvalHighestPartialCharge( 6,1);
		} else if ( StringUtils.contains(procedure, PL_EVAL_LOWEST_C_PARTIAL_CHARGE) ) {
			plEvalLowestPartialCharge( 6 );
		} else if ( StringUtils.contains(procedure, PL_EVAL_HIGHEST_EDENS) ) {
			// Skips the constant plus one separator character. With PLevalHighestEDens_8 the text
			// is 8, and with nothing after the separator the atomic number stays 0.
			String intArgument = procedure.substring(PL_EVAL_HIGHEST_EDENS.length()+1);
			int atomicNumber=0;
			if (!StringUtils.isEmpty(intArgument) ) {
				atomicNumber = Integer.parseInt(intArgument);
			}
			plEvalHighestFrontierDensity( 'E',atomicNumber);
		} else if ( StringUtils.contains(procedure, PL_EVAL_HIGHEST_NDENS) ) {
			String intArgument = procedure.substring(PL_EVAL_HIGHEST_NDENS.length()+1);
			int atomicNumber=0;
			if (!StringUtils.isEmpty(intArgument) ) {
				atomicNumber = Integer.parseInt(intArgument);
			}
			plEvalHighestFrontierDensity( 'N',atomicNumber);
		} else if ( StringUtils.contains(procedure, PL_EVAL_HIGHEST_RDENS) ) {
			String intArgument = procedure.substring(PL_EVAL_HIGHEST_RDENS.length()+1);
			int atomicNumber=0;
			if (!StringUtils.isEmpty(intArgument) ) {
				atomicNumber = Integer.parseInt(intArgument);
			}
			plEvalHighestFrontierDensity( 'R',atomicNumber);
		}  else if ( StringUtils.contains(procedure, "PLevalDihedralLabels") ) {
			plGenerateDihedralLabels();
		} else {
			// Fallback for any other PLeval ID. It works on the selected cells themselves rather
			// than on their parent sample cells, skips null cells and cells without a sample, and
			// reports no progress.
			ArrayList<Cell> nonNullCells = propertyColumn.getSelectedCells();

			for (Iterator<Cell> cells = nonNullCells.iterator(); cells.hasNext();){
				String val="";

				Cell currentCell = cells.next();
				if(currentCell != null) {
					int startingIndex = currentCell.getRowIndex();

					ChemicalSample cs = currentCell.getChemicalSample();
					if (cs != null){
						Method evalMethod = null;
						try {
							// The method is looked up by the full procedure ID on the sample's
							// runtime class, must be public and take no arguments, and its result
							// is cast to String.
							evalMethod = cs.getClass().getMethod(procedure);
							if(evalMethod != null){
								val = (String) evalMethod.invoke(cs);
							}
						}   catch (NoSuchMethodException e) {
							val = procedure +": no such method";
						}   catch (IllegalAccessException e) {
							val = procedure +": no access to method" ;
						}   catch (InvocationTargetException e) {
							val = procedure + ": method threw an exception";
						}

						// val stays the empty string if the reflective call produced nothing, so
						// every row that has a sample gets a cell even when the call fails.
						PropertyCell propCell = new PropertyCell(val,propertyColumn);
						if(propCell != null){
							propertyColumn.setCellAt(propCell,startingIndex);
							propCell.setValue(val);
						}
					}// end if chemical sample != null
				}  // end if currentCell != null
			}  // end for cells.hasNext()
		}

		// Sub-methods return on cancel instead of throwing, so this still runs after a cancelled
		// run and the rows finished before the cancel are shown.
		if(!silentEvaluation){
			DataModel model = propertyColumn.getDataModel();
			// One event covers rows 0 through size minus one of this column's model index, rather
			// than one event per cell.
			TableModelEvent event = new TableModelEvent(model.getTableModel(),0,propertyColumn.getSize()-1,propertyColumn.getModelIndex());
			model.fireTableChanged(event);
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(),false);
		}
	}

	/**
	 * Atom count for one element. The atomic number is the text after PLevalatomCount and one
	 * separator, so PLevalatomCount_8 counts atomic number 8. A non-numeric suffix throws
	 * NumberFormatException before any cell changes.
	 */
	private void plEvalAtomCount(){
		String intArgument = procedure.substring(PL_EVAL_ATOM_COUNT.length()+1);
		int atomicNumber = Integer.parseInt(intArgument);

		// Results are keyed by the row index of each parent sample cell, so the value lands on the
		// sample's row whichever cell of the row was selected.
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				// The Integer from the sample is stored as is, so the cell holds a number rather
				// than text.
				Integer val = cs.atomCount(atomicNumber);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Same loop as plEvalAtomCount. The suffix after PLevalbondCount and one separator is a
	 * bond-type code passed straight to the sample.
	 */
	private void plEvalBondCount(){
		String intArgument = procedure.substring(PL_EVAL_BOND_COUNT.length()+1);
		int bondType = Integer.parseInt(intArgument);

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Integer val = cs.bondCount(bondType);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Counts molecules in each sample. Rows without a sample keep whatever cell they had.
	 */
	private void plEvalMoleculeCount(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Integer val = cs.countMolecules();
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Passes true to countRotatableBonds. plEvalRotatableBondCountNotTerminal differs only by
	 * passing false, and the dispatcher tells the two IDs apart by exact match.
	 */
	private void plEvalRotatableBondCount(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Integer val = cs.countRotatableBonds(true);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * The same count as plEvalRotatableBondCount with the flag set to false.
	 */
	private void plEvalRotatableBondCountNotTerminal(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Integer val = cs.countRotatableBonds(false);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}


	/**
	 * Length of the sample with SelFlag.NULL as the selection argument. Width, depth, volume,
	 * surface area and cross section follow the same pattern with their own sample or predictor
	 * method.
	 */
	private void plEvalLength(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Double val = cs.length(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Unlike its siblings this loop has no sample null check. Any exception for a row, including
	 * one from a missing sample, is printed and the loop goes on to the next row and still reports
	 * progress.
	 */
	private void plEvalWidth(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);
			try {
				int startingIndex = currentCell.getRowIndex();

				ChemicalSample cs = currentCell.getChemicalSample();
				Double val = cs.width(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}	catch (Exception e) {
				e.printStackTrace();
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	private void plEvalDepth(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Double val = cs.depth(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Volume of the sample's vwD bounding box as returned by the sample.
	 */
	private void plEvalVolume(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Double val = cs.volumeOfvwDBoundingBox(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Surface area of that same bounding box.
	 */
	private void plEvalSurfaceArea(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Double val = cs.surfaceAreaOfvwDBoundingBox(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Smallest cross section of the bounding box.
	 */
	private void plEvalCrossSectionArea(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Double val = cs.smallestCrossSectionOfvwDBoundingBox(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Accessible area through a PropertyPredictor built fresh for each sample, so nothing from one
	 * row carries over to the next.
	 */
	private void plEvalAccessibleArea(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor propertyPredictor = new PropertyPredictor(cs);

				Double val = propertyPredictor.getAccessibleArea(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Polar area weighted by an atom charge property whose name is chosen per row.
	 */
	private void plEvalChargeWeightedPolarArea(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val;
				// The charge source comes from the column's procedure name, not from the procedure
				// ID used for dispatch. A name containing gchrg selects that property and anything
				// else uses pchrg.
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ){
					val = predictor.getPropertyWeightedPolarArea(SelFlag.NULL,"gchrg");
				} else {
					// This is the default.
					val = predictor.getPropertyWeightedPolarArea(SelFlag.NULL,"pchrg");
				}
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * positiveNegativeOrAbs uses the 1, -1, 0 codes and threshold is 0.20 from the dispatcher.
	 * Both go to the predictor together with the gchrg or pchrg property name chosen from the
	 * procedure name.
	 */
	private void plEvalHighChargePartialArea(int positiveNegativeOrAbs, double threshold){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val;
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ){
					val = predictor.getHighPropertyPartialArea(SelFlag.NULL,positiveNegativeOrAbs, threshold, "gchrg");
				} else {
					// This is the default.
					val = predictor.getHighPropertyPartialArea(SelFlag.NULL,positiveNegativeOrAbs, threshold, "pchrg");
					}
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Hydrogen-donor partial area measured from the atom property named accessibleSurfaceArea, the
	 * unscaled counterpart of the names built in plEvalPolarArea(double).
	 */
	private void plEvalHydrogenDonorPartialArea(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val = predictor.getHydrogenDonorPartialArea(SelFlag.NULL,"accessibleSurfaceArea");
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Acceptor counterpart of plEvalHydrogenDonorPartialArea, reading the same
	 * accessibleSurfaceArea property.
	 */
	private void plEvalHydrogenAcceptorPartialArea(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val = predictor.getHydrogenAcceptorPartialArea(SelFlag.NULL,"accessibleSurfaceArea");
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Polar area using the predictor's default area source. The scaled overload below first
	 * measures its own area property.
	 */
	private void plEvalPolarArea(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val = predictor.getPolarArea(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}
	
	/**
	 * Shared, static pattern that turns the scale in tenths into the suffix of the property name.
	 */
	private static final PrintfFormat accessibleAreaFormat = new PrintfFormat("%2d");

	/**
	 * Measures accessible atom areas with the probe radius scaled, stores them under a property
	 * name derived from the scale, then computes polar area from that property. The order matters
	 * because the predictor reads what the measurement just wrote.
	 */
	private void plEvalPolarArea( double radiusScaleFactor ){
		
		// Adding 0.4999 before truncating rounds to the nearest tenth: scale 1.2 gives 12.4999,
		// then 12, then accessibleSurfaceArea12. An exact half such as 2.5 becomes 2.9999 and then
		// 2.
		String accessibleSurfaceAreaPropertyName = "accessibleSurfaceArea" + accessibleAreaFormat.sprintf( (int) ( radiusScaleFactor*10 + 0.4999)  );
		
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				// First measure the atom areas into the accessibleSurfaceAreaPropertyName property
				GraphicsFiles gf = (GraphicsFiles) cs.getSamplePart(DataDictionary.GRAPHICSFILESID);
				if( gf != null){
					// 1.5 is passed as the first argument to the measurement next to the scale.
					// The measured values are stored on the sample under the built name for the
					// predictor to read.
					gf.measureAccessibleAtomSurfaceAreas(1.5, radiusScaleFactor, accessibleSurfaceAreaPropertyName);
					// Now use that property for other calculations
					PropertyPredictor predictor = new PropertyPredictor(cs);
					Double val = predictor.getPolarArea(SelFlag.NULL, accessibleSurfaceAreaPropertyName);
					PropertyCell propCell = new PropertyCell(val,propertyColumn);
					propertyColumn.setCellAt(propCell,startingIndex);
					propCell.setValue(val);
				}
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}
	
	/**
	 * Hydrophobic dipole from a GhoseCrippenEngine made for each sample. setUpStructure is called
	 * before the dipole is asked for.
	 */
	private void plEvalHydrophobicDipole(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				
				GhoseCrippenEngine engine = new GhoseCrippenEngine(cs);
				engine.setUpStructure(cs);
				
				Double val = engine.getHydrophobicDipole(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}
	
	/**
	 * Dipole in Debye computed from the gchrg or pchrg atom charges, chosen by the procedure name
	 * as in the charge-area methods.
	 */
	private void plEvalDipole(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				
				PropertyPredictor predictor = new PropertyPredictor(cs);
				
				Double val;
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ){
					val = predictor.getChargeDipoleInDebye(SelFlag.NULL, "gchrg" );
				} else {
					// This is the default.
					val = predictor.getChargeDipoleInDebye(SelFlag.NULL, "pchrg" );
				}
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	
	/**
	 * Fills each row that has a sample with Math.random(), a double in [0, 1). A re-run gives
	 * different values.
	 */
	private void plEvalRandom(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Double val = Math.random();
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Nonpolar area weighted by gchrg or pchrg, chosen by procedure name, with the default being
	 * pchrg.
	 */
	private void plEvalChargeWeightedNonPolarArea(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val;
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ){
					val = predictor.getPropertyWeightedNonPolarArea(SelFlag.NULL,"gchrg");
				} else{
					// This is the default.
					val = predictor.getPropertyWeightedNonPolarArea(SelFlag.NULL,"pchrg");
				}
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * The dispatcher passes 1 for the positive area, -1 for the negative area and 0 for the
	 * absolute-charge area over all atoms. The code is forwarded with the chosen charge property.
	 */
	private void plEvalAbsChargeWeightedTotalArea(int positiveOrNegative){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val;
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ){
					val = predictor.getAbsPropertyWeightedTotalArea(SelFlag.NULL, positiveOrNegative, "gchrg");
				} else {
					// This is the default.
					val = predictor.getAbsPropertyWeightedTotalArea(SelFlag.NULL, positiveOrNegative,"pchrg");
				}
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Signed-charge weighting of the total area. The dispatcher calls it only with 0.
	 */
	private void plEvalChargeWeightedTotalArea(int positiveOrNegative){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val;
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ){
					val = predictor.getPropertyWeightedTotalArea(SelFlag.NULL,positiveOrNegative, "gchrg");
				} else {
					// This is the default.
					val = predictor.getPropertyWeightedTotalArea(SelFlag.NULL,positiveOrNegative,"pchrg");
				}

				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Hydrophobicity-weighted area with the 1, -1, 0 sign code. No charge property is chosen here.
	 */
	private void plEvalHydrophobicityWeightedTotalArea(int positiveOrNegative){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val = predictor.getHydrophobicityWeightedTotalArea(SelFlag.NULL,positiveOrNegative );

				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * The selector is one of ELECTROPHILIC, NUCLEOPHILIC or RADICAL and is passed to the predictor
	 * unchanged.
	 */
	private void plEvalFrontierDensityWeightedTotalArea(int electrophilicNucleophilicOrRadical){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val = predictor.plEvalFrontierDensityWeightedTotalArea(SelFlag.NULL,electrophilicNucleophilicOrRadical );
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Same selectors as the weighted total area, plus the fixed 0.20 threshold from the
	 * dispatcher.
	 */
	private void plEvalHighFrontierDensityPartialArea(int electrophilicNucleophilicOrRadical, double threshold){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val = predictor.plEvalHighFrontierDensityPartialArea(SelFlag.NULL,electrophilicNucleophilicOrRadical, threshold);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Partial positive area for 1 and negative area for -1, with charges taken from gchrg or
	 * pchrg.
	 */
	private void plEvalPartialArea(int positiveOrNegative){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val;
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ){
					val = predictor.getPartialArea(SelFlag.NULL,positiveOrNegative, "gchrg");
				} else {
					// This is the default.
					val = predictor.getPartialArea(SelFlag.NULL,positiveOrNegative,"pchrg");
				}
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Nonpolar area with no charge weighting.
	 */
	private void plEvalNonPolarArea(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val = predictor.getNonPolarArea(SelFlag.NULL);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Expects two underscore-separated integers after the constant and one separator:
	 * PLevalringCount_6_1 leaves 6_1, which gives ring size 6 and ring type 1. A missing second
	 * number makes nextToken throw before any row is touched.
	 */
	private void plEvalRingCount(){
		String arguments = procedure.substring(PL_EVAL_RING_COUNT.length()+1);
		StringTokenizer tokens = new StringTokenizer(arguments);
		String intArgument = tokens.nextToken("_");

		int ringSize = Integer.parseInt(intArgument);

		intArgument = tokens.nextToken("_");

		int ringType = Integer.parseInt(intArgument);

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				// A new MolecularGraph is built for each sample. It is destroyed as soon as the
				// count is read, so graphs do not build up over a long column.
				MolecularGraph molecularGraph = new MolecularGraph();
				molecularGraph.setUpStructure(cs, false);
				Integer val = molecularGraph.ringCount(ringSize,ringType);
				molecularGraph.destroy();
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * No separator is skipped here. The text right after PLevalringSize is compared with Lrg for
	 * the largest ring, and any other text, including none, gives the smallest ring.
	 */
	private void plEvalRingSize(){
		String argument = procedure.substring(PL_EVAL_RING_SIZE.length());

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();

			if (cs != null){
				MolecularGraph molecularGraph = new MolecularGraph();
				molecularGraph.setUpStructure(cs, false);

				Integer val = null;
				if (argument.equals("Lrg")){
					val = molecularGraph.largestRingSize();
				} else {
					val = molecularGraph.smallestRingSize();
				}
				molecularGraph.destroy();
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Charge counts are stored as strings through Integer.toString, unlike the numeric counts
	 * elsewhere in this class.
	 */
	private void plEvalNetCharge(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);
			String val = "";
			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();

			if (cs != null){
				val =  Integer.toString(  cs.getNetCharge()  );
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Passes -1 to getTotalCharges for negative charges. plEvalTotalPositiveCharges passes 1.
	 */
	private void plEvalTotalNegativeCharges(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);
			String val = "";
			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();

			if (cs != null){
				val =  Integer.toString(  cs.getTotalCharges(-1 )  );
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}


	/**
	 * Sum of negative partial charges from gchrg or pchrg, stored as text through Double.toString.
	 */
	private void plEvalTotalNegativePartialCharge(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);
			String val = "";
			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();

			if (cs != null){
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ){
					val =  Double.toString(  cs.getPositiveOrNegativeTotal(-1,"gchrg")  );
				} else {
					val =  Double.toString(  cs.getPositiveOrNegativeTotal(-1,"pchrg")  );
				}
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Positive counterpart of plEvalTotalNegativePartialCharge, with sign code 1.
	 */
	private void plEvalTotalPositivePartialCharge(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);
			String val = "";
			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();

			if (cs != null){
				if ( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ) {
					val =  Double.toString(  cs.getPositiveOrNegativeTotal( 1,"gchrg")  );
				} else{
					val =  Double.toString(  cs.getPositiveOrNegativeTotal(1,"pchrg")  );
				}
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}


	/**
	 * Count of positive charges as text.
	 */
	private void plEvalTotalPositiveCharges(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);
			String val = "";
			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();

			if (cs != null){
				val =  Integer.toString(  cs.getTotalCharges(1)  );
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Molecular weight as text through Double.toString, so the cell holds a string and not a
	 * number.
	 */
	private void plEvalMolecularWeight(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell sampleCell = nonNullCells.get(i);
			String val = "";
			int sampleIndex = sampleCell.getRowIndex();

			ChemicalSample cs = sampleCell.getChemicalSample();

			if (cs != null){
				val =  Double.toString(  cs.getMolecularWeight()  );
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,sampleIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}
		}// for i
	}

	/**
	 * Sets the column's default formatting to the molecular-formula style before any cell is made,
	 * so the cells written below pick up that format.
	 */
	private void plEvalMolecularFormula(){
		// Need to reset the format code to get the molecular formula.
		FormattingAttrs format = propertyColumn.getDefaultFormattingAttrs();
		format.setMolecularFormula(FormattingAttrs.MOLECULARFORMULA);

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				StringBuffer stringBuffer = new StringBuffer();
				// The sample appends its formula to the buffer. The cell is built from the text
				// alone and is not given the column.
				cs.getMolecularFormula(stringBuffer);
				PropertyCell propCell = new PropertyCell(stringBuffer.toString());
				propertyColumn.setCellAt(propCell,startingIndex);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * The number of decimals in the analysis comes from the column's property header when there is
	 * one, and is 1 otherwise.
	 */
	private void plEvalElementalAnalysis(){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);
			String val = "";
			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();

			if (cs != null){
				int digitsAfterDecimal = 1;
				SamplePropertyHeader propertyHeader = propertyColumn.getPropertyHeader();

				if(propertyHeader != null) {
					digitsAfterDecimal= propertyHeader.getDigitsAfterDecimal();
				}
				val = cs.getElementalAnalysis(digitsAfterDecimal);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	private void plEvalLogPGC(){

		// One-element array used as an out-parameter. The predictor clears the flag when it meets
		// atoms without parameters, and the cell then gets a footnote.
		final boolean[] allAtomsParameterized = {true};

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				// Set up the cell for the log P GC, then later add a footnote if not all the atoms
				// used in the compound were parameterized.
				allAtomsParameterized[0] = true;
				Double val = predictor.getLogPGC(allAtomsParameterized);
				PropertyCell propCell = new PropertyCell(val, propertyColumn);
				propertyColumn.setCellAt(propCell, startingIndex);
				propCell.setValue(val);
				if( !allAtomsParameterized[0] ){
					// getOrMakeFootnote is keyed by the resource text, so all flagged rows can
					// share one footnote in the data model.
					propCell.setFootnote(propertyColumn.getDataModel().getOrMakeFootnote(ResourceManager.getResource("NOT_ALL_ATOMS_PARAMETERIZED")));
				}

			} else {
				PropertyCell propCell = new PropertyCell("File Missing", propertyColumn);
				propertyColumn.setCellAt(propCell, startingIndex);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Molar refractivity by group contribution, with the same per-row parameter flag and footnote
	 * as logP.
	 */
	private void plEvalMRGC(){

		final boolean[] allAtomsParameterized = {true};
		
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);
				allAtomsParameterized[0] = true;
				Double val = predictor.getMRGC(allAtomsParameterized);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
				if( !allAtomsParameterized[0] ){
					propCell.setFootnote(propertyColumn.getDataModel().getOrMakeFootnote(ResourceManager.getResource("NOT_ALL_ATOMS_PARAMETERIZED")));
				}
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Tg from a PolymerCalculator built per sample. setUpStructure returns null on success or an
	 * error message, so the cell holds either a Double or that message.
	 */
	private void PLevalPProp_Tg(){

		final boolean[] allAtomsParameterized = {true};
	
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){

				Object result = null;

				allAtomsParameterized[0] = true;
				PolymerCalculator polymerCalculator = new PolymerCalculator();
				String setupError = polymerCalculator.setUpStructure(cs);

				if(setupError == null) {
					// The parameter flag is set only after a successful setup. After a failed
					// setup it stays true and the error text gets no footnote.
					allAtomsParameterized[0] = !polymerCalculator.containsUnparamAtoms();

					double Tg = polymerCalculator.getTg();
					result = Tg;
				}
				else result = setupError;
				// Destroyed on both paths once the value or error is known, before the cell is
				// written.
				polymerCalculator.destroy();

				PropertyCell propCell = new PropertyCell(result, propertyColumn);

				propertyColumn.setCellAt(propCell, startingIndex);
				propCell.setValue(result);

				if( !allAtomsParameterized[0] ){
					propCell.setFootnote(propertyColumn.getDataModel().getOrMakeFootnote(ResourceManager.getResource("NOT_ALL_ATOMS_PARAMETERIZED")));
				}
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}
		}// for i
	}

	/**
	 * Solubility parameter, using the same setup, error and footnote handling as PLevalPProp_Tg.
	 */
	private void PLevalPProp_Delta(){

		final boolean[] allAtomsParameterized = {true};
	
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){

				Object result = null;
				
				allAtomsParameterized[0] = true;
				PolymerCalculator polymerCalculator = new PolymerCalculator();
				String setupError = polymerCalculator.setUpStructure(cs);

				if(setupError == null) {
					allAtomsParameterized[0] = !polymerCalculator.containsUnparamAtoms();
					double solubilityParameter = polymerCalculator.getDelta();
					result = solubilityParameter;
				}
				else result = setupError;
				polymerCalculator.destroy();


				PropertyCell propCell = new PropertyCell(result,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				if( !allAtomsParameterized[0] ){
					propCell.setFootnote(propertyColumn.getDataModel().getOrMakeFootnote(ResourceManager.getResource("NOT_ALL_ATOMS_PARAMETERIZED")));
				}
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}
		}// for i
	}

	/**
	 * Molar volume at room temperature from the polymer calculator. PLevalPProp_Dens reads the
	 * same quantity for its density.
	 */
	private void PLevalPProp_MVol(){

		final boolean[] allAtomsParameterized = {true};
	
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Object result = null;

				allAtomsParameterized[0] = true;
				PolymerCalculator polymerCalculator = new PolymerCalculator();
				String setupError = polymerCalculator.setUpStructure(cs);
				if(setupError == null) {
					allAtomsParameterized[0] = !polymerCalculator.containsUnparamAtoms();
					double polymerMolarVolume = polymerCalculator.getMolarVolumeAtRoomTemperature();
					result = polymerMolarVolume;
				}
				else result = setupError;
				polymerCalculator.destroy();
				PropertyCell propCell = new PropertyCell(result,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				if( !allAtomsParameterized[0] ){
					propCell.setFootnote(propertyColumn.getDataModel().getOrMakeFootnote(ResourceManager.getResource("NOT_ALL_ATOMS_PARAMETERIZED")));
				}
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}
		}// for i
	}

	/**
	 * Cohesive energy through getECoh2, with the same success-or-message result.
	 */
	private void PLevalPProp_Ecoh(){

		final boolean[] allAtomsParameterized = {true};
	
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){

				Object result = null;
			
				allAtomsParameterized[0] = true;
				PolymerCalculator polymerCalculator = new PolymerCalculator();
				String setupError = polymerCalculator.setUpStructure(cs);

				if(setupError == null) {
					allAtomsParameterized[0] = !polymerCalculator.containsUnparamAtoms();
					double cohesiveEnergy = polymerCalculator.getECoh2();
					result = cohesiveEnergy;
				}
				else result = setupError;
				polymerCalculator.destroy();

				// Result can be either a String, for the error message - or a Double, for the cohesive energy
				PropertyCell propCell = new PropertyCell( result,propertyColumn);  

				propertyColumn.setCellAt(propCell,startingIndex);
				if( !allAtomsParameterized[0] ){
					propCell.setFootnote(propertyColumn.getDataModel().getOrMakeFootnote(ResourceManager.getResource("NOT_ALL_ATOMS_PARAMETERIZED")));
				}
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}
		}// for i
	}

	/**
	 * Group count. All text after the constant and one separator is the group key passed to
	 * GroupCountEngine, so PLevalgpCount_X counts X.
	 */
	private void plEvalgpCount(){
		String argument = procedure.substring(PL_EVAL_GROUP_COUNT.length()+1);

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				GroupCountEngine groupCountEngine = new GroupCountEngine( cs );

				Integer val = groupCountEngine.count( argument );
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
				// Forces zero decimal places on this cell so the integer count is not shown with
				// the column's decimals.
				FormattingAttrs formattingAttrs = propCell.getFormattingAttrs();
				formattingAttrs.setDigitsAfterDecimal(0);
				propCell.setFormattingAttrs(formattingAttrs);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * The bonded-carbon count follows the constant directly because the constant already ends in
	 * an underscore: PLevalCsp3_2 gives 2 for SP3 carbons.
	 */
	private void plEvalCsp3(){
		String argument = procedure.substring(PL_EVAL_CSP3.length());
		int numBondedCarbons = Integer.parseInt(argument);
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Integer val = cs.getCspCount( AtomHybrid.SP3_Hybrid, numBondedCarbons);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
				FormattingAttrs formattingAttrs = propCell.getFormattingAttrs();
				formattingAttrs.setDigitsAfterDecimal(0);
				propCell.setFormattingAttrs(formattingAttrs);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * SP2 counterpart of plEvalCsp3, with the same argument form.
	 */
	private void plEvalCsp2(){
		String argument = procedure.substring(PL_EVAL_CSP2.length());
		int numBondedCarbons = Integer.parseInt(argument);
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Integer val = cs.getCspCount( AtomHybrid.SP2_Hybrid, numBondedCarbons);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
				FormattingAttrs formattingAttrs = propCell.getFormattingAttrs();
				formattingAttrs.setDigitsAfterDecimal(0);
				propCell.setFormattingAttrs(formattingAttrs);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * SP counterpart. It is reached only when the ID matched neither Csp3 nor Csp2 first.
	 */
	private void plEvalCsp(){
		String argument = procedure.substring(PL_EVAL_CSP.length());
		int numBondedCarbons = Integer.parseInt(argument);
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Integer val = cs.getCspCount( AtomHybrid.SP_Hybrid, numBondedCarbons);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
				FormattingAttrs formattingAttrs = propCell.getFormattingAttrs();
				formattingAttrs.setDigitsAfterDecimal(0);
				propCell.setFormattingAttrs(formattingAttrs);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * The argument is optional. It is taken only when the ID is more than one character longer
	 * than the constant, so PLevalHBondDonors and PLevalHBondDonors_ both pass the empty string.
	 */
	private void plEvalHBondDonors(){
		String argument = "";

		if( PL_EVAL_HBOND_DONORS.length()+1 <  procedure.length() ) argument = procedure.substring(PL_EVAL_HBOND_DONORS.length()+1);

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){

				Integer val = cs.countHBondDonors(argument);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Acceptor counterpart, with the same optional argument rule.
	 */
	private void plEvalHBondAcceptors(){
		String argument = "";

		if( PL_EVAL_HBOND_ACCEPTORS.length()+1 <  procedure.length() ) argument = procedure.substring(PL_EVAL_HBOND_ACCEPTORS.length()+1);

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){

				Integer val = cs.countHBondAcceptors(argument);
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Rule-of-five violations. The optional argument is passed to the predictor together with the
	 * parameter flag, and the footnote is handled as in logP.
	 */
	private void plEvalRuleOf5Violations(){
		String argument = "";

		if( PL_EVAL_RULE_OF_FIVE_VIOLATIONS.length()+1 <  procedure.length() ){
			argument = procedure.substring(PL_EVAL_RULE_OF_FIVE_VIOLATIONS.length()+1);
		} 

		final boolean[] allAtomsParameterized = {true};

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				// Set up the cell for the rule of 5 violations, then later add a footnote if not all the atoms
				// used in the compound were parameterized.
				allAtomsParameterized[0] = true;
				Integer val = predictor.countRuleOf5Violations(argument, allAtomsParameterized);
				PropertyCell propCell = new PropertyCell(val, propertyColumn);
				propertyColumn.setCellAt(propCell, startingIndex);
				propCell.setValue(val);
				if( !allAtomsParameterized[0] ){
					propCell.setFootnote(propertyColumn.getDataModel().getOrMakeFootnote(ResourceManager.getResource("NOT_ALL_ATOMS_PARAMETERIZED")));
				}

			} 
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}	
	
	/**
	 * Parses one order digit right after PLevalMolChi, with an optional V for the valence form:
	 * PLevalMolChi2V gives order 2, valence. Only one digit is read, so orders above 9 cannot be
	 * written.
	 */
	private void plEvalMolChi(){
		boolean valenceType = false;
		String argument = procedure.substring(PL_EVAL_MOLCHI.length());

		int order = Integer.parseInt( argument.substring(0, 1) );

		if(argument.length()>1 && argument.charAt(1) == 'V') valenceType = true;

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Double val = null;
				PropertyPredictor predictor = new PropertyPredictor(cs);
				if( valenceType ){
					val = predictor.molChiV(order);
				} else {
					val = predictor.molChi(order);
				}

				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	private void plEvalKappa(){
		boolean useAlpha = false;
		String argument;
		// Checked first because every KappaAlpha ID also contains PLevalKappa. Testing the short
		// constant first would read Alpha as the order and fail to parse.
		if( StringUtils.contains( procedure, PL_EVAL_KAPPA_APLHA) ) {
			argument = procedure.substring(PL_EVAL_KAPPA_APLHA.length());
			useAlpha = true;
		} else {
			argument = procedure.substring(PL_EVAL_KAPPA.length());
		}

		int order = Integer.parseInt( argument.substring(0, 1) );



		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Double val = null;
				PropertyPredictor predictor = new PropertyPredictor(cs);
				if( useAlpha ){
					val = predictor.KierKappaAlpha(order);
				} else {
					val = predictor.KierKappa(order);
				}

				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Poly Kappa of the single-digit order that directly follows the constant.
	 */
	private void plEvalPolyKappa(){
		String argument = procedure.substring(PL_EVAL_POLYKAPPA.length());

		int order = Integer.parseInt( argument.substring(0, 1) );

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				Double val = predictor.KierPolyKappa( order );
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i

	}

	/**
	 * Same argument form as plEvalMolChi, but the predictor works on a full copy of the sample.
	 * The copy is destroyed once the value is read, which keeps the sample shown in the sheet out
	 * of the calculation.
	 */
	private void plEvalPolyMolChi(){
		boolean valenceType = false;
		String argument = procedure.substring(PL_EVAL_POLYMOLCHI.length());

		int order = Integer.parseInt( argument.substring(0, 1) );

		if(argument.length()>1 && argument.charAt(1) == 'V') valenceType = true;

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				ChemicalSample copyChemSamp = cs.copyAll();
				Double val = null;
				PropertyPredictor predictor = new PropertyPredictor(copyChemSamp);
				if( valenceType ){
					val = predictor.molPolyChiV(order);
				} else {
					val = predictor.molPolyChi(order);
				}
				copyChemSamp.destroy();

				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Per-atom values. The parent column's cell at each selected row is treated as a PartCell whose
	 * parent holds the sample, and the area is looked up in the atoms table for that part's
	 * reference. A parent column with other cell types fails the cast with ClassCastException.
	 */
	private void plEvalAtomAccessibleSurfaceArea(){
		ArrayList<Cell>  nonNullCells = propertyColumn.getParentCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			PartCell currentCell = (PartCell) nonNullCells.get(i);
			int startingIndex = currentCell.getRowIndex();
			Cell sampleCell = currentCell.getParent();
			ChemicalSample cs = sampleCell.getChemicalSample();

			if (cs != null){
				PropertyPredictor predictor = new PropertyPredictor(cs);

				// The area is read per atom: the part reference picks the atom in the owning
				// sample's atoms table.
				double area = predictor.getAtomAccessibleSurfaceArea(cs.getAtomsTable(), currentCell.getPartRef());
				Double val = area;
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * The atoms table returns an array of the top values for the element, with -1 meaning any
	 * element. The cell takes the entry at rankingNumber minus one, so rank 2 reads index 1.
	 */
	private void plEvalHighestPartialCharge( int atomicNumber, int rankingNumber){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				double[] partialCharges;
				// gchrg or pchrg is chosen from the procedure name, as in the area methods.
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ) {
					 partialCharges = cs.getAtomsTable().getHighestPropertyValue(atomicNumber,rankingNumber, "gchrg");
				} else {
					// This is the default.
					 partialCharges = cs.getAtomsTable().getHighestPropertyValue(atomicNumber,rankingNumber, "pchrg");
				}
				Double val = partialCharges[ rankingNumber-1 ];
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Like plEvalHighestPartialCharge, but the table call is the free-atom variant. The dispatcher
	 * uses it only for hydrogen at rank 1.
	 */
	private void plEvalHighestFreePartialCharge( int atomicNumber, int rankingNumber){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				double[] partialCharges;
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ) {
			    	partialCharges = cs.getAtomsTable().getHighestFreePropertyValue(atomicNumber,rankingNumber, "gchrg");
				} else {
					partialCharges = cs.getAtomsTable().getHighestFreePropertyValue(atomicNumber,rankingNumber, "pchrg");
				}
				Double val = partialCharges[ rankingNumber-1 ];
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Lowest value of the chosen charge property among free hydrogen-acceptor atoms, indexed by
	 * rank as in the highest-charge methods.
	 */
	private void plEvalLowestFreeHAcceptorPartialCharge( int rankingNumber){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				double[] partialCharges;
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ) {
					partialCharges = cs.getAtomsTable().plEvalLowestFreeHAcceptorProperty(rankingNumber, "gchrg");
				} else {
					partialCharges = cs.getAtomsTable().plEvalLowestFreeHAcceptorProperty(rankingNumber,"pchrg");
				}

				Double val = partialCharges[ rankingNumber-1 ];
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Lowest charge for one element, with -1 meaning any element. The table returns a single
	 * double, so no rank is used.
	 */
	private void plEvalLowestPartialCharge(int atomicNumber){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				double charge;
				if( StringUtils.contains(propertyColumn.getProcedureName(), "gchrg") ) {
					charge =  cs.getAtomsTable().getLowestPropertyValue(atomicNumber, "gchrg");
				} else {
					charge = cs.getAtomsTable().getLowestPropertyValue(atomicNumber,"pchrg");
				}
				Double val = charge;
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * type is E, N or R from the dispatcher, matching the EDens, NDens and RDens IDs. atomicNumber
	 * is the parsed suffix or 0, and both go to the atoms table unchanged.
	 */
	private void plEvalHighestFrontierDensity(char type, int atomicNumber){

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){

				double density = cs.getAtomsTable().getHighestFrontierDens(type,atomicNumber);
				Double val = density;
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i
	}

	/**
	 * Density from molecular weight and the polymer molar volume. Only the parameter flag and the
	 * setup error handling are shared with the other polymer methods.
	 */
	private void PLevalPProp_Dens(){
		final boolean[] allAtomsParameterized = {true};
	
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			// Casts each parent cell to SampleCell, so a parent column holding other cell types
			// stops this loop with ClassCastException.
			SampleCell currentCell = (SampleCell)  nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Object result = null;
				allAtomsParameterized[0] = true;
				PolymerCalculator polymerCalculator = new PolymerCalculator();
				String setupError = polymerCalculator.setUpStructure(cs);

				if(setupError == null) {
					allAtomsParameterized[0] = !polymerCalculator.containsUnparamAtoms();
					double polymerMolarVolume = polymerCalculator.getMolarVolumeAtRoomTemperature();
					//  Subtract the mass of two hydrogen atoms
					Double val =  (cs.getMolecularWeight()  -2.0*PeriodicTable.getAtomicWeight(1) ) /  polymerMolarVolume ;
					result = val;
				}
				else result = setupError;
				polymerCalculator.destroy();

				PropertyCell propCell = new PropertyCell(result,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				if( !allAtomsParameterized[0] ){
					propCell.setFootnote(propertyColumn.getDataModel().getOrMakeFootnote(ResourceManager.getResource("NOT_ALL_ATOMS_PARAMETERIZED")));
				}
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}
		}// for i
	}

	/**
	 * Creates dihedral search labels on each sample with default search parameters, tries to save
	 * the changed sample, and writes a label count that may link to the saved file.
	 */
	private void plGenerateDihedralLabels(){
		// A single parameter object made with its defaults serves every row.
		DihedralLabelSearchParams searchParams = new DihedralLabelSearchParams();

		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			Cell currentCell = nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				cs.generateDihedralSearchLabels( searchParams.getParams(), searchParams.isIncludeTerminalGroups());

				File savedSample = null;

				// Column listeners are asked in order, and the first one that returns a file wins.
				// If none saves, the cell gets no sample reference.
				for (ColumnListener listener : propertyColumn.getColumnListeners()) {
					savedSample = listener.saveModifiedSample(cs);
					if (savedSample != null)
						break;
				}

				// The pool is keyed by the saved file's absolute path, so rows saved to the same
				// path share one reference.
				ChemicalSampleReference ref = savedSample != null ? ChemicalSamplePool.getInstance().getOrMakeChemicalSampleReference(savedSample.getAbsolutePath()) : null;

				DihedralLabel dhTable = cs.getDihedralLabelTable();

				// A sample with no label table counts as 0 and is shown as 0 dihedral labels.
				// Exactly one gives the singular form.
				int count = dhTable != null ? dhTable.size() : 0;

				String val = count == 1 ? "1 dihedral label" : count + " dihedral labels";
				PropertyCell propCell = new PropertyCell(val,propertyColumn);
				
				if (ref != null) propCell.setChemicalSampleReference(ref);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(val);
			}

			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}

		}// for i

	}

	/**
	 * Refractive index through the same per-sample PolymerCalculator path, with a Double on
	 * success and the setup message otherwise.
	 */
	private void PLevalPProp_RefrIndex(){
		final boolean[] allAtomsParameterized = {true};
	
		ArrayList<Cell>  nonNullCells =  propertyColumn.getParentSampleCellsForSelectedCells();

		for(int i = 0; i < nonNullCells.size(); i++){
			SampleCell currentCell = (SampleCell)  nonNullCells.get(i);

			int startingIndex = currentCell.getRowIndex();

			ChemicalSample cs = currentCell.getChemicalSample();
			if (cs != null){
				Object result = null;
				allAtomsParameterized[0] = true;
				PolymerCalculator polymerCalculator = new PolymerCalculator();
				String setupError =  polymerCalculator.setUpStructure(cs);

				if(setupError == null){
					allAtomsParameterized[0] = !polymerCalculator.containsUnparamAtoms();
					double refrIndex = polymerCalculator.getRefractiveIndex();

					result = refrIndex;
				} 
				else result = setupError;
				polymerCalculator.destroy();

				PropertyCell propCell = new PropertyCell(result,propertyColumn);
				propertyColumn.setCellAt(propCell,startingIndex);
				propCell.setValue(result);
				if( !allAtomsParameterized[0] ){
					propCell.setFootnote(propertyColumn.getDataModel().getOrMakeFootnote(ResourceManager.getResource("NOT_ALL_ATOMS_PARAMETERIZED")));
				}
			}
			// Inform the monitor of completion status
			if(monitor != null){
				monitor.setFractionalProgress( (i+1.0)/nonNullCells.size()  );
				if(monitor.isCanceled()) return;
			}
		}// for i
	}

}
