/*
 * Reads a block-based structure text file and turns it into cell vectors, per-kind element data
 * and a band count for the settings dialog. readBdl walks each block in order: a lengths line, an
 * angles line that builds the cell vectors, and a kind-count line. Then come the per-kind header
 * lines and their atom lines, which readCoordinateLine later splits into parallel string lists.
 * Element properties come from the settings dialog's element table, and valence counts come from
 * potential files under ppdir. Each block reallocates the per-kind arrays, so after the last block
 * only its values remain; the many getters and setters expose that state.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class PhaseData {
	/**
	 * Number of raw atom lines collected so far, refreshed after every add so it equals
	 * sReadingCoords.size(); readCoordinateLine parses exactly this many lines.
	 */
	int iReadingCoordsNum = 0;

	/**
	 * Raw atom lines kept unparsed until every kind header in the block has been read;
	 * readCoordinateLine then fills the name, charge, coordinate and weight lists from them.
	 */
	ArrayList<String> sReadingCoords;
	ArrayList<String> sAtomNames;
	ArrayList<String> sChargeAmount;
	ArrayList<String> sXcoord; 
	ArrayList<String> sYcoord;
	ArrayList<String> sZcoord;
	ArrayList<String> sAtomWeight;
	ArrayList<String> sMobile;
	ArrayList<String> sWeight;
	ArrayList<String> sThermo;
	ArrayList<String> sAtomListNo;

	private double dChargeAmount[][];
	private double dXcoord[][];
	private double dYcoord[][];
	private double dZcoord[][];
	private double dAtomWeight[][];	
	private int iMobile[];
	private int iThermo[];
	private int iWeight[];
	private String[][] sAtomName;
	private int[][] iAtomType;
	private int[][] iFirstAtomPairNo; 
	private int[][] iSecondAtomPairNo;
	private int[][] iAtomPairType; 
	private int[] iIval;   
	private int[] iBand;
	private int iAtomInMol[];
	private int iAtomInMol_BondNum[];

	private String sMolName[];
	private int iMolNum[]; 

	private int iAtomKind;
	private int iFormatID;
	private int iBandSum;
	private int iBandCheck;
	private int iAtomSum = 0;
	
    private String[][] sCoords = null;
    private String[][] sElements;	
	private String currentLine;
	private String token;
	
	private String[] sELEMENT; 
	private int[] iNUM_Element; 
	private double[] dMASS_Element;	
	private String[] sPOT_Element; 
	private double[] dZETA_Element;
	
	private double dX;
	private double dY;
	private double dZ;
	private double dAlpha;
	private double dBeta;
	private double dGamma;

	private double[] latticeRange = new double[6];

	private boolean isVector = false;  

	private String cellUnit = "angstrom";

	private File ppdir;  
	/**
	 * Cell vectors; getResultPrimitive replaces all three arrays whenever read2ndLine runs.
	 */
	private double dA_Vec[] = new double[3];
	private double dB_Vec[] = new double[3];
	private double dC_Vec[] = new double[3];

	private ElementList els;
	SettingsDialog settingsDialog;	
   	String sMessageText = null;
    
    /**
     * settingsDialog supplies the element table and receives the band count; ppdir is the
     * directory searched for potential files.
     */
    public PhaseData(SettingsDialog settingsDialog, File ppdir){
    	this.settingsDialog = settingsDialog;
    	this.ppdir = ppdir;
    }
	/**
	 * Reads blocks until the line read after a block is null. A missing line inside a block passes
	 * null to StringTokenizer, which throws NullPointerException, and that exception is not caught
	 * here. IOExceptions are printed, and the method then returns normally.
	 */
	public void readBdl(java.io.FileInputStream file) throws IOException {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(file));
			// Priming read: the loop test needs this line, and it doubles as the first header line
			// of the block.
			currentLine = br.readLine();
			while (currentLine != null) {
				StringTokenizer tokens = new StringTokenizer(currentLine);
				read1stLine(tokens);

				StringTokenizer tokens2 = new StringTokenizer(br.readLine());
				read2ndLine(tokens2);

				StringTokenizer tokens3 = new StringTokenizer(br.readLine());
				read3rdLine(tokens3);

				// Sized by the iAtomKind that read3rdLine has just set; allocating here discards
				// any previous block's values.
				sMolName = new String[iAtomKind];
				iMolNum = new int[iAtomKind];
				iAtomInMol = new int[iAtomKind];
				iAtomInMol_BondNum = new int[iAtomKind];
				sAtomNames = new ArrayList<String>();
				sReadingCoords = new ArrayList<String>();
				sChargeAmount = new ArrayList<String>();
				sXcoord = new ArrayList<String>(); 
				sYcoord = new ArrayList<String>();
				sZcoord = new ArrayList<String>();
				sAtomWeight = new ArrayList<String>();
				sELEMENT = new String[iAtomKind];
				sPOT_Element = new String[iAtomKind];
				iNUM_Element = new int[iAtomKind]; 
				dMASS_Element = new double[iAtomKind];
				dZETA_Element = new double[iAtomKind];
				iIval = new int[iAtomKind]; 
				iBand = new int[iAtomKind];

				loop:
				for (int j = 0; j < iAtomKind; j++) {
					StringTokenizer tokens4 = new StringTokenizer(br.readLine());
					// The leading label token is dropped; the remaining fields are element symbol,
					// count, atoms of this kind and bond count.
					token = tokens4.nextToken();
					sMolName[j] = tokens4.nextToken();
					iMolNum[j] = Integer.parseInt(tokens4.nextToken());
					iAtomInMol[j] = Integer.parseInt(tokens4.nextToken());
					iAtomInMol_BondNum[j] = Integer.parseInt(tokens4.nextToken());
					// With a bond count of zero, exactly iAtomInMol[j] following lines are atom
					// lines, so the reader stays aligned for the next kind header.
					if (iAtomInMol_BondNum[j] == 0) {
						for (int k = 0; k < iAtomInMol[j]; k++) {
							sReadingCoords.add(br.readLine());
							iReadingCoordsNum = sReadingCoords.size();
						}
					}
					else {
						// molecules with bonds are not supported
						UIManager.put("Not read the molecular structure file.", "OK");
						String sTitle = "Error_Message";
						String sMsg = "Not read molecular structure file.";
						int iType = JOptionPane.ERROR_MESSAGE;
						
						// Returning here skips the rest of the file, so fields set for this block
						// stay partly filled and setNumBands is not called for it.
						JOptionPane.showMessageDialog(getContentPane(),sMsg, sTitle, iType);
						return;
					}
				}
				// Provisional total from the raw line count; atomSum overwrites it at the end of
				// the block.
				setAtomSum(iReadingCoordsNum);

				readCoordinateLine();

				// These setters assign the same list references that readCoordinateLine just
				// filled.
				setSAtomNames(sAtomNames); 
				setSChargeAmount(sChargeAmount);
				setSXcoord(sXcoord);
				setSYcoord(sYcoord);
				setSZcoord(sZcoord);
				setSAtomWeight(sAtomWeight);	
				
				// Table values arrive as strings and are parsed here; a non-numeric value makes
				// parseInt or parseDouble throw NumberFormatException, which readBdl does not
				// catch.
				ElementTable elementTable = settingsDialog.getElementTable();
				
				for(int i = 0; i < iAtomKind; i++){
					String symb = sMolName[i];
					sELEMENT[i] = symb;
					iNUM_Element[i] = Integer.parseInt(elementTable.getAtomNumber(symb));
					dMASS_Element[i] = Double.parseDouble(elementTable.getMass(symb));
					sPOT_Element[i] = elementTable.getPotential(symb);
					dZETA_Element[i] = Double.parseDouble(elementTable.getZeta(symb));
					
					// First looks for ppdir/name; if that is absent, it tries ppdir/name/name.
					File ppfile = new File(ppdir, sPOT_Element[i]);
					// second try using subdirectory
					if(!ppfile.exists())ppfile = new File(ppfile, sPOT_Element[i]);
					
					// When neither path exists, iIval[i] keeps the 0 from the fresh array, so this
					// kind adds no bands.
					if(ppfile.exists()){
						PotentialFileReader ppreader = new PotentialFileReader(ppfile);
						ppreader.read();
						iIval[i] = ppreader.getIval();
					}
					
					// Integer division. With 8 atoms and iIval 6, this gives 8 * 3 = 24.
					// An odd iIval of 7 also gives 3 per atom.
					iBand[i] = iAtomInMol[i] * (iIval[i] / 2);
				}
				// Example: two kinds with bands 24 and 8 give a sum of 32, so setNumBands receives
				// 52.
				iBandSum = bandSum(iBand);
				iBandCheck = iBandSum + 20;
				iAtomSum = atomSum(iAtomInMol);
				// A non-null line starts another block and is parsed as that block's lengths line.
				currentLine = br.readLine();
				
				settingsDialog.setNumBands(iBandCheck);
			}

			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With a null parent component, JOptionPane centers the dialog on a default frame.
	 */
	private Component getContentPane() {
		return null;
	}
	void setLatticeRange(double[] latticeRange){
		this.latticeRange = latticeRange;
	}
	double[] getLatticeRange(){
		return latticeRange;
	}
	/**
	 * Sums the first iAtomKind entries, so the array needs at least that many elements.
	 */
	int bandSum(int[] iBand)
	{
		int iBandSum = 0;
		for(int i = 0; i < iAtomKind; i++)
		{
			iBandSum += iBand[i];			
		}
		return iBandSum;
	}

	/**
	 * Sums iAtomInMol over the iAtomKind kinds; for example, kinds with 2 and 4 atoms give 6.
	 */
	int atomSum(int[] iAtom)
	{
		int iAtomSum = 0;
		for(int i = 0; i < iAtomKind; i++)
		{
			iAtomSum += iAtomInMol[i];			
		}
		return iAtomSum;
	}
	/**
	 * Drops each line's first token, then picks the layout by how many tokens remain. With 7, the
	 * fields are name, a skipped token, charge, x, y, z and weight. With 6, the name may be fused
	 * with another field, and any other count adds nothing.
	 */
	void readCoordinateLine()
	{
		for (int i = 0; i < iReadingCoordsNum; i++) {
			StringTokenizer tokens5 = new StringTokenizer(sReadingCoords.get(i));
			token = tokens5.nextToken();
			int iTk5Count = tokens5.countTokens();
			if (iTk5Count == 7) {
				sAtomNames.add(tokens5.nextToken());
				token = tokens5.nextToken();
				sChargeAmount.add(tokens5.nextToken());
				sXcoord.add(tokens5.nextToken());
				sYcoord.add(tokens5.nextToken());
				sZcoord.add(tokens5.nextToken());
				sAtomWeight.add(tokens5.nextToken());
			}

			if (iTk5Count == 6) {
				token = tokens5.nextToken();
				int length = token.length();
				// A short token is taken whole as the name; a 3–4 character token keeps its first
				// two characters, so "Si01" gives "Si". A longer token adds no name while the five
				// values are still added.
				if (length == 1 || length == 2) {
					sAtomNames.add(token);
				}
				if (length == 3 || length == 4) {
					sAtomNames.add(token.substring(0,2));
					token = token.substring(2);
				}
				sChargeAmount.add(tokens5.nextToken());
				sXcoord.add(tokens5.nextToken());
				sYcoord.add(tokens5.nextToken());
				sZcoord.add(tokens5.nextToken());
				sAtomWeight.add(tokens5.nextToken());
			}
		}
	}

	/**
	 * Label token first, then the three cell lengths; fewer tokens make nextToken throw
	 * NoSuchElementException.
	 */
	void read1stLine(StringTokenizer tokens) {
		token = tokens.nextToken();
		dX = Double.parseDouble(tokens.nextToken());
		dY = Double.parseDouble(tokens.nextToken());
		dZ = Double.parseDouble(tokens.nextToken());
	}

	/**
	 * The angles are in degrees; the cell vectors are built from the lengths set by read1stLine,
	 * so that line must be read first.
	 */
	void read2ndLine(StringTokenizer tokens2) {
		token = tokens2.nextToken();
		dAlpha = Double.parseDouble(tokens2.nextToken());
		dBeta = Double.parseDouble(tokens2.nextToken());
		dGamma = Double.parseDouble(tokens2.nextToken());
		getResultPrimitive( dX,  dY,  dZ,  dAlpha,  dBeta,  dGamma);
	}	

	/**
	 * One value sets the kind count; two values also set the format id. Any other count leaves
	 * both unchanged from the previous block.
	 */
	void read3rdLine(StringTokenizer tokens3) {
		token = tokens3.nextToken();
		int iTk3Count = tokens3.countTokens();
		if (iTk3Count == 1) 
			iAtomKind = Integer.parseInt(tokens3.nextToken());
		if (iTk3Count == 2) {
			iAtomKind = Integer.parseInt(tokens3.nextToken());
			iFormatID = Integer.parseInt(tokens3.nextToken());
		}
	}
	double getdX() {
		return dX;
	}
	void setdX(double d) {
		this.dX = d;
	}
	double getdY() {
		return dY;
	}
	void setdY(double d) {
		this.dY = d;
	}
	double getdZ() {
		return dZ;
	}
	void setdZ(double d) {
		this.dZ = d;
	}
	double getAlpha() {
		return dAlpha;
	}
	void setAlpha(double d) {
		this.dAlpha = d;
	}
	double getBeta() {
		return dBeta;
	}
	void setBeta(double d) {
		this.dBeta = d;
	}
	double getGamma() {
		return dGamma;
	}
	void setGamma(double d) {
		this.dGamma = d;
	}
	int getAtomKind() {
		return iAtomKind;
	}
	void setAtomKind(int i) {
		this.iAtomKind = i;
	}
	int getFormatID() {
		return iFormatID;
	}
	void setFormatID(int i) {
		this.iFormatID = i;
	}	
	String[] getMolName() {
		return sMolName;
	}
	void setMolName(String[] s) {
		this.sMolName = s;
	}
	int[] getAtomInMol() {
		return iAtomInMol;
	}
	void setAtomInMol(int[] i) {
		this.iAtomInMol = i;
	}
	int[] getAtomInMol_BondNum() {
		return iAtomInMol_BondNum;
	}
	void setAtomInMol_BondNum(int[] i) {
		this.iAtomInMol_BondNum = i;
	}
	String[][] getAtomName() {
		return sAtomName;
	}
	void setAtomName(String[][] s) {
		this.sAtomName = s;
	}
	int[][] getAtomType() {
		return iAtomType;
	}
	void setAtomType(int[][] i) {
		this.iAtomType = i;
	}
	double[][] getChargeAmount() {
		return dChargeAmount;
	}
	void setChargeAmount(double[][] d) {
		this.dChargeAmount = d;
	}
	double[][] getXcoord() {
		return dXcoord;
	}
	void setXcoord(double[][] d) {
		this.dXcoord = d;
	}
	double[][] getYcoord() {
		return dYcoord;
	}
	void setYcoord(double[][] d) {
		this.dYcoord = d;
	}
	double[][] getZcoord() {
		return dZcoord;
	}
	void setZcoord(double[][] d) {
		this.dZcoord = d;
	}
	double[][] AtomWeight() {
		return dAtomWeight;
	}
	void setAtomWeight(double[][] d) {
		this.dAtomWeight = d;	
	}
	int[][] getFirstAtomPairNo() {
		return iFirstAtomPairNo;
	}
	void setFirstAtomPairNo(int[][] i) {
		this.iFirstAtomPairNo = i;
	}
	int[][] getSecondAtomPairNo() {
		return iSecondAtomPairNo;
	}
	void setSecondAtomPairNo(int[][] i) {
		this.iSecondAtomPairNo = i;
	}
	int[][] getAtomPairType() {
		return iAtomPairType;
	}
	void setAtomPairType(int[][] i) {
		this.iAtomPairType = i;
	}
	int[] getBandNum() {
		return this.iIval;
	}
	void setBandNum(int[] i) {
		this.iBand = i;	
	}
	int getBandSum() {
		return iBandSum;
	}
	void setBandSum(int i) {
		this.iBandSum = i;	
	}
	int getBandCheck() {
		return iBandCheck;
	}
	void setBandCheck(int i) {
		this.iBandCheck = i;	
	}
	int getAtomSum() {
		return iAtomSum;
	}
	void setAtomSum(int i) {
		this.iAtomSum = i;	
	}
	String[] getELEMENT(){
		return sELEMENT;
	}
	void setELEMENT(String[] s){
		this.sELEMENT = s;
	}
	int[] getNumElement(){
		return iNUM_Element;
	}	
	void setNumElement(int[] i){
		iNUM_Element = i;
	}
	double[] getMassElement(){
		return dMASS_Element;
	}	
	void setMassElement(double[] d){
		this.dMASS_Element = d;
	}
	String[] getPotElement(){
		return sPOT_Element;
	}
	void setPotElement(String[] s){
		this.sPOT_Element = s;
	}
	double[] getZetaElement(){
		return dZETA_Element;
	}
	void setZetaElement(double[] d){
		this.dZETA_Element = d;
	}
    boolean isVector(){
    	return isVector;
    }
    void isVector(boolean isVector){
    	this.isVector = isVector;
    }
    String getCellUnit(){
    	return cellUnit;
    }
    void setCellUnit(String unit){
    	cellUnit = unit;
    }
    double[] getAVec(){
    	return dA_Vec;
    }
    void setAVec(double[] d){
    	this.dA_Vec = d;
    }
    double[] getBVec(){
    	return dB_Vec;
    }
    void setBVec(double[] d){
    	this.dB_Vec = d;
    }
    double[] getCVec(){
    	return dC_Vec;
    }
    void setCVec(double[] d){
    	this.dC_Vec = d;
    }	
    int[] getIMobile(){
    	return iMobile;
    }
    void setIMobile(int[] mobile){
    	this.iMobile = mobile;
    }	
    int[] getIThermo(){
    	return iThermo;
    }
    void setIThermo(int[] thermo){
    	this.iThermo = thermo;
    }
    int[] getIWeight(){
    	return iWeight;
    }
    void setIWeight(int[] weight){
    	this.iWeight = weight;
    }
    String[][] getSCoords(){
    	return sCoords;
    }
    void setSCoords(String[][] coords){
    	this.sCoords = coords;
    }	
    String[][] getSElements(){
    	return sElements;	
    }
    void setSElements(String[][] elements){
    	this.sElements = elements;
    }
	// builds the primitive cell vectors from lattice lengths and angles (degrees)
	void getResultPrimitive(double lenA, double lenB, double lenC, double alpha, double beta, double gamma) {
		 // New arrays are created, so arrays returned earlier by getAVec and the other vector
		 // getters keep their old values.
		 dA_Vec = new double[3];
		 dB_Vec = new double[3];
		 dC_Vec = new double[3];

		// Converts the angles from degrees to radians for Math.sin and Math.cos.
		double al = alpha * Math.PI / 180;
		double be = beta * Math.PI / 180;
		double ga = gamma * Math.PI / 180;
		double cos_al = Math.cos(al);
		double sin_be = Math.sin(be);
		double cos_be = Math.cos(be);
		double sin_ga = Math.sin(ga);
		double cos_ga = Math.cos(ga);
		// The cos_be factor cancels in s*cos_be below, so the y part of C is lenC*(cos_al -
		// cos_ga*cos_be)/sin_ga.
		double s = (cos_ga*cos_be-cos_al)/sin_ga/cos_be;

		// A lies along x, and B lies in the xy plane at angle gamma from A; for 5, 5, 5 and 90°
		// angles, A=(5,0,0), B≈(0,5,0) and C≈(0,0,5).
		dA_Vec[0] = lenA;
		dA_Vec[1] = 0.0;
		dA_Vec[2] = 0.0;
		dB_Vec[0] = lenB*cos_ga;
		dB_Vec[1] = lenB*sin_ga;
		dB_Vec[2] = 0.0;
		dC_Vec[0] = lenC*cos_be;
		dC_Vec[1] = -lenC*s * cos_be;
		// The z part takes the length still left over, so that cx²+cy²+cz² = lenC²; this is real
		// only while sin²β ≥ (s·cosβ)².
		dC_Vec[2] = lenC*Math.sqrt(sin_be*sin_be - s*s *cos_be*cos_be);
	}
	ArrayList<String> getSAtomNames(){
		return sAtomNames;
	}
	void setSAtomNames(ArrayList<String> atomNames){
		this.sAtomNames = atomNames;
	}
	ArrayList<String> getSAtomWeight(){
		return this.sAtomWeight;
	}
	void setSAtomWeight(ArrayList<String> atomWeight){
		this.sAtomWeight = atomWeight;
	}
	ArrayList<String> getSChargeAmount(){
		return this.sChargeAmount;
	}
	void setSChargeAmount(ArrayList<String> chargeAmount){

		this.sChargeAmount = chargeAmount;
	}
	ArrayList<String> getSXcoord(){
		return this.sXcoord;
	}
	void setSXcoord(ArrayList<String> xcoord){
		this.sXcoord = xcoord; 
	}
	ArrayList<String> getSYcoord(){
		return this.sYcoord; 
	}
	void setSYcoord(ArrayList<String> ycoord){
		this.sYcoord = ycoord;
	}
	ArrayList<String> getSZcoord(){
		return this.sZcoord;
	}
	void setSZcoord(ArrayList<String> zcoord){
		this.sZcoord = zcoord;
	}
	ArrayList<String> getSMobile(){
		return sMobile;
	}
	void setSMobile(ArrayList<String> mobile){
		this.sMobile = mobile;
	}  
	ArrayList<String> getSThermo(){ 
		return sThermo;
	}
	void setSThermo(ArrayList<String> thermo){
		this.sThermo = thermo;
	}
	ArrayList<String> getSWeight(){
		return sWeight;
	}
	void setSWeight(ArrayList<String> weight){
		this.sWeight = weight;
	}
	ArrayList<String> getSAtomListNo(){
		return sAtomListNo;
	}
	void setSAtomListNo(ArrayList<String> atomListNo){
		this.sAtomListNo = atomListNo;
	}

}
