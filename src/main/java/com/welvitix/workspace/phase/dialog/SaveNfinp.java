/*
 * Builds a nested input-file tree of blocks, properties and tables from eight settings objects
 * plus PhaseData, then writes it to a file. save creates one PhaseInputData and calls one private
 * builder per top-level block in a fixed order; each builder makes its block, attaches it to the
 * data and fills it by reading getters. Numbers are turned into strings with Double.toString or
 * Integer.toString, and a unit string is joined on with a space where one exists. The settings
 * objects are held by reference and only read, except that the wavefunction builder rewrites four
 * solver flags on dWav before reading them back.
 */
package com.welvitix.workspace.phase.dialog;

import com.welvitix.workspace.phase.io.PhaseInputBlock;
import com.welvitix.workspace.phase.io.PhaseInputData;
import com.welvitix.workspace.phase.io.PhaseInputTable;

import java.io.File;

    /**
     * Keeps references to the settings sources given to the constructor and reads them only when
     * save runs, so the values those objects hold at save time are the ones written, not the
     * values they held at construction.
     */
    public class SaveNfinp {
    	DefaultStructure dStr;
    	DefaultAccuracy dAcr;
    	DefaultChargeMixing dChr;
    	DefaultWavefunction dWav;
    	DefaultStructureEvolution dEvo;
    	DefaultControl dCon;
    	DefaultPostprocessing dPos;
    	DefaultOutput dOut;
    	
    	/**
    	 * Supplies the cell lengths and angles, the lattice vectors and the atom count read by the
    	 * structure block.
    	 */
    	PhaseData phaseData;
    	
    	/**
    	 * Stores every argument as given without checking it; a null argument is only dereferenced
    	 * once save reaches a builder that reads it, and dStr, dAcr, dCon, dPos, dOut, dWav and
    	 * dEvo are each read on every save.
    	 */
    	public SaveNfinp(DefaultStructure dStr,
    			DefaultAccuracy dAcr,
    			DefaultChargeMixing dChr,
    			DefaultWavefunction dWav,
    			DefaultStructureEvolution dEvo,
    			DefaultControl dCon,
    			DefaultPostprocessing dPos,
    			DefaultOutput dOut,
    			PhaseData phaseData) {

    		this.dStr = dStr;
    		this.dAcr = dAcr;
    		this.dChr = dChr;
    		this.dWav = dWav;
    		this.dEvo = dEvo;
    		this.dCon = dCon;
    		this.dPos = dPos;
    		this.dOut = dOut;

    		this.phaseData = phaseData;
    	}
    	
		/**
		 * Nothing reaches the file until every builder has finished, because data.write is the
		 * last step; an exception from any builder ends save before the file is written.
		 */
		public void save(File file) throws Exception {
			PhaseInputData data = new PhaseInputData();
			
			saveControlBlock(data);					//Control Block
			saveAccuracyBlock(data);				//Accuracy Block
			saveStructureBlock(data);				//Structure Block
			
			// A solver or mixing row count of zero or less drops the whole block with all its
			// sub-blocks, and an inactive dEvo drops structure_evolution; skipping the solver
			// block also leaves dWav's solver flags as the last save set them.
			if(0 < dWav.getWaveFunctionRow()) saveWaveFunctionSolversBlock(data);	//Wave Function Solvers Block
			if(0 < dChr.getChargeRow()) saveChargeMixingBlock(data);	//Charge Mixing Block
			if(dEvo.isActive()) saveStructureEvolutionBlock(data);	//Structure Evolution Block
			savePostProcessingBlock(data);			//Post Processing Block
			savePrintLevelBlock(data);				//Print Level Output Block
			data.write(file);
		}
    	
		private void saveControlBlock(PhaseInputData data) throws Exception {

			// Every property of the Control block is written on each save; only the two switches
			// below are converted from booleans.
			PhaseInputBlock controlBlock = new PhaseInputBlock("Control", null);
			data.addBlock(controlBlock);
			
			controlBlock.setProperty("condition", Integer.toString(dCon.getCondition()));	//condition
			// Double.toString always keeps a fractional part, so a limit of 3600 is written as
			// "3600.0" followed by a space and whatever unit string dCon returns.
			controlBlock.setProperty("cpumax", Double.toString(dCon.getCpumax()) + " " + dCon.getCpumaxUnit()); //cpumax
			controlBlock.setProperty("max_iteration", Integer.toString(dCon.getMaxIteration())); //max_iteration
			controlBlock.setProperty("nfstopcheck", Integer.toString(dCon.getNfstopchek()));	//nfstopcheck
			controlBlock.setProperty("cachesize", Integer.toString(dCon.getCashesize()));	//cachesize
			// This value is copied as the string dCon returns, not mapped from a boolean to on/off
			// like the switches that follow.
			controlBlock.setProperty("use_additional_projector", dCon.getsUseAdditionalProjector());
			if(dCon.getSwDipoleCorrection()) //sw_dipole_correction
				controlBlock.setProperty("sw_dipole_correction", "on");
			else
				controlBlock.setProperty("sw_dipole_correction", "off");

			if(dCon.getSwEkzaj()) //sw_ekzaj
				controlBlock.setProperty("sw_ekzaj", "on");
			else
				controlBlock.setProperty("sw_ekzaj", "off");
		}
		
		private void saveAccuracyBlock(PhaseInputData data) throws Exception {

			// Accuracy nests ksampling, smearing and several optional convergence and
			// initial-wavefunction sub-blocks under one block.
			PhaseInputBlock accuracyBlock = new PhaseInputBlock("accuracy", null);
			data.addBlock(accuracyBlock);
			
			accuracyBlock.setProperty("cutoff_wf", Double.toString(dAcr.getCutoffWf()) + " " + dAcr.getCutoffWfUnit());
			accuracyBlock.setProperty("cutoff_cd", Double.toString(dAcr.getCutoffCd()) + " " + dAcr.getCutoffCdUnit());
			accuracyBlock.setProperty("num_bands", Integer.toString(dAcr.getNumBand())); //num_bands
			
			PhaseInputBlock ksamplingBlock = new PhaseInputBlock("ksampling", null);
			accuracyBlock.addBlock(ksamplingBlock);
			
			// The sampling method string decides which sub-blocks follow, and the tests below
			// ignore case; a method matching none of them leaves ksampling with only this
			// property.
			ksamplingBlock.setProperty("method", dAcr.getKsamplingMethod());	//method
			
			// Both "mesh" and "monk" get the nx, ny, nz grid; "monk" alone also gets the kshift
			// block below, so a method of "Monk" produces both sub-blocks.
			if(dAcr.getKsamplingMethod().equalsIgnoreCase("mesh") || dAcr.getKsamplingMethod().equalsIgnoreCase("monk")) {
				PhaseInputBlock meshBlock = new PhaseInputBlock("mesh", null);
				ksamplingBlock.addBlock(meshBlock);
				meshBlock.setProperty("nx", Integer.toString(dAcr.getNx()));	//nx
				meshBlock.setProperty("ny", Integer.toString(dAcr.getNy()));	//ny
				meshBlock.setProperty("nz", Integer.toString(dAcr.getNz()));	//nz
			}
			
			if(dAcr.getKsamplingMethod().equalsIgnoreCase("monk") ) {
				PhaseInputBlock kshiftBlock = new PhaseInputBlock("kshift", null);
				ksamplingBlock.addBlock(kshiftBlock);
				kshiftBlock.setProperty("k1", Double.toString(dAcr.getK1()));	//k1
				kshiftBlock.setProperty("k2", Double.toString(dAcr.getK2()));	//k2
				kshiftBlock.setProperty("k3", Double.toString(dAcr.getK3()));	//k3
			}
			
			// Each kpoints row copies columns 0 to 4 of the direct-input array in the order kx,
			// ky, kz, denom, weight; the array needs at least getDirectinRowCount rows of five
			// entries each.
			if(dAcr.getKsamplingMethod().equalsIgnoreCase("direct_in") ) {
				PhaseInputTable kpointsTable = new PhaseInputTable("kpoints",
						new String[] {"kx", "ky", "kz", "denom", "weight"}, null, null);
				
				ksamplingBlock.addTable(kpointsTable);    	
				
				for(int i = 0 ; i < dAcr.getDirectinRowCount() ; i++)
					kpointsTable.addRow(new String[] {
							dAcr.getDirectinData()[i][0],
							dAcr.getDirectinData()[i][1],
							dAcr.getDirectinData()[i][2],
							dAcr.getDirectinData()[i][3],
							dAcr.getDirectinData()[i][4],
					});
			}
			
			PhaseInputBlock smearingBlock = new PhaseInputBlock("smearing", null);
			accuracyBlock.addBlock(smearingBlock);
			
			smearingBlock.setProperty("method", dAcr.getSmearingMethod()); //method
			// Only the parabolic and cold methods carry a width; for any other method the smearing
			// block holds just the method name.
			if(dAcr.getSmearingMethod().equalsIgnoreCase("parabolic") || dAcr.getSmearingMethod().equalsIgnoreCase("cold"))
				smearingBlock.setProperty("width", Double.toString(dAcr.getSmearingWidth()) + " " + dAcr.getSmearingWidthUnit()); //width
			
			accuracyBlock.setProperty("xctype", dAcr.getXctype()); //xctype

			//scf_convergence
			if(dAcr.getEnableJudgeConvergence()) {
				PhaseInputBlock scfConvergenceBlock = new PhaseInputBlock("scf_convergence", null);
				accuracyBlock.addBlock(scfConvergenceBlock);
				scfConvergenceBlock.setProperty("delta_total_energy", Double.toString(dAcr.getDeltaTotalEnergy()) + " " + dAcr.getDeltaTotalEnergyUnit());
				scfConvergenceBlock.setProperty("succession", Integer.toString(dAcr.getSuccession()));

				//force_convergence
				PhaseInputBlock forceConvergenceBlock = new PhaseInputBlock("force_convergence", null);
				accuracyBlock.addBlock(forceConvergenceBlock);
				forceConvergenceBlock.setProperty("max_force",  Double.toString(dAcr.getMaxForce()) + " " + dAcr.getMaxForceUnit());
			}
			//ek_convergence
			if(dAcr.isBEkcalCheck()) {
				PhaseInputBlock ekConvergenceBlock = new PhaseInputBlock("ek_convergence", null);
				accuracyBlock.addBlock(ekConvergenceBlock);
				ekConvergenceBlock.setProperty("num_extra_bands", Integer.toString(dAcr.getNumExtraBands()));
				ekConvergenceBlock.setProperty("num_max_iteration", Integer.toString(dAcr.getNumMaxIteration()));
				ekConvergenceBlock.setProperty("sw_eval_eig_diff", "1");
				ekConvergenceBlock.setProperty("delta_eigenvalue", Double.toString(dAcr.getDeltaEigenvalue()) + " " + dAcr.getDeltaEigenvalueUnit());
				ekConvergenceBlock.setProperty("succession", Integer.toString(dAcr.getEkSuccession()));
			}
			
			accuracyBlock.setProperty("initial_wavefunctions", dAcr.getInitialWavefunctions()); //initial_wavefunctions

			// The matrix_diagon sub-block takes its cutoff from getCutoff_wf and its unit, which
			// are separate from the top-level cutoff_wf written from getCutoffWf.
			if(dAcr.getInitialWavefunctions().equalsIgnoreCase("matrix_diagon")) {
				PhaseInputBlock matrixDiagonBlock = new PhaseInputBlock("matrix_diagon", null);
				accuracyBlock.addBlock(matrixDiagonBlock);
				matrixDiagonBlock.setProperty("cutoff_wf", Double.toString(dAcr.getCutoff_wf()) + " " + dAcr.getCutoff_wfUnit()); //cutoff_wf
			}
			accuracyBlock.setProperty("initial_charge_density", dAcr.getInitialChargeDensity()); //initial_charge_density
		}
		
		private void saveStructureBlock(PhaseInputData data) throws Exception {

			// Structure holds the unit cell, symmetry, optional ferromagnetic state, the atom list
			// and the element table, in that order of attachment.
			PhaseInputBlock structureBlock = new PhaseInputBlock("structure", null);
			data.addBlock(structureBlock);
			
			structureBlock.setProperty("unit_cell_type", dStr.getUnitCellType());	//unit_cell_type
			
			//unit_cell
			PhaseInputBlock unitCellBlock = new PhaseInputBlock("unit_cell", null);
			structureBlock.addBlock(unitCellBlock);
			// The one length unit applies to every value in unit_cell, both to the lattice
			// constants and to the vector components.
			unitCellBlock.setUnits(new String[] {dStr.getCellLengthUnit()});
			
			// The cell is written either as six lattice parameters from phaseData (Bravais with
			// getSelectBravais true) or as three vectors (Primitive, or Bravais with it false);
			// any other cell type gives a unit_cell block with only its units.
			if(dStr.getUnitCellType().equalsIgnoreCase("Bravais") && dStr.getSelectBravais()) {
				unitCellBlock.setProperty("a", Double.toString(phaseData.getdX()));
	            unitCellBlock.setProperty("b", Double.toString(phaseData.getdY()));
	            unitCellBlock.setProperty("c", Double.toString(phaseData.getdZ()));
	            unitCellBlock.setProperty("alpha", Double.toString(phaseData.getAlpha()));
	            unitCellBlock.setProperty("beta", Double.toString(phaseData.getBeta()));
	            unitCellBlock.setProperty("gamma", Double.toString(phaseData.getGamma()));
			}
			if(dStr.getUnitCellType().equalsIgnoreCase("Primitive") || (dStr.getUnitCellType().equalsIgnoreCase("Bravais") && !dStr.getSelectBravais() )) {
				// Each vector is written as its first three components separated by spaces, for
				// example {5.0, 0.0, 0.0} gives "5.0 0.0 0.0", so each array needs at least three
				// entries.
				unitCellBlock.setProperty("a_vector",Double.toString(phaseData.getAVec()[0]) + " "
	            		+ Double.toString(phaseData.getAVec()[1]) + " "
	            		+ Double.toString(phaseData.getAVec()[2]));
				unitCellBlock.setProperty("b_vector",Double.toString(phaseData.getBVec()[0]) + " "
	            		+ Double.toString(phaseData.getBVec()[1]) + " "
	            		+ Double.toString(phaseData.getBVec()[2]));
				unitCellBlock.setProperty("c_vector",Double.toString(phaseData.getCVec()[0]) + " "
	            		+ Double.toString(phaseData.getCVec()[1]) + " "
	            		+ Double.toString(phaseData.getCVec()[2]));
			}
			
			//symmetry
			PhaseInputBlock symmetryBlock = new PhaseInputBlock("symmetry", null);
			structureBlock.addBlock(symmetryBlock);

			symmetryBlock.setProperty("method", dStr.getSymmetryMethod());	//method

			//tspace
			if(dStr.getSymmetryMethod().equalsIgnoreCase("automatic")) {
				PhaseInputBlock tspaceBlock = new PhaseInputBlock("tspace", null);
				symmetryBlock.addBlock(tspaceBlock);
				// The misalignment goes on the symmetry block itself, while the lattice system
				// goes inside tspace.
				symmetryBlock.setProperty("misalignment",Double.toString(dStr.getMisalignment()));
				tspaceBlock.setProperty("lattice_system", dStr.getLatticeSystem());
			}
			//tspace + space manual
			else if(dStr.isLatticeSystem()){
				PhaseInputBlock tspaceBlock = new PhaseInputBlock("tspace", null);
				symmetryBlock.addBlock(tspaceBlock);
				tspaceBlock.setProperty("lattice_system", dStr.getLatticeSystem());
				
				// Generators are written only with a positive count and non-null data; a count of
				// 2 writes rows 0 and 1, each built from columns 1 to 4, with column 0 skipped.
				if(0 < dStr.getNumGenerator() && dStr.getGeneratorDatas() != null) {
					tspaceBlock.setProperty("num_generators", Integer.toString(dStr.getNumGenerator()));//num_generators
					
					PhaseInputTable generatorsTable = new PhaseInputTable("generators",
							new String[] {"rotation", " tx", "ty", "tz"}, null, null);
					tspaceBlock.addTable(generatorsTable);
					
					for(int i = 0 ; i < dStr.getNumGenerator() ; i++) {
						String[] tabdata = dStr.getGeneratorDatas()[i];
						generatorsTable.addRow(new String[] {
								tabdata[1],
								tabdata[2],
								tabdata[3],
								tabdata[4],
						});
					}
				}
				// af_generators needs an af or antiferro magnetic state, the manual symmetry
				// method and non-null data, and then writes only the first row, again from columns
				// 1 to 4.
				if((dStr.getMagneticState().equalsIgnoreCase("af") || dStr.getMagneticState().equalsIgnoreCase("antiferro")) && dStr.getSymmetryMethod().equalsIgnoreCase("manual") && dStr.getAfGeneratorDatas() != null) {
					PhaseInputTable afGeneratorsTable = new PhaseInputTable("af_generators",
							new String[] {"rotation", " tx", "ty", "tz"}, null, null);
					tspaceBlock.addTable(afGeneratorsTable);
					
					String[] tabdata = dStr.getAfGeneratorDatas()[0];
					afGeneratorsTable.addRow(new String[] {
							tabdata[1],
							tabdata[2],
							tabdata[3],
							tabdata[4],
					});
				}
			}
			//space
			else {
				symmetryBlock.setProperty("crystal_structure", dStr.getCrystalStructure());
			}
			
			// The inversion switch is written whichever symmetry branch ran.
			if(dStr.getSwInversion())
				symmetryBlock.setProperty("sw_inversion", "on");
			else
				symmetryBlock.setProperty("sw_inversion", "off");
			
			structureBlock.setProperty("magnetic_state", dStr.getMagneticState());
			// Only a "ferro" state gets this sub-block, and total_spin is written in it whether or
			// not the fix switch is on.
			if(dStr.getMagneticState().equalsIgnoreCase("ferro")) {
				PhaseInputBlock ferromagneticStateBlock = new PhaseInputBlock("ferromagnetic_state", null);
				structureBlock.addBlock(ferromagneticStateBlock);
				
				if(dStr.getSwFix())
					ferromagneticStateBlock.setProperty("sw_fix_total_spin", "on");
				else
					ferromagneticStateBlock.setProperty("sw_fix_total_spin", "off");
				
				ferromagneticStateBlock.setProperty("total_spin", Double.toString(dStr.getTotalSpin()));
			}
			
			PhaseInputBlock atomListBlock = new PhaseInputBlock("atom_list", null);
			structureBlock.addBlock(atomListBlock);

			atomListBlock.setProperty("coordinate_system", dStr.getCoordinateSys());
			PhaseInputTable atomsTable = new PhaseInputTable("atoms",
					new String[] {"rx", " ry", "rz", "element","mobile", "weight", "thermo_group"}, null, null);
			// This test is case-sensitive, unlike the other string tests here, so only exactly
			// "cartesian" gives the atoms table the angstrom unit.
			if (dStr.getCoordinateSys().equals("cartesian"))
			{
				atomsTable.setUnits(new String[] {"angstrom"});
			}
			atomListBlock.addTable(atomsTable);
			    	
			// The row count comes from phaseData while the rows come from dStr, so the atom list
			// must hold at least getAtomSum rows; columns 1 to 7 fill the seven table columns and
			// column 0 is skipped.
			for(int i = 0 ; i < phaseData.getAtomSum() ; i++)
				atomsTable.addRow(new String[] {dStr.getAtomList()[i][1], dStr.getAtomList()[i][2],
						dStr.getAtomList()[i][3], dStr.getAtomList()[i][4], dStr.getAtomList()[i][5],
						dStr.getAtomList()[i][6], dStr.getAtomList()[i][7]});
			    			    
			//Element
			String[] elementUnits = { "atomic_mass" };
		        
			// The element table carries the single unit "atomic_mass" and copies columns 0 to 3 of
			// each of getElementRow rows.
			PhaseInputTable elementListTable = new PhaseInputTable("element_list",
					new String[] {"element", "atomicnumber", "mass", "zeta"}, null, elementUnits);
			structureBlock.addTable(elementListTable);    	
		    	
		    for(int i = 0 ; i < dStr.getElementRow() ; i++)
		    	elementListTable.addRow(new String[] {dStr.getElementList()[i][0], dStr.getElementList()[i][1], dStr.getElementList()[i][2], dStr.getElementList()[i][3]});
		}

				
		private void saveWaveFunctionSolversBlock(PhaseInputData data) throws Exception {
						
			PhaseInputBlock wavefunctionsolverBlock = new PhaseInputBlock("wavefunction_solver", null);
	        data.addBlock(wavefunctionsolverBlock);
	        
	        String[] colNames = { "sol", "till_n", "dts", "dte", "itr", "var", "prec", "cmix", "submat"};
			PhaseInputTable solversTable = new PhaseInputTable("solvers", colNames, null, null);
			wavefunctionsolverBlock.addTable(solversTable);
			
			// The four solver flags are cleared first so that after the loop they reflect only the
			// rows written in this call; a solver removed since an earlier save then no longer
			// yields its sub-block.
			dWav.setLineMIn(false);
		    dWav.setRmm(false);
		    dWav.setSubspace(false);
		    dWav.setDavidsin(false);
	       
		    for(int i = 0 ; i < dWav.getWaveFunctionRow() ; i++) {
		        // Column 1 names the solver: lm+MSD, lm+SD, lm+CG or CG set line minimization,
		        // RMM2P or RMM3 set rmm, submat sets subspace and Davidson sets Davidson, ignoring
		        // case; rows "CG" and "RMM3" would yield both line_minimization and rmm blocks,
		        // and an unknown name sets no flag.
		        String solver = dWav.getSolvers()[i][1];
		        
		        if(solver.equalsIgnoreCase("lm+MSD") || solver.equalsIgnoreCase("lm+SD") || solver.equalsIgnoreCase("lm+CG") || solver.equalsIgnoreCase("CG"))
		        	dWav.setLineMIn(true);
		        else if(solver.equalsIgnoreCase("RMM2P") || solver.equalsIgnoreCase("RMM3"))
		        	dWav.setRmm(true);
		        else if(solver.equalsIgnoreCase("submat"))
		        	dWav.setSubspace(true);
		        else if(solver.equalsIgnoreCase("Davidson"))
		        	dWav.setDavidsin(true);
		        
		        // Columns 1 to 9 fill the nine table columns in order; column 0 is not written.
		        solversTable.addRow(new String[] {dWav.getSolvers()[i][1], dWav.getSolvers()[i][2], dWav.getSolvers()[i][3],
		        		dWav.getSolvers()[i][4], dWav.getSolvers()[i][5], dWav.getSolvers()[i][6], dWav.getSolvers()[i][7],
		        		dWav.getSolvers()[i][8],dWav.getSolvers()[i][9]});
			}
	        
	        // The sub-block is added whenever a line-minimization solver is listed, even if
	        // neither optional value is enabled, in which case it stays empty; the rmm, subspace
	        // and Davidson sub-blocks below follow the same pattern.
	        if(dWav.getLineMin()) {
	        	PhaseInputBlock lineMinimizationBlock = new PhaseInputBlock("line_minimization", null);
	        	wavefunctionsolverBlock.addBlock(lineMinimizationBlock);
	        	
	        	if(dWav.getbDtLowerCritical())
	        		lineMinimizationBlock.setProperty("dt_lower_critical", Double.toString(dWav.getDtLowerCritical()));
	        	if(dWav.getbDtUpperCritical())
	        		lineMinimizationBlock.setProperty("dt_upper_critical", Double.toString(dWav.getDtUpperCritical()));
	        }
	        
	        if(dWav.getRmm()) {
	        	PhaseInputBlock rmmBlock = new PhaseInputBlock("rmm", null);
	        	wavefunctionsolverBlock.addBlock(rmmBlock);
	        	
	        	if(dWav.getbImGSrmm())
	        		rmmBlock.setProperty("imGSrmm", Integer.toString(dWav.getImGSrmm()));
	        	if(dWav.getbRrCriticalValue())
	        		rmmBlock.setProperty("rr_Critical_Value", Double.toString(dWav.getRrCriticalValue()));
	        	if(dWav.getbEdeltaChangeToRmm())
	        		rmmBlock.setProperty("edelta_change_to_rmm ", Double.toString(dWav.getEdeltaChangeToRmm()));
			}
	        
	        if(dWav.getSubspace()) {
	        	PhaseInputBlock subspaceBlock = new PhaseInputBlock("subspace_rotation", null);
	        	wavefunctionsolverBlock.addBlock(subspaceBlock);
	        	
	        	if(dWav.getbSubspaceMatrixsize())
	        		subspaceBlock.setProperty("subspace_matrix_size", Integer.toString(dWav.getSubspaceMatrixsize()));
			}
	        if(dWav.getDavidsin()) {
	        	PhaseInputBlock davidsonBlock = new PhaseInputBlock("Davidson", null);
	        	wavefunctionsolverBlock.addBlock(davidsonBlock);
	        	
	        	if(dWav.getbNdavid())
	        		davidsonBlock.setProperty("ndavid", Integer.toString(dWav.getNdavid()));
	        	if(dWav.getbMaxIterDavid())
	        		davidsonBlock.setProperty("max_iter_david", Integer.toString(dWav.getMaxIterDavid()));
	        	if(dWav.getbMaxSubspaceSize())
	        		davidsonBlock.setProperty("max_subspace_size", Integer.toString(dWav.getMaxSubspaceSize()));
			}
		}
				
		/**
		 * Unlike the solvers table, every mixing row is written from column 0, so columns 0 to 9
		 * fill the ten columns from "no" to "update".
		 */
		private void saveChargeMixingBlock(PhaseInputData data) throws Exception {

			PhaseInputBlock chargeMixingBlock = new PhaseInputBlock("charge_mixing", null);
			data.addBlock(chargeMixingBlock);
			
			String[] chrgeColNames = { "no", "method", "rmxs", "rmxe", "itr", "var", "prec", "istr", "nbmix", "update"};
			PhaseInputTable chargeTable = new PhaseInputTable("mixing_methods", chrgeColNames, null, null);
			chargeMixingBlock.addTable(chargeTable);
			
			for(int i = 0 ; i < dChr.getChargeRow() ; i++) {
				chargeTable.addRow(new String[] {dChr.getMixingMethos()[i][0], dChr.getMixingMethos()[i][1], dChr.getMixingMethos()[i][2],
						dChr.getMixingMethos()[i][3], dChr.getMixingMethos()[i][4], dChr.getMixingMethos()[i][5], dChr.getMixingMethos()[i][6],
						dChr.getMixingMethos()[i][7], dChr.getMixingMethos()[i][8], dChr.getMixingMethos()[i][9]});
			}
										
			// The preconditioning sub-block with amix and bmix is written whenever charge mixing
			// is written.
			PhaseInputBlock chargePreconditioningBlock = new PhaseInputBlock("charge_preconditioning", null);
			chargeMixingBlock.addBlock(chargePreconditioningBlock);
			
			chargePreconditioningBlock.setProperty("amix", Double.toString(dChr.getAmix()));
	        chargePreconditioningBlock.setProperty("bmix", Double.toString(dChr.getBmix()));
		}
				
		
		private void saveStructureEvolutionBlock(PhaseInputData data) throws Exception {

			PhaseInputBlock structureEvolutionBlock = new PhaseInputBlock("structure_evolution", null);
			data.addBlock(structureEvolutionBlock);
			
			// The method and the time step with its unit are always written; the method then
			// decides which optional sub-block follows.
			structureEvolutionBlock.setProperty("method", dEvo.getMethod()); //method
			structureEvolutionBlock.setProperty("dt", Double.toString(dEvo.getDt()) + " " + dEvo.getDtUnit());
	        
			//gdiis
	        if(dEvo.getMethod().equalsIgnoreCase("gdiis")) {
	        	PhaseInputBlock gdiisBlock = new PhaseInputBlock("gdiis", null);
	        	structureEvolutionBlock.addBlock(gdiisBlock);
	        	
	        	if(dEvo.getbGdiisBoxSize())
	        		gdiisBlock.setProperty("gdiis_box_size", Integer.toString(dEvo.getGdiisBoxSize()));
	        	
	        	gdiisBlock.setProperty("initial_method", dEvo.getInitialMethod());
		        gdiisBlock.setProperty("gdiis_hownew", dEvo.getGdiisHownew());
		        if(dEvo.getbCForc2gdiis())
		        	gdiisBlock.setProperty("c_forc2gdiis", Double.toString(dEvo.getCForc2gdiis()) + " " + dEvo.getCForc2gdiisUnit());
		        if(dEvo.getbCIteration2GDIIS())
		        	gdiisBlock.setProperty("c_iteration2GDIIS", Integer.toString(dEvo.getCIteration2GDIIS()));
	        }
	        
	        if(dEvo.getMethod().equalsIgnoreCase("temperature_control")) {
	        	PhaseInputBlock temperatureControlBlock = new PhaseInputBlock("temperature_control", null);
	        	structureEvolutionBlock.addBlock(temperatureControlBlock);
	        	
	        	temperatureControlBlock.setProperty("set_initial_velocity", dEvo.getSetInitialVelocity());
	        	
	        	if(dEvo.getbInitialTemperature())
	        		temperatureControlBlock.setProperty("initial_temperature", Double.toString(dEvo.getInitialTemperature()));
	        	
	        	// The thermostat table is added only when getMaxTemp is positive; it then copies
	        	// columns 0 and 1 of getThermoRowCount rows as temp and qmass.
	        	if(dEvo.getMaxTemp() > 0) {
	        		PhaseInputTable thermoTable = new PhaseInputTable("thermostat",
	    					new String[] {"temp", "qmass"},
	    					null, null);
	    			temperatureControlBlock.addTable(thermoTable);    	
	    	    	
	    			for(int i = 0 ; i < dEvo.getThermoRowCount() ; i++)
	    				thermoTable.addRow(new String[] {dEvo.getThermoData()[i][0], dEvo.getThermoData()[i][1]});	        		
	        	}
	        }

	        //stress
	        PhaseInputBlock stressBlock = new PhaseInputBlock("stress", null);
        	// The stress sub-block is added for every evolution method, with its switch written as
        	// on or off.
        	structureEvolutionBlock.addBlock(stressBlock);
        	if(dEvo.getSwStress())
        		stressBlock.setProperty("sw_stress", "on");
        	else
        		stressBlock.setProperty("sw_stress", "off");
		}
		
		private void savePostProcessingBlock(PhaseInputData data) throws Exception {
			
			// The dos, ldos, charge and STM sub-blocks are always attached; their switches decide
			// only what goes inside them.
			PhaseInputBlock postProcessingBlock = new PhaseInputBlock("Postprocessing", null);
			data.addBlock(postProcessingBlock);

			//dos
			PhaseInputBlock dosBlock = new PhaseInputBlock("dos", null);
			postProcessingBlock.addBlock(dosBlock);
						
			// When dos is on, the method and energy step are always written, with two spaces
			// between the step and its unit, and variance and window width only when their flags
			// are set.
			if(dPos.getSwDos()) {
				dosBlock.setProperty("sw_dos", "on");
				dosBlock.setProperty("method", dPos.getSwDosMethod());			//method

				dosBlock.setProperty("deltaE_dos", Double.toString(dPos.getDeltaEdos()) + "  " + dPos.getDeltaEdosUnit());

				if(dPos.getbVarience())
					dosBlock.setProperty("variance", Double.toString(dPos.getVariance()));
				if(dPos.getbNwdDosWindowWidth())
					dosBlock.setProperty("nwd_dos_window_width", Integer.toString(dPos.getNwdDosWindowWidth()));
			}
			else
				dosBlock.setProperty("sw_dos", "off");

			//ldos
			PhaseInputBlock ldosBlock = new PhaseInputBlock("ldos", null);
			postProcessingBlock.addBlock(ldosBlock);
			
			// The ldos method is written even when both aldos and layerdos are off.
			ldosBlock.setProperty("method", dPos.getLdosMethod());	//method

			if(dPos.getSwAldos()) {
				ldosBlock.setProperty("sw_aldos", "on");

				//ldos - aldos
				if(dPos.getbCrtdst() || dPos.getbNaldosFrom() || dPos.getbNaldosTo()) {
					PhaseInputBlock aldosBlock = new PhaseInputBlock("aldos", null);
					ldosBlock.addBlock(aldosBlock);

					if(dPos.getbCrtdst())
						aldosBlock.setProperty("crtdst", Double.toString(dPos.getAldosCrtdst()));
					if(dPos.getbNaldosFrom())
						aldosBlock.setProperty("naldos_from", Integer.toString(dPos.getAldosNaldosFrom()));
					if(dPos.getbNaldosTo())
						aldosBlock.setProperty("naldos_to", Integer.toString(dPos.getAldosNaldosTo()));
				}
			}
			else
				ldosBlock.setProperty("sw_aldos", "off");

			if(dPos.getSwLayerdos())
				ldosBlock.setProperty("sw_layerdos", "on");
			else
				ldosBlock.setProperty("sw_layerdos", "off");
							
			//ldos - layerdos
			if(dPos.getSwLayerdos()) {
				PhaseInputBlock layerdosBlock = new PhaseInputBlock("layerdos", null);
				ldosBlock.addBlock(layerdosBlock);

			    layerdosBlock.setProperty("slicing_way", "regular_intervals");

				if(dPos.getbDeltazWinlay())
					layerdosBlock.setProperty("deltaz_winlay", Double.toString(dPos.getLayerdosDeltazWinlay()));
				layerdosBlock.setProperty("normal_axis_winlay", Integer.toString(dPos.getLayerdosNormalAxisWinlay()));
				if(dPos.getbCrtdstWinlay())
					layerdosBlock.setProperty("crtdst_winlay", Double.toString(dPos.getLayerdosCrtdstWinlay()) + "  " + dPos.getLayerdosCrtdstWinlayUnit());
			}
			
			//charge
			PhaseInputBlock chargeBlock = new PhaseInputBlock("charge", null);
			postProcessingBlock.addBlock(chargeBlock);

			
			// The written switch is the string getter's value, while the boolean getter below
			// decides whether filetype and title follow; the title is added only for the cube
			// filetype and when its flag is set.
			chargeBlock.setProperty("sw_charge_rspace", dPos.getsChargeSwChargeRspace());	//sw_charge_rspace
			
			if(dPos.getChargeSwChargeRspace()) {
				chargeBlock.setProperty("filetype", dPos.getChrgeFileType()); //filetype
				if(dPos.getChrgeFileType().equalsIgnoreCase("cube") && dPos.getbTitle())
					chargeBlock.setProperty("title", dPos.getTitle());
			}
			//partial_charge
			PhaseInputBlock partialChargeBlock = new PhaseInputBlock("partial_charge", null);
			// partial_charge always sits inside charge, even when its switch is off.
			chargeBlock.addBlock(partialChargeBlock);

			partialChargeBlock.setProperty("sw_partial_charge", dPos.getsPartialChargeSwPartialCharge());
			
			if(dPos.getPartialChargeSwPartialCharge()) {
				// erange_min and erange_max need both the range check and their own flags, whereas
				// erange_delta needs only its own flag.
				if(dPos.getErangeCheck()){
					if(dPos.getbErangeMin())
							partialChargeBlock.setProperty("erange_min", Double.toString(dPos.getErangeMin()) + " " + dPos.getErangeMinUnit());
					if(dPos.getbErangeMax())
							partialChargeBlock.setProperty("erange_max", Double.toString(dPos.getErangeMax()) + " " + dPos.getErangeMaxUnit());
				}
				if(dPos.getbErangeDelta())
						partialChargeBlock.setProperty("erange_delta", Double.toString(dPos.getPartialChargeErangeDelta()) + " " + dPos.getPartialChargeErangeDeltaUnit());
							
				
				partialChargeBlock.setProperty("partial_charge_filetype", dPos.getPartialChargeFiletype());	//partial_charge_filetype
			}
			//STM
			PhaseInputBlock stmBlock = new PhaseInputBlock("STM", null);
			postProcessingBlock.addBlock(stmBlock);

			// When STM images are on, destm is written as an integer with its unit only if its
			// flag is set.
			if(dPos.getSwSTMImages()) {
				stmBlock.setProperty("sw_STM_images", "on"); //sw_STM_images
				if(dPos.getbDestm())
					stmBlock.setProperty("destm", Integer.toString(dPos.getSTMDestm()) + " " + dPos.getSTMDestmUnit()); //destm
			}
			else
				stmBlock.setProperty("sw_STM_images", "off");
		}
		
		private void savePrintLevelBlock(PhaseInputData data) throws Exception {
			
			// Every print level is copied from dOut as an integer on each save, with no optional
			// entries.
			PhaseInputBlock printOutBlock = new PhaseInputBlock("printlevel", null);
			data.addBlock(printOutBlock);
								
			printOutBlock.setProperty("base", Integer.toString(dOut.getBase())); 
			printOutBlock.setProperty("pulay", Integer.toString(dOut.getPulay()));
			printOutBlock.setProperty("timig", Integer.toString(dOut.getTiming()));
			printOutBlock.setProperty("solver", Integer.toString(dOut.getSolver())); 
			printOutBlock.setProperty("evdff", Integer.toString(dOut.getEvdff())); 
			printOutBlock.setProperty("rmm", Integer.toString(dOut.getRmm())); 	
			printOutBlock.setProperty("snl", Integer.toString(dOut.getSnl())); 
			printOutBlock.setProperty("gdiis", Integer.toString(dOut.getGdiis())); 
			printOutBlock.setProperty("eigenvalue", Integer.toString(dOut.getEigenvalue()));
			printOutBlock.setProperty("spg", Integer.toString(dOut.getSpg()));	
			printOutBlock.setProperty("kp", Integer.toString(dOut.getKp())); 
			printOutBlock.setProperty("matdiagon", Integer.toString(dOut.getMatdiagon())); 
			printOutBlock.setProperty("vlhxcq", Integer.toString(dOut.getVlhxcq())); 
			printOutBlock.setProperty("totalcharge", Integer.toString(dOut.getTotalcharge())); 
			printOutBlock.setProperty("submat", Integer.toString(dOut.getSubmat()));
			printOutBlock.setProperty("strcfctr", Integer.toString(dOut.getStrcfctr()));
			printOutBlock.setProperty("parallel", Integer.toString(dOut.getParallel()));
			printOutBlock.setProperty("inputfile", Integer.toString(dOut.getInputFile()));
			printOutBlock.setProperty("jobstatus", Integer.toString(dOut.getJobstatus()));
			
			// The jobstatus options are always nested inside printlevel, with both values written
			// as the strings dOut returns.
			PhaseInputBlock jobstatusOptionBlock = new PhaseInputBlock("jobstatus_option", null);
			printOutBlock.addBlock(jobstatusOptionBlock);

			jobstatusOptionBlock.setProperty("jobstatus_format", dOut.getJobstatusFormat());
			jobstatusOptionBlock.setProperty("jobstatus_series", dOut.getSJobstatusSeries());
		}

	}
