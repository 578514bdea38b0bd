/*
 * Reads a block-structured input file into the dialog's settings holders and hands them to a
 * SettingsDialog. The constructor builds eight default holders from class-path text resources,
 * plus a PhaseData for cell, atom and element data. read then parses the file with PhaseInputData
 * and walks its blocks in a fixed order: Control, accuracy, structure, wavefunction_solver,
 * charge_mixing, structure_evolution with its sub-blocks, PostProcessing and printlevel. Per-key
 * helpers each parse one property and overwrite the matching holder field, so keys absent from the
 * file leave the holder as it was. The fields sReadValue and sReadingBlock are shared between read
 * and the helpers: some helpers take their input from sReadValue, and each one records in
 * sReadingBlock the key it is parsing, so a failure can be reported by name.
 */
package com.welvitix.workspace.phase.dialog;

import com.welvitix.workspace.phase.io.PhaseInputBlock;
import com.welvitix.workspace.phase.io.PhaseInputData;
import com.welvitix.workspace.phase.io.PhaseInputTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The holders are built once, in the constructor, and are not rebuilt between calls to read. A key
 * that is missing from a later file therefore keeps the value an earlier file set.
 */
public class ReadPhaseInputData {
	SettingsDialog settingsDialog;
	private DefaultStructure dStr;
	private DefaultAccuracy dAcr;
	private DefaultChargeMixing dChr;
	private DefaultWavefunction dWav;
	private DefaultStructureEvolution dEvo;
	private DefaultControl dCon;
	private DefaultPostprocessing dPos;
	private DefaultOutput dOut;
	private  PhaseData phaseData;

    /**
     * Holds the value of the property being parsed. Helpers that take no argument, such as
     * readXctypeBlock and readNumExtraBandsBlock, read it directly, so the caller must assign it
     * just before the call.
     */
    private String sReadValue = null;
    /**
     * Replaced on every readKpointTableBlock call by a rows-by-columns copy of the kpoints table.
     * Because it is static, all instances share it.
     */
    public static String[][] sKpointValue =null;
    /**
     * Filled by readGeneratorsBlock with one row per generator, laid out as {row number, rotation,
     * tx, ty, tz}.
     */
    public static String[][] sGeneratorsValue =null;
    /**
     * Same layout as sGeneratorsValue, filled from the af_generators table by
     * readAfGeneratorsBlock.
     */
    public static String[][] sAfGeneratorsValue =null;
    private ElementList  els;    
    private  String[] sPot_NAME;
    private String[][] sCoords;
    private int iAtomsRows = 0; 
	private int[] inElement;
    /**
     * Label shown in the error dialog as "Please Check <label>.". Parsers set it before they
     * parse, so after an exception it names the last key that was reached.
     */
    private  String sReadingBlock;
    int idx = 0;
    String sCol = null;

    FileInputStream fs;
    String[][]     sElements;
	/**
	 * Carries the atoms table from the atom_list step to readElementListBlock, which counts the
	 * atoms of each element from it.
	 */
	PhaseInputTable atomTable = null;
	DecimalFormat tableFormat = new DecimalFormat("##0.000000");
	
	// default settings
    private static String DEFAULT_STRUCTURE = "structure.txt";
    /**
     * These names have no leading slash, so Class.getResource looks them up relative to this
     * class's package on the class path.
     */
    private static String DEFAULT_ACCURACY = "accuracy.txt";
    private static String DEFAULT_CHARGE_MIXING = "charge_Mixing.txt";
    private static String DEFAULT_WAVEFUNCTION = "wavefunction.txt";
    private static String DEFAULT_STRUCTURE_EVOLUTION = "structure_Evolution.txt";
    private static String DEFAULT_CONTROL = "control.txt";
    private static String DEFAULT_POSTPROCESSING = "postprocessing.txt";
    private static String DEFAULT_PRINTOUTLEVEL = "printoutlevel.txt";
    private static String ELEMENT_TABLE = "element.txt";

	// Atom data table info obtained from phase input file
	ArrayList<String> sXcoord;
	ArrayList<String> sYcoord;
	ArrayList<String> sZcoord;
	ArrayList<String> sAtomNames;
	ArrayList<String> sMobile;
	ArrayList<String> sWeight;
	ArrayList<String> sThermo;
	ArrayList<String> sAtomListNo;

    
	
	/**
	 * Constructor
	 * 
	 */
	public ReadPhaseInputData(SettingsDialog settingsDialog, File ppdir) throws IOException {
		super();
		
        this.settingsDialog = settingsDialog;
        
        // Each resource is located next to this class. The resulting URL is handed to the holder
        // that owns that group of settings.
        Class myClass = getClass();
        		
        URL url1 = myClass.getResource (DEFAULT_STRUCTURE); 
        URL url2 = myClass.getResource (DEFAULT_ACCURACY);
        URL url3 = myClass.getResource (DEFAULT_CHARGE_MIXING);
        URL url4 = myClass.getResource (DEFAULT_WAVEFUNCTION);
        URL url5 = myClass.getResource (DEFAULT_STRUCTURE_EVOLUTION);
        URL url6 = myClass.getResource (DEFAULT_CONTROL);
        URL url7 = myClass.getResource (DEFAULT_POSTPROCESSING);
        URL url8 = myClass.getResource (DEFAULT_PRINTOUTLEVEL);
        myClass.getResource (ELEMENT_TABLE);
        
		// Every holder is built from one of the resources above. read later overwrites only the
		// fields whose keys appear in the input file.
		dStr = new DefaultStructure(url1);
		dAcr = new DefaultAccuracy(url2);
		dChr = new DefaultChargeMixing(url3);
		dWav = new DefaultWavefunction(url4);
		dEvo = new DefaultStructureEvolution(url5 );
		dCon = new DefaultControl(url6);
		dPos = new DefaultPostprocessing(url7);
		dOut = new DefaultOutput(url8);
		// PhaseData receives the dialog and ppdir. It collects the unit cell, atom list and
		// element list that the structure step of read fills in.
		phaseData = new PhaseData(settingsDialog, ppdir);
	}



	/**
	 * Every exception raised while parsing, including a NumberFormatException from any helper, is
	 * caught at the bottom. The stack trace is printed, an error dialog names sReadingBlock, and
	 * setDataFile is skipped, so the dialog receives nothing from a failed read. Values stored in
	 * the holders before the failure stay there.
	 */
	public void read(File file) throws Exception{
		
		// The whole file is parsed up front. The blocks below are then fetched by names such as
		// "accuracy/ksampling", and each block is tested for null before it is used.
		try{
			//read file
			PhaseInputData data = PhaseInputData.read(file);	
			//Control block
			if (data.getBlock("Control") != null) {

				PhaseInputBlock controlBlock = data.getBlock("Control");
				sReadingBlock="Control";
				// condition is checked inside readControlBlock. Each of the other Control keys is
				// tested here before its helper runs.
				readControlBlock(controlBlock);
				// cpumax
				if (controlBlock.getProperty("cpumax") != null){
					readCpuMaxBlock(controlBlock);
				}
				// max iteration
				if (controlBlock.getProperty("max_iteration") != null){
					readMaxIterationBlock(controlBlock);
	 
				}//nfstopcheck
				if (controlBlock.getProperty("nfstopcheck") != null){
					readNfstopCheckBlock(controlBlock);
	 
				}//multiple replica mode
				if (controlBlock.getProperty("multiple_replica_mode") != null){
					readMultipleReplicaModeBlock(controlBlock);
	 
				}//cachesize
				if (controlBlock.getProperty("cachesize") != null){
					readCachesizeBlock(controlBlock);
	 
				}//mpi_fft block
				// mpi_fft is fetched from data by its full name, not from controlBlock.
				if (data.getBlock("Control/mpi_fft") != null) {
					PhaseInputBlock mpiBlock =data.getBlock("Control/mpi_fft");
					readMpiFftBlock(mpiBlock);

				}//sw positron
				if (controlBlock.getProperty("sw_positron") != null){
					readSwPositronBlock(controlBlock);
	 
				}//use additional projector
				if (controlBlock.getProperty("use_additional_projector") != null){
					readUseAdditionalProjectorBlock(controlBlock);
	 
				}//sw dipole correction
				if (controlBlock.getProperty("sw_dipole_correction") != null){
					readSwDipoleCorrectionBlock(controlBlock);
	 
				}//sw ekzaj 
				if (controlBlock.getProperty("sw_ekzaj") != null){
					readSwEkzajBlock(controlBlock);
	 
				}
			}
			//Accuracy block
			PhaseInputBlock accuracyBlock = data.getBlock("accuracy");
			
			// cutoff_wf, cutoff_cd and num_bands are each optional. A value that is present must
			// parse, or read stops and reports it.
			if (accuracyBlock != null) {
				// cutoff wavefunction
				if (accuracyBlock.getProperty("cutoff_wf") != null){
					readCutOffWfBlock(accuracyBlock);
				}//cutoff charge density
				if (accuracyBlock.getProperty("cutoff_cd") != null){
					readCutOffCdBlock(accuracyBlock);
				}//number of bands
				if (accuracyBlock.getProperty("num_bands") != null){
					readNumBandsBlock(accuracyBlock);
				}//k sampling block
				PhaseInputBlock ksampBlock =data.getBlock("accuracy/ksampling");
				// Only the k-point method with its mesh, kshift or kpoints sits inside this check.
				// Smearing, xctype, the convergence blocks, initial wavefunctions/charge density,
				// matrix_diagon and precalculation are read whenever the accuracy block exists.
				if (ksampBlock != null) {
					if (ksampBlock.getProperty("method")!= null){
						readKsamplingMethod(ksampBlock);

						// The stored method is compared, ignoring case, with mesh, monk and
						// direct_in. Any other value is kept as the method, but no mesh, kshift or
						// kpoints are read.
						if (dAcr.getKsamplingMethod().equalsIgnoreCase("mesh")){
							PhaseInputBlock meshBlock =ksampBlock.getBlock("mesh");
							if(meshBlock != null){
								readMeshBlock(meshBlock);
							}			
						}
						// For monk, kshift is read only when a mesh block is also present. The
						// label switches to mesh so that a bad mesh value is reported as mesh.
						if (dAcr.getKsamplingMethod().equalsIgnoreCase("monk")){
							sReadingBlock="monk";
							PhaseInputBlock meshBlock =ksampBlock.getBlock("mesh");							
							if(meshBlock != null){
								sReadingBlock="mesh";
								readMeshBlock(meshBlock);
								PhaseInputBlock kshiftBlock =ksampBlock.getBlock("kshift");		
								if(kshiftBlock != null){
									readKshiftBlock(kshiftBlock);
								}				
							}				
						}
						// For direct_in the k-points come from a table, not a block. The table
						// supplies both the row count and the row data stored in dAcr.
						if (dAcr.getKsamplingMethod().equalsIgnoreCase("direct_in")){
							PhaseInputTable kpointsTable =ksampBlock.getTable("kpoints");

							if(kpointsTable != null){

								readKpointTableBlock(kpointsTable);
							}				
						}	
					}			
				}
					//smearing block
					PhaseInputBlock smearingBlock =data.getBlock("accuracy/smearing");
					// The smearing method is stored as text. The smearing width follows the
					// number-with-optional-unit pattern.
					if(smearingBlock != null){
						readSmearingBlock(smearingBlock);
					}	
					//xctype	
					sReadValue = accuracyBlock.getProperty("xctype");
					// From this point several helpers take no argument and consume sReadValue.
					// Each getProperty assignment must therefore stay directly before its helper.
					if (sReadValue != null){
						readXctypeBlock();
					}  //scf convergence
					PhaseInputBlock scfConvergenceBlock =data.getBlock("accuracy/scf_convergence");										
					if(scfConvergenceBlock != null){
						readScfConvergenceBlock(scfConvergenceBlock);
					}//force convergence
					PhaseInputBlock forceConvergenceBlock =data.getBlock("accuracy/force_convergence");											
					if(forceConvergenceBlock != null){
						readForceConvergenceBlock(forceConvergenceBlock);
					}   //ek_convergence
					PhaseInputBlock ekConvergenceBlock =data.getBlock("accuracy/ek_convergence");
					if(ekConvergenceBlock != null){
						// num_extra_bands, num_max_iteration and succession must be integers, and
						// sw_eval_eig_diff is a switch. delta_eigenvalue is a number with an
						// optional unit.
						sReadValue = ekConvergenceBlock.getProperty("num_extra_bands");
						if (sReadValue != null){
							readNumExtraBandsBlock();
						}
						sReadValue = ekConvergenceBlock.getProperty("num_max_iteration");
						if (sReadValue != null){
							readNumMaxIterationBlock();
						}
						sReadValue = ekConvergenceBlock.getProperty("sw_eval_eig_diff");
						if (sReadValue != null){
							readSwEvalEigDiffBlock();
						}
						sReadValue = ekConvergenceBlock.getProperty("delta_eigenvalue");
						if (sReadValue != null){
							readDeltaEigenValueBlock();
						}
						sReadValue = ekConvergenceBlock.getProperty("succession");
						if (sReadValue != null){
							readEkSuccessionBlock();
						}
					}//initial wavefunctions
					// initial_wavefunctions and initial_charge_density are stored as raw text,
					// without any check.
					sReadValue = accuracyBlock.getProperty("initial_wavefunctions");
					if (sReadValue != null){
						readInitialWaveFunctionBlock();
					} //matrix diagonalization					
					PhaseInputBlock matrixBlock =data.getBlock("accuracy/matrix_diagon");
					if(matrixBlock != null){
						// Only cutoff_wf is read from matrix_diagon. It goes to separate fields
						// from accuracy's own cutoff_wf.
						sReadValue = matrixBlock.getProperty("cutoff_wf");
						if (sReadValue != null){
							readCutoff_wfBlock();
						}
					}//initial_charge_density
					sReadValue = accuracyBlock.getProperty("initial_charge_density");
					if (sReadValue != null){
						readInitialChargeDensityBlock();
					} //precalculation					
					PhaseInputBlock precalcBlock =data.getBlock("accuracy/precalculation");
					if(precalcBlock != null){
						// Only nel_Ylm is read from precalculation.
						readYlmBlock(precalcBlock);
					}
				}
				//Structure block
				PhaseInputBlock structureBlock = data.getBlock("structure");
				// Structure, wavefunction_solver, charge_mixing, structure_evolution,
				// temperature_control and gdiis are all read outside the accuracy check, so they
				// are read even when the file has no accuracy block.
				if (structureBlock != null) {
					// Start index for the unit_cell key and value arrays. It is always 0 here.
					int iUniCount = 0;
					//unit cell type
					sReadValue = structureBlock.getProperty("unit_cell_type");
					if (sReadValue != null){
						readUnitCellTypeBlock();
					}//unit cell
					PhaseInputBlock unitCellBlock =structureBlock.getBlock("unit_cell");
					if(unitCellBlock != null){
						// readUnitCellBlock decides between the lattice-constant form and the
						// vector form, and records the choice in both phaseData and dStr.
						readUnitCellBlock( unitCellBlock , iUniCount );
					}//magnetic state
					sReadValue = structureBlock.getProperty("magnetic_state");
					if (sReadValue != null){
						readMagneticStateBlock();
					}	//symmetry block					
					// symmetry is read before tspace. When both are present, tspace's
					// lattice_system sets the lattice-system flag to true after crystal_structure
					// has set it to false, so tspace wins.
					PhaseInputBlock symmetryBlock =data.getBlock("structure/symmetry");
					if(symmetryBlock != null){
						readSymmetryBlock(symmetryBlock);						
					}
					//tspace block					
					PhaseInputBlock tspceBlock =data.getBlock("structure/symmetry/tspace");
					if(tspceBlock != null){
						readTspaceBlock(tspceBlock);	
					}
					//ferromagnetic_state block				
					PhaseInputBlock ferromagneticBlock =data.getBlock("structure/ferromagnetic_state");	
					if(ferromagneticBlock != null){
						readFerromagneticState(ferromagneticBlock);
					}	//atom list block				
					sReadingBlock="atom_list";
					// atomTable is cleared so that a structure block without atom_list does not
					// reuse the table from an earlier read.
					atomTable = null;
					PhaseInputBlock atomListBlock =data.getBlock("structure/atom_list");									
					if(atomListBlock != null){
						readAtomListBlock(atomListBlock);
							
						//get atoms block
						atomTable = atomListBlock.getTable("atoms");
						// readAtomsBlock tests the table for null itself. A missing atoms table
						// leaves the atom lists and the atom count untouched.
						readAtomsBlock(atomTable);								
					}
					//element list block							
					PhaseInputTable elementTable = structureBlock.getTable("element_list");
					// readElementListBlock counts atoms from atomTable. If the file has no
					// structure/atom_list, atomTable is null at this point and every count is 0.
					if(elementTable != null){
						// The element list is read after the atoms, because the per-element atom
						// counts come from atomTable.
						readElementListBlock(elementTable,atomTable);
					}			
				}				
				//wavefunction solver
				PhaseInputBlock waveFunctionBlock = data.getBlock("wavefunction_solver");
				if (waveFunctionBlock != null) {
					//solvers table block
					PhaseInputTable solversTable = waveFunctionBlock.getTable("solvers");
					// The layout of the solvers array depends on whether the table has an id
					// column. See readSolversBlock.
					if(solversTable != null){
						readSolversBlock(solversTable);
					}
					//line_minimization block					
					PhaseInputBlock line_minimizationBlock =data.getBlock("wavefunction_solver/line_minimization");	
					if(line_minimizationBlock != null){								
						readLineMInimizationBlock(line_minimizationBlock);							
					}
					//rmm block					
					PhaseInputBlock rmmBlock =data.getBlock("wavefunction_solver/rmm");	
					if(rmmBlock != null){								
						readRmmBlock(rmmBlock);							
					}
					//subspace rotation block					
					PhaseInputBlock subspaceBlock =data.getBlock("wavefunction_solver/subspace_rotation");		
					if(subspaceBlock != null){							
						readSubspaceRotationBlock(subspaceBlock);							
					}
					//davidson block					
					PhaseInputBlock davidsonBlock =data.getBlock("wavefunction_solver/Davidson");	
					if(davidsonBlock != null){								
						readDavidsonBlock(davidsonBlock);							
					}		
				}	
				//charge mixing block
				PhaseInputBlock chargeMixingBlock = data.getBlock("charge_mixing");
				if (chargeMixingBlock != null) {
					//mixing method table block
					PhaseInputTable mixingTable = chargeMixingBlock.getTable("mixing_methods");
					// mixing_methods is copied cell by cell. charge_preconditioning supplies amix
					// and bmix.
					if(mixingTable != null){
						readMixingMethodBlock(mixingTable);
					}
					//charge preconditioning block					
					PhaseInputBlock preconditioningBlock =data.getBlock("charge_mixing/charge_preconditioning");	
					if(preconditioningBlock != null){								
						readPreconditioningBlock(preconditioningBlock);							
					}
				
				}
				//structure evolution block
				PhaseInputBlock structureEvolutionBlock = data.getBlock("structure_evolution");
				// Presence of the block alone switches the evolution panel on. Absence switches it
				// off.
				if (structureEvolutionBlock != null) {
					// activate structure evolution panel
					dEvo.isActive(true);

					sReadValue = structureEvolutionBlock.getProperty("method");
					if (sReadValue != null){
						sReadValue = sReadValue.trim();
						// The value is trimmed before both the comparison and the storing. Either
						// of these two method names turns the temperature check on, and any other
						// method turns it off.
						if (sReadValue.equalsIgnoreCase("temperature_control") || sReadValue.equalsIgnoreCase("velocity_verlet")){
							dEvo.setTempCheck(true);
						}else{dEvo.setTempCheck(false);}
						// The trimmed value is what gets stored as the evolution method.
						readStrEvolutionMethodBlock();
					}//dt 
					// dt follows the number-with-optional-unit pattern. See readDtBlock.
					sReadValue = structureEvolutionBlock.getProperty("dt");
					if (sReadValue != null){
						readDtBlock();
					}//stress
					PhaseInputBlock stressBlock =data.getBlock("structure_evolution/stress");			
					
					if(stressBlock != null){	
						readStressBlock(stressBlock);							
					}
				}else{dEvo.isActive(false);}			
				//Temperature control				
				PhaseInputBlock tempConBlock =data.getBlock("structure_evolution/temperature_control");		
				// temperature_control and gdiis are fetched by their full names, outside the
				// structure_evolution check. dEvo's active flag is not consulted for them.
				if(tempConBlock != null){
					sReadValue = tempConBlock.getProperty("set_initial_velocity");
					if (sReadValue != null){
						readSetInitialVelocityBlock();
					}				
					sReadValue = tempConBlock.getProperty("initial_temperature");
					if (sReadValue != null){
						readInitialTemperatureBlock();
					}					
					//Thermostat block				
					PhaseInputTable tempTable =tempConBlock.getTable("thermostat");	
					if(tempTable != null){	
						readTempBlock(tempTable);								
					}
				}
				//gdiis block				
				PhaseInputBlock gdiisBlock =data.getBlock("structure_evolution/gdiis");
				if(gdiisBlock != null){	
					
					readGdiisBlock(gdiisBlock);							
				}
			
			//Post-processing block
			
			PhaseInputBlock PostProcessingBlock = data.getBlock("PostProcessing");
			
			if (PostProcessingBlock != null) {
				//dos block
				PhaseInputBlock dosBlock =data.getBlock("PostProcessing/dos");
				if(dosBlock != null){	
					readDosBlock(dosBlock);							
				}
				//ldos block
				PhaseInputBlock ldosBlock =data.getBlock("Postprocessing/ldos");
				if(ldosBlock != null){	
					// readLdosMethodBlock and readSwAldosBlock test sReadValue for null
					// themselves, so these assignments need no guard here.
					sReadValue = ldosBlock.getProperty("method");
					readLdosMethodBlock();	
					sReadValue = ldosBlock.getProperty("sw_aldos");
					readSwAldosBlock();	
				//aldos block
				PhaseInputBlock aldosBlock =data.getBlock("Postprocessing/ldos/aldos");
					if(aldosBlock != null){
				readAldosBlock(aldosBlock);	
					}//sw layer dos
				// sw_layerdos is guarded here because readSwLayerDosBlock does not test sReadValue
				// for null.
				sReadValue = ldosBlock.getProperty("sw_layerdos");
				if (sReadValue != null){
					readSwLayerDosBlock();
				}				
				//layer dos block
				PhaseInputBlock laydosBlock =data.getBlock("Postprocessing/ldos/layerdos");
					if(laydosBlock != null){	
						readLayerDosBlock(laydosBlock);							
						}
				}
				
				//charge block
				PhaseInputBlock chargeBlock =data.getBlock("Postprocessing/charge");
				
				// partial_charge is looked at only when its parent charge block exists.
				if(chargeBlock != null){
					readChargeBlock(chargeBlock);	
					//partial charge block
					PhaseInputBlock partialChargeBlock =data.getBlock("Postprocessing/charge/partial_charge");
					if(partialChargeBlock != null){				
						readPartialChargeBlock(partialChargeBlock);	
							}
					
				}
				//STM block
				PhaseInputBlock stmBlock =data.getBlock("Postprocessing/STM");
				if(stmBlock != null){	
					readStmBlock(stmBlock);							
				}
			}
						
			//Output block
			
			PhaseInputBlock OutputBlock = data.getBlock("printlevel");
			
			// Each printlevel key is parsed with Integer.parseInt and stored on dOut; for example,
			// "base 1" calls setBase(1). A value that is not an integer throws, and the dialog
			// then names that key through sReadingBlock.
			if (OutputBlock != null) {
			//base				
				if (OutputBlock.getProperty("base")!= null){
					sReadValue = OutputBlock.getProperty("base");
					sReadingBlock="base";
					dOut.setBase(Integer.parseInt(sReadValue));
					
				}//pulay
					if (OutputBlock.getProperty("pulay") != null){
					sReadValue = OutputBlock.getProperty("pulay");
					sReadingBlock="pulay";
					dOut.setPulay(Integer.parseInt(sReadValue));
				//timing					
				}if (OutputBlock.getProperty("timing") != null){
					sReadValue = OutputBlock.getProperty("timing");
					sReadingBlock="timing";
					dOut.setTiming(Integer.parseInt(sReadValue));
				//solver					
				}if (OutputBlock.getProperty("solver") != null){
					sReadValue = OutputBlock.getProperty("solver");
					sReadingBlock="solver";
					dOut.setSolver(Integer.parseInt(sReadValue));
				//evdff					
				}if (OutputBlock.getProperty("evdff") != null){
					sReadValue = OutputBlock.getProperty("evdff");
					sReadingBlock="evdff";
					dOut.setEvdff(Integer.parseInt(sReadValue));
				//rmm					
				}if (OutputBlock.getProperty("rmm") != null){
					sReadValue = OutputBlock.getProperty("rmm");
					sReadingBlock="rmm";
					dOut.setRmm(Integer.parseInt(sReadValue));
				//snl					
				}if (OutputBlock.getProperty("snl") != null){
					sReadValue = OutputBlock.getProperty("snl");
					sReadingBlock="snl";
					dOut.setSnl(Integer.parseInt(sReadValue));
				//gdiis					
				}if (OutputBlock.getProperty("gdiis") != null){
					sReadValue = OutputBlock.getProperty("gdiis");
					sReadingBlock="gdiis";
					dOut.setGdiis(Integer.parseInt(sReadValue));
				//eigenvalue					
				}if (OutputBlock.getProperty("eigenvalue") != null){
					sReadValue = OutputBlock.getProperty("eigenvalue");
					sReadingBlock="eigenvalue";
					dOut.setEigenvalue(Integer.parseInt(sReadValue));
				//spg					
				}if (OutputBlock.getProperty("spg") != null){
					sReadValue = OutputBlock.getProperty("spg");
					sReadingBlock="spg";
					dOut.setSpg(Integer.parseInt(sReadValue));
				//kp					
				}if (OutputBlock.getProperty("kp") != null){
					sReadValue = OutputBlock.getProperty("kp");
					sReadingBlock="kp";
					dOut.setKp(Integer.parseInt(sReadValue));
				//matdiagon					
				}if (OutputBlock.getProperty("matdiagon") != null){
					sReadValue = OutputBlock.getProperty("matdiagon");
					sReadingBlock="matdiagon";
					dOut.setMatdiagon(Integer.parseInt(sReadValue));
				//vlhxcq					
				}if (OutputBlock.getProperty("vlhxcq") != null){
					sReadValue = OutputBlock.getProperty("vlhxcq");
					sReadingBlock="vlhxcq";
					dOut.setVlhxcq(Integer.parseInt(sReadValue));
				//totalcharge					
				}if (OutputBlock.getProperty("totalcharge") != null){
					sReadValue = OutputBlock.getProperty("totalcharge");
					sReadingBlock="totalcharge";
					dOut.setTotalcharge(Integer.parseInt(sReadValue));
				}//submat					
					if (OutputBlock.getProperty("submat") != null){
						sReadValue = OutputBlock.getProperty("submat");
						sReadingBlock="submat";
						dOut.setSubmat(Integer.parseInt(sReadValue));
					}//strcfctr					
						if (OutputBlock.getProperty("strcfctr") != null){
							sReadValue = OutputBlock.getProperty("strcfctr");
							sReadingBlock="strcfctr";
							dOut.setStrcfctr(Integer.parseInt(sReadValue));
						}//parallel					
							if (OutputBlock.getProperty("parallel") != null){
								sReadValue = OutputBlock.getProperty("parallel");
								sReadingBlock="parallel";
								dOut.setParallel(Integer.parseInt(sReadValue));
							}//inputfile					
								if (OutputBlock.getProperty("inputfile") != null){
									sReadValue = OutputBlock.getProperty("inputfile");
									sReadingBlock="inputfile";
									dOut.setInputFile(Integer.parseInt(sReadValue));
								}	//parallel_debug					
									if (OutputBlock.getProperty("parallel_debug") != null){
										sReadValue = OutputBlock.getProperty("parallel_debug");
										sReadingBlock="parallel_debug";
										dOut.setParallelDebug(Integer.parseInt(sReadValue));
									}//jobstatus					
										if (OutputBlock.getProperty("jobstatus") != null){
											sReadValue = OutputBlock.getProperty("jobstatus");
											sReadingBlock="jobstatus";
											dOut.setJobstatus(Integer.parseInt(sReadValue));
										}//jobstatus_option block					
										PhaseInputBlock jobstatusBlock =data.getBlock("printlevel/jobstatus_option");										
										// jobstatus_option supplies the format text and the series
										// switch.
										if(jobstatusBlock != null){
											readJobStatusBlock(jobstatusBlock);
			}
			}
			// pass the collected data to the settings dialog
			settingsDialog.setDataFile(dStr,dAcr,dWav,dChr,dEvo,dCon,dPos,dOut, phaseData);

			
		}catch(Exception e){
			// Sets the OK button label in the global UIManager defaults before the dialog is
			// shown.
			e.printStackTrace();
			UIManager.put("OptionPane.okButtonText", "OK");
			String sTitle = "Error_Message";
			// For example, a bad max_iteration value produces "Please Check max_iteration.".
			String sMsg = "Please Check "+sReadingBlock+".";
			// The value 0 is JOptionPane.ERROR_MESSAGE.
			int iType = 0;
			JOptionPane.showMessageDialog(null, sMsg, sTitle, iType);
			
		}
}

/**
 * Maps condition, given as a number or a word, to an integer code: -1 automatic, 0 initial, 1
 * continuation, 2 fixed_charge, 3 fixed_charge_continuation. Numbers must match exactly, while
 * words ignore case; for example, "Initial" gives 0. Any other value leaves dCon's condition
 * unchanged. The value is not trimmed.
 */
void readControlBlock(PhaseInputBlock controlBlock){
     if (controlBlock.getProperty("condition") != null){
    	 
    	 sReadValue = controlBlock.getProperty("condition");
    	 sReadingBlock="Condition";
    	 if (sReadValue.equals("-1") || sReadValue.equalsIgnoreCase("automatic")){
    		 dCon.setCondition(-1);			
    	 }else{
    		 if (sReadValue.equals("0") || sReadValue.equalsIgnoreCase("initial")){
    		 dCon.setCondition(0);
    		 }else{
    			if (sReadValue.equals("1") || sReadValue.equalsIgnoreCase("continuation")){
    			dCon.setCondition(1);	
    			 }else{
    				if (sReadValue.equals("2") || sReadValue.equalsIgnoreCase("fixed_charge")){
    	    			dCon.setCondition(2);	
    	    			 }else{
    	    				if (sReadValue.equals("3") || sReadValue.equalsIgnoreCase("fixed_charge_continuation")){
    	    	    			dCon.setCondition(3);	
    	    	    			 }
    	    			 }
    			 }
    		 }
    	 }
    	
     }
}
    /**
     * Splits the value on whitespace. One token sets only the number; two tokens set the number
     * and the unit, so "3600 sec" gives 3600.0 and "sec". Any other token count sets nothing. The
     * cutoff, width, convergence, eigenvalue, dt and crtdst readers repeat the same
     * one-or-two-token pattern.
     */
    void readCpuMaxBlock(PhaseInputBlock controlBlock){
        
    	sReadValue = controlBlock.getProperty("cpumax");
    	sReadingBlock = "cpumax";
    	int i = 0;
    	
   	 if (sReadValue != null){
    	StringTokenizer tk = new StringTokenizer(sReadValue);
    	 
      	i = countToken(tk);

      	if (i == 1 ){	 
      	dCon.setCpumax(Double.parseDouble(tk.nextToken()));
      	}
       	if ( i == 2 ){	 
	          		 
       	dCon.setCpumax(Double.parseDouble(tk.nextToken()));
          	 
       	dCon.setCpumaxUnit(tk.nextToken());
       	}
    	
     }	
}
    /**
     * countTokens does not advance the tokenizer, so callers can still take the tokens with
     * nextToken afterwards.
     */
    int countToken(StringTokenizer tk){
    	int i = 0;
		i = tk.countTokens();
    	return i;
    	
    }
    /**
     * max_iteration, nfstopcheck and cachesize must be plain integers. Any other text throws
     * NumberFormatException, which read turns into an error dialog naming the key.
     */
    void readMaxIterationBlock(PhaseInputBlock controlBlock){
    	sReadValue = controlBlock.getProperty("max_iteration");
    	sReadingBlock = "max_iteration";
       	 if (sReadValue != null){
    	dCon.setMaxIteration(Integer.parseInt(sReadValue));
    }
}
    void readNfstopCheckBlock(PhaseInputBlock controlBlock){
    	sReadValue = controlBlock.getProperty("nfstopcheck");
    	sReadingBlock = "nfstopcheck";
      	 if (sReadValue != null){
   	dCon.setNfstopchek( (Integer.parseInt(sReadValue)));

      	 }
}
	    void readMultipleReplicaModeBlock(PhaseInputBlock controlBlock){
	    	sReadValue = controlBlock.getProperty("multiple_replica_mode");
	    	sReadingBlock = "multiple_replica_mode";
	      	 if (sReadValue != null){
	    		 // Only "on" and "off" are recognised, ignoring case but not trimmed. Each sets
	    		 // both the text form and the boolean form. Any other value changes nothing.
	    		 if (sReadValue.equalsIgnoreCase("off")){
	      		   dCon.setSMultipleReplicaMode("off");	
	      		  dCon.setBMultipleReplicaMode(false);
	      	 }if (sReadValue.equalsIgnoreCase("on")){
		      		   dCon.setSMultipleReplicaMode("on");
		      		   dCon.setBMultipleReplicaMode(true);

	      	
	      		  
	      	 }
	}
	}
	    void readCachesizeBlock(PhaseInputBlock controlBlock){
	    	sReadValue = controlBlock.getProperty("cachesize");
	    	sReadingBlock = "cachesize";
	      	 if (sReadValue != null){
	    	dCon.setCashesize(Integer.parseInt(sReadValue));

	      	 }
	}
	    /**
	     * ldx, ldy and ldz are each optional and are set independently. The label narrows to the
	     * axis being parsed.
	     */
	    void readMpiFftBlock(PhaseInputBlock mpiBlock){
	    	sReadingBlock = "Control/mpi_fft";
	    	if(mpiBlock != null){
	    		if (mpiBlock.getProperty("ldx") != null){
	        		sReadValue = mpiBlock.getProperty("ldx");
	        		sReadingBlock = "ldx";
	        		if ( sReadValue != null){
	        			dCon.setIMpifftlDx(Integer.parseInt(sReadValue)); 

	        		}

	        	}if (mpiBlock.getProperty("ldy") != null){
	        		sReadValue = mpiBlock.getProperty("ldy");
	        		sReadingBlock = "ldy";
	        		if ( sReadValue != null){
	        			dCon.setIMpifftlDy(Integer.parseInt(sReadValue)); 

	        		}

	        	}
	    		if (mpiBlock.getProperty("ldz") != null){
	        		sReadValue = mpiBlock.getProperty("ldz");
	        		sReadingBlock = "ldz";
	        		if ( sReadValue != null){
	        			dCon.setIMpifftlDz(Integer.parseInt(sReadValue)); 

	        		}

	        	}
	    	}   
	    
}
	    void readSwPositronBlock(PhaseInputBlock controlBlock){
	    	sReadValue = controlBlock.getProperty("sw_positron");
	    	sReadingBlock = "sw_positron";
	      	 if (sReadValue != null){
	    		 
	    	 // Stored as raw text, with no validation.
	    	 dCon.setSSw_positron(sReadValue); 
	      	}
	}
	    void readUseAdditionalProjectorBlock(PhaseInputBlock controlBlock){
	    	 
	    	sReadValue = controlBlock.getProperty("use_additional_projector");
	    	 sReadingBlock = "use_additional_projector";
	      	 if (sReadValue != null){
	      		 
	    	 // Stored as raw text, with no validation.
	    	 dCon.setsUseAdditionalProjector(sReadValue); 
	    	 
	      	}
			}
	    void readSwDipoleCorrectionBlock(PhaseInputBlock controlBlock){
	    	sReadValue = controlBlock.getProperty("sw_dipole_correction");
	    	sReadingBlock = "sw_dipole_correction";
	      	 if (sReadValue != null){
	      		 
 	    		// The value is trimmed and compared with "on", ignoring case. Every other value,
 	    		// including "off", turns the correction off.
 	    		if (sReadValue.trim().equalsIgnoreCase("on")){
	    		dCon.setSwDipoleCorrection(true);
	    		} else
	    		{
	    		dCon.setSwDipoleCorrection(false);	
	    		}
	    	}
		}
	    void readSwEkzajBlock(PhaseInputBlock controlBlock){
	    	sReadValue = controlBlock.getProperty("sw_ekzaj");
	    	sReadingBlock = "sw_ekzaj";
	      	 if (sReadValue != null){
	      		 
 	    		// Same rule as the dipole switch: only a trimmed "on", in any case, enables it.
 	    		if (sReadValue.trim().equalsIgnoreCase("on")){
	    		
 	    		dCon.setSwEkzaj(true);
	    		} else
	    		{
	    		dCon.setSwEkzaj(false);	
	    		}
	    	}
		}
	    /**
	     * The wavefunction cutoff, with the unit kept only when the value has exactly two tokens;
	     * for example, "25 rydberg" sets 25.0 and "rydberg".
	     */
	    void readCutOffWfBlock(PhaseInputBlock accuracyBlock){
	    	 
	    	sReadValue = accuracyBlock.getProperty("cutoff_wf");
	      	 if (sReadValue != null){
	    		sReadingBlock= "cutoff_wf"; 
	    		StringTokenizer tkWf = new StringTokenizer(sReadValue);
	    		int i = 0;
		      	i = countToken(tkWf); 
				
		      	if (i == 1 ){	 
		      		dAcr.setCutoffWf(Double.parseDouble(tkWf.nextToken()));
		         	}
		        	if ( i == 2 ){	 
			          
				     	dAcr.setCutoffWf(Double.parseDouble(tkWf.nextToken()));
				    	dAcr.setCutoffWfUnit(tkWf.nextToken());
		         	}
	      	}	 
	}
	    /**
	     * The charge-density cutoff, parsed with the same one-or-two-token rule as cutoff_wf.
	     */
	    void readCutOffCdBlock(PhaseInputBlock accuracyBlock){
	    	sReadValue = accuracyBlock.getProperty("cutoff_cd");
	    	sReadingBlock= "cutoff_cd";
	      	 if (sReadValue != null){
	      		 
	      		 StringTokenizer tkCd = new StringTokenizer(sReadValue);
		    		int i = 0;
			      	i = countToken(tkCd);
					
			      	if (i == 1 ){	 
			          		 
			      		dAcr.setCutoffCd(Double.parseDouble(tkCd.nextToken()));
			          	 }
			        	if ( i == 2 ){	 
				          
				      		dAcr.setCutoffCd(Double.parseDouble(tkCd.nextToken()));
				          	dAcr.setCutoffCdUnit(tkCd.nextToken());
				          	  	}
	    	}	 
	}
	    /**
	     * num_bands must be a plain integer.
	     */
	    void readNumBandsBlock(PhaseInputBlock accuracyBlock){
	    	sReadValue = accuracyBlock.getProperty("num_bands");
	    	sReadingBlock=  "num_bands";
	      	 if (sReadValue != null){
	    	dAcr.setNumBand(Integer.parseInt(sReadValue));
	    		
	    	 }	 
	}
	    void readKsamplingMethod(PhaseInputBlock ksampBlock){
	    	sReadValue = ksampBlock.getProperty("method");
	    	sReadingBlock= "method";
	      	 if (sReadValue != null){
	    	
	    	 // Stored exactly as given. read compares it, ignoring case, to decide which sub-block
	    	 // to read next.
	    	 dAcr.setKsamplingMethod(sReadValue);
	    		
	    	 }
	}
	    /**
	     * Takes the block's property values in the HashMap's iteration order, not by key name,
	     * into slots 0 to 2, and uses them as nx, ny and nz. With fewer than three properties a
	     * slot stays null and parseInt throws. A fourth property overruns the array. Both failures
	     * are caught in read.
	     */
	    void readMeshBlock(PhaseInputBlock meshBlock){
	    	HashMap<String,String> sHm_Meshproperties = meshBlock.getProperties();
	    	Iterator<Map.Entry<String, String>> sItMesh= sHm_Meshproperties.entrySet().iterator(); 
	    	Map.Entry<String, String> sMeMesh = null;
	    	int i = 0;
	    	String[] sMeshValue = new String[3];
	    	while(sItMesh.hasNext()) {
	    		sMeMesh = sItMesh.next();
	    		sMeshValue[i] = sMeMesh.getValue();

	    		i++;
	    		}
	    	dAcr.setNx(Integer.parseInt(sMeshValue[0]));
	    	dAcr.setNy(Integer.parseInt(sMeshValue[1]));
	    	dAcr.setNz(Integer.parseInt(sMeshValue[2]));
	}
	    /**
	     * Same order-based scheme as readMeshBlock, but the values are parsed as doubles for k1,
	     * k2 and k3.
	     */
	    void readKshiftBlock(PhaseInputBlock kshiftBlock){
	    	HashMap<String,String> sHm_Kshiftproperties = kshiftBlock.getProperties();
	    	Iterator<Map.Entry<String, String>>  sItkshift= sHm_Kshiftproperties.entrySet().iterator(); 
	    	Map.Entry<String, String> sMeKshift = null;
	    	int j = 0;
	    	String[] sKshiftValue = new String[3];
	    	while(sItkshift.hasNext()) {
	    		sMeKshift = sItkshift.next();
	    		sKshiftValue[j] = sMeKshift.getValue();

	    		j++;
	    		}
	    	dAcr.setK1(Double.parseDouble(sKshiftValue[0]));
	    	dAcr.setK2(Double.parseDouble(sKshiftValue[1]));
	    	dAcr.setK3(Double.parseDouble(sKshiftValue[2]));
	}
	    /**
	     * An empty table only sets the row count and leaves the previous sKpointValue in place.
	     */
	    void readKpointTableBlock(PhaseInputTable kpointsTable){
	    	kpointsTable.getColumnNames();
	    	kpointsTable.getValue(idx,sCol);
	    	int iKpointRows  = kpointsTable.getNumberOfRows();
	    	dAcr.setDirectInRowCount(iKpointRows);

	    	if(0 < iKpointRows){
	    		// The copy array is sized from the length of row 0. A longer later row throws, and
	    		// a shorter one leaves nulls in its last columns.
	    		int nCols = kpointsTable.getRow(0).length;
	    		sKpointValue = new String[iKpointRows][nCols];
	    		dAcr.setDirectinData(sKpointValue);

					for (int i=0;i<iKpointRows;i++) {
	    			    String[] sKpointRow = kpointsTable.getRow(i);
	    			    for(int j=0;j<sKpointRow.length;j++){
	    			    sKpointValue[i][j] = sKpointRow[j];
	    			    }
	    			}
	    }	
}
	    /**
	     * method and width are independent and optional. The width follows the
	     * number-with-optional-unit rule.
	     */
	    void readSmearingBlock(PhaseInputBlock smearingBlock){
	    	sReadValue = smearingBlock.getProperty("method");
	    	if (sReadValue != null){
	    	sReadingBlock="method";
	    	 dAcr.setSmearingMethod(sReadValue);
	    	 }
	    	sReadValue = smearingBlock.getProperty("width");
	    	if (sReadValue != null){
	    	sReadingBlock="width";
	    	StringTokenizer tkWidth = new StringTokenizer(sReadValue);
	    	int i = 0;
	      	i = countToken(tkWidth); 			
	      	if (i == 1 ){	 
	      		dAcr.setSmearingWidth(Double.parseDouble(tkWidth.nextToken()));
	         	}
	        	if ( i == 2 ){	 	          	
		     	dAcr.setSmearingWidth(Double.parseDouble(tkWidth.nextToken()));
		    	dAcr.setSmearingWidthUnit(tkWidth.nextToken());
	    	 }
	}
	}
	    /**
	     * Uses the xctype value that read has just loaded into sReadValue, and stores it unparsed.
	     */
	    void readXctypeBlock(){
	    	
	    	sReadingBlock="xctype";
	    	 dAcr.setXctype(sReadValue);
	   	}
	    /**
	     * delta_total_energy is a number with an optional unit. It goes to the scf fields,
	     * separate from ek_convergence's delta_eigenvalue.
	     */
	    void readScfConvergenceBlock(PhaseInputBlock scfConvergenceBlock){
	    	
	    	sReadValue = scfConvergenceBlock.getProperty("delta_total_energy");
	    	if (sReadValue != null){
	    	sReadingBlock="delta_total_energy";
	    	StringTokenizer tkDelta = new StringTokenizer(sReadValue);
	    	int i = 0;
	      	i = countToken(tkDelta);	
	      	if (i == 1 ){	 
	      		dAcr.setDeltaTotalEnergy(Double.parseDouble(tkDelta.nextToken()));
	         	}
	        	if ( i == 2 ){	 	          
		     	dAcr.setDeltaTotalEnergy(Double.parseDouble(tkDelta.nextToken()));
		    	dAcr.setDeltaTotalEnergyUnit(tkDelta.nextToken());
	    	 }
	}
	    	// This succession belongs to scf_convergence. ek_convergence's succession is stored
	    	// separately through setEkSuccession.
	    	sReadValue = scfConvergenceBlock.getProperty("succession");
	    	if (sReadValue != null){
	    	sReadingBlock="succession";
	    	 dAcr.setSuccession(Integer.parseInt(sReadValue));
	    		
	    	 }
	}
	    /**
	     * max_force follows the one-or-two-token rule; for example, "0.001 hartree/bohr" stores
	     * both the number and the unit.
	     */
	    void readForceConvergenceBlock(PhaseInputBlock forceConvergenceBlock){
	    	
	    	sReadValue = forceConvergenceBlock.getProperty("max_force");
	    	if (sReadValue != null){
	    	 sReadingBlock="max_force";
	    	 StringTokenizer tkForce = new StringTokenizer(sReadValue);
	    	int i = 0;
	      	i = countToken(tkForce);
			
	      	if (i == 1 ){	 
	          		 
	      		dAcr.setMaxForce(Double.parseDouble(tkForce.nextToken()));
	          	 }
	        	if ( i == 2 ){	 
		          
		      		dAcr.setMaxForce(Double.parseDouble(tkForce.nextToken()));
		          	dAcr.setMaxForceUnit(tkForce.nextToken());
		          	  	}
	    	 }
	    		
	}
	/**
	 * Relies on read having just put ek_convergence's num_extra_bands into sReadValue.
	 */
	void readNumExtraBandsBlock() {
		sReadingBlock = "num_extra_bands";		
	    dAcr.setNumExtraBands(Integer.parseInt(sReadValue));
	    }
    void readNumMaxIterationBlock(){
	
	sReadingBlock = "num_max_iteration";		
	dAcr.setNumMaxIteration(Integer.parseInt(sReadValue));
	
}
	/**
	 * "1", "on" or "yes" (the words ignoring case) turn it on. Anything else, including "off",
	 * turns it off. The value is not trimmed.
	 */
	void readSwEvalEigDiffBlock(){
	
		sReadingBlock = "sw_eval_eig_diff";
		if ( sReadValue.equals("1") || sReadValue.equalsIgnoreCase("on") || sReadValue.equalsIgnoreCase("yes")){
			dAcr.setSwEvalEigDiff(true);
		} else{
		    dAcr.setSwEvalEigDiff(false);
		}
}
	/**
	 * Parses ek_convergence's delta_eigenvalue with the one-or-two-token rule. Three or more
	 * tokens set nothing.
	 */
	void readDeltaEigenValueBlock(){
		
		sReadingBlock = "delta_eigenvalue";
		
		StringTokenizer tkEigenvalue = new StringTokenizer(sReadValue);
				
      	 int i = 0;	
      	i = countToken(tkEigenvalue);
		
      	if (i == 1 ){	 
          		 
      		dAcr.setDeltaEigenvalue(Double.parseDouble(tkEigenvalue.nextToken()));
          	 }
        	if ( i == 2 ){	 
	          
	      		dAcr.setDeltaEigenvalue(Double.parseDouble(tkEigenvalue.nextToken()));
	          	dAcr.setDeltaEigenvalueUnit(tkEigenvalue.nextToken());
	          	  	}
	    }
	/**
	 * Stores ek_convergence's succession, which is kept apart from the scf_convergence one.
	 */
	void readEkSuccessionBlock(){
		
		sReadingBlock = "succession";
	
	    dAcr.setEkSuccession(Integer.parseInt(sReadValue));

}
	/**
	 * Stored as raw text from sReadValue.
	 */
	void readInitialWaveFunctionBlock(){
		
		sReadingBlock = "initial_wavefunctions";
		 dAcr.setInitialWavefunctions(sReadValue);
			
} 	
	/**
	 * Parses matrix_diagon's cutoff_wf into its own fields, separate from the accuracy cutoff
	 * handled by readCutOffWfBlock. The error label is the same for both.
	 */
	void readCutoff_wfBlock(){
		
		sReadingBlock = "cutoff_wf";
		
		StringTokenizer tkMatrix= new StringTokenizer(sReadValue);
						
       	 int i = 0;	
       	i = countToken(tkMatrix);
		
       	if (i == 1 ){	 
           		 
       		dAcr.setCutoff_wf(Double.parseDouble(tkMatrix.nextToken()));
           	 }
         	if ( i == 2 ){	 
 	          
       		dAcr.setCutoff_wf(Double.parseDouble(tkMatrix.nextToken()));
       		dAcr.setCutoff_wfUnit(tkMatrix.nextToken());
 	          	  	}
}

	/**
	 * Stored as raw text from sReadValue.
	 */
	void readInitialChargeDensityBlock(){
		
		sReadingBlock = "initial_charge_density";
		 dAcr.setInitialChargeDensity(sReadValue);
			
	} 	
	/**
	 * nel_Ylm must be an integer.
	 */
	void readYlmBlock(PhaseInputBlock precalcBlock){
		sReadValue = precalcBlock.getProperty("nel_Ylm");
    	if (sReadValue != null){
    	sReadingBlock="nel_Ylm";
	    	
    	dAcr.setNelYlm(Integer.parseInt(sReadValue));

	    	 }
	} 	
	
	
    /**
     * Stores the unit_cell_type text that read loaded into sReadValue.
     */
    void readUnitCellTypeBlock(){
    	sReadingBlock="unit_cell_type";
	   	
    	 dStr.setUnitCellType(sReadValue);
    	 
   	} 	
	/**
	 * The unit_cell properties are read in HashMap iteration order starting at index iUniCount,
	 * which the caller passes as 0. An "a" key selects the lattice-constant form; otherwise a
	 * first key of a_vector selects the vector form.
	 */
	void readUnitCellBlock(PhaseInputBlock unitCellBlock , int iUniCount){
		
		
		 // Any parse failure in either form is reported as unit_cell.
		 sReadingBlock="unit_cell";
		 HashMap<String,String> sHm_UnitCellproperties = unitCellBlock.getProperties();		 
	    	Iterator<Map.Entry<String, String>> sItUnitCell= sHm_UnitCellproperties.entrySet().iterator(); 
	    	// get metric unit
			for(int i = 0; i < unitCellBlock.getUnits().length; i++){
			// Each listed unit is stored in turn, so the last one wins.
			dStr.setCellLengthUnit(unitCellBlock.getUnits()[i]);
				}

			String[] sUnitCellKey = new String[6];
			String[] sUnitCellData = new String[6];
			String[][] sUnitCellVecData = new String[3][3];

			Map.Entry<String, String> sMeUnitCell = null; 
			while(sItUnitCell.hasNext()) {
				sMeUnitCell = sItUnitCell.next();
				// iUniCount indexes six slots, so a seventh property throws.
				sUnitCellKey[iUniCount]= sMeUnitCell.getKey();
				sUnitCellData[iUniCount]= sMeUnitCell.getValue();

				iUniCount++;	}	 
			// Lattice-constant form: a, b, c, alpha, beta and gamma are each looked up by key
			// name.
			if(unitCellBlock.getProperty("a") != null ){
				phaseData.isVector(false);
				
				dStr.setSelectBravais(true);	  				   					
				phaseData.setdX(Double.parseDouble(unitCellBlock.getProperty("a")));
				phaseData.setdY(Double.parseDouble(unitCellBlock.getProperty("b")));
				phaseData.setdZ(Double.parseDouble(unitCellBlock.getProperty("c")));
				phaseData.setAlpha(Double.parseDouble(unitCellBlock.getProperty("alpha")));
				phaseData.setBeta(Double.parseDouble(unitCellBlock.getProperty("beta")));
				phaseData.setGamma(Double.parseDouble(unitCellBlock.getProperty("gamma")));			
			}							
			// Vector form: the first three values are each split into three numbers, e.g. "5.43 0
			// 0" gives {5.43, 0, 0}. A block with no "a" key whose first key is not "a_vector"
			// sets nothing.
			if(sUnitCellKey[0].equalsIgnoreCase("a_vector") ){
				phaseData.isVector(true);
				dStr.setSelectBravais(false);
				for (int i=0; i<3; i++){
					// Each vector value needs at least three tokens. Fewer make nextToken throw,
					// and extra tokens are ignored.
					StringTokenizer tkVec= new StringTokenizer(sUnitCellData[i] );
					sUnitCellVecData[i][0]=tkVec.nextToken();
					sUnitCellVecData[i][1]=tkVec.nextToken();
					sUnitCellVecData[i][2]=tkVec.nextToken();
				}
				// The three parsed rows become the a, b and c vectors, in the order the properties
				// were iterated.
				double[] dAvec= new double[3];
				double[] dBvec= new double[3];
				double[] dCvec= new double[3];
				for (int j=0; j<3; j++){
				dAvec[j]= Double.parseDouble(sUnitCellVecData[0][j]);
				dBvec[j]= Double.parseDouble(sUnitCellVecData[1][j]);
				dCvec[j]= Double.parseDouble(sUnitCellVecData[2][j]);
				}
				phaseData.setAVec(dAvec);
				phaseData.setBVec(dBvec);
				phaseData.setCVec(dCvec);
			}
		 
	}
	/**
	 * Called by readSymmetryBlock after it has loaded sw_inversion into sReadValue. Only "on" or
	 * "off", in any case, change the flag.
	 */
	void readSwInversionBlock(){
		  sReadingBlock="sw_inversion";
		  if (sReadValue.equalsIgnoreCase("on")){
			  dStr.setSwInversion(true);
			  
		  }if (sReadValue.equalsIgnoreCase("off")){
			  dStr.setSwInversion(false);
			  
		  }
	}void readTspaceBlock(PhaseInputBlock tspceBlock){
		
		// lattice_system both stores the name and marks the lattice-system form as the one chosen.
		sReadValue = tspceBlock.getProperty("lattice_system");
    	if (sReadValue != null){
    	sReadingBlock="lattice_system";
    	dStr.setLatticeSystem(sReadValue);
    	dStr.isLatticeSystem(true);
    	 }
    	sReadValue = tspceBlock.getProperty("num_generators");
    	if (sReadValue != null){
		
		sReadingBlock="num_generators";
		dStr.setNumGenerator((Integer.parseInt(sReadValue)));

    	 }
    	// The generators and af_generators tables are each optional and are copied by their own
    	// readers.
    	PhaseInputTable generatorsTable = tspceBlock.getTable("generators");
    	if(generatorsTable != null){
			readGeneratorsBlock(generatorsTable);
		}
    	PhaseInputTable afGeneratorsTable = tspceBlock.getTable("af_generators");
    	if(afGeneratorsTable != null){
			readAfGeneratorsBlock(afGeneratorsTable);
		}
	}
	
	/**
	 * Builds one row per table row. Column 0 holds the 1-based row number, followed by rotation,
	 * tx, ty and tz, looked up by column name.
	 */
	void readGeneratorsBlock(PhaseInputTable generatorsTable){
		sReadingBlock = "generators";			
		int idx = 0;
		String sCol = null;
		generatorsTable.getColumnNames();						
		generatorsTable.getValue(idx,sCol);	
		int iGeneratorsRows = generatorsTable.getNumberOfRows();						
		sGeneratorsValue = new String[iGeneratorsRows][5];			
		for (int i=0;i<iGeneratorsRows;i++) {						

			// For example, the second table row becomes {"2", rotation, tx, ty, tz}.
			sGeneratorsValue[i][0] = Integer.toString(i + 1);
			sGeneratorsValue[i][1] = generatorsTable.getValue(i,"rotation");
			sGeneratorsValue[i][2] = generatorsTable.getValue(i,"tx");
			sGeneratorsValue[i][3] = generatorsTable.getValue(i,"ty");
			sGeneratorsValue[i][4] = generatorsTable.getValue(i,"tz");
		}
			dStr.setGeneratorDatas(sGeneratorsValue);
	}
	
	/**
	 * Same layout and numbering as readGeneratorsBlock, applied to the af_generators table.
	 */
	void readAfGeneratorsBlock(PhaseInputTable afGeneratorsTable){
		sReadingBlock = "af_generators";		
		afGeneratorsTable.getColumnNames();
		afGeneratorsTable.getValue(idx,sCol);					
		int iAfGeneratorsRows = afGeneratorsTable.getNumberOfRows();	
		sAfGeneratorsValue = new String[iAfGeneratorsRows][5];						
		for (int i=0;i<iAfGeneratorsRows;i++) {							
			sAfGeneratorsValue[i][0] = Integer.toString(i + 1);
			sAfGeneratorsValue[i][1] = afGeneratorsTable.getValue(i,"rotation");
			sAfGeneratorsValue[i][2] = afGeneratorsTable.getValue(i,"tx");
			sAfGeneratorsValue[i][3] = afGeneratorsTable.getValue(i,"ty");
			sAfGeneratorsValue[i][4] = afGeneratorsTable.getValue(i,"tz");
			}
			dStr.setAfGeneratorDatas(sAfGeneratorsValue);
	}
	
	/**
	 * Stores the magnetic_state text that read loaded into sReadValue.
	 */
	void readMagneticStateBlock(){
		  sReadingBlock="magnetic_state";
		  dStr.setMagneticState(sReadValue);
			  
	}
	/**
	 * method and crystal_structure are stored as text, and misalignment as a double. sw_inversion
	 * is passed on through sReadValue.
	 */
	void readSymmetryBlock(PhaseInputBlock symmetryBlock){		
	
		sReadValue = symmetryBlock.getProperty("method");
		if (sReadValue != null){						
		sReadingBlock="method";
		dStr.setSymmetryMethod(sReadValue);
			}		
		sReadValue = symmetryBlock.getProperty("misalignment");
		if (sReadValue != null){						
		sReadingBlock="misalignment";
		dStr.setMisalignment(Double.parseDouble(sReadValue));
			}
		sReadValue = symmetryBlock.getProperty("sw_inversion");
		if (sReadValue != null){						
		readSwInversionBlock();
			}
		// crystal_structure stores the name and clears the lattice-system flag that tspace's
		// lattice_system sets.
		sReadValue = symmetryBlock.getProperty("crystal_structure");
		if (sReadValue != null){						
		sReadingBlock="crystal_structure";	
		dStr.setCrystalStructure(sReadValue);	
		dStr.isLatticeSystem(false);
			}
	}
	
	/**
	 * "1", "yes" or "on" fix the total spin, and any other value unfixes it.
	 */
	void readFerromagneticState(PhaseInputBlock ferromagneticBlock){
		
		sReadValue = ferromagneticBlock.getProperty("sw_fix_total_spin");
    	if (sReadValue != null){
    	sReadingBlock="sw_fix_total_spin";
    	
    		if ( sReadValue.equals("1") || sReadValue.equalsIgnoreCase("yes") || sReadValue.equalsIgnoreCase("on")){
    		dStr.setSwFix(true);
    		} else
    		{
    		dStr.setSwFix(false);	
    		}
    	}
	    // total_spin is stored whether or not the fix switch is on.
	    sReadValue = ferromagneticBlock.getProperty("total_spin");
    	if (sReadValue != null){
    	        		sReadingBlock="total_spin";
    	        		dStr.setTotalSpin(Double.parseDouble(sReadValue));
    	        	 
	}
	}
	
	 /**
	  * Only coordinate_system is read here. The atoms themselves come from the atoms table through
	  * readAtomsBlock.
	  */
	 void readAtomListBlock( PhaseInputBlock atomListBlock){
	    
    	// coordinate system
		 sReadValue = atomListBlock.getProperty("coordinate_system");
    	if (sReadValue != null){
    	sReadingBlock="coordinate_system";
    		dStr.setCoordinateSys(sReadValue);    		
    	}

    }
	/**
	 * Rebuilds the eight per-atom lists on each call. Each row gets a 1-based number. Then, for
	 * every table column whose name matches rx, ry, rz, element, mobile, weight or thermo_group
	 * (ignoring case), the cell is appended, or "*" when the cell is null. A list whose column is
	 * absent stays empty, so the lists need not all have the row count.
	 */
	void readAtomsBlock(PhaseInputTable atomTable){
		
		if (atomTable != null){
		
			sReadingBlock = "atoms";			
				for (int m = 0; m < atomTable.getUnits().length; m++) {	
				}						
				String[] sAtomsColNames = atomTable.getColumnNames();					
				int iAtomRows = atomTable.getNumberOfRows();
				// The atom count is the table's row count, whichever columns exist.
				phaseData.setAtomSum(iAtomRows);
				String[] sAtomNo = new String[iAtomRows];
		    	sAtomListNo = new ArrayList<String>();
		    	sXcoord = new ArrayList<String>();
		    	sYcoord = new ArrayList<String>();
		    	sZcoord = new ArrayList<String>();
				sAtomNames = new ArrayList<String>();
				sMobile = new ArrayList<String>();
				sWeight = new ArrayList<String>();
				sThermo = new ArrayList<String>();							
				// For example, a row with rx 0.0, ry 0.0, rz 0.5 and element Si, in a table
				// without a weight column, adds "0.0", "0.0", "0.5" and "Si" to their lists and
				// nothing to sWeight.
				for (int i=0;i<iAtomRows;i++) {
					sAtomNo[i] = Integer.toString(i+1);
					sAtomListNo.add(sAtomNo[i]);									
					for(int j = 0; j < sAtomsColNames.length; j++ ){	
						if(sAtomsColNames[j].equalsIgnoreCase("rx")	){										
							if (atomTable.getValue(i,sAtomsColNames[j])!= null){								
								sXcoord.add(atomTable.getValue(i, "rx"));
							}
							if (atomTable.getValue(i,sAtomsColNames[j])== null){								
								sXcoord.add("*");
							}		
						}									
						if(sAtomsColNames[j].equalsIgnoreCase("ry") ){							
							if(atomTable.getValue(i,sAtomsColNames[j]) != null){								
								sYcoord.add(atomTable.getValue(i, "ry"));
							}
							if (atomTable.getValue(i,sAtomsColNames[j])== null){								
								sYcoord.add("*");
							}	
						}								
						if(sAtomsColNames[j].equalsIgnoreCase("rz") ){ 						
							if (atomTable.getValue(i,sAtomsColNames[j])!= null){								
								sZcoord.add(atomTable.getValue(i, "rz"));
							}
							if (atomTable.getValue(i,sAtomsColNames[j])== null){								
								sZcoord.add("*");
							}	
						}								
						if(sAtomsColNames[j].equalsIgnoreCase("element") ){						
							if (atomTable.getValue(i,sAtomsColNames[j])!= null){								
								sAtomNames.add(atomTable.getValue(i, "element"));
							}	
							if (atomTable.getValue(i,sAtomsColNames[j])== null){								
								sAtomNames.add("*");
							}							
						}							
						if(sAtomsColNames[j].equalsIgnoreCase("mobile") ){							
							if (atomTable.getValue(i,sAtomsColNames[j])!= null){								
								sMobile.add(atomTable.getValue(i, "mobile"));
							}								
							if (atomTable.getValue(i,sAtomsColNames[j])== null){								
								sMobile.add("*");
							}	
						}							
						if(sAtomsColNames[j].equalsIgnoreCase("weight") ){							
							if (atomTable.getValue(i,sAtomsColNames[j])!= null){								
								sWeight.add(atomTable.getValue(i, "weight"));
							}
							if (atomTable.getValue(i,sAtomsColNames[j])== null){								
								sWeight.add("*");
							}							
						}							
						if(sAtomsColNames[j].equalsIgnoreCase("thermo_group") ){							
							if (atomTable.getValue(i,sAtomsColNames[j])!= null){								
								sThermo.add(atomTable.getValue(i, "thermo_group"));			
							}					
							if (atomTable.getValue(i,sAtomsColNames[j])== null){								
								sThermo.add("*");
							}								
						}						
					}
				}
				// The lists are handed over only after every row has been processed.
				phaseData.setSAtomListNo(sAtomListNo);
				phaseData.setSXcoord(sXcoord);
				phaseData.setSYcoord(sYcoord);
				phaseData.setSZcoord(sZcoord);
				phaseData.setSAtomNames(sAtomNames);
				phaseData.setSWeight(sWeight);
				phaseData.setSMobile(sMobile);
				phaseData.setSThermo(sThermo);		
				}			
			
	}
	/**
	 * Collects, for each element, its name, atomic number, mass, zeta and a potential file, then
	 * counts that element's atoms. Missing or empty atomicnumber, mass and zeta cells leave 0 or
	 * 0.0. Returns the element row count, which read ignores.
	 */
	int readElementListBlock(PhaseInputTable elementTable, PhaseInputTable atomsTable){
		ElementTable eltTab = settingsDialog.getElementTable();
		sReadingBlock = "element list";
		for (int k = 0; k < elementTable.getUnits().length; k++) {
		}
		elementTable.getColumnNames();
		int iElementRows  = elementTable.getNumberOfRows();
		String[] Element_Name = new String[iElementRows];
		String[] sPotFile = new String[iElementRows];
		double[] sMass = new double[iElementRows];
		int[] sAtom_Num = new int[iElementRows];
		int[] sNum = new int[iElementRows];
		double[] dZeta = new double[iElementRows];
		for (int i=0;i<iElementRows;i++) {
			Element_Name[i] = elementTable.getValue(i,"element");
			String str = elementTable.getValue(i,"atomicnumber");
			if(str != null && 0 < str.length()){
				sAtom_Num[i] = Integer.parseInt(str);
			}
			str = elementTable.getValue(i,"mass");
			if(str != null && 0 < str.length()){
				sMass[i] = Double.parseDouble(str);
			}
			// The potential file is looked up by element name in the dialog's ElementTable; it is
			// not read from the input file.
			sPotFile[i] = eltTab.getPotential(Element_Name[i]);
			str = elementTable.getValue(i,"zeta");
			if(str != null && 0 < str.length()){
				dZeta[i] = Double.parseDouble(str);
			}
		}
		
		
	// A null atomsTable counts as no atoms.
	int iAtomRows = atomsTable != null ? atomsTable.getNumberOfRows() : 0;
	// Counts atoms per element by matching names without regard to case. For example, elements
	// {Si, O} with atom rows Si, O and o give counts {1, 2}. An element row with no name keeps
	// count 0, and atoms with no element match nothing.
	for (int m=0; m< iElementRows; m++){				
			String symb1 = elementTable.getValue(m, "element");				
			if (symb1 != null){
				for (int k = 0; k < iAtomRows; k++) {
					String symb2 =  atomsTable.getValue(k, "element");					
					if (symb1.equalsIgnoreCase(symb2)) {
						sNum[m] = sNum[m] +1;						
					}
				}
			}

		}
	// The number of atom kinds is the number of element rows, whether or not any atom uses them.
	phaseData.setAtomKind(iElementRows);
	phaseData.setELEMENT(Element_Name);
	phaseData.setNumElement(sAtom_Num);
	phaseData.setMassElement(sMass);
	phaseData.setAtomInMol(sNum);
	phaseData.setPotElement(sPotFile);
	phaseData.setZetaElement(dZeta);
	return iElementRows;
	}
	
	/**
	 * Copies the solvers table into an array of rows by (columns + 1), writing "*" for null cells.
	 */
	void readSolversBlock(PhaseInputTable solversTable){
		sReadingBlock = "solvers";	 				
		String[] sSolversColNames = solversTable.getColumnNames();			
		int iWaveFumcRows  = solversTable.getNumberOfRows();
		
		dWav.setWaveFunctionRow(iWaveFumcRows);		
		
		String[][] sSolver= new String[iWaveFumcRows][sSolversColNames.length +1];
		
		for(int k = 0; k < sSolversColNames.length; k++ ){	
		
		// dWav's id flag is only ever set to true here; it is never cleared.
		if(sSolversColNames[k].equalsIgnoreCase("id") ){	
		dWav.setBID(true);
		}}if (dWav.isBID() !=true){
			// no id column: number the rows and shift the values one column right
			for (int i=0; i<iWaveFumcRows; i++) {
				for(int j = 0; j < sSolversColNames.length; j++ ){
					
					// For example, with columns sol and till_n and no id column, row 0 becomes
					// {"1", sol, till_n}.
					sSolver[i][0] = Integer.toString(i + 1);								
					if (solversTable.getValue(i,sSolversColNames[j])!= null){								
						sSolver[i][j+1] = solversTable.getValue(i, sSolversColNames[j]);
					}else{
						sSolver[i][j+1] = "*";
					}
				}
				// The same array is passed after every row. With zero rows, setSolvers is never
				// called.
				dWav.setSolvers(sSolver);
			}
		}else{
			// With an id column, the values keep their own column positions and the extra last
			// column stays null.
			for (int i=0; i<iWaveFumcRows; i++) {
				for(int j = 0; j < sSolversColNames.length; j++ ){
			
					if (solversTable.getValue(i,sSolversColNames[j])!= null){								
						sSolver[i][j] = solversTable.getValue(i, sSolversColNames[j]);
					}else{
						sSolver[i][j] = "*";
					}
					
				}
				dWav.setSolvers(sSolver);
			}
			}
	}
	
	void readLineMInimizationBlock(PhaseInputBlock line_minimizationBlock){
		sReadValue = line_minimizationBlock.getProperty("dt_lower_critical");
    	if (sReadValue != null){
    	sReadingBlock="dt_lower_critical";
    	dWav.setDtLowerCritical(Double.parseDouble(sReadValue));
    	
    }	
    	sReadValue = line_minimizationBlock.getProperty("dt_upper_critical");
    	if (sReadValue != null){
    	sReadingBlock="dt_upper_critical";
    	dWav.setDtUpperCritical(Double.parseDouble(sReadValue));
       	}
	}
	
	void readRmmBlock(PhaseInputBlock rmmBlock){
		sReadValue = rmmBlock.getProperty("imGSrmm");
    	if (sReadValue != null){
    	sReadingBlock="imGSrmm";
    	dWav.setImGSrmm(Integer.parseInt(sReadValue));
    	}
    	sReadValue = rmmBlock.getProperty("rr_Critical_Value");
    	if (sReadValue != null){
    	sReadingBlock="rr_Critical_Value";
    	dWav.setRrCriticalValue(Double.parseDouble(sReadValue));
       	}
    	sReadValue = rmmBlock.getProperty("edelta_change_to_rmm");
    	if (sReadValue != null){
    	sReadingBlock="edelta_change_to_rmm";
    	dWav.setEdeltaChangeToRmm(Double.parseDouble(sReadValue));
      }
	}
	
	void readSubspaceRotationBlock(PhaseInputBlock subspaceBlock){
		sReadValue = subspaceBlock.getProperty("subspace_matrix_size");
    	if (sReadValue != null){
    	sReadingBlock="subspace_matrix_size";
    	dWav.setSubspaceMatrixsize(Integer.parseInt(sReadValue));
    	}
	}
	
	void readDavidsonBlock(PhaseInputBlock davidsonBlock){
		sReadValue = davidsonBlock.getProperty("ndavid");
    	if (sReadValue != null){
    	sReadingBlock="ndavid";
    	dWav.setNdavid(Integer.parseInt(sReadValue));
    	}
    	sReadValue = davidsonBlock.getProperty("max_iter_david");
    	if (sReadValue != null){
    	sReadingBlock="max_iter_david";
    	dWav.setMaxIterDavid(Integer.parseInt(sReadValue));
    	}
    	sReadValue = davidsonBlock.getProperty("max_subspace_size");
    	if (sReadValue != null){
    	sReadingBlock="max_subspace_size";
    	dWav.setMaxSubspaceSize(Integer.parseInt(sReadValue));
    	}
	}
	
	/**
	 * Copies mixing_methods into a rows-by-columns array in getColumnNames order, with "*" for
	 * null cells. With zero rows only the row count is set.
	 */
	void readMixingMethodBlock(PhaseInputTable mixingTable){
		sReadingBlock = "mixing_methods";	 				
		String[] sChargeColNames = mixingTable.getColumnNames();			
		int iMixingRows  = mixingTable.getNumberOfRows();
		
		dChr.setChargeRow(iMixingRows);	
		String[][] sChargeMixing= new String[iMixingRows][sChargeColNames.length ];
		
		
			for (int i=0; i<iMixingRows; i++) {
				for(int j = 0; j < sChargeColNames.length; j++ ){

					if (mixingTable.getValue(i,sChargeColNames[j])!= null){								
						sChargeMixing[i][j] = mixingTable.getValue(i, sChargeColNames[j]);
					}else{
						sChargeMixing[i][j] = "*";
					}
					
				}
				// The same array is passed after every row, so the final call sees it fully
				// filled.
				dChr.setMixingMethod(sChargeMixing);
			}
			
		
	}
	/**
	 * amix and bmix are independent optional doubles.
	 */
	void readPreconditioningBlock(PhaseInputBlock preconditioningBlock){
		sReadValue = preconditioningBlock.getProperty("amix");
    	if (sReadValue != null){
    	sReadingBlock="amix";
    	dChr.setAmix(Double.parseDouble(sReadValue));
    	}
    	sReadValue = preconditioningBlock.getProperty("bmix");
    	if (sReadValue != null){
    	sReadingBlock="bmix";
    	dChr.setBmix(Double.parseDouble(sReadValue));
    	}
	}
	/**
	 * Stores the trimmed method that read placed in sReadValue.
	 */
	void readStrEvolutionMethodBlock(){
		sReadingBlock="method";
	 	dEvo.setMethod(sReadValue);
	}
	/**
	 * Uses the dt value that read placed in sReadValue. Two tokens set the step and its unit, one
	 * token sets only the step, and any other count sets nothing.
	 */
	void readDtBlock(){
		StringTokenizer tkEvo = new StringTokenizer(sReadValue);
		
      	 int i = 0;	
      	i = countToken(tkEvo);
		
      	if (i == 1 ){	 
          		 
      		dEvo.setDt(Double.parseDouble(tkEvo.nextToken()));
          	 }
        	if ( i == 2 ){	 
	          
	      		dEvo.setDt(Double.parseDouble(tkEvo.nextToken()));
	          	dEvo.setDtUnit(tkEvo.nextToken());
	          	  	}
	}
	
	/**
	 * Only "on" or "off", ignoring case, change sw_stress. Other values leave it as it was.
	 */
	void readStressBlock(PhaseInputBlock stressBlock){
		sReadValue = stressBlock.getProperty("sw_stress");
    	if (sReadValue != null){
    	sReadingBlock="sw_stress";
    	
    		if (sReadValue.equalsIgnoreCase("on")){
    		dEvo.setSwStress(true);
    	}if (sReadValue.equalsIgnoreCase("off")){
    		dEvo.setSwStress(false);
    	}
	}
	}
	
	/**
	 * Sets the boolean and the text form together. Values other than on or off change neither.
	 */
	void readSetInitialVelocityBlock(){
		sReadingBlock="set_initial_velocity";
		if (sReadValue.equalsIgnoreCase("on")){
    		dEvo.setbSetInitialVelocity(true);
    		dEvo.setSetInitialVelocity("on");
    	}if (sReadValue.equalsIgnoreCase("off")){
    		dEvo.setbSetInitialVelocity(false);
    		dEvo.setSetInitialVelocity("off");
    	}
	}
	/**
	 * Parsed as a plain double, so a unit written after the number makes parseDouble throw.
	 */
	void readInitialTemperatureBlock(){
		sReadingBlock="initial_temperature";
    
    		dEvo.setInitialTemperature(Double.parseDouble(sReadValue));
	}
	/**
	 * Copies each thermostat row into a three-column array. A row with more than three values
	 * throws, and a row with fewer leaves nulls.
	 */
	void readTempBlock(PhaseInputTable tempTable){
		tempTable.getColumnNames();						
		tempTable.getValue(idx,sCol);	
		int iTempRows = tempTable.getNumberOfRows();						
		String[][] sThermos= new String[iTempRows][3];			
		for (int i=0;i<iTempRows;i++) {						
		
			String[] sTempRow = tempTable.getRow(i);
		    for(int j=0;j<sTempRow.length;j++){
			    sThermos[i][j] = sTempRow[j];
		    }
			dEvo.setThermoData(sThermos);
		}
	}
    
	/**
	 * gdiis_box_size and c_iteration2GDIIS must be integers. initial_method and gdiis_hownew are
	 * stored as text.
	 */
	void readGdiisBlock(PhaseInputBlock gdiisBlock){
		sReadValue = gdiisBlock.getProperty("gdiis_box_size");
    	if (sReadValue != null){
    	sReadingBlock="gdiis_box_size";
    	dEvo.setGdiisBoxSize(Integer.parseInt(sReadValue));
    	}
    	sReadValue = gdiisBlock.getProperty("initial_method");
    	if (sReadValue != null){
    	sReadingBlock="initial_method";
    	dEvo.setInitialMethod(sReadValue);
    	}
    	sReadValue = gdiisBlock.getProperty("gdiis_hownew");
    	if (sReadValue != null){
    	sReadingBlock="gdiis_hownew";
    	dEvo.setGdiisHownew(sReadValue);
    	}
    	// c_force2gdiis must carry both a number and a unit. With a single token, the second
    	// nextToken throws NoSuchElementException, which read catches.
    	sReadValue = gdiisBlock.getProperty("c_force2gdiis");
    	if (sReadValue != null){
    	sReadingBlock="c_force2gdiis";
    	
    	StringTokenizer tkGdiis = new StringTokenizer(sReadValue);
    	dEvo.setCForc2gdiis(Double.parseDouble(tkGdiis.nextToken()));
    	dEvo.setCForc2gdiisUnit(tkGdiis.nextToken());
    	}
    	sReadValue = gdiisBlock.getProperty("c_iteration2GDIIS");
    	if (sReadValue != null){
    	sReadingBlock="c_iteration2GDIIS";
    	dEvo.setCIteration2GDIIS(Integer.parseInt(sReadValue));
    	}
    	   
    	
	}
	
	/**
	 * sw_dos changes only on "on" or "off". method is stored as text, variance is a double, and
	 * nwd_dos_windows_width is an integer.
	 */
	void readDosBlock(PhaseInputBlock dosBlock){ 
		sReadValue = dosBlock.getProperty("sw_dos");
    	if (sReadValue != null){
    	sReadingBlock="sw_dos";
    	
    	if (sReadValue.equalsIgnoreCase("on")){		
		dPos.setSwDos(true);
    	}
    	if (sReadValue.equalsIgnoreCase("off")){		
    		dPos.setSwDos(false);
    	}
    	}
    	sReadValue = dosBlock.getProperty("method");
    	if (sReadValue != null){
    	sReadingBlock="method";
    	 dPos.setSwDosMethod(sReadValue);
    	}
    	// deltaE_dos also needs a number followed by a unit; a lone number throws.
    	sReadValue = dosBlock.getProperty("deltaE_dos");
    	if (sReadValue != null){
    	sReadingBlock="deltaE_dos";
    	
    	StringTokenizer tkDelta = new StringTokenizer(sReadValue);
    	dPos.setDeltaEdos(Double.parseDouble(tkDelta.nextToken()));
    	dPos.setDeltaEdosUnit(tkDelta.nextToken());
    	}
    	sReadValue = dosBlock.getProperty("variance");
    	if (sReadValue != null){
    	sReadingBlock="variance";
    	dPos.setVariance(Double.parseDouble(sReadValue));
    	}
    	sReadValue = dosBlock.getProperty("nwd_dos_windows_width");
    	if (sReadValue != null){
    	sReadingBlock="nwd_dos_windows_width";
    	dPos.setNwdDosWindowWidth(Integer.parseInt(sReadValue));
    	}
	}
	/**
	 * Expects read to have loaded the ldos method into sReadValue. A null value is skipped here.
	 */
	void readLdosMethodBlock(){
		if (sReadValue != null){
    	sReadingBlock="method";
    	 dPos.setLdosMethod(sReadValue);
    	}
	}
	
	/**
	 * Skips a null value. Only "on" or "off", ignoring case, change the switch.
	 */
	void readSwAldosBlock(){
		if (sReadValue != null){
    	sReadingBlock="sw_aldos";
    	if (sReadValue.equalsIgnoreCase("on")){
    		dPos.setSwAldos(true);
    		
    	}if (sReadValue.equalsIgnoreCase("off")){
    		dPos.setSwAldos(false);
    		
    	}
		}
	}
	
	/**
	 * crtdst follows the one-or-two-token rule. naldos_from and naldos_to must be integers.
	 */
	void readAldosBlock(PhaseInputBlock aldosBlock){
		
    	sReadValue = aldosBlock.getProperty("crtdst");
		if (sReadValue != null){
    	sReadingBlock = "crtdst";
		StringTokenizer tkAldos = new StringTokenizer(sReadValue);
					
      	int i = 0;	
      	i = tkAldos.countTokens();
		
      	if (i == 1 ){	 
          		 
      		dPos.setAldosCrtdst(Double.parseDouble(tkAldos.nextToken()));
          	 }
        	if ( i == 2 ){	 
	          
	      		dPos.setAldosCrtdst(Double.parseDouble(tkAldos.nextToken()));
	          	dPos.setAldosCrtdstUnit(tkAldos.nextToken());
	          	  	}
        	}
			sReadValue = aldosBlock.getProperty("naldos_from");
			if (sReadValue != null){
			sReadingBlock="naldos_from";
			dPos.setAldosNaldosFrom(Integer.parseInt(sReadValue));
			}
			sReadValue = aldosBlock.getProperty("naldos_to");
			if (sReadValue != null){
			sReadingBlock="naldos_to";
			dPos.setAldosNaldosTo(Integer.parseInt(sReadValue));
			}
			
	}
	
	
	/**
	 * Called only after read has found sw_layerdos non-null. Only "on" or "off" change the flag.
	 */
	void readSwLayerDosBlock(){
		
		sReadingBlock="sw_layerdos";
		if (sReadValue.equalsIgnoreCase("on")){
			
    		dPos.setSwLayerdos(true);
    	
    	}if (sReadValue.equalsIgnoreCase("off")){
    		
    		dPos.setSwLayerdos(false);
    	}
	}
	
	/**
	 * slicing_way is stored as text, deltaz_winlay as a double and normal_axis_winlay as an
	 * integer.
	 */
	void readLayerDosBlock(PhaseInputBlock laydosBlock){		
			
		sReadValue = laydosBlock.getProperty("slicing_way");
    	if (sReadValue != null){
    	sReadingBlock="slicing_way";
    	dPos.setLayerdosSlicingWay(sReadValue);
    	}
    	
    	sReadValue = laydosBlock.getProperty("deltaz_winlay");
    	if (sReadValue != null){
    	sReadingBlock="deltaz_winlay";
    	dPos.setLayerdosDeltazWinlay(Double.parseDouble(sReadValue));
    	}	
    	
    	sReadValue = laydosBlock.getProperty("normal_axis_winlay");
    	if (sReadValue != null){
    	sReadingBlock="normal_axis_winlay";
    	dPos.setLayerdosNormalAxisWinlay(Integer.parseInt(sReadValue));
    	}
    	
    	// crtdst_winlay needs both a number and a unit; a lone number throws.
    	sReadValue = laydosBlock.getProperty("crtdst_winlay");
    	if (sReadValue != null){
    	sReadingBlock="crtdst_winlay";
    	StringTokenizer tkCrt = new StringTokenizer(sReadValue);
    	dPos.setLayerdosCrtdstWinlay(Double.parseDouble(tkCrt.nextToken()));
    	dPos.setLayerdosCrtdstWinlayUnit(tkCrt.nextToken());
    	}
	}
	
	/**
	 * sw_charge_rspace sets the boolean and the text form together, and only on "on" or "off".
	 */
	void readChargeBlock(PhaseInputBlock chargeBlock){
		
    	sReadValue = chargeBlock.getProperty("sw_charge_rspace");
    	if (sReadValue != null){
    	sReadingBlock="sw_charge_rspace";
    	
    	if (sReadValue.equalsIgnoreCase("on")){			
    		dPos.setChargeSwChargeRspace(true);
    		dPos.setsChargeSwChargeRspace("on");
    	}if (sReadValue.equalsIgnoreCase("off")){			
    		dPos.setChargeSwChargeRspace(false);
    		dPos.setsChargeSwChargeRspace("off");
    	}
    	}
    	
    	// filetype and title are stored as raw text.
    	sReadValue = chargeBlock.getProperty("filetype");
    	if (sReadValue != null){
    	sReadingBlock="filetype";
    	dPos.setChrgeFileType(sReadValue);
    	}
    	sReadValue = chargeBlock.getProperty("title");
    	if (sReadValue != null){
    	sReadingBlock="title";
    	dPos.setTitile(sReadValue);
    	}
	}
	
	/**
	 * The switch behaves like sw_charge_rspace. Erange_min, Erange_max and Erange_delta each need
	 * both a number and a unit.
	 */
	void readPartialChargeBlock(PhaseInputBlock partialChargeBlock){
    	
    	sReadValue = partialChargeBlock.getProperty("sw_partial_charge");
    	if (sReadValue != null){
    	sReadingBlock="sw_partial_charge";
    	
    	if (sReadValue.equalsIgnoreCase("on")){    	
    		dPos.setPartialChargeSwPartialCharge(true);
    		dPos.setsPartialChargeSwPartialCharge("on");
    	}if (sReadValue.equalsIgnoreCase("off")){			
    		dPos.setPartialChargeSwPartialCharge(false);
    		dPos.setsPartialChargeSwPartialCharge("off");
    	}
    	}
    // For example, "-1.0 eV" stores -1.0 and "eV". The lone value "-1.0" throws instead.
    sReadValue = partialChargeBlock.getProperty("Erange_min");
    	if (sReadValue != null){
    	sReadingBlock="Erange_min";
    	StringTokenizer tkErnMin = new StringTokenizer(sReadValue);
    	dPos.setErangeMin(Double.parseDouble(tkErnMin.nextToken()));
    	dPos.setErangeMinUnit(tkErnMin.nextToken());
    	}
    sReadValue = partialChargeBlock.getProperty("Erange_max");
    	if (sReadValue != null){
    	sReadingBlock="Erange_max";
    	StringTokenizer tkErnMax = new StringTokenizer(sReadValue);
    	dPos.setErangeMax(Double.parseDouble(tkErnMax.nextToken()));
    	dPos.setErangeMaxUnit(tkErnMax.nextToken());
    	}
    sReadValue = partialChargeBlock.getProperty("Erange_delta");
    	if (sReadValue != null){
    		sReadingBlock="Erange_delta";
    	StringTokenizer tkErnDelta = new StringTokenizer(sReadValue);
    	dPos.setPartialChargeErangeDelta(Double.parseDouble(tkErnDelta.nextToken()));
    	dPos.setPartialChargeErangeDeltaUnit(tkErnDelta.nextToken());
    	}
    sReadValue = partialChargeBlock.getProperty("partial_charge_filetype");
    	if (sReadValue != null){
    	sReadingBlock="partial_charge_filetype";
    	dPos.setPartialChargeFiletype(sReadValue);
    	}
	}
	
	/**
	 * Only "on" or "off", ignoring case, change the STM images switch. destm is handled below.
	 */
	void readStmBlock(PhaseInputBlock stmBlock){
		
		sReadValue = stmBlock.getProperty("sw_STM_images");
    	if (sReadValue != null){
    	sReadingBlock="sw_STM_images";
    	if (sReadValue.equalsIgnoreCase("on")){		
    		dPos.setSwSTMImages(true);
    	}if (sReadValue.equalsIgnoreCase("off")){			
    		dPos.setSwSTMImages(false);
    	}
    	}
    	sReadValue = stmBlock.getProperty("destm");
    	if (sReadValue != null){
    	sReadingBlock="destm";
    	// The first token must be an integer, as the dialog and SaveNfinp keep it; the second is the unit.
    	StringTokenizer tkStm= new StringTokenizer(sReadValue);
    	dPos.setSTMDestm(Integer.parseInt(tkStm.nextToken()));
    	dPos.setSTMDestmUnit(tkStm.nextToken());
    	}
	}
	/**
	 * jobstatus_format is stored as text. jobstatus_series changes only on "on" or "off", ignoring
	 * case.
	 */
	void readJobStatusBlock(PhaseInputBlock jobstatusBlock){
	
		sReadValue = jobstatusBlock.getProperty("jobstatus_format");
    	if (sReadValue != null){
    	sReadingBlock="jobstatus_format";
    	dOut.setJobstatusFormat(sReadValue);
    	}
		sReadValue = jobstatusBlock.getProperty("jobstatus_series");
    	if (sReadValue != null){
    	sReadingBlock="jobstatus_series";
    	if (sReadValue.equalsIgnoreCase("on")){		
    		dOut.setJobstatusSeries(true);
    	}if (sReadValue.equalsIgnoreCase("off")){			
    		dOut.setJobstatusSeries(false);
    	}
    	}
    	}
    }
