/*
 * Holds the accuracy settings of a calculation, each starting at a built-in default, and can
 * overwrite some of them from a saved parameter file. Each line of that file begins with a keyword
 * and a value. Cutoffs, smearing width, and the energy, force and eigenvalue thresholds are
 * followed by a unit token. The URL constructor reads lines in order until end of stream or the
 * first unrecognized keyword. Package-private getters and setters then expose each value to code
 * in the same package, and two static lookups give per-element default cutoffs.
 */
package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

public class DefaultAccuracy {
	
	/**
	 * Always paired with sCutoffWfUnit. The file reader sets both from one line, and
	 * getCutoffWf(String) gives the per-element value that this default of 25.0 matches for
	 * unlisted elements.
	 */
	private double dCutoffWf = 25.0; //无单位值, 'cutoff_wf'和'cutoff_cd'的默认值主要取决于元素
	private String sCutoffWfUnit = "rydberg"; // 单位,默认'rydberg'
	private double dCutoffCd = 144.0;
	private String sCutoffCdUnit = "rydberg";
	/**
	 * The file reader has no keyword for this. It stays 0 unless setNumBand is called.
	 */
	private int iNumBands = 0;  //波函数数目, 默认0
	private String sKsamplingMethod = "monk"; 
	private int iNx = 4;
	private int iNy = 4;
	private int iNz = 4;
	private double dK1 = 0.5; //无单位值
	private double dK2 = 0.5;
	private double dK3 = 0.5;
	private String sSmearingMethod = "parabolic";
	private double dSmearingWidth = 0.001;
	private String sSmearingWidthUnit = "hartree"; // 默认'hartree'
	private String sXctype = "nogiven";  
	private double dDeltaTotalEnergy = 1.0E-07;
	private String sDeltaTotalEnergyUnit = "hartree"; //默认'hartree'
	private double dMaxForceForEdeltaInitial = 1.0;
	private String sMaxForceForEdeltaInitialUnit = "hartree/bohr"; //默认hartree/bohr
	private int iSuccession = 3;  
	private double dMaxForce = 0.001;
	private String sMaxForceUnit = "hartree/bohr";  //默认'hartree/bohr'
	private String sInitialWavefunctions = "random_numbers"; // 默认"random_numbers"
	/**
	 * Kept apart from dCutoffWf and, lacking an initializer, starts at 0.0. The file reader never
	 * sets it, so only setCutoff_wf changes it. It is read by getCutoff_wf alongside the
	 * bCutoff_wf flag.
	 */
	private double dCutoff_wf;
	private boolean bCutoff_wf = false;
	private String sCutoff_wfUnit = "rydberg";
	private int iNelYlm = 9;
	private boolean bEkcalCheck = false;
	
    private String sInitialChargeDensity = "Gauss"; //默认Gauss
	private double dMszInitialMat = 0.0;
	private double dEpsSolveHxEqEx = 1.0E-14;
	/**
	 * 额外的能带数目，默认为2
	 */
	
	private int iNumExtraBands = 2;
	/**
	 * 整体scf计算的最大循环数
	 */
	private int iNumMaxIteration = 300;    
	private String sSwEvalEigDiff = "on";
	private boolean bSwEvalEigDiff = true;
	private double dDeltaEigenvalue = 1.0E-14;
	private String sDeltaEigenvalueUnit = "hartree";
	private int iEkSuccession = 3;
	private int iPrecalculation = 9;  
	/**
	 * Stored together with iDRowCount, but the two are set separately. Replacing the array does
	 * not update the count.
	 */
	private String[][] sDirectinData;
	/**
	 * Reader state kept as fields. After the URL constructor finishes, sAcr is null if every line
	 * was consumed, or holds the first line whose keyword was not recognized.
	 */
	private String sAcr = null;
	private String sub_sAcr = null;
	private boolean bKpointisOK = false;
	private int iDRowCount = 0;//sDirectinData 行数
	private boolean judgeConvergence = true;
	
	/**
	 * The first whitespace-separated token of each line is matched case-insensitively, and extra
	 * tokens after those a keyword consumes are ignored. Example: "cutoff_wf 30.0 rydberg" sets
	 * dCutoffWf to 30.0 and its unit to "rydberg"; "NX 6" sets iNx to 6. A blank line or a missing
	 * value or unit token makes nextToken throw NoSuchElementException, and a malformed number
	 * throws NumberFormatException. In every case the finally block closes the reader before the
	 * exception leaves the constructor. Keys absent from the file keep their defaults.
	 */
	public DefaultAccuracy(URL url) throws IOException {//用于读取已保存的参数文件, 遇到未知关键字时停止读取
		BufferedReader Single_Accuracy = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
		sAcr = Single_Accuracy.readLine();
		while (sAcr != null) {
			StringTokenizer tk = new StringTokenizer(sAcr);
			sub_sAcr = tk.nextToken();
			// Keywords with a unit consume two tokens. The number must come first, then the unit,
			// as the unit is taken verbatim.
			if (sub_sAcr.equalsIgnoreCase("cutoff_wf")) {
				dCutoffWf = Double.parseDouble(tk.nextToken());
				sCutoffWfUnit = tk.nextToken();
			} else if (sub_sAcr.equalsIgnoreCase("cutoff_cd")) {
				dCutoffCd = Double.parseDouble(tk.nextToken());
				sCutoffCdUnit = tk.nextToken();
			} else if (sub_sAcr.equalsIgnoreCase("method")) {
				sKsamplingMethod = tk.nextToken();
			} else if (sub_sAcr.equalsIgnoreCase("nx")) {
				iNx = Integer.parseInt(tk.nextToken());
			} else if (sub_sAcr.equalsIgnoreCase("ny")) {
				iNy = Integer.parseInt(tk.nextToken());
			}else if (sub_sAcr.equalsIgnoreCase("nz")) {
				iNz = Integer.parseInt(tk.nextToken());
			}else if (sub_sAcr.equalsIgnoreCase("k1")) {
				dK1 = Double.parseDouble(tk.nextToken());
			}else if (sub_sAcr.equalsIgnoreCase("k2")) {
				dK2 = Double.parseDouble(tk.nextToken());
			}else if (sub_sAcr.equalsIgnoreCase("k3")) {
				dK3 = Double.parseDouble(tk.nextToken());
			}else if (sub_sAcr.equalsIgnoreCase("smearingMethod")) {
				sSmearingMethod = tk.nextToken();
			}else if (sub_sAcr.equalsIgnoreCase("smearingWidth")) {
				dSmearingWidth = Double.parseDouble(tk.nextToken());
				sSmearingWidthUnit = tk.nextToken();
			}else if (sub_sAcr.equalsIgnoreCase("xctype")) {
				sXctype = tk.nextToken();
			}else if (sub_sAcr.equalsIgnoreCase("delta_total_energy")) {
				dDeltaTotalEnergy= Double.parseDouble(tk.nextToken());
				sDeltaTotalEnergyUnit = tk.nextToken();
			}else if (sub_sAcr.equalsIgnoreCase("max_force_for_edelta_initial")) {
				dMaxForceForEdeltaInitial = Double.parseDouble(tk.nextToken());
				sMaxForceForEdeltaInitialUnit = tk.nextToken();
			}else if (sub_sAcr.equalsIgnoreCase("succession")) {
				iSuccession = Integer.parseInt(tk.nextToken());
			}else if (sub_sAcr.equalsIgnoreCase("max_force")) {
				dMaxForce = Double.parseDouble(tk.nextToken());
				sMaxForceUnit = tk.nextToken();
			}else if (sub_sAcr.equalsIgnoreCase("initial_wavefunctions")) {
				sInitialWavefunctions = tk.nextToken();
			}else if (sub_sAcr.equalsIgnoreCase("initial_charge_density")) {
				sInitialChargeDensity = tk.nextToken();
			}else if (sub_sAcr.equalsIgnoreCase("nel_Ylm")) {
				iNelYlm = Integer.parseInt(tk.nextToken());
			}else if (sub_sAcr.equalsIgnoreCase("num_extra_bands")) {
				iNumExtraBands = Integer.parseInt(tk.nextToken());
			}else if (sub_sAcr.equalsIgnoreCase("num_max_iteration")) {
				iNumMaxIteration = Integer.parseInt(tk.nextToken());
			}else if (sub_sAcr.equalsIgnoreCase("sw_eval_eig_diff")) {
				// The raw token is always stored, but the boolean changes only for "on" or "off"
				// in any case. Example: "ON" sets true, while "maybe" stores "maybe" and leaves
				// bSwEvalEigDiff at its previous value.
				sSwEvalEigDiff = tk.nextToken();
				if(sSwEvalEigDiff.equalsIgnoreCase("on")){
				    bSwEvalEigDiff = true;}
				if(sSwEvalEigDiff.equalsIgnoreCase("off")){
				    bSwEvalEigDiff = false;}
			}else if (sub_sAcr.equalsIgnoreCase("delta_eigenvalue")) {
				dDeltaEigenvalue = Double.parseDouble(tk.nextToken());
				sDeltaEigenvalueUnit = tk.nextToken();
			}else if (sub_sAcr.equalsIgnoreCase("ek_succession")) {
				iEkSuccession = Integer.parseInt(tk.nextToken());
			}else {
				break;
			}
			sAcr = Single_Accuracy.readLine();
		}
		} finally {
			Single_Accuracy.close();
		}
	}
	
	/**
	 * Every field keeps its initializer default, as if an empty file had been read.
	 */
	public DefaultAccuracy() {

	}

	double getCutoffWf() {
		return dCutoffWf;
	}

	void setCutoffWf(double cutoffWf) {
		this.dCutoffWf = cutoffWf;
	}

	String getCutoffWfUnit() {
		return sCutoffWfUnit;
	}

	void setCutoffWfUnit(String cutoffWfUnit) {
		this.sCutoffWfUnit = cutoffWfUnit;
	}

	double getCutoffCd() {
		return dCutoffCd;
	}

	void setCutoffCd(double cutoffCd) {
		this.dCutoffCd = cutoffCd;
	}

	String getCutoffCdUnit() {
		return sCutoffCdUnit;
	}

	void setCutoffCdUnit(String cutoffCdUnit) {
		this.sCutoffCdUnit = cutoffCdUnit;
	}

	int getNumBand() {
		return iNumBands;
	}

	void setNumBand(int numBand) {
		this.iNumBands = numBand;
	}

	String getKsamplingMethod() {
		return sKsamplingMethod;
	}

	void setKsamplingMethod(String ksamplingMethod) {
		this.sKsamplingMethod = ksamplingMethod;
	}

	int getNx() {
		return iNx;
	}

	void setNx(int nx) {
		this.iNx = nx;
	}

	int getNy() {
		return iNy;
	}

	void setNy(int ny) {
		this.iNy = ny;
	}

	int getNz() {
		return iNz;
	}

	void setNz(int nz) {
		this.iNz = nz;
	}

	double getK1() {
		return dK1;
	}

	void setK1(double k1) {
		this.dK1 = k1;
	}

	double getK2() {
		return dK2;
	}

	void setK2(double k2) {
		this.dK2 = k2;
	}

	double getK3() {
		return dK3;
	}

	void setK3(double k3) {
		this.dK3 = k3;
	}

	String getSmearingMethod() {
		return sSmearingMethod;
	}

	void setSmearingMethod(String smearingMethod) {
		this.sSmearingMethod = smearingMethod;
	}

	double getSmearingWidth() {
		return dSmearingWidth;
	}

	void setSmearingWidth(double smearingWidth) {
		this.dSmearingWidth = smearingWidth;
	}

	String getSmearingWidthUnit() {
		return sSmearingWidthUnit;
	}

	void setSmearingWidthUnit(String smearingWidthUnit) {
		this.sSmearingWidthUnit = smearingWidthUnit;
	}

	String getXctype() {
		return sXctype;
	}

	void setXctype(String xctype) {
		this.sXctype = xctype;
	}

	double getDeltaTotalEnergy() {
		return dDeltaTotalEnergy;
	}

	void setDeltaTotalEnergy(double deltaTotalEnergy) {
		this.dDeltaTotalEnergy = deltaTotalEnergy;
	}

	String getDeltaTotalEnergyUnit() {
		return sDeltaTotalEnergyUnit;
	}

	void setDeltaTotalEnergyUnit(String deltaTotalEnergyUnit) {
		this.sDeltaTotalEnergyUnit = deltaTotalEnergyUnit;
	}

	double getMaxForceForEdeltaInitial() {
		return dMaxForceForEdeltaInitial;
	}

	void setMaxForceForEdeltaInitial(double maxForceForEdeltaInitial) {
		this.dMaxForceForEdeltaInitial = maxForceForEdeltaInitial;
	}

	String getMaxForceForEdeltaInitialUnit() {
		return sMaxForceForEdeltaInitialUnit;
	}

	void setMaxForceForEdeltaInitialUnit(String maxForceForEdeltaInitialUnit) {
		this.sMaxForceForEdeltaInitialUnit = maxForceForEdeltaInitialUnit;
	}

	int getSuccession() {
		return iSuccession;
	}

	void setSuccession(int succession) {
		this.iSuccession = succession;
	}

	double getMaxForce() {
		return dMaxForce;
	}

	void setMaxForce(double maxForce) {
		this.dMaxForce = maxForce;
	}

	String getMaxForceUnit() {
		return sMaxForceUnit;
	}

	void setMaxForceUnit(String maxForceUnit) {
		this.sMaxForceUnit = maxForceUnit;
	}

	String getInitialWavefunctions() {
		return sInitialWavefunctions;
	}

	void setInitialWavefunctions(String initialWavefunctions) {
		this.sInitialWavefunctions = initialWavefunctions;
	}

	double getMszInitialMat() {
		return dMszInitialMat;
	}

	void setMszInitialMat(double mszInitialMat) {
		this.dMszInitialMat = mszInitialMat;
	}

	double getEpsSolveHxEqEx() {
		return dEpsSolveHxEqEx;
	}

	void setEpsSolveHxEqEx(double epsSolveHxEqEx) {
		this.dEpsSolveHxEqEx = epsSolveHxEqEx;
	}
	
	String getInitialChargeDensity() {
		return sInitialChargeDensity;
	}

	void setInitialChargeDensity(String initialChargeDensity) {
		this.sInitialChargeDensity = initialChargeDensity;
	}

	/**
	 * Returns the separate dCutoff_wf field, not dCutoffWf. The two getters can disagree.
	 */
	double getCutoff_wf() {
		return dCutoff_wf;
	}

	void setCutoff_wf(double cutoffWf) {
		this.dCutoff_wf = cutoffWf;
	}

	String getCutoff_wfUnit() {
		return sCutoff_wfUnit;
	}

	void setCutoff_wfUnit(String cutoffWfUnit) {
		this.sCutoff_wfUnit = cutoffWfUnit;
	}
	int getNelYlm() {
		return iNelYlm;
	}

	void setNelYlm(int nelYlm) {
		this.iNelYlm = nelYlm;
	}

	int getNumExtraBands() {
		return iNumExtraBands;
	}

	void setNumExtraBands(int numExtraBands) {
		this.iNumExtraBands = numExtraBands;
	}

	int getNumMaxIteration() {
		return iNumMaxIteration;
	}

	void setNumMaxIteration(int numMaxIteration) {
		this.iNumMaxIteration = numMaxIteration;
	}

	boolean getSwEvalEigDiff() {
		return bSwEvalEigDiff;
	}

	void setSwEvalEigDiff(boolean swEvalEigDiff) {
		this.bSwEvalEigDiff = swEvalEigDiff;
	}

	double getDeltaEigenvalue() {
		return dDeltaEigenvalue;
	}

	void setDeltaEigenvalue(double deltaEigenvalue) {
		this.dDeltaEigenvalue = deltaEigenvalue;
	}

	String getDeltaEigenvalueUnit() {
		return sDeltaEigenvalueUnit;
	}

	void setDeltaEigenvalueUnit(String deltaEigenvalueUnit) {
		this.sDeltaEigenvalueUnit = deltaEigenvalueUnit;
	}

	int getEkSuccession() {
		return iEkSuccession;
	}

	void setEkSuccession(int ekSuccession) {
		this.iEkSuccession = ekSuccession;
	}

    /**
     * Flag read and written only through this pair. The file reader does not touch it.
     */
    boolean getbCutOffWf() {
		return bCutoff_wf;
	}

	void setbCutOffWf(boolean cutOffWf) {
		this.bCutoff_wf = cutOffWf;
	}
	String[][] getDirectinData() {
		return sDirectinData;
	}

	void setDirectinData(String[][] directinData) {
		this.sDirectinData = directinData;
	}
	boolean getKpointIsOK(){
		return bKpointisOK;
	}
	
	void setKpointIsOK(boolean kpointIsOK){
		this.bKpointisOK = kpointIsOK;
	}
	/**
	 * Returns the count last passed to setDirectInRowCount. It is not derived from the length of
	 * sDirectinData.
	 */
	int getDirectinRowCount(){
		return iDRowCount;
	}
	void setDirectInRowCount(int rowCount){
		this.iDRowCount = rowCount;
	}
	/**
	 * Reads the same iNelYlm field as getNelYlm, so both getters and both setters stay consistent.
	 */
	public int getINelYlm() {
		return iNelYlm;
	}
	public void setINelYlm(int nelYlm) {
		this.iNelYlm = nelYlm;
	}
	public boolean isBEkcalCheck() {
		return bEkcalCheck;
	}
	public void setBEkcalCheck(boolean ekcalCheck) {
		this.bEkcalCheck = ekcalCheck;
	}
	void setEnableJudgeConvergence(boolean state){
		this.judgeConvergence = state;
	}
	
	boolean getEnableJudgeConvergence(){
		return judgeConvergence;
	}		
	/**
	 * Lookup by element symbol, matched case-insensitively, so "si" counts as "Si". Unlisted
	 * symbols get 25.0. Example: "Cl" gives 16.0, "P" gives 9.0, "H" gives 25.0. A null atom
	 * throws NullPointerException on the first equalsIgnoreCase call.
	 */
	static double getCutoffWf(String atom){
		double cutoff = 25.0;
		if(  atom.equalsIgnoreCase( "Li" ) 
		    || atom.equalsIgnoreCase( "Al" )
		    || atom.equalsIgnoreCase( "S" )
		    || atom.equalsIgnoreCase( "Cl" ) 
		    || atom.equalsIgnoreCase( "Ge" ) 
		    || atom.equalsIgnoreCase( "As" ) 
		    || atom.equalsIgnoreCase( "Se" ) 
		    || atom.equalsIgnoreCase( "Br" ) 
		    || atom.equalsIgnoreCase( "Kr" ) 
		    || atom.equalsIgnoreCase( "Xe" )  ) {
			cutoff = 16.0;
		} else if( atom.equalsIgnoreCase( "Si" ) || atom.equalsIgnoreCase( "P" ) ) {
			cutoff = 9.0;
		}
		return cutoff;
	}
	
	/**
	 * Uses the same element groups as getCutoffWf, and for those groups the result is four times
	 * the wave-function cutoff: Si and P give 36.0 (4 × 9), and the Li–Xe group gives 64.0 (4 ×
	 * 16). H, Na and Mg get 100.0, which is also 4 × 25. Every other symbol gets 144.0. Example:
	 * "Mg" gives 100.0, while "O" gives 144.0.
	 */
	static double getCutoffCd(String atom) {
		double cutoff = 144.0;
		if(  atom.equalsIgnoreCase( "Si" ) || atom.equalsIgnoreCase( "P" ) ) {
			cutoff = 36.0;
		} else if( atom.equalsIgnoreCase( "Li" ) 
			    || atom.equalsIgnoreCase( "Al" )
			    || atom.equalsIgnoreCase( "S" )
			    || atom.equalsIgnoreCase( "Cl" ) 
			    || atom.equalsIgnoreCase( "Ge" ) 
			    || atom.equalsIgnoreCase( "As" ) 
			    || atom.equalsIgnoreCase( "Se" ) 
			    || atom.equalsIgnoreCase( "Br" ) 
			    || atom.equalsIgnoreCase( "Kr" ) 
			    || atom.equalsIgnoreCase( "Xe" ) ) {
			cutoff = 64.0;
		} else if( atom.equalsIgnoreCase( "H" ) || atom.equalsIgnoreCase( "Na" ) || atom.equalsIgnoreCase( "Mg" ) ) {
			cutoff = 100.0;
		}
		return cutoff;
	}
}
