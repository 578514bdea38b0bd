/*
 * Holds structure-evolution settings for a dialog, starting from field defaults that a keyword
 * file at a URL may override line by line. Each recognised line replaces one field, or two for
 * "dt" and "c_forc2gdiis". The thermostat tables, row and temperature counters, isOK, active and
 * the flags other than bTempCheck, bSwStress and bSetInitialVelocity change only through
 * package-private setters. As in DefaultStructure, parsing stops at the first unknown keyword, and
 * array getters return the stored arrays themselves.
 */
package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

public class DefaultStructureEvolution {

	/**
	 * The raw token from the file is kept here, while bTempCheck changes only when that token is
	 * "on" or "off".
	 */
	private String sTempCheck = "off";
	private boolean bTempCheck=false;
	private String sMethod = "quench";
	private double dDt = 100.0;
	private String sDtUnit = "au_time";
	private String sSwStress = "off";
	private boolean bSwStress=false;
	private String sSetInitialVelocity = "on";
	private boolean bSetInitialVelocity = false;
	private double dInitialTemperature = 0.0;
	private int iThermostateTemp = 300;
	private int iThermostateQmass = 10;
	/**
	 * Stays null until setSThermoValue supplies an array.
	 */
	private String[][] sThermoValue;
	/**
	 * Two separate arrays with equal starting content of four rows of three strings, so editing
	 * one through its getter leaves the other unchanged.
	 */
	private String[][] sThermoDefaultValue={{"1","300","10"},{"2","300","10"},{"3","300","10"},{"4","300","10"}};
	private String[][] sThermoData = {{"1","300","10"},{"2","300","10"},{"3","300","10"},{"4","300","10"}};
	/**
	 * Starts at 1 and is changed only by setThermoRowCount, never by the file.
	 */
	private int iThermoRowCount=1;
	private int iGdiisBoxSize = 6;
	private String sInitialMethod = "quench";
	private String sGdiisHownew = "renew";
	/**
	 * The threshold and its unit are separate fields; a "c_forc2gdiis" line sets both at once.
	 */
	private double dCForc2gdiis = 0.0025;
	private String sCForc2gdiisUnit = "hartree/bohr";
	private int iCIteration2GDIIS = 3;
	private String sEvo;
	private String sub_sEvo;
	/**
	 * Starts at 0, like iMaxTemp, until its setter runs.
	 */
	private int iTempNum;
	/**
	 * Starts true and changes only through setIsOk.
	 */
	private boolean isOK=true;
	private boolean bGdiisBoxSize=false;
	private boolean bCForc2gdiis=false;
	private boolean bCIteration2GDIIS=false;
	private boolean bInitialTemperature=false;
	private int iMaxTemp;
	private boolean active=false;



	/**
	 * Reads one keyword per line, matched case-insensitively, replacing the matching field
	 * default; a keyword repeated later overwrites the earlier value.
	 */
	public DefaultStructureEvolution(URL url) throws IOException {
		StringTokenizer tk;
		// An IOException from openStream is thrown before the try, so no reader is left open.
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
		sEvo = reader.readLine();
		while(sEvo!=null) {
			tk=new StringTokenizer(sEvo);
			// A blank line has no first token, so nextToken throws NoSuchElementException out of
			// the constructor.
			sub_sEvo = tk.nextToken();
			if (sub_sEvo.equalsIgnoreCase("tempCheck")) {
				sTempCheck = tk.nextToken();
				if(sTempCheck.equalsIgnoreCase("on")){bTempCheck=true;}
				if(sTempCheck.equalsIgnoreCase("off")){bTempCheck=false;}
			} else if (sub_sEvo.equalsIgnoreCase("method")) {
				sMethod = tk.nextToken();
			} else if (sub_sEvo.equalsIgnoreCase("dt")) {
				// Needs two tokens after the keyword: "dt 50.0 au_time" gives dDt 50.0 and sDtUnit
				// "au_time". With only "dt 50.0", dDt is already 50.0 when the next nextToken
				// throws NoSuchElementException.
				dDt = Double.parseDouble(tk.nextToken());
				sDtUnit = tk.nextToken();
			} else if (sub_sEvo.equalsIgnoreCase("sw_stress")) {
				sSwStress = tk.nextToken();
				if(sSwStress.equalsIgnoreCase("on")){bSwStress=true;}
				if(sSwStress.equalsIgnoreCase("off")){bSwStress=false;}
			} else if (sub_sEvo.equalsIgnoreCase("set_initial_velocity")) {
				sSetInitialVelocity = tk.nextToken();
				if(sSetInitialVelocity.equalsIgnoreCase("on")){bSetInitialVelocity=true;}
				if(sSetInitialVelocity.equalsIgnoreCase("off")){bSetInitialVelocity=false;}
			} else if (sub_sEvo.equalsIgnoreCase("initial_temperature")) {
				dInitialTemperature = Double.parseDouble(tk.nextToken());
			} else if (sub_sEvo.equalsIgnoreCase("thermostat_temp")) {
				// Integer.parseInt is used, so a value such as "300.5" throws
				// NumberFormatException instead of being rounded.
				iThermostateTemp = Integer.parseInt(tk.nextToken());
			} else if (sub_sEvo.equalsIgnoreCase("thermostat_qmass")) {
				iThermostateQmass = Integer.parseInt(tk.nextToken());
			} else if (sub_sEvo.equalsIgnoreCase("gdiis_box_size")) {
				iGdiisBoxSize = Integer.parseInt(tk.nextToken());
			} else if (sub_sEvo.equalsIgnoreCase("initial_method")) {
				sInitialMethod = tk.nextToken();
			} else if (sub_sEvo.equalsIgnoreCase("gdiis_hownew")) {
				sGdiisHownew = tk.nextToken();
			} else if (sub_sEvo.equalsIgnoreCase("c_forc2gdiis")) {
				// Same two-token pattern as "dt": the number comes first, then the unit string.
				dCForc2gdiis = Double.parseDouble(tk.nextToken());
				sCForc2gdiisUnit =tk.nextToken();
			} else if (sub_sEvo.equalsIgnoreCase("c_iteration2GDIIS")) {
				iCIteration2GDIIS= Integer.parseInt(tk.nextToken());
			} else {
				// The first unrecognised keyword ends parsing, and every later line is skipped.
				break;
			}
			sEvo = reader.readLine();
		}
		} finally {
			// Closes the reader on normal end, on the break and on any exception from parsing.
			reader.close();
		}
	}

	boolean isActive(){
		return active;
	}
	/**
	 * Overloaded with the getter above: this boolean form writes the flag.
	 */
	void isActive(boolean val){
		this.active=val;
	}

	boolean getTempCheck(){
		return bTempCheck;
	}

	void setTempCheck(boolean value){
		this.bTempCheck=value;
	}

	String getMethod(){
		return sMethod;
	}

	void setMethod(String value){
		this.sMethod=value;
	}

	double getDt(){
		return dDt;
	}

	void setDt(double value){
		this.dDt=value;
	}

	String getDtUnit(){
		return sDtUnit;
	}

	void setDtUnit(String value){
		this.sDtUnit=value;
	}


	boolean getSwStress(){
		return bSwStress;
	}

	void setSwStress(boolean value){
		this.bSwStress=value;
	}


	/**
	 * Returns the raw token read from the file, which is kept apart from the flag returned by
	 * getbSetInitialVelocity.
	 */
	String getSetInitialVelocity(){
		return sSetInitialVelocity;
	}

	void setSetInitialVelocity(String value){
		this.sSetInitialVelocity=value;
	}

	boolean getbSetInitialVelocity(){
		return bSetInitialVelocity;
	}

	void setbSetInitialVelocity(boolean value){
		this.bSetInitialVelocity=value;
	}

	double getInitialTemperature(){
		return dInitialTemperature;
	}

	void setInitialTemperature(double value){
		this.dInitialTemperature=value;
	}

	int getThermostateTemp(){
		return iThermostateTemp;
	}

	void setThermostateTemp(int value){
		this.iThermostateTemp=value;
	}

	int getThermostateQmass(){
		return iThermostateQmass;
	}

	void setThermostateQmass(int value){
		this.iThermostateQmass=value;
	}

	int getGdiisBoxSize(){
		return iGdiisBoxSize;
	}

	void setGdiisBoxSize(int value){
		this.iGdiisBoxSize=value;
	}

	String getInitialMethod(){
		return sInitialMethod;
	}

	void setInitialMethod(String value){
		this.sInitialMethod=value;
	}

	String getGdiisHownew(){
		return sGdiisHownew;
	}

	void setGdiisHownew(String value){
		this.sGdiisHownew=value;
	}


	double getCForc2gdiis(){
		return dCForc2gdiis;
	}

	void setCForc2gdiis(double value){
		this.dCForc2gdiis=value;
	}

	String getCForc2gdiisUnit(){
		return sCForc2gdiisUnit;
	}

	void setCForc2gdiisUnit(String value){
		this.sCForc2gdiisUnit=value;
	}

	int getCIteration2GDIIS(){
		return iCIteration2GDIIS;
	}

	void setCIteration2GDIIS(int value){
		this.iCIteration2GDIIS=value;
	}

	String[][] getThermoDefaultValue(){
		return this.sThermoDefaultValue;
	}

	void setThermoDefaultValue(String[][] value){
		this.sThermoDefaultValue=value;
	}

	/**
	 * Returns the stored array, not a copy, so edits through it change this object's table.
	 */
	String[][] getThermoData(){
		return this.sThermoData;
	}

	void setThermoData(String[][] value){
		this.sThermoData=value;
	}

	int getThermoRowCount(){
		return this.iThermoRowCount;
	}

	void setThermoRowCount(int value){
		this.iThermoRowCount=value;
	}

	boolean getIsOk(){
		return this.isOK;
	}

	void setIsOk(boolean value){
		this.isOK=value;
	}

	int getTempNum(){
		return this.iTempNum;
	}

	void setTempNum(int value){
		this.iTempNum=value;
	}

	boolean getbGdiisBoxSize(){
		return this.bGdiisBoxSize;
	}

	void setbGdiisBoxSize(boolean value){
		this.bGdiisBoxSize=value;
	}

	boolean getbCForc2gdiis(){
		return this.bCForc2gdiis;
	}
	void setbCForc2gdiis(boolean value){
		this.bCForc2gdiis=value;
	}

	boolean getbCIteration2GDIIS(){
		return this.bCIteration2GDIIS;
	}

	void setbCIteration2GDIIS(boolean value){
		this.bCIteration2GDIIS=value;
	}

	boolean getbInitialTemperature(){
		return this.bInitialTemperature;
	}

	void setbInitialTemperature(boolean value){
		this.bInitialTemperature=value;
	}

	int getMaxTemp(){
		return this.iMaxTemp;
	}

	void setMaxTemp(int value){
		this.iMaxTemp=value;
	}


	String[][] getSThermoValue(){
		return this.sThermoValue;
	}

	void setSThermoValue(String[][] thermoValue){
		this.sThermoValue=thermoValue;
	}


}
