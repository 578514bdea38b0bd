package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.KnownProcedures;
import com.welvitix.ProgressListener;
import com.welvitix.ResourceManager;
import java.util.ArrayList;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A QSAR column that builds and filters its own descriptor set, and reports progress through
 * ProgressStep spans.
 */
public class AutoQSARColumn  extends QSARColumn implements ProgressListener {
    private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);
    
    // Progress step definitions with their base and thickness
    private static enum ProgressStep {
        SAMPLE_VALIDATION(0, 5),           // Initial validation of samples
        AUTO_CALCULATE(5, 65),             // Initial calculation of descriptors in autoDescriptors
        AUTO_MW_SCALING(70, 2),            // MW scaling section
        AUTO_DESCRIPTOR_SQUARE(72, 2),     // Square descriptors section
        AUTO_LOG_SCALING(74, 2),           // Log scaling section
        AUTO_DESCRIPTOR_INVERSE(76, 2),    // Inverse descriptors section
        AUTO_DESCRIPTOR_SQRT(78, 2);       // Square root descriptors section
        
        private int base;
        private int thickness;
        
        ProgressStep(int base, int thickness) {
            this.base = base;
            this.thickness = thickness;
        }
        
        public int getBase() {
            return base;
        }
        
        public int getThickness() {
            return thickness;
        }
    }
    private boolean m_waterModel = false;

    
    /**
     * Appends candidate descriptors to dependents, whose index 0 must be the column to predict. It
     * evaluates them for selectedRows, drops constant-value ones, and returns the same list. It
     * throws InterruptedException once m_eval reports stopped.
     */
    private ArrayList<Column> autoDescriptors(ArrayList<Column> dependents, int[] selectedRows, CustomDescriptors customDescriptors) throws InterruptedException {
       
        	// The list must be non-empty, because index 0 is taken as the column to predict.
        	Column predictColumn = (Column)dependents.get(0);
        	DescriptorCache descrCache = this.getParentColumn().getDescriptorCache();
        	// The cache is checked before any descriptor column is looked up in it.
        	descrCache.checkValid();
        	ArrayList<PropertyColumn> countProperties = new ArrayList<PropertyColumn>(100);
        	ArrayList<PropertyColumn> groupCountProperties = new ArrayList<PropertyColumn>(100);
        	ArrayList<PropertyColumn> chemSampProperties = new ArrayList<PropertyColumn>(100);
        	
        	
        	// The match is a case-insensitive substring test for "quick". StringUtils returns
        	// false for a null category instead of throwing.
        	boolean quickQSAR = StringUtils.contains(StringUtils.lowerCase(m_categoryID), "quick");

        	PropertyColumn propertyColumn = null;
        	PropertyColumn MWColumn = descrCache.getPropertyColumn("chemical sample", "molecular weight", "molecularWeight", "PLevalMolecularWeight", "extract from sample");
        	// This is the index where MW lands. Later loops rely on MW being the first auto
        	// descriptor, both to skip it in MW scaling and to start the transform passes there.
        	int firstAutoDescriptor = dependents.size();
        	dependents.add(MWColumn);
        	chemSampProperties.add(MWColumn);
        	
        	PropertyColumn chargeColumn = descrCache.getPropertyColumn("chemical sample", "charge", "chrg", "PLevalNetCharge", "extract from sample");
        	dependents.add(chargeColumn);
        	countProperties.add(chargeColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "total positive charges", "totalPositiveCharges", "PLevalTotalPositiveCharges", "extract from sample");
        	dependents.add(propertyColumn);
        	

        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "total negative charges", "totalNegativeCharges", "PLevalTotalNegativeCharges", "extract from sample");
        	dependents.add(propertyColumn);
        	
        	PropertyColumn logPColumn = descrCache.getPropertyColumn("chemical sample", "log P", "logPvalue", "PLevalLogPGC", "atom typing scheme");
        	dependents.add(logPColumn);
        	chemSampProperties.add(logPColumn);
        	
        	PropertyColumn lengthColumn = descrCache.getPropertyColumn("chemical sample", "size length", "length", "PLevalLength", "extract from sample");
        	dependents.add(lengthColumn);
        	chemSampProperties.add(lengthColumn);
        	
        	PropertyColumn widthColumn = descrCache.getPropertyColumn("chemical sample", "size width", "width", "PLevalWidth", "extract from sample");
        	dependents.add(widthColumn);
        	chemSampProperties.add(widthColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", lengthColumn.getPropertyName()+"/"+widthColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+widthColumn.getPropertyName(),  lengthColumn,  widthColumn,  null);
        	dependents.add(propertyColumn);
        	
			PropertyColumn depthColumn = descrCache.getPropertyColumn("chemical sample", "size depth", "depth", "PLevalDepth", "extract from sample");
        	dependents.add(depthColumn);
        	chemSampProperties.add(depthColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", widthColumn.getPropertyName()+"/"+depthColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+depthColumn.getPropertyName(),  widthColumn,  depthColumn,  null);
        	dependents.add(propertyColumn);
        	
        	// propertyColumn still holds the width/depth ratio from the line above, so this
        	// descriptor is logP divided by that ratio, not by depth. The later logP ratios follow
        	// the same pattern and divide by volume, surface area and cross-section in turn.
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", logPColumn.getPropertyName()+"/"+propertyColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+propertyColumn.getPropertyName(),  logPColumn,  propertyColumn,  null);
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "size volume", "volume", "PLevalVolume", "extract from sample");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", logPColumn.getPropertyName()+"/"+propertyColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+propertyColumn.getPropertyName(),  logPColumn,  propertyColumn,  null);
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "surface area", "surface", "PLevalSurfaceArea", "extract from sample");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", logPColumn.getPropertyName()+"/"+propertyColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+propertyColumn.getPropertyName(),  logPColumn,  propertyColumn,  null);
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "size cross-section", "cross-section", "PLevalCrossSectionArea", "extract from sample");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", logPColumn.getPropertyName()+"/"+propertyColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+propertyColumn.getPropertyName(),  logPColumn,  propertyColumn,  null);
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "H-bond donor count", "hBondDonors", "PLevalHBondDonors", "Lipinski's count");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	groupCountProperties.add(propertyColumn);
        	
          	propertyColumn = descrCache.getPropertyColumn("chemical sample", "H-bond acceptor count", "hBondAcceptors", "PLevalHBondAcceptors", "Lipinski's count");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	groupCountProperties.add(propertyColumn);
        	
        	// These stay null in quick mode. They can still be passed that way to
        	// addCPSADescriptors and addHSADescriptors in the topological branch. The fraction
        	// blocks below check them for null before use.
        	PropertyColumn accessibleAreaColumn = null;
        	PropertyColumn polarAreaColumn =null;
        	PropertyColumn nonPolarAreaColumn = null;
        	
        	if (!quickQSAR) {
	          	accessibleAreaColumn = descrCache.getPropertyColumn("chemical sample", "total accessible surface area", "accessibleSurfaceArea", "PLevalAccessibleSurfaceArea", "standard procedure");
	        	dependents.add(accessibleAreaColumn);
	        	
	        	polarAreaColumn = descrCache.getPropertyColumn("chemical sample", "polar area", "polarSurfaceArea13", "PLevalPolarSurfaceArea13", "standard procedure");
	        	dependents.add(polarAreaColumn);
	        	
	        	nonPolarAreaColumn = descrCache.getPropertyColumn("chemical sample", "nonpolar area", "nonPolarSurfaceArea", "PLevalNonPolarSurfaceArea", "standard procedure");
	        	dependents.add(nonPolarAreaColumn);
        	}
          	
       	// Topological QSAR adds partial charges and CPSA/HSA descriptors inside the topological
       	// block. This means they are evaluated in the first loop and included in the transform
       	// passes.
       	if (KnownProcedures.isTopologicalQSAR(m_categoryID)) { 	
    			partialChargeProperties(descrCache, dependents, "using gchrg");
        		addCPSADescriptors(descrCache, dependents, accessibleAreaColumn, "using gchrg");
        		addHSADescriptors(descrCache, dependents, accessibleAreaColumn);
    		}
          	propertyColumn = descrCache.getPropertyColumn("chemical sample", "rotatable bond count", "rotatableBondCount", "PLevalRotatableBondCount", "single bonds not in rings");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "rotatable bond count nonterminal", "rotatableBondCount", "PLevalRotatableBondCountNotTerminal", "nonterminal single bonds not in rings");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	// The all-atom count is the only atom count not added to countProperties.
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_0", "all atoms");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_1", "hydrogen");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_6", "carbon");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_7", "nitrogen");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_8", "oxygen");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_9", "fluorine");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_15", "phosphorus");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_16", "sulfur");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_17", "chlorine");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_20", "calcium");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_35", "bromine");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "bond count", "bondCount", "PLevalbondCount_0", "all bonds");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "bond count", "bondCount", "PLevalbondCount_1", "single bonds");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "bond count", "bondCount", "PLevalbondCount_2", "double bonds");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "bond count", "bondCount", "PLevalbondCount_3", "triple bonds");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "connectivity index 0", "molChi0", "PLevalMolChi0", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "connectivity index 1", "molChi1", "PLevalMolChi1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "connectivity index 2", "molChi2", "PLevalMolChi2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "shape index order 1", "KappaIndexOrder1", "PLevalKappa1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "shape index order 2", "KappaIndexOrder2", "PLevalKappa2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^3 bonded to 4 C", "Csp3_4", "PLevalCsp3_4", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^3 bonded to 3 C", "Csp3_3", "PLevalCsp3_3", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^3 bonded to 2 C", "Csp3_2", "PLevalCsp3_2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^3 bonded to 1 C", "Csp3_1", "PLevalCsp3_1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^2 bonded to 3 C", "Csp2_3", "PLevalCsp2_3", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^2 bonded to 2 C", "Csp2_2", "PLevalCsp2_2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^2 bonded to 1 C", "Csp2_1", "PLevalCsp2_1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp bonded to 2 C", "Csp_2", "PLevalCsp_2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp bonded to 1 C", "Csp_1", "PLevalCsp_1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	// This may add further entries to dependents and to both count lists. It runs before
        	// numBasicTopoProperties is taken, so those entries count as topological.
        	groupAndRingCounts(descrCache, dependents, countProperties, groupCountProperties);
        	
        	// Marks the end of the topological block. The first evaluation loop covers indices 1
        	// up to this value, and quantum descriptors start here.
        	int numBasicTopoProperties = dependents.size();
        	
        	// When the category is not quantum this stays equal to the topological count, so the
        	// transform passes touch only topological descriptors. The int is copied here, so
        	// later increments of numBasicTopoProperties do not move it.
        	int numBasicQuantumProperties = numBasicTopoProperties;
        	if (KnownProcedures.isQuantumQSAR(m_categoryID)) {
        		// The dielectric energy descriptor is added only for the water model.
        		if (m_waterModel) {
        			propertyColumn = descrCache.getPropertyColumn("chemical sample", "energy dielectric", "DielectricEnergy", "ExtractFromSample", 
        					"extract from sample");
        			dependents.add(propertyColumn);
        		}
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "heat of formation", "calc_energy%4", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		partialChargeProperties(descrCache, dependents, "extract from sample");
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility", "highestEDens", "PLevalHighestEDens_0", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility", "highestNDens", "PLevalHighestNDens_0", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility", "highestRDens", "PLevalHighestRDens_0", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility on C", "highestEDensOnC", "PLevalHighestEDens_6", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility on C", "highestNDensOnC", "PLevalHighestNDens_6", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility on C", "highestRDensOnC", "PLevalHighestRDens_6", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility on N", "highestEDensOnN", "PLevalHighestEDens_7", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility on N", "highestNDensOnN", "PLevalHighestNDens_7", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility on N", "highestRDensOnN", "PLevalHighestRDens_7", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility on O", "highestEDensOnO", "PLevalHighestEDens_8", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility on O", "highestNDensOnO", "PLevalHighestNDens_8", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility on O", "highestRDensOnO", "PLevalHighestRDens_8", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility on H", "highestEDensOnH", "PLevalHighestEDens_1", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility on H", "highestNDensOnH", "PLevalHighestNDens_1", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility on H", "highestRDensOnH", "PLevalHighestRDens_1", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "HOMO energy", "HOMOenergy", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "LUMO energy", "LUMOenergy", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "HOMO-LUMO gap", "HOMOLUMOgap", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "dipole moment", "dipole", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "solvent accessible surf area", "SolventAccessibleSurfaceArea", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "polarizability", "polarizability", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
           		// Taken before the quantum CPSA/HSA columns are added. Those columns are still
           		// evaluated per sample, because the quantum loop runs to dependents.size(), but
           		// the transform passes do not cover them.
           		numBasicQuantumProperties = dependents.size();
        		addCPSADescriptors(descrCache, dependents, accessibleAreaColumn, "extract from sample");
        		addHSADescriptors(descrCache, dependents, accessibleAreaColumn);
        	}
        	
        	// A one-element array is reused so that each evaluate call covers exactly one row.
        	int[] selectedEmptyRow = new int[1];
        	// compute all the basic topological descriptors
        	String progressTitle = ResourceManager.getResource("QSAR_CALCULATING_DESCR");
        	// Samples form the outer loop, so each sample gets every descriptor before the next
        	// sample starts. Progress is reported before each sample, so the fraction never
        	// reaches 1.0 here; with 4 rows it goes 0, 0.25, 0.5, 0.75.
        	for (int k=0; k<selectedRows.length; k++) {
        		selectedEmptyRow[0] = selectedRows[k];
        		
        		// Update progress for sample being processed
        		updateProgressMonitor(ProgressStep.AUTO_CALCULATE, 
        				(double)k / selectedRows.length,
        				progressTitle);
        		
        		// Index 0 is the predicted column. Any other entries present before MW are also
        		// walked, but only PropertyColumns are evaluated.
        		for (int i=1; i<numBasicTopoProperties; i++) {	// i = 0 is the column to predict
        			// The stop flag is checked for every descriptor of every sample, so
        			// cancellation is noticed without waiting for a full sample.
        			if (m_eval.isStopped()) {
        				throw new InterruptedException();
        			}
        			Column column = dependents.get(i);
        			// Each descriptor is reparented to this model before it is evaluated.
        			if (column.getModelIndex()!=m_parentModelIndex) {
        				column.setParentModelIndex(m_parentModelIndex);
        			}
        			if (column instanceof PropertyColumn) {
        				propertyColumn = (PropertyColumn)column;
        				// Evaluation is skipped for cells that do not need calculation given
        				// customDescriptors, so values already cached are kept.
        				if (isCellCalculationRequired(propertyColumn, selectedEmptyRow[0], customDescriptors)) {
        					propertyColumn.evaluate(selectedEmptyRow, null, true);
        				}
        			}
        		}
        		
        		// compute all the basic quantum descriptors, one sample at a time
        		if (KnownProcedures.isQuantumQSAR(m_categoryID)) {
        			// Every entry from the end of the topological block onward is cast to
        			// PropertyColumn. That includes the quantum CPSA/HSA descriptors added after
        			// numBasicQuantumProperties.
        			int numQuantumProperties = dependents.size();
        			for (int i=numBasicTopoProperties; i<numQuantumProperties; i++) {        			
        				propertyColumn = (PropertyColumn)dependents.get(i);
            			if (propertyColumn.getModelIndex()!=m_parentModelIndex) {
            				propertyColumn.setParentModelIndex(m_parentModelIndex);
            			}
            			if (isCellCalculationRequired(propertyColumn, selectedEmptyRow[0], customDescriptors)) {
            				propertyColumn.evaluate(selectedEmptyRow, null, true);
            			}
        			}
        		}
        	}
        		
        	// The anomaly tags read the values computed above, so they must run after the
        	// evaluation loop.
        	tagColumnWithCountAnomallies(predictColumn, countProperties);
        	tagColumnWithSigmaAnomallies(predictColumn, chemSampProperties);
        	
        	// The sample space is built from MW and the group-count descriptors over the selected
        	// rows. It needs those columns already evaluated.
        	m_chemicalSampleSpace = new ChemicalSampleSpace(MWColumn, selectedRows, groupCountProperties);
        	
        	// The count lists are not used after this point.
        	groupCountProperties = null;
        	countProperties = null;
        	
        	// Quick mode skips every derived column here: area fractions, clipped columns, MW
        	// scaling, square, log, inverse and sqrt. Only the constant-value pass below still
        	// runs.
        	if (!quickQSAR) {
          		// add polar surface area fraction
           		if (polarAreaColumn!=null &&  accessibleAreaColumn!=null) {
           			PropertyColumn polarAreaFractionColumn = descrCache.getPropertyColumn("chemical sample", polarAreaColumn.getPropertyName()+"/"+accessibleAreaColumn.getPropertyName(),  
           					"transformedProperty",  "divideBySecondProperty",  "divide by accessible area",  polarAreaColumn,  accessibleAreaColumn,  null);
           			int[] selectedEmptyRows = getRowsToEvaluate(polarAreaFractionColumn, selectedRows, customDescriptors);
           			for (int j=0; j<selectedEmptyRows.length; j++) {
        				Cell aaPropertyCell = accessibleAreaColumn.getCellAt(selectedEmptyRows[j]);
        
        				// A row with no accessible-area cell keeps no fraction value. The
        				// polar-area cell on the next lines is read without a null check.
        				if (aaPropertyCell==null) {
        					continue;
        				}
        				
        				Double area = (Double)aaPropertyCell.getValue();
        				Double propertyValue = (Double)polarAreaColumn.getCellAt(selectedEmptyRows[j]).getValue();
        				double areaValue = area.doubleValue();
        				Double value = null;
           				// A zero accessible area stores null instead of dividing. Otherwise a
           				// polar area of 40 over an accessible area of 200 stores 0.2.
           				if (areaValue!=0) {
        					value = propertyValue/areaValue;
        				}
           				polarAreaFractionColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]); 				
           			}
           			// Each appended column raises numBasicTopoProperties by one, and the
           			// MW-scaling loop uses that counter as its upper index. Outside quantum QSAR
           			// these columns sit right after the topological block, so the raised bound
           			// takes them into MW scaling.
           			dependents.add(polarAreaFractionColumn);
           			numBasicTopoProperties++;
           		}
        	
         		// add nonpolar surface area fraction
           		if (nonPolarAreaColumn!=null &&  accessibleAreaColumn!=null) {
           			PropertyColumn nonPolarAreaFractionColumn = descrCache.getPropertyColumn("chemical sample", nonPolarAreaColumn.getPropertyName()+"/"+accessibleAreaColumn.getPropertyName(),  
           					"transformedProperty",  "divideBySecondProperty",  "divide by accessible area",  nonPolarAreaColumn,  accessibleAreaColumn,  null);
           			int[] selectedEmptyRows = getRowsToEvaluate(nonPolarAreaFractionColumn, selectedRows, customDescriptors);
           			for (int j=0; j<selectedEmptyRows.length; j++) {
        				Cell aaPropertyCell = accessibleAreaColumn.getCellAt(selectedEmptyRows[j]);
        				if (aaPropertyCell==null) {
        					continue;
        				}
           				Double area = (Double)aaPropertyCell.getValue();
           				Double propertyValue = (Double)nonPolarAreaColumn.getCellAt(selectedEmptyRows[j]).getValue();
           				double areaValue = area.doubleValue();
           				Double value = null;
           				if (areaValue!=0) {
           					value = propertyValue/areaValue;
           				}
           				nonPolarAreaFractionColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]); 				
           			}
           			dependents.add(nonPolarAreaFractionColumn);
           			numBasicTopoProperties++;
           		}
       		
           		// add clipped width, length and MW columns
           		
           		for (int i=7; i<=20; i++) {
           			// The thresholds are 7 to 20 for width and for length, giving 14 columns each,
           			// and 240 to 400 in steps of 20 for MW, giving 9 columns. That is 37 clipped
           			// columns in all.
           			Column clippedWidthColumn = makeClippedColumn(descrCache, widthColumn, i, selectedRows, customDescriptors);
           			dependents.add(clippedWidthColumn);
           			numBasicTopoProperties++;
           		}
           		
           		for (int i=7; i<=20; i++) {
           			Column clippedLengthColumn = makeClippedColumn(descrCache, lengthColumn, i, selectedRows, customDescriptors);
           			dependents.add(clippedLengthColumn);
           			numBasicTopoProperties++;
           		}
           		
           		for (int i=240; i<=400; i+=20) {
           			Column clippedMWColumn = makeClippedColumn(descrCache, MWColumn, i, selectedRows, customDescriptors);
           			dependents.add(clippedMWColumn);
           			numBasicTopoProperties++;
           		}
           		
           		// scale the non-mass descriptors by molecular weight
        		
           		updateProgressMonitor(ProgressStep.AUTO_MW_SCALING, 
           				1.0, 
           				ResourceManager.getResource("MW_SCALING"));
           		
           		// Starts one past MW, so MW is never divided by itself. Each column in range gets
           		// a "/MW" counterpart. For example, 3 H-bond donors with MW 300 gives 0.01.
           		for (int i=firstAutoDescriptor+1; i<numBasicTopoProperties; i++) {

           			propertyColumn = (PropertyColumn)dependents.get(i);
           			PropertyColumn intensivePropertyColumn = descrCache.getPropertyColumn("chemical sample", propertyColumn.getPropertyName()+"/MW",  
           					"transformedProperty",  "divideBySecondProperty",  "DivideByMW",  propertyColumn,  MWColumn,  null);

           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(intensivePropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
        				// A missing MW cell leaves the /MW cell unset for that row, yet the stop
        				// check below still runs.
        				Cell mwPropertyCell = MWColumn.getCellAt(selectedEmptyRows[j]);
        				if (mwPropertyCell!=null) {
	           				Double molWeight = (Double)mwPropertyCell.getValue();
	           				
	           				// Any exception for a row is logged and that row is left unset, while
	           				// the loop carries on. This covers a null cell from getCellAt and a
	           				// null value reaching getClass.
	           				try {
		           				Object propertyValueObj = propertyColumn.getCellAt(selectedEmptyRows[j]).getValue();
		           				// A non-numeric value leaves propertyValue at 0, so a "not found"
		           				// cell produces 0/MW = 0 rather than null. Any other string is
		           				// logged as a warning and also yields 0.
		           				double propertyValue=0;
		           				if (propertyValueObj instanceof Number) {
		           					propertyValue = ((Number)propertyValueObj).doubleValue();
		           				} else if (propertyValueObj instanceof String) {
		           					if (!((String)propertyValueObj).equals("not found")) {
		           						m_log.warn("Unexpected String property value: "+propertyValueObj);
		           					}
		           				} else {
				           			m_log.error("Unexpected property value class: "+propertyValueObj.getClass().getName());
		           				}
		           				double molWght = molWeight.doubleValue();
		           				Double value = null;
		           				// A zero weight stores null instead of dividing.
		           				if (molWght!=0) {
		           					value = propertyValue/molWght;
		           				}
		           				intensivePropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
	           				} catch (Exception e) {
	           					m_log.error(propertyColumn.getPropertyName());
	           					m_log.error(intensivePropertyColumn.getPropertyName());
	           					m_log.error("row number: "+j);
	           					m_log.error(e);
	           				}
        				}
           				
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			dependents.add(intensivePropertyColumn); // the column is added regardless whether new values have been computed
           		}
        		
        		// square the descriptors in descriptorColumns
        		
           		updateProgressMonitor(ProgressStep.AUTO_DESCRIPTOR_SQUARE, 
           				1.0, 
           				ResourceManager.getResource("DESCRIPTOR_SQUARE"));
           		
           		// The square, log, inverse and sqrt passes cover indices firstAutoDescriptor up to
           		// numBasicQuantumProperties. That range includes MW itself. It leaves out the area
           		// fractions, clipped columns and /MW columns, because numBasicQuantumProperties
           		// was fixed before they were appended. It also leaves out the quantum CPSA/HSA
           		// descriptors, which are added after that bound is taken.
           		for (int i=firstAutoDescriptor; i<numBasicQuantumProperties; i++) {
           			boolean valueChanged = false;
           			int numNotZero = 0;
           			propertyColumn = (PropertyColumn)dependents.get(i);
           			PropertyColumn quadraticPropertyColumn = descrCache.getPropertyColumn("chemical sample", propertyColumn.getPropertyName()+"^2",  
           					"transformedProperty",  "square",  "square",  propertyColumn,  null,  null);
           			// The value checks below only see rows returned by getRowsToEvaluate, which
           			// can be a subset of selectedRows. A column accepted on an earlier run is
           			// therefore kept through this flag rather than by re-running the checks.
           			boolean alreadyValidated = descrCache.isColumnValidated(quadraticPropertyColumn);
           			
           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(quadraticPropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
           				Cell cellAt = propertyColumn.getCellAt(selectedEmptyRows[j]);
           				if (cellAt!=null) {
	           				// The value is cast to Number with no catch. Every non-null cell in
	           				// this range must therefore hold a number, or the whole method fails.
	           				Number propertyValue = (Number)cellAt.getValue();
	           				double val = propertyValue.doubleValue();
	           				if (val!=0) {
	           					numNotZero++;
	           				}
	           				double val2 = val*val;
	           				// A square counts as different only when it moves a value by more than
	           				// 0.01. For example, 1.05 squares to 1.1025, a difference of 0.0525.
	           				// Columns holding only 0s and 1s never qualify, because those values
	           				// square to themselves.
	           				if (Math.abs(val-val2)>0.01) {
	           					valueChanged = true;
	           				}
	           				Double value = val2;
	           				quadraticPropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
           				}
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			if (alreadyValidated) {
               			dependents.add(quadraticPropertyColumn); // an already validated column is always added
           			}
           			else if (valueChanged && numNotZero>1) {	// add square to list of descriptors only if it gives different values than original and only if at least two samples have nonzero descriptor values
               			dependents.add(quadraticPropertyColumn);
               			descrCache.setColumnValidated(quadraticPropertyColumn);
           			}
           		}
        		
        	
           		// take logarithm of the descriptors in descriptorColumns
        		
           		updateProgressMonitor(ProgressStep.AUTO_LOG_SCALING, 
           				1.0, 
           				ResourceManager.getResource("LOG_SCALING"));
           		
           		for (int i=firstAutoDescriptor; i<numBasicQuantumProperties; i++) {
           			propertyColumn = (PropertyColumn)dependents.get(i);
           			PropertyColumn logPropertyColumn = descrCache.getPropertyColumn("chemical sample", "ln("+propertyColumn.getPropertyName()+")",  
           					"transformedProperty",  "ln",  "ln",  propertyColumn,  null,  null);
           			boolean alreadyValidated = descrCache.isColumnValidated(logPropertyColumn);
           			// The first value that is not strictly positive stops the scan. Cells already
           			// written to logPropertyColumn for earlier rows stay set even when the column
           			// is then rejected.
           			boolean greaterThanZero = true;
           			
           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(logPropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
           				Cell cellAt = propertyColumn.getCellAt(selectedEmptyRows[j]);
           				if (cellAt!=null) {
	           				Number propertyValue = (Number)cellAt.getValue();
	           				// Written as !(x > 0) so that NaN also rejects the column, along with
	           				// zero and negative values.
	           				if (!(propertyValue.doubleValue()>0)) {
	           					greaterThanZero = false;
	           					break;
	           				}
	           				Double value = Math.log(propertyValue.doubleValue());
	           				logPropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
           				}
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			if (alreadyValidated) {
               			dependents.add(logPropertyColumn); // an already validated column is always added
           			}
           			else if (greaterThanZero) {
               			dependents.add(logPropertyColumn);
               			descrCache.setColumnValidated(logPropertyColumn);
           			}
           		}
        		
           		// calculate 1/descriptor
           		
           		updateProgressMonitor(ProgressStep.AUTO_DESCRIPTOR_INVERSE, 
           				1.0, 
           				ResourceManager.getResource("DESCRIPTOR_INVERSE"));
           		
           		for (int i=firstAutoDescriptor; i<numBasicQuantumProperties; i++) {
           			propertyColumn = (PropertyColumn)dependents.get(i);
           			PropertyColumn inversePropertyColumn = descrCache.getPropertyColumn("chemical sample", "1.0/"+propertyColumn.getPropertyName(),  
           					"transformedProperty",  "inverse",  "inverse",  propertyColumn,  null,  null);
           			boolean alreadyValidated = descrCache.isColumnValidated(inversePropertyColumn);
           			// Despite its name, this flag is cleared only on an exact zero. Negative
           			// values are inverted and accepted, so -4 gives -0.25.
           			boolean greaterThanZero = true;
           			
           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(inversePropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
           				Cell cellAt = propertyColumn.getCellAt(selectedEmptyRows[j]);
           				if (cellAt!=null) {
	           				Number propertyValue = (Number)cellAt.getValue();
	           				if (propertyValue.doubleValue()==0) {
	           					greaterThanZero = false;
	           					break;
	           				}
	           				Double value = 1/propertyValue.doubleValue();
	           				inversePropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
           				}
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			if (alreadyValidated) {
               			dependents.add(inversePropertyColumn); // an already validated column is always added
           			}
           			else if (greaterThanZero) {
               			dependents.add(inversePropertyColumn);
               			descrCache.setColumnValidated(inversePropertyColumn);
           			}
           		}
        		
        		// square root of descriptors in descriptorColumns
        		
           		updateProgressMonitor(ProgressStep.AUTO_DESCRIPTOR_SQRT, 
           				1.0, 
           				ResourceManager.getResource("DESCRIPTOR_SQRT"));
           		
           		for (int i=firstAutoDescriptor; i<numBasicQuantumProperties; i++) {
           			propertyColumn = (PropertyColumn)dependents.get(i);
           			PropertyColumn sqrtPropertyColumn = descrCache.getPropertyColumn("chemical sample", "sqrt("+propertyColumn.getPropertyName()+")",  
           					"transformedProperty",  "sqrt",  "square root",  propertyColumn,  null,  null);
           			boolean alreadyValidated = descrCache.isColumnValidated(sqrtPropertyColumn);
           			boolean valueChanged = false;
           			int numNotZero = 0;
           			boolean greaterThanZero = true;
           			
           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(sqrtPropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
           				Cell cellAt = propertyColumn.getCellAt(selectedEmptyRows[j]);
           				if (cellAt!=null) {
	           				Number propertyValue = (Number)cellAt.getValue();
	           				double val = propertyValue.doubleValue();
	           				// Only strictly positive values are allowed, so every row that reaches
	           				// the next line counts as nonzero. A column of 1.0s takes the square
	           				// root to the same values and is rejected as unchanged. A value of 4
	           				// gives 2 and marks the column as changed.
	           				if (!(val>0)) {
	           					greaterThanZero = false;
	           					break;
	           				}
	           				numNotZero++;
	           				double sqrtVal = Math.sqrt(val);
	           				if (Math.abs(val-sqrtVal)>0.01) {
	           					valueChanged = true;
	           				}
	           				Double value = sqrtVal;
	           				sqrtPropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
           				}
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			if (alreadyValidated) {
               			dependents.add(sqrtPropertyColumn); // an already validated column is always added
           			}
           			else if (greaterThanZero && valueChanged && numNotZero>1) {
               			dependents.add(sqrtPropertyColumn);	// add square root to list of descriptors only if it gives different values than the original
               			descrCache.setColumnValidated(sqrtPropertyColumn);
           			}
           		}
        	}
        	
        	// eliminate constant-value descriptors
        	int i = dependents.size();
        	// Walking backwards means removing an entry never shifts an index still to be visited.
        	// Only indices from firstAutoDescriptor up are examined, so the predicted column and
        	// any entries present on entry are never removed.
        	while (--i>=firstAutoDescriptor) {
        		propertyColumn = (PropertyColumn)dependents.get(i);
        		// A column is dropped when indexOfSingletonValueRow returns a non-negative index.
        		if (propertyColumn.indexOfSingletonValueRow()>=0) {
        			dependents.remove(i);
        		}
        	}
        	
        	// The returned list is the one passed in, modified in place.
        	return dependents;
        }

	
}
