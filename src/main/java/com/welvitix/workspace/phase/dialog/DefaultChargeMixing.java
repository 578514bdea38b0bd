/*
 * Holds charge-mixing settings with built-in defaults and can load them from a saved file of
 * keyword-value lines, stopping at the first unknown keyword. For rmxs, rmxe, itr, istr and nbmix,
 * the raw token is kept in an s-prefixed string field. The parsed number changes only when that
 * token is not "*", so "*" leaves the default in place. The remaining members are plain accessors,
 * plus a table of mixing methods and a row index stored without further logic.
 */
package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

public class DefaultChargeMixing {
	private int iNo = 0;
	/**
	 * No initializer, so this stays null until setsNo is called. It is independent of iNo.
	 */
	private String sNo;
	private String sMixingMethod = "broyden2";
	private double dRmxs = 0.1;
	/**
	 * The raw string fields stay null until the file supplies their key. After loading they may
	 * hold "*" while the matching number keeps its default.
	 */
	private String sRmxs = null;
	private double dRmxe = 0.2;
	private String sRmxe = null;
	private int iItr = 10;
	private String sItr = null;
	private String sVar = "tanh";
	private String sPrec = "on";
	/**
	 * Starts false even though sPrec defaults to "on". It changes only when a prec line reads "on"
	 * or "off".
	 */
	private boolean bPrec;
	private int iIstr = 10;
	private String sIstr = null;
	private int iNbmix = 5;
	private String sNbmix;
	private String sUpdate = "anew";
	private double dAmix = 1.0;
	private double dBmix = -1.0;
	private String sChr = null;
	private String sub_sChr = null;
	private boolean isOk = false;
	private String sButton = null;
	private int iChargeRow = 0;
	private String[][] sMixingMethods;
	
	/**
	 * Example: "rmxs *" stores "*" in sRmxs and keeps dRmxs at 0.1, while "itr 20" stores "20" and
	 * sets iItr to 20. A blank line or a missing value throws NoSuchElementException, and a bad
	 * number throws NumberFormatException. The reader is closed in the finally block either way.
	 */
	public DefaultChargeMixing(URL url) throws IOException {
		BufferedReader Single_ChargeMixing = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
		sChr = Single_ChargeMixing.readLine();
		// 遇到未知关键字时停止读取; "*" 表示保留默认值
		while (sChr != null) {
			StringTokenizer tk = new StringTokenizer(sChr);
			sub_sChr = tk.nextToken();
			if (sub_sChr.equalsIgnoreCase("MixingMethod")) {
				sMixingMethod = tk.nextToken();
			} else if (sub_sChr.equalsIgnoreCase("rmxs")) {
				sRmxs = tk.nextToken();
				if (!(sRmxs.equals("*"))){
				dRmxs = Double.parseDouble(sRmxs);
				}
			} else if (sub_sChr.equalsIgnoreCase("rmxe")) {
				sRmxe = tk.nextToken();
				if (!(sRmxe.equals("*"))){
				dRmxe = Double.parseDouble(sRmxe);
				}
			} else if (sub_sChr.equalsIgnoreCase("itr")) {
				sItr = tk.nextToken();
				if (!(sItr.equals("*"))){
				iItr = Integer.parseInt(sItr);
				}
			} else if (sub_sChr.equalsIgnoreCase("var")) {
				sVar = tk.nextToken();
			} else if (sub_sChr.equalsIgnoreCase("prec")) {
				sPrec = tk.nextToken();
				// Any other value is stored in sPrec but leaves bPrec unchanged.
				if(sPrec.equalsIgnoreCase("on")) {
					bPrec = true;
				}else if(sPrec.equalsIgnoreCase("off")){
					 bPrec = false;
				}
			} else if (sub_sChr.equalsIgnoreCase("istr")) {
				sIstr = tk.nextToken();
				if (!(sIstr.equals("*"))){
				     iIstr = Integer.parseInt(sIstr);
				     }
			} else if (sub_sChr.equalsIgnoreCase("nbmix")) {
				sNbmix = tk.nextToken();
				if (!(sNbmix.equals("*"))){
					iNbmix = Integer.parseInt(sNbmix);
				     }
			} else if (sub_sChr.equalsIgnoreCase("update")) {
				sUpdate = tk.nextToken();
			} else if (sub_sChr.equalsIgnoreCase("amix")) {
				// Unlike the keys above, amix and bmix have no "*" check. A "*" token here throws
				// NumberFormatException.
				dAmix = Double.parseDouble(tk.nextToken());
			} else if (sub_sChr.equalsIgnoreCase("bmix")) {
				dBmix = Double.parseDouble(tk.nextToken());
			} else {
				break;
			}
			
			sChr = Single_ChargeMixing.readLine();
		}
		} finally {
			Single_ChargeMixing.close();
		}
	}
	
	/**
	 * All fields keep their initializer defaults. The string mirrors of the numeric keys remain
	 * null.
	 */
	public DefaultChargeMixing() {

	}

	int getNo() {
		return iNo;
	}

	void setNo(int no) {
		this.iNo = no;
	}

	String getMixingMethod() {
		return sMixingMethod;
	}

	void setMixingMethod(String mixingMethod) {
		this.sMixingMethod = mixingMethod;
	}

	double getRmxs() {
		return dRmxs;
	}

	void setRmxs(double rmxs) {
		this.dRmxs = rmxs;
	}

	double getRmxe() {
		return dRmxe;
	}

	void setRmxe(double rmxe) {
		this.dRmxe = rmxe;
	}

	int getItr() {
		return iItr;
	}

	void setItr(int itr) {
		this.iItr = itr;
	}

	String getVar() {
		return sVar;
	}

	void setVar(String var) {
		this.sVar = var;
	}

	String getsPrec() {
		return sPrec;
	}

	void setsPrec(String prec) {
		this.sPrec = prec;
	}

	boolean getPrec() {
		return bPrec;
	}

	void setPrec(boolean prec) {
		this.bPrec = prec;
	}

	int getIstr() {
		return iIstr;
	}

	void setIstr(int istr) {
		this.iIstr = istr;
	}

	int getNbmix() {
		return iNbmix;
	}

	void setNbmix(int nbmix) {
		this.iNbmix = nbmix;
	}

	String getUpdate() {
		return sUpdate;
	}

	void setUpdate(String update) {
		this.sUpdate = update;
	}

	double getAmix() {
		return dAmix;
	}

	void setAmix(double amix) {
		this.dAmix = amix;
	}

	double getBmix() {
		return dBmix;
	}

	void setBmix(double bmix) {
		this.dBmix = bmix;
	}
	
	String getsNo() {
		return sNo;
	}

	void setsNo(String no) {
		this.sNo = no;
	}
	
	String getsRmxs() {
		return sRmxs;
	}
	
	void setsRmxs(String rmxs) {
		this.sRmxs = rmxs;
	}
	
	String getsRmxe() {
		return sRmxe;
	}
	
	void setsRmxe(String rmxe) {
		this.sRmxe = rmxe;
	}

	String getsItr() {
		return sItr;
	}
	
	void setsItr(String itr) {
		this.sItr = itr;
	}
	
	String getsIstr() {
		return sIstr;
	}

	void setsIstr(String istr) {
		this.sIstr = istr;
	}
	
	String getsNbmix(){
		return sNbmix;
	}
	void setsNbmix(String nbmix){
		this.sNbmix = nbmix;
	}

	boolean getIsOk(){
		return isOk;
	}
	void setIsOk(boolean ok){
		this.isOk = ok;
	}
	
	String getButtonName(){
		return sButton;
	}
	
	void setButtonName(String buttonName){
		this.sButton = buttonName;
	}
	
	int getChargeRow(){
		return iChargeRow;
	}
	
	void setChargeRow(int chargeRow){
		this.iChargeRow = chargeRow;
	}
	/**
	 * Returns the table stored by the String[][] overload of setMixingMethod.
	 */
	String[][] getMixingMethos(){
		return sMixingMethods;
	}
	/**
	 * Overloads setMixingMethod(String). This version stores the method table, not the
	 * sMixingMethod name.
	 */
	void setMixingMethod(String[][] mixingMethods){
		this.sMixingMethods = mixingMethods;
	}
}
