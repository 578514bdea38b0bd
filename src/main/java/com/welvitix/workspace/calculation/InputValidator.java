/*
 * Checks a chemical sample before a calculation runs, adding localized messages to a
 * caller-supplied log and returning false when any problem is found. isInputValid walks the
 * procedure's steps, sending MD/ME steps to the molecular-dynamics checks and GAMESS steps to the
 * GAMESS checks. It combines their results so that every check runs and all messages accumulate.
 * The molecular-dynamics checks cover the box, grouping, force field assignment, run conditions,
 * molecule gun use, atom-type numbering and potential order. A restart procedure also compares its
 * conditions with those in the previous map file. A second sample is kept for NEB checks, which
 * compare a reactant with a product.
 */
package com.welvitix.workspace.calculation;

import com.commonplatform.dataio.GAMESSNMRReferenceShift;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.dataio.gamess.GAMESSSettingsBean;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureStep;
import com.welvitix.CACheException;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.chemicalsample.MEMDConditionsPart;
import com.welvitix.chemicalsample.MEMDPotentialMatchData;
import com.welvitix.chemicalsample.MoleculeGunPart;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.PotentialInterTableModel;
import com.welvitix.workspace.md.dialog.PotentialIntraTableModel;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class InputValidator {
    
    /**
     * cs is the sample under test. otherCS is read only by the NEB check and is null when the
     * one-argument constructor was used.
     */
    private ChemicalSample cs, otherCS;
    
    public InputValidator(final ChemicalSample cs) {
	this(cs, null);
    }
    
    public InputValidator(final ChemicalSample cs, final ChemicalSample otherCS) {
	this.cs = cs;
	this.otherCS = otherCS;
    }
    
    /**
     * Uses &= rather than returning early, so later steps are still checked and logged. Steps for
     * other engines leave the result unchanged, and a procedure with no steps counts as valid.
     */
    public boolean isInputValid(final CACheProcedure proc, final List<String> log) {
	boolean valid = true;
	
	for (int i=0; i<proc.getStepCount(); i++) {
	    final String engineName = proc.getStep(i).getEngineName();
	    
	    if (engineName.equals(KnownEngines.MD_ME.getName())) {
		valid &= isMDMEInputValid(proc.getLibraryID(), log);
	    } else if (engineName.equals(KnownEngines.GAMESS.getName())) {
		valid &= isGAMESSInputValid(proc, log);
	    }
	}
	return valid;
    }
    
    /**
     * Checks chemical sample for correctness for MD/ME
     * calculations.
     * 
     * @param procID
     *                  MD procedure ID
     * 
     * @param log
     *                  List of strings to be filled with all errors found
     * 
     * @return true if correct
     */
    public boolean isMDMEInputValid(final String procID, final List<String> log) {
        boolean valid = true;

        // A missing box is logged, and box stays null so that the cell-shape check below is
        // skipped.
        final MDBox box = cs.getMDBoxPart().getBox();
        if (box == null) {
            if (!log.contains(ResourceManager.getString("DATA_CHECK_ERR_001"))) {
            log.add(ResourceManager.getString("DATA_CHECK_ERR_001"));}
            valid = false;
        }

        // Checking grouping
        final Groupper groupper = new Groupper(cs);
        final List<String> groupingErrors = groupper.checkGrouping();
        // Grouping errors are appended as returned, without the duplicate check used for most
        // other messages.
        if (groupingErrors.size() > 0) {
                log.addAll(groupingErrors);
                valid = false;
            }

        // Checking if force field assigned
        final MEMDPotentialMatchData matchDataPart = cs.getMEMDPotentialMatchData();
        // With no potential IDs at all, only ERR_002 is logged; the per-table assignment checks
        // run only when some IDs exist.
        if (matchDataPart.getIDProperty().size() == 0) {
            if (!log.contains(ResourceManager.getString("DATA_CHECK_ERR_002"))) {
                log.add(ResourceManager.getString("DATA_CHECK_ERR_002"));
            }
            valid = false;
        } else {
            if (!PotentialIntraTableModel.checkPotentialAssigned(cs,log)) valid=false;
            if (!PotentialInterTableModel.checkPotentialAssigned(cs,log)) valid=false;
        }

        // Checking conditions
        final MEMDConditions conditions = cs.getMEMDConditions().get();
        final MEMDConditionsEnums.Ensemble ensamble = conditions.getEnsemble();
        // Cell shape is checked only for the NPH and NTP ensembles, and only when a box exists.
        if (box != null && (ensamble == MEMDConditionsEnums.Ensemble.NPH || ensamble == MEMDConditionsEnums.Ensemble.NTP)) {
            switch (conditions.getCellShape()) {
            case REMAINS_CUBIC:
                if (!box.isCubic()) {
                    if (!log.contains(ResourceManager.getString("DATA_CHECK_ERR_005"))) {
                        log.add(ResourceManager.getString("DATA_CHECK_ERR_005"));
                    }
                    valid = false;
                }
                break;
            case REMAINS_RECTANGULAR:
                if (!box.isOrthogonal()) {
                    if (!log.contains(ResourceManager.getString("DATA_CHECK_ERR_006"))) {
                        log.add(ResourceManager.getString("DATA_CHECK_ERR_006"));
                    }
                    valid = false;
                }
                break;
            default:
                // nothing
            }
        }
        
        // Output steps must divide the run evenly from the start step. With run length 1000 and
        // start 100, interval 300 passes (900 % 300 = 0) while interval 200 fails (900 % 200 =
        // 100). The > 0 guard keeps the modulus from dividing by zero.
        if (conditions.getStepIntervalForOutput() > 0
        		&& ((conditions.getLengthOfRun()-conditions.getStartStepForOutput()) % conditions.getStepIntervalForOutput()) > 0) {
        	if (!log.contains(ResourceManager.getString("MD_COND_ERR_007"))) {
        		log.add(ResourceManager.getString("MD_COND_ERR_007"));
        	}
        	valid = false;
        }
        
        // Also fails when the interval is not positive or is at least the run length, for example
        // interval 100 with length 100.
        if (conditions.getStepIntervalForOutput() <= 0 || conditions.getLengthOfRun() <= conditions.getStepIntervalForOutput()) {
        	if (!log.contains(ResourceManager.getString("MD_COND_ERR_038"))) {
        		log.add(ResourceManager.getString("MD_COND_ERR_038"));
        	}
        	valid = false;
        }
       
        final MoleculeGunPart gunPart = (MoleculeGunPart) cs.getSamplePart(DataDictionary.MOLECULEGUNID);
        // A non-empty molecule gun table is refused for the relaxation procedure, and for other
        // procedures under NPH or NTP.
        if ( gunPart != null && gunPart.size()> 0 ) {
        	if (procID.equals(KnownProcedures.MDME.MD_RELAXATION.getProcedureID())) {
        		log.add(ResourceManager.getString("DATA_CHECK_ERR_012"));
        		valid = false;
        	} else if (ensamble == MEMDConditionsEnums.Ensemble.NPH || ensamble == MEMDConditionsEnums.Ensemble.NTP) {
        		log.add(ResourceManager.getString("DATA_CHECK_ERR_007"));
        		valid = false;
        	}
        }

        // A restart must match the previous map's conditions. A read failure is logged together
        // with its message instead of propagating.
        if (procID.equals(KnownProcedures.MDME.MD_RESTART.getProcedureID())) {
        	try {
        		if (!isMergePossible(cs, log)) valid = false;
        	} catch (final IOException ioe) {
        		log.add(ResourceManager.getString("DATA_CHECK_ERR_009") + " " + ioe.getLocalizedMessage());
        		valid = false;
        	}
        }

        try {
        	// MD atom-type IDs must run 1, 2, 3 and so on without gaps across supergroups in table
        	// order, and no ID may appear in two supergroups. The sorted keys of each count are
        	// visited in ascending order.
        	final SortedSet<Integer> mdAtomTypeIDs = new TreeSet<Integer>();
            final Supergroups sgTable = cs.getSupergroups();
            int expectedAtomTypeID = 1;
            outer: for (int i = 0; i < sgTable.size(); i++) {
            	final SortedMap<Integer, Integer> count = cs.getAtomsTable().countMDAtomTypeID(sgTable.getPartRef(i));
            	for (final Integer mdAtomTypeID: count.keySet()) {
            		// An ID repeated from an earlier supergroup logs ERR_013 and ends the whole
            		// scan, as with supergroups holding {1,2} and {2}.
            		if (mdAtomTypeIDs.contains(mdAtomTypeID)) {
            			if (!log.contains(ResourceManager.getString("DATA_CHECK_ERR_013"))) {
            				log.add(ResourceManager.getString("DATA_CHECK_ERR_013"));
            			}
        				valid = false;
	            		break outer;
            		} 
            		// The post-increment compares against the current expected ID and then
            		// advances it. So {1,2} followed by {3} passes, while {1,2} followed by {4}
            		// logs ERR_014 and leaves only this supergroup's loop; the scan then continues
            		// with the next supergroup.
            		if (mdAtomTypeID == expectedAtomTypeID++) {
            			continue;
            		}
            		if (!log.contains(ResourceManager.getString("DATA_CHECK_ERR_014"))) {
            			log.add(ResourceManager.getString("DATA_CHECK_ERR_014"));
            		}
            		valid = false;
            		break;
            	}
            	// All IDs of this supergroup are recorded for the repeat check in later
            	// supergroups, including any not yet visited when the loop broke.
            	mdAtomTypeIDs.addAll(count.keySet());
            }
        } catch (CACheException ce) {
    		// Any CACheException from the atom-type scan is logged once as ERR_008.
    		if (!log.contains(ResourceManager.getString("DATA_CHECK_ERR_008"))) {
    			log.add(ResourceManager.getString("DATA_CHECK_ERR_008"));
    		}
    		valid = false;
        }
        
    	// All intramolecular potential entries must come before the intermolecular ones. The first
    	// intramolecular entry after an intermolecular one logs ERR_015 and returns at once.
    	boolean interMolecularSectionStarted = false;
        for (int i=0; i<matchDataPart.size(); i++) {
        	final boolean isIntermolecular = matchDataPart.isIntermolecular(i);
        	if (isIntermolecular) {
        		interMolecularSectionStarted = true;
        	} else if (interMolecularSectionStarted && !isIntermolecular) {
        		log.add(ResourceManager.getString("DATA_CHECK_ERR_015"));
        		valid = false;
        		return valid;
        	}
        }

        return valid;
    }
    
    /**
     * Only the NMR and NEB calculation types are checked; any other type returns true.
     */
    public boolean isGAMESSInputValid(final CACheProcedure proc, final List<String> log) {
	boolean valid = true;
	
	final KnownProcedures.GAMESSCalcType calcType = KnownProcedures.GAMESSCalcType.forProcID(proc.getLibraryID());
	if (calcType == KnownProcedures.GAMESSCalcType.NMR) {
	    // NMR settings are taken from the last step, which must request at most one process.
	    final ProcedureStep nmrStep = proc.getStep(proc.getStepCount()-1);
	    if (nmrStep.getNumberOfRequestedProcesses() > 1) {
		log.add(com.welvitix.ResourceManager.getResource("GAMESS_NMR_SERIAL"));
		valid = false;
	    }
	    final String settingsFileName = nmrStep.getFile(IComputeEngine.TransferrableFiles.SETTINGS);
	    // Without a settings file, the basis set is not checked.
	    if (settingsFileName != null) {
		try {
		    // The settings file is resolved against the procedure's work directory, and its basis
		    // set must be among those with reference shifts. An IOException from either read is
		    // logged as a single basis-reading message.
		    final GAMESSSettingsBean setBean = new GAMESSSettingsBean(new File(proc.getWorkDir(), settingsFileName));
		    final String basisSetName = setBean.getBasisSet().toString();
		    final GAMESSNMRReferenceShift referenceShift = GAMESSNMRReferenceShift.readReferenceShift();
		    if (!referenceShift.getSupportedBasisSetNames().contains(basisSetName)) {
			log.add(com.welvitix.ResourceManager.getMessage("GAMESS_NMR_UNSUPPORTED_BASIS_SET", basisSetName));
			valid = false;
		    }
		} catch (final IOException ioe) {
		    log.add(com.welvitix.ResourceManager.getResource("GAMESS_READING_BASIS_FAILED"));
		    valid = false;
		}
	    }
	} else if (calcType == KnownProcedures.GAMESSCalcType.NEB) { // checks reactant and product atom numbers and sequence
	    // Needs the two-argument constructor. Both samples must have equal atom counts and the
	    // same atomic number at each index; the first mismatch is logged once and ends the loop.
	    final Atoms atoms1 = cs.getAtomsTable();
	    final Atoms atoms2 = otherCS.getAtomsTable();
	    if (atoms1.size() != atoms2.size()) {
		log.add(com.welvitix.ResourceManager.getResource("GAMESS_NEB_MISMATCH"));
		valid = false;
	    } else {
		for (int i=0; i<atoms1.size(); i++) {
		    if (atoms1.getAtomicNumber(i) != atoms2.getAtomicNumber(i)) {
			log.add(com.welvitix.ResourceManager.getResource("GAMESS_NEB_MISMATCH"));
			valid = false;
			break;
		    }
		}
	    }
	}
	    
	return valid;
    }

    /**
     * Finds the map file that precedes the sample's path and compares its stored conditions with
     * the current ones. Returns true only when none of them changed and the earlier coordinates
     * are not corrupted.
     */
    private boolean isMergePossible(ChemicalSample cs, List<String> log) throws IOException {
        File previousFileName;

        previousFileName = Util.getPreviousMap(new File(cs.getPath()));
        if (previousFileName == null) {
            log.add(ResourceManager.getString("DATA_CHECK_ERR_010"));
            return false;
        } else {
            WELVITIXMap existingMap = new WELVITIXMap(previousFileName);

            MEMDConditionsPart previousCondPart = existingMap.getChemicalSample().getMEMDConditions();
            MEMDConditions previousConditions = previousCondPart.get();

            double previousTimeStep = previousConditions.getTimeStep();
            int previousStepIntervalForOutput = previousConditions.getStepIntervalForOutput();
            double[] previousThermalConductivity = new double[3];
            previousThermalConductivity = previousConditions.getThermalConductivity();
            MEMDConditionsEnums.Integrator previousIntegrator = previousConditions.getIntegrator();
            MEMDConditionsEnums.RandomNumberSeed previousRandomNumberSeed = previousConditions.getRandomNumberSeed();

            MEMDConditionsPart actualCondPart = cs.getMEMDConditions();
            MEMDConditions actualConditions = actualCondPart.get();

            double actualTimeStep = actualConditions.getTimeStep();
            int actualStepIntervalForOutput = actualConditions.getStepIntervalForOutput();
            double[] actualThermalConductivity = new double[3];
            actualThermalConductivity = actualConditions.getThermalConductivity();
            MEMDConditionsEnums.Integrator actualIntegrator = actualConditions.getIntegrator();
            MEMDConditionsEnums.RandomNumberSeed actualRandomNumberSeed = actualConditions.getRandomNumberSeed();

            boolean timeStepChanged = false;
            // Time steps that differ by less than 1E-15 count as equal, for example 0.001 against
            // 0.001 + 1E-17.
            if (Math.abs(previousTimeStep - actualTimeStep) < 1E-15) {
                timeStepChanged = false;
            }
            else {
                timeStepChanged = true;
            }
            boolean intervalChanged = (previousStepIntervalForOutput != actualStepIntervalForOutput);
            boolean thermalConductivityChanged = false;
            // Thermal conductivity is compared element by element over the first three entries.
            // Two null arrays count as unchanged, and exactly one null counts as changed.
            if (previousThermalConductivity != null && actualThermalConductivity != null) {
                if ((previousThermalConductivity[0] == actualThermalConductivity[0]) &&
                (previousThermalConductivity[1] == actualThermalConductivity[1]) &&
                (previousThermalConductivity[2] == actualThermalConductivity[2])) {
                    thermalConductivityChanged = false;
                }
                else {
                    thermalConductivityChanged = true;
                }
            }
            else if (previousThermalConductivity == null && actualThermalConductivity == null) {
                thermalConductivityChanged = false;
            }
            else {
                thermalConductivityChanged = true;
            }
            boolean integratorChanged = (previousIntegrator != actualIntegrator);
            boolean randomSeedChanged = (previousRandomNumberSeed != actualRandomNumberSeed);

            // An interval change is reported on its own, with the previous interval value, and
            // takes precedence. A change in any of the other four fields yields one message that
            // lists all four, not only the ones that changed.
            if (intervalChanged) {
                log.add(ResourceManager.getString("MD_COND_OUT_INTV_PREVIOUS_VALUE") + " " + previousStepIntervalForOutput);
                return false;
            }
            else if (timeStepChanged || thermalConductivityChanged
                || integratorChanged || randomSeedChanged) {
                log.add(ResourceManager.getString("DATA_CHECK_ERR_003") + '\n'
                    + "- " + ResourceManager.getString("MD_COND_TIME_STEP") + '\n'
                    + "- " + ResourceManager.getString("MD_COND_THERMAL_COND") + '\n'
                    + "- " + ResourceManager.getString("MD_COND_INTEGRATOR") + '\n'
                    + "- " + ResourceManager.getString("MD_COND_RAND_SEED") + '\n'
                    );
                return false;
            }
            else {
                // The previous map's coordinate data is checked only once all conditions match.
                if (existingMap.isCorruptedCartesianCoordinates(previousConditions)) {
                    log.add(ResourceManager.getString("DATA_CHECK_ERR_011"));
                    return false;
                }
                else {
                    return true;
                }
            }

        }
    }

}
