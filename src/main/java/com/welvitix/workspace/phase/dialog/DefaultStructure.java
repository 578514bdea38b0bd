/*
 * Holds the crystal-structure settings for a dialog, either read from a keyword file at a URL or
 * left at field defaults by the no-argument constructor. The URL constructor fills only the scalar
 * keyword fields plus bSwInversion and bSwFix. The tables, the cell vectors and the flags
 * bMisalignment, bGenerators, bAfGenerator and bTotalSpin change only through the package-private
 * setters. Array getters hand back the stored array itself, so a caller's edits change this
 * object's state.
 */
package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

public class DefaultStructure {

	private String sUnitCellType = null;
	private String sSymmetryMethod = null;
	private double dMisalignment = 0;
	private String sMisalignment=null;
	private boolean bMisalignment=false;
	private String sLatticeSystem = null;
	private boolean bGenerators=false;
	private boolean bAfGenerator=false;
	private int iNumGenerator = 0;
	private String sNumGenerator=null;
	private String sSwInversion = null;
	private boolean bSwInversion = false;
	private String sCrystalStructure = null;
	private String sMagneticState = null;
	private String sSwFix = null;
	/**
	 * Has no initializer, so it is false unless the file says "yes" or a setter changes it.
	 */
	private boolean bSwFix;
	private double dTotalSpin = 0;
	private boolean bTotalSpin=false;
	private String sCoordinateSys = null;
	private String[][] sElementList;
	private int iElementRow = 0;
	private String[][] sAtomList;
	/**
	 * The parser's current line and its first token are kept as fields, so after construction sStr
	 * holds null at end of input or the line whose keyword stopped the parse.
	 */
	private String sStr = null;
	private String sub_sStr = null;
	//for CellVectors function
	private String sCellLengthUnit="angstrom";
	private boolean bSelectBravais=true;
	private boolean isLatticeSystem=false;
	/**
	 * Each row is a label followed by three empty strings; setCellVector replaces the whole array
	 * rather than filling these cells.
	 */
	private String[][] sCellVector={{"a_vector","","",""},{"b_vector","","",""},{"c_vector","","",""}};;
	/**
	 * Three rows of five strings, with the first column "1" to "3"; sGeneratorDatas and
	 * sAfGeneratorDatas stay null until their setters run.
	 */
	private String[][] sGeneratorData = {{"1","e","0/1","0/1","0/1"},
			{"2","e","0/1","0/1","0/1"},{"3","e","0/1","0/1","0/1"}};
	private String[][] sGeneratorDatas;
	private String[][] sAfGeneratorDatas;
	private String[][] sAfGeneratorData={{"1","e","0/1","0/1","0/1"}};

	/**
	 * Reads one "keyword value" pair per line, matching keywords case-insensitively; a keyword
	 * repeated later overwrites the earlier value.
	 */
	public DefaultStructure(URL url) throws IOException {
		StringTokenizer tk;
		// If openStream throws, the IOException leaves before the try, so there is no reader to
		// close.
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
		sStr = reader.readLine();
		while(sStr!=null) {
			tk=new StringTokenizer(sStr);
			// A blank line has no token, so nextToken throws NoSuchElementException; a keyword
			// with no value throws the same way.
			sub_sStr = tk.nextToken();
			if (sub_sStr.equalsIgnoreCase("unit_cell_type")) {
				sUnitCellType = tk.nextToken();
			} else if (sub_sStr.equalsIgnoreCase("symmetryMethod")) {
				sSymmetryMethod = tk.nextToken();
			} else if (sub_sStr.equalsIgnoreCase("misalignment")) {
				// A non-numeric value throws NumberFormatException out of the constructor, after
				// the finally block has closed the reader.
				dMisalignment = Double.parseDouble(tk.nextToken());
			} else if (sub_sStr.equalsIgnoreCase("lattice_system")) {
				sLatticeSystem = tk.nextToken();
			} else if (sub_sStr.equalsIgnoreCase("num_generators")) {
				iNumGenerator = Integer.parseInt(tk.nextToken());
			} else if (sub_sStr.equalsIgnoreCase("sw_inversion")) {
				sSwInversion = tk.nextToken();
				// Only "on" and "off" change the flag; any other value leaves it as it was, false
				// on a fresh object.
				if(sSwInversion.equalsIgnoreCase("on")){bSwInversion = true;}
				if(sSwInversion.equalsIgnoreCase("off")){bSwInversion= false;}
			} else if (sub_sStr.equalsIgnoreCase("crystal_structure")) {
				sCrystalStructure = tk.nextToken();
			} else if (sub_sStr.equalsIgnoreCase("magnetic_state")) {
				sMagneticState = tk.nextToken();
			} else if (sub_sStr.equalsIgnoreCase("sw_fix_total_spin")) {
				sSwFix = tk.nextToken();
				if(sSwFix.equalsIgnoreCase("yes")){bSwFix = true;}
				if(sSwFix.equalsIgnoreCase("no")){bSwFix= false;}
			} else if (sub_sStr.equalsIgnoreCase("total_spin")) {
				dTotalSpin = Double.parseDouble(tk.nextToken());
			} else if (sub_sStr.equalsIgnoreCase("coordinate_system")) {
				sCoordinateSys = tk.nextToken();
			} else {
				// The first unrecognised keyword ends parsing, so known keywords on any later line
				// are ignored.
				break;
			}
			sStr = reader.readLine();
		}
		} finally {
			// Runs on normal end of input, on the break above and on any parse exception.
			reader.close();
		}
	}

	/**
	 * Leaves every field at its declared default: null strings, zero numbers, the default tables
	 * above.
	 */
	public DefaultStructure() {

	}

	String getUnitCellType(){
		return sUnitCellType;
	}

	void setUnitCellType(String value){
		this.sUnitCellType=value;
	}

	String getSymmetryMethod(){
		return sSymmetryMethod;
	}

	void setSymmetryMethod(String value){
		this.sSymmetryMethod=value;
	}

	double getMisalignment(){
		return dMisalignment;
	}

	void setMisalignment(double value){
		this.dMisalignment=value;
	}

	String getLatticeSystem(){
		return sLatticeSystem;
	}

	void setLatticeSystem(String value){
		this.sLatticeSystem=value;
	}

	int getNumGenerator(){
		return iNumGenerator;
	}

	void setNumGenerator(int value){
		this.iNumGenerator=value;
	}

	boolean getSwInversion(){
		return bSwInversion;
	}

	void setSwInversion(boolean value){
		this.bSwInversion=value;
	}

	String getCrystalStructure(){
		return sCrystalStructure;
	}

	void setCrystalStructure(String value){
		this.sCrystalStructure=value;
	}

	String getMagneticState(){
		return sMagneticState;
	}

	void setMagneticState(String value){
		this.sMagneticState=value;
	}

	boolean getSwFix(){
		return bSwFix;
	}

	void setSwFix(boolean value){
		this.bSwFix=value;
	}

	double getTotalSpin(){
		return dTotalSpin;
	}

	void setTotalSpin(double value){
		this.dTotalSpin=value;
	}

	String getCoordinateSys(){
		return sCoordinateSys;
	}

	void setCoordinateSys(String value){
		this.sCoordinateSys=value;
	}

	/**
	 * Returns the stored array, not a copy, so a caller's cell edits are seen by every later
	 * getter call.
	 */
	String[][] getGeneratorData(){
		return sGeneratorData;
	}

	void setGeneratorData(String[][] value){
		this.sGeneratorData=value;
	}

	String[][] getAfGeneratorData(){
		return sAfGeneratorData;
	}

	void setAfGeneratorData(String[][] value){
		this.sAfGeneratorData=value;
	}

	String[][] getGeneratorDatas(){
		return this.sGeneratorDatas;
	}

	void setGeneratorDatas(String[][] value){
		this.sGeneratorDatas=value;
	}

	String[][] getAfGeneratorDatas(){
		return this.sAfGeneratorDatas;
	}

	void setAfGeneratorDatas(String[][] value){
		this.sAfGeneratorDatas=value;
	}

	boolean getbMisalignment(){
		return bMisalignment;
	}

	void setbMisalignment(boolean value){
		this.bMisalignment=value;
	}

	boolean getbGenerators(){
		return bGenerators;
	}

	/**
	 * Sets the flag that getbGenerators returns.
	 */
	void setbGeerators(boolean value){
		this.bGenerators=value;
	}

	boolean getbAfGenerators(){
		return bAfGenerator;
	}

	void setbAfGenerators(boolean value){
		this.bAfGenerator=value;
	}

	boolean getbTotalSpin(){
		return bTotalSpin;
	}

	void setbTotalSpin(boolean value){
		this.bTotalSpin=value;
	}

	String[][] getAtomList(){
		return sAtomList;
	}

	void setAtomList(String[][] value){
		this.sAtomList=value;
	}

	String[][] getElementList(){
		return sElementList;
	}

	void setElementList(String[][] value){
		this.sElementList=value;
	}

	int getElementRow(){
		return iElementRow;
	}

	void setElementRow(int value){
		this.iElementRow=value;
	}

	//modules for cellVectors tab
	//**************************************************************************************************
	String[][] getCellVector(){
		return this.sCellVector;
	}

	void setCellVector(String[][] value){
		this.sCellVector=value;
	}

	String getCellLengthUnit(){
		return this.sCellLengthUnit;
	}

	void setCellLengthUnit(String value){
		this.sCellLengthUnit=value;
	}

	boolean getSelectBravais(){
		return this.bSelectBravais;
	}

	void setSelectBravais(boolean value){
		this.bSelectBravais=value;
	}

	/**
	 * Overloaded by parameter: this form reads the flag and the boolean form below writes it.
	 */
	boolean isLatticeSystem(){
		return this.isLatticeSystem;
	}

	void isLatticeSystem(boolean val){
		this.isLatticeSystem=val;
	}
	//**************************************************************************************
}
