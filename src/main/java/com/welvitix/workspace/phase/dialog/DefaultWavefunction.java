package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

/*
* This class read and parse default wave function file
*/
public class DefaultWavefunction {
	/**
	 * Each field starts at the value used when the file lacks its keyword. The URL constructor
	 * overwrites only the keywords it meets; the empty constructor keeps every default.
	 */
	private int         iNo = 0;
	private String      sNo;              // wavefunction number
	
	private boolean     bID = false;       // the id field on the nav line

	/**
	 * Takes the raw token of a sol line as is; no check against known solver names happens here.
	 */
	private String    sSol = "lm+MSD";	 // sol field on the nav line: solver name
	private int        iTill_n    = -1;
	/**
	 * Null until a till_n line is read, "*" when that line asks for the default. iTill_n stays -1
	 * in both cases, so only this string tells them apart.
	 */
	private String     sTill_n = null;	 // Till_n field on the nav line ("*" keeps the default)
	
	private double      dDts = 0.2;
	/**
	 * Same rule as sTill_n: null if absent, "*" if defaulted, and dDts keeps 0.2 either way.
	 */
	private String      sDts = null;	// Delta t start field on the nav line ("*" keeps the default)

	private double      dDte  = 0.2;
	/**
	 * Null if absent, "*" if defaulted; dDte keeps 0.2 either way.
	 */
	private String      sDte = null;	// Delta t end field on the nav line ("*" keeps the default)
	private int         iItr = 100;
	/**
	 * Null if absent, "*" if defaulted; iItr keeps 100 either way.
	 */
	private String      sItr = null;	// itr field on the nav line: maximum number of iterations

	private String    sVar  = "linear";	// var field on the nav line
									    
	/**
	 * sPrec starts as "on" while bPrec starts false, so the two agree only after a prec line with
	 * on or off sets both.
	 */
	private String    sPrec  = "on";	// prec field on the nav line. 
										//"on" - precondition on 
										//"off" - precondition off 
	private boolean        bPrec = false;

	private int       iCmix = 1;	// cmix field on the nav line
	/**
	 * Null if absent, "*" if defaulted; iCmix keeps 1 either way.
	 */
	private String    sCmix = null;

	private String    sSubmat = "off";	// Sub Matrix ( on or off: default is off)
	private boolean   bSubmat = false;

	/**
	 * The b flags from here down are never touched by the parser; they keep these defaults until a
	 * setter changes them.
	 */
	private double  dDtLowerCritical  = 0.5;    // double
	private boolean bDtLowerCritical = true;    // flag

	private double  dDtUpperCritical  = 2.0;    // double
	private boolean bDtUpperCritical = true;    // flag

	private double  dDeltaLmdenom   = 1.0E-12;  // double 
	private boolean bDeltaLmdenom   = true;     // flag

	private int     iImGSrmm = 1;
	private boolean bImGSrmm = true;            // flag

	private double  dRrCriticalValue   = 1.0E-15;     // double
	private boolean bRrCriticalValue   = true;  // flag
	
	private double  dEdeltaChangeToRmm = 1.0E-7; // double
	private boolean bEdeltaChangeToRmm = true; // flag

	private String      sRmmSaveMemory   = "off"; 
	private boolean     bRmmSaveMemory   = false;
	
	private int     iRmmPrecalPhaseMatm = 0;
	/**
	 * No keyword fills iSubspaceMatrixSize or bSubspaceMatrixSize, so they stay 0 and false until
	 * set by a caller.
	 */
	private int     iSubspaceMatrixSize;
	private boolean bSubspaceMatrixSize;
	
	private double  dDampingFactor   = 1.0; // double
	
	private int iPeriod = 1;

	private double  dCriticalRatio = 1.0E-15;     // double
	
	private int iNdavid = 20;
	private boolean bNdavid = true;
	
	private int iMaxIterDavid = 20;
	private boolean bMaxIterDavid = true;

	private int iMaxSubspaceSize = 0;
	private boolean bMaxSubspaceSize = true;

	private int iSolCount= 0;      // solver number
	/**
	 * Parsing scratch: after the constructor these hold the last line read (null at end of file)
	 * and the last keyword token.
	 */
	private String sWav = null;    // used when parsing
	private String sub_sWav = null;
	private int iNum_Band = 0;
	private String sButton= null;
	/**
	 * Package-visible and starts true; nothing in this class clears it.
	 */
	boolean isOk = true; 		    // Input check

	/**
	 * Held by reference: getSolvers and setSolvers pass this same array, so edits by either side
	 * are shared.
	 */
	private String [][] sSolvers;   // solver information that will be set in the table 

	private int iWaveFunctionRow;   // selected row number of the table

	private boolean bLineMin = true;
	private boolean bRmm = true;
	private boolean bSubspace = true;
	private boolean bDavidsin = true;

	/**
	 * Constructor that read URL of the file.
	 * Parsing stops at the first unknown keyword.
	 * @param url URL of the file 
	 * @throws IOException
	 */
    public DefaultWavefunction(URL url)throws IOException{
        // Each line is a keyword and a value. Keywords match ignoring case, only the first token
        // after the keyword is read, and a later line with the same keyword overwrites an earlier
        // one.
        BufferedReader kerdata = new BufferedReader(new InputStreamReader(url.openStream()));
        try {
        sWav =kerdata.readLine();
        while ( sWav !=null ){
           // A blank line, or a keyword with no value, makes nextToken throw
           // NoSuchElementException out of the constructor; a malformed number throws
           // NumberFormatException likewise.
           StringTokenizer tk = new StringTokenizer(sWav);
           sub_sWav = tk.nextToken();
           if (sub_sWav.equalsIgnoreCase("sol")){
        	  sSol=tk.nextToken();
           }else if(sub_sWav.equalsIgnoreCase("till_n")){   
        	  sTill_n=tk.nextToken();
        	  // "*" keeps the field's default yet is still stored in the string field; dts, dte,
        	  // itr and cmix follow the same rule. Example: "itr *" leaves iItr at 100 and sItr at
        	  // "*".
        	  if(!sTill_n.equals("*")){	  
        	     iTill_n=Integer.parseInt(sTill_n);
        	  }
           }else if(sub_sWav.equalsIgnoreCase("dts")){   	      
        	  sDts=tk.nextToken();
        	  if(!sDts.equals("*")){
        		 dDts=Double.parseDouble(sDts);
        	  }
           }else if(sub_sWav.equalsIgnoreCase("dte")){
        	  sDte=tk.nextToken();
        	  if(!sDte.equals("*")){
        		 dDte=Double.parseDouble(sDte);
         	  }
           }else if(sub_sWav.equalsIgnoreCase("itr")){
        	   sItr=tk.nextToken();
        	   if(!sItr.equals("*")){
        		   iItr=Integer.parseInt(sItr);
        	   }
           }else if(sub_sWav.equalsIgnoreCase("var")){   	   
        	  sVar=tk.nextToken();
           }else if(sub_sWav.equalsIgnoreCase("prec")){   	   
        	   sPrec=tk.nextToken(); 	
        	   // Matching ignores case; any other value is stored in sPrec but leaves bPrec
        	   // unchanged. submat and rmm_save_memory work the same way.
        	   if(sPrec.equalsIgnoreCase("on")){
        		  bPrec=true;
        	   }
        	   if(sPrec.equalsIgnoreCase("off")){
          		  bPrec=false;
               }
           }else if( sub_sWav.equalsIgnoreCase("cmix")){
        	   sCmix=tk.nextToken();
        	   if(!sCmix.equals("*")){
        		   iCmix=Integer.parseInt(sCmix);
        	   }
           }else if( sub_sWav.equalsIgnoreCase("submat")){
           	   sSubmat=tk.nextToken();
           	   if(sSubmat.equalsIgnoreCase("on")){
          		  bSubmat=true;
           	   }
           	   if(sSubmat.equalsIgnoreCase("off")){
               	  bSubmat=false;
           	   }
          }else if( sub_sWav.equalsIgnoreCase("dt_lower_critical")){
        	  // From here on there is no "*" shorthand: the value must parse as a number, so "*"
        	  // throws NumberFormatException.
        	  dDtLowerCritical = Double.parseDouble(tk.nextToken());
          }else if( sub_sWav.equalsIgnoreCase("dt_upper_critical")){
        	  dDtUpperCritical = Double.parseDouble(tk.nextToken());
          }else if( sub_sWav.equalsIgnoreCase("delta_lmdenom")){
        	  dDeltaLmdenom = Double.parseDouble(tk.nextToken());
          }else if( sub_sWav.equalsIgnoreCase("imGSrmm")){
        	  iImGSrmm = Integer.parseInt(tk.nextToken());
          }else if( sub_sWav.equalsIgnoreCase("rr_Critical_Value")){
        	  dRrCriticalValue = Double.parseDouble(tk.nextToken());  
          }else if( sub_sWav.equalsIgnoreCase("edelta_change_to_rmm")){
        	  dEdeltaChangeToRmm = Double.parseDouble(tk.nextToken());
          }else if( sub_sWav.equalsIgnoreCase("rmm_save_memory")){
        	  sRmmSaveMemory = tk.nextToken();
        	  if (sRmmSaveMemory.equalsIgnoreCase("on")) {
        		  bRmmSaveMemory=true;
        	  }
        	  if (sRmmSaveMemory.equalsIgnoreCase("off")) {
        		  bRmmSaveMemory=false;
        	  }
          }else if( sub_sWav.equalsIgnoreCase("rmm_precal_phase_matm")){
        	  iRmmPrecalPhaseMatm = Integer.parseInt(tk.nextToken());
          }else if( sub_sWav.equalsIgnoreCase("damping_factor")){
        	  dDampingFactor = Double.parseDouble(tk.nextToken());  
          }else if( sub_sWav.equalsIgnoreCase("period")){
        	  iPeriod = Integer.parseInt(tk.nextToken());
          }else if( sub_sWav.equalsIgnoreCase("critical_ratio")){
        	  dCriticalRatio = Double.parseDouble(tk.nextToken());  
          }else if( sub_sWav.equalsIgnoreCase("ndavid")){
        	  iNdavid = Integer.parseInt(tk.nextToken());  
          }else if( sub_sWav.equalsIgnoreCase("max_iter_david")){
        	  iMaxIterDavid = Integer.parseInt(tk.nextToken());    
          }else if( sub_sWav.equalsIgnoreCase("max_subspace_size")){
        	  iMaxSubspaceSize = Integer.parseInt(tk.nextToken());  
          }else{
        	  // The first unknown keyword ends parsing, so every later line is ignored even if its
        	  // keyword is known. Comment lines therefore cannot appear before the last setting.
        	  break; 
           }
           sWav =kerdata.readLine();
        }
        } finally {
        // Closing the BufferedReader also closes the stream opened from the URL.
        kerdata.close();
        }
	}
    
    /**
     * Empty constructor
     */
    public DefaultWavefunction (){
    	
    }
    
    /**
     * Returns the id field on the nav line 
     * @return id field on the nav line 
     */
	boolean isBID() {
		return bID;
	}

	  /**
	 * Sets the id field on the nav line 
	 * @param bID the id field on the nav line 
	 */
	void setBID(boolean bID) {
		this.bID = bID;
	}

	/**
	 * Gets value of wavefunction number
	 * @return value of wavefunction number
	 */
	int getNo() {
		return iNo;
	}

	/**
	 * Sets value of wavefunction number
	 * @param no value of wavefunction number
	 */
	void setNo(int no) {
		this.iNo = no;
	}

	/**
	 *  Gets value of sol field on the nav line
	 * @return value of sol field on the nav line
	 */
	String getSol() {
		return sSol;
	}

	/**
	 * Sets value of sol field on the nav line 
	 * @param sol value of sol field on the nav line 
	 */
	void setSol(String sol) {
		this.sSol = sol;
	}
	
	/**
	 * Gets value of till_n field on the nav line
	 * @return the till_n
	 */
	int getTill_n() {
		// -1 when till_n was absent or given as "*".
		return iTill_n;
	}
	
	/**
	 * Sets value of till_n field on the nav line 
	 * @param till_n the till_n to set
	 */
	void setTill_n(int till_n) {
		this.iTill_n = till_n;
	}
	
	/**
	 * Gets value of Delta t start field on the nav line 
	 * @return value of DTS
	 */
	double getDts() {
		return dDts;
	}
	
	/**
	 * Sets value of Delta t start field on the nav line 
	 * @param dts the value of DTS 
	 */
	void setDts(double dts) {
		this.dDts = dts;
	}

	/**
	 * Gets value of Delta t end field on the nav line
	 * @return value Delta t end field on the nav line
	 */
	double getDte() {
		return dDte;
	}
	
	 /**
	  * Sets value of Delta t end field on the nav line
	  * @param dte value Delta t end field on the nav line
	  */
	void setDte(double dte) {
		this.dDte = dte;
	}
	
	/**
	 * Gets value of itr field on the nav line
	 * @return value of itr field on the nav line
	 */
	int getItr() {
		return iItr;
	}

	/**
	 * Sets value of itr field on the nav line
	 * @param itr value of itr field on the nav line
	 */
	void setItr(int itr) {
		this.iItr = itr;
	}

	/**
	 * Gets value of var field on the nav line
	 * @return value of var field on the nav line
	 */
	String getVar() {
		return sVar;
	}

	/**
	 * Sets value of var field on the nav line
	 * @param var value of var field on the nav line
	 */
	void setVar(String var) {
		this.sVar = var;
	}



	/**
	 * Gets value of sprec field on the nav line
	 * @return the sprec
	 */
	String getsPrec() {
		// Raw prec text, which may be neither "on" nor "off". setsPrec does not update bPrec, nor
		// setPrec sPrec, so keep both in step when changing either.
		return sPrec;
	}

	/**
	 * Sets value of sprec field on the nav line
	 * @param sprec the sprec to set
	 */
	void setsPrec(String sprec) {
		this.sPrec = sprec;
	}
	
	/**
	 * Gets value of prec field on the nav line
	 * @return the prec
	 */
	boolean getPrec() {
		return bPrec;
	}

	/**
	 * Sets value of prec field on the nav line
	 * @param prec the prec to set
	 */
	void setPrec(boolean prec) {
		this.bPrec = prec;
	}

	/**
	 * Gets value of cmix field on the nav line
	 * @return the cmix
	 */
	int getCmix() {
		return iCmix;
	}

	/**
	 * Sets value of cmix field on the nav line
	 * @param cmix the cmix to set
	 */
	void setCmix(int cmix) {
		this.iCmix = cmix;
	}
	
	/**
	 * Gets value of SubMat on the nav line
	 * @return the SubMat
	 */
	String getsSubmat() {
		return sSubmat;
	}

	/**
	 * Sets value of SubMat on the nav line
	 * @param SubMat the SubMat to set
	 */
	void setsSubmat(String SubMat) {
		this.sSubmat = SubMat;
	}
	
	/**
	 * Gets value of Submat field on the nav line
	 * @return the Submat
	 */
	boolean getSubmat() {
		// True only after a submat line reading on, or a setter call; setsSubmat and setSubmat
		// each change only their own field.
		return bSubmat;
	}

	/**
	 * Sets value of Submat field on the nav line
	 * @param Submat the Submat to set
	 */
	void setSubmat(boolean Submat) {
		this.bSubmat = Submat;
	}

	/**
	 * Gets value of Dt_Lower_Critical field on the nav line
	 * @return the Dt_Lower_Critical
	 */
	double getDtLowerCritical() {
		return dDtLowerCritical;
	}

	/**
	 * Sets value of Dt_Lower_Critical field on the nav line
	 * @param DtLowerCritical the Dt_Lower_Critical to set
	 */
	void setDtLowerCritical(double DtLowerCritical) {
		this.dDtLowerCritical = DtLowerCritical;
	}
	
	/**
	 * Gets value of b on Dt_Lower_Critical on the nav line
	 * @return the b Dt_Lower_Critical
	 */
	boolean getbDtLowerCritical() {
		return bDtLowerCritical;
	}

	/**
	 * Sets value of b on Dt_Lower_Critical on the nav line
	 * @param bDtLowerCritical the b on Dt_Lower_Critical to set
	 */
	void setbDtLowerCritical(boolean bDtLowerCritical) {
		this.bDtLowerCritical = bDtLowerCritical;
	}
	
	/**
	 * Gets value of Dt_Upper_Critical field on the nav line
	 * @return the Dt_Upper_Critical
	 */
	double getDtUpperCritical() {
		return dDtUpperCritical;
	}

	/**
	 * Sets value of Dt_Upper_Critical field on the nav line
	 * @param DtUpperCritical the Dt_Upper_Critical to set
	 */
	void setDtUpperCritical(double DtUpperCritical) {
		this.dDtUpperCritical = DtUpperCritical;
	}

	/**
	 * Gets value of b on Dt_Upper_Critical on the nav line
	 * @return the b Dt_Upper_Critical
	 */
	boolean getbDtUpperCritical() {
		return bDtUpperCritical;
	}

	/**
	 * Sets value of b on Dt_Upper_Critical on the nav line
	 * @param bDtUpperCritical the b on Dt_Upper_Critical to set
	 */
	void setbDtUpperCritical(boolean bDtUpperCritical) {
		this.bDtUpperCritical = bDtUpperCritical;
	}

	/**
	 * Gets value of Delta Lmdenom on the nav line
	 * @return the Delta Lmdenom
	 */
	double getDeltaLmdenom() {
		return dDeltaLmdenom;
	}

	/**
	 * Sets value of Delta Lmdenom field on the nav line
	 * @param deltaLmdenom the deltaLmdenom to set
	 */
	void setDeltaLmdenom(double deltaLmdenom) {
		this.dDeltaLmdenom = deltaLmdenom;
	}
	
	/**
	 * Gets value of b on Delta Lmdenom field on the nav line
	 * @return the b Delta Lmdenom
	 */
	boolean getbDeltaLmdenom() {
		return bDeltaLmdenom;
	}

	/**
	 * Sets value of b on Delta Lmdenom field on the nav line
	 * @param bDeltaLmdenom the bDeltaLmdenom to set
	 */
	void setbDeltaLmdenom(boolean bDeltaLmdenom) {
		this.bDeltaLmdenom = bDeltaLmdenom;
	}
	
	/**
	 * Gets value of ImGSrmm on the nav line
	 * @return the ImGSrmm
	 */
	int getImGSrmm() {
		return iImGSrmm;
	}

	/**
	 * Sets value of ImGSrmm on the nav line
	 * @param ImGSrmm the ImGSrmm to set
	 */
	void setImGSrmm(int ImGSrmm) {
		this.iImGSrmm = ImGSrmm;
	}
	
	
	/**
	 * Gets value of b ImGSrmm on the nav line
	 * @return the b ImGSrmm
	 */
	boolean getbImGSrmm() {
		return bImGSrmm;
	}

	/**
	 * Sets value of b ImGSrmm on the nav line
	 * @param bImGSrmm the bImGSrmm to set
	 */
	void setbImGSrmm(boolean bImGSrmm) {
		this.bImGSrmm = bImGSrmm;
	}

	/**
	 * Gets value of Rr Critical Value on the nav line
	 * @return the Rr Critical Value
	 */
	double getRrCriticalValue() {
		return dRrCriticalValue;
	}

	/**
	 * Sets value of Rr Critical Value  on the nav line
	 * @param RrCriticalValue the Rr Critical Value to set
	 */
	void setRrCriticalValue(double RrCriticalValue) {
		this.dRrCriticalValue = RrCriticalValue;
	}
	
	/**
	 * Gets value of b Rr Critical Value on the nav line
	 * @return the b Rr Critical Value
	 */
	boolean getbRrCriticalValue() {
		return bRrCriticalValue;
	}

	/**
	 * Sets value of b Rr Critical Value on the nav line
	 * @param bRrCriticalValue the b Rr Critical Value to set
	 */
	void setbRrCriticalValue(boolean bRrCriticalValue) {
		this.bRrCriticalValue = bRrCriticalValue;
	}
	
	/**
	 * Gets value of Edelta Change to Rmm on the nav line
	 * @return the Edelta Change to Rmm
	 */
	double getEdeltaChangeToRmm() {
		return dEdeltaChangeToRmm;
	}

	/**
	 * Sets value of Edelta Change to Rmm field on the nav line
	 * @param EdeltaChangeToRmm the Edelta Change to Rmm to set
	 */
	void setEdeltaChangeToRmm(double EdeltaChangeToRmm) {
		this.dEdeltaChangeToRmm = EdeltaChangeToRmm;
	}
	
	/**
	 * Gets value of b Edelta Change to Rmm on the nav line
	 * @return the b Edelta Change to Rmm
	 */
	boolean getbEdeltaChangeToRmm() {
		return bEdeltaChangeToRmm;
	}

	/**
	 * Sets value of b Edelta Change to Rmm field on the nav line
	 * @param bEdeltaChangeToRmm the bEdeltaChangeToRmm to set
	 */
	void setbEdeltaChangeToRmm(boolean bEdeltaChangeToRmm) {
		this.bEdeltaChangeToRmm = bEdeltaChangeToRmm;
	}
	
	/**
	 * Gets value of Rmm_Save_Memory on the nav line
	 * @return the Rmm_Save_Memory
	 */
	boolean getRmmSaveMemory() {
		// True only after an rmm_save_memory line reading on (any case) or a setter call; the text
		// of that line is kept only internally.
		return bRmmSaveMemory;
	}

	/**
	 * Sets value of Rmm_Save_Memory field on the nav line
	 * @param RmmSaveMemory the Rmm_Save_Memory to set
	 */
	void setRmmSaveMemory(boolean RmmSaveMemory) {
		this.bRmmSaveMemory = RmmSaveMemory;
	}

	/**
	 * Gets value of Rmm Precalculate Phase MATM on the nav line
	 * @return the Rmm Precalculate Phase MATM
	 */
	int getRmmPrecalPhaseMatm() {
		return iRmmPrecalPhaseMatm;
	}

	/**
	 * Sets value of Rmm Precalculate Phase MATM field on the nav line
	 * @param RmmPrecalPhaseMatm the Rmm Precalculate Phase MATM to set
	 */
	void setRmmPrecalPhaseMatm(int RmmPrecalPhaseMatm) {
		this.iRmmPrecalPhaseMatm = RmmPrecalPhaseMatm;
	}

	/**
	 * Gets value of Subspace Matrix Size on the nav line
	 * @return the Subspace Matrix Size
	 */
	int getSubspaceMatrixsize() {
		// No keyword fills this; it is 0 until setSubspaceMatrixsize is called.
		return iSubspaceMatrixSize;
	}

	/**
	 * Sets value of Subspace Matrix Size on the nav line
	 * @param SubspaceMatrixsize the Subspace Matrix Size to set
	 */
	void setSubspaceMatrixsize(int SubspaceMatrixsize) {
		this.iSubspaceMatrixSize = SubspaceMatrixsize;
	}

	/**
	 * Gets value of b Subspace Matrix Size on the nav line
	 * @return the bSubspace Matrix Size
	 */
	boolean getbSubspaceMatrixsize() {
		return bSubspaceMatrixSize;
	}

	/**
	 * Sets value of bSubspace Matrix Size on the nav line
	 * @param bSubspaceMatrixsize the b Subspace Matrix Size to set
	 */
	void setbSubspaceMatrixsize(boolean bSubspaceMatrixsize) {
		this.bSubspaceMatrixSize = bSubspaceMatrixsize;
	}
	
	/**
	 * Gets value of Damping Factor on the nav line
	 * @return the Damping Factor
	 */
	double getDampingFactor() {
		return dDampingFactor;
	}

	/**
	 * Sets value of Damping Factor on the nav line
	 * @param DampingFactor the Damping Factor to set
	 */
	void setDampingFactor(double DampingFactor) {
		this.dDampingFactor = DampingFactor;
	}
	
	/**
	 * Gets value of Period on the nav line
	 * @return the Period
	 */
	int getPeriod() {
		return iPeriod;
	}

	/**
	 * Sets value of Period on the nav line
	 * @param period the Period to set
	 */
	void setPeriod(int period) {
		this.iPeriod = period;
	}

	/**
	 * Gets value of Critical Ratio on the nav line
	 * @return the Critical Ratio
	 */
	double getCriticalRatio() {
		return dCriticalRatio;
	}

	/**
	 * Sets value of Critical Ratio field on the nav line
	 * @param CriticalRatio the Critical Ratio to set
	 */
	void setCriticalRatio(double CriticalRatio) {
		this.dCriticalRatio = CriticalRatio;
	}

	/**
	 * Gets value of Ndavid on the nav line
	 * @return the Ndavid
	 */
	int getNdavid() {
		return iNdavid;
	}

	/**
	 * Sets value of Ndavid on the nav line
	 * @param Ndavid the Ndavid to set
	 */
	void setNdavid(int Ndavid) {
		this.iNdavid = Ndavid;
	}
	
	/**
	 * Gets value of bNdavid on the nav line
	 * @return the bNdavid
	 */
	boolean getbNdavid() {
		return bNdavid;
	}

	/**
	 * Sets value of bNdavid on the nav line
	 * @param bNdavid the bNdavid to set
	 */
	void setbNdavid(boolean bNdavid) {
		this.bNdavid = bNdavid;
	}

	/**
	 * Gets value of Max Iter David on the nav line
	 * @return the Max Iter David
	 */
	int getMaxIterDavid() {
		return iMaxIterDavid;
	}

	/**
	 * Sets value of Max Iter David on the nav line
	 * @param MaxIterDavid the Max Iter David to set
	 */
	void setMaxIterDavid(int MaxIterDavid) {
		this.iMaxIterDavid = MaxIterDavid;
	}
	
	/**
	 * Gets value of bMax Iter David on the nav line
	 * @return the bMax Iter David
	 */
	boolean getbMaxIterDavid() {
		return bMaxIterDavid;
	}


	/**
	 * Sets value of bMax Iter David on the nav line
	 * @param bMaxIterDavid the bMax Iter David to set
	 */
	void setbMaxIterDavid(boolean bMaxIterDavid) {
		this.bMaxIterDavid = bMaxIterDavid;
	}

	/**
	 * Gets value of Max Subspace Size on the nav line
	 * @return the Max Subspace Size
	 */
	int getMaxSubspaceSize() {
		// 0 unless a max_subspace_size line gave another value.
		return iMaxSubspaceSize;
	}

	/**
	 * Sets value of Max Subspace Size on the nav line
	 * @param MaxSubspaceSize the Max Subspace Size to set
	 */
	void setMaxSubspaceSize(int MaxSubspaceSize) {
		this.iMaxSubspaceSize = MaxSubspaceSize;
	}

	/**
	 * Gets value of b Max Subspace Size on the nav line
	 * @return the b Max Subspace Size
	 */
	boolean getbMaxSubspaceSize() {
		return bMaxSubspaceSize;
	}

	/**
	 * Sets value of b Max Subspace Size on the nav line
	 * @param bMaxSubspaceSize the b Max Subspace Size to set
	 */
	void setbMaxSubspaceSize(boolean bMaxSubspaceSize) {
		this.bMaxSubspaceSize = bMaxSubspaceSize;
	}
	
	/**
	 * Returns number of the solution
	 * @return number of the solution
	 */
	int getSolCount() {
		// Not filled by the parser; starts at 0.
		return iSolCount;
	}

	/**
	 * Sets the number of the solution
	 * @param solcount the number of the solution
	 */
	void setSolCount(int solcount) {
		this.iSolCount = solcount;
	}
	
	/**
	 * Returns the string _n: the number of wavefunction 
	 * @return the number of wavefunction as a string
	 */
	String getsNo() {
		// Not filled by the parser; null until setsNo is called.
		return sNo;
	}

	/**
	 * Sets the  _n:  number of wavefunction 
	 * @param sNo  _n:  number of wavefunction 
	 */
	void setsNo(String sNo) {
		this.sNo = sNo;
	}

	/**
	 * Returns Till_n field on the nav line (string)
	 * @return the Till_n field on the nav line
	 */
	String getsTill_n() {
		return sTill_n;
	}

	/**
	 *  Sets  Till_n field on the nav line (string)
	 * @param sTilln the Till_n to set
	 */
	void setsTill_n(String sTilln) {
		this.sTill_n = sTilln;
	}
	
	/**
	 * Null if no dts line was read, "*" if the file asked for the default.
	 */
	String getsDts() {
		return sDts;
	}
	
	/**
	 * @param sDts the sDts to set
	 */
	void setsDts(String sDts) {
		this.sDts = sDts;
	}
	
	String getsDte() {
		return sDte;
	}
	
	/**
	 * @param sDte the sDte to set
	 */
	void setsDte(String sDte) {
		this.sDte = sDte;
	}

 /**
 * @return the sItr
 */
	String getsItr() {
		return sItr;
	}



	/**
	 * @param sItr the sItr to set
	 */
	void setsItr(String sItr) {
		this.sItr =sItr;
	}

/**
 * @return the sCmix
 */
	String getsCmix() {
		return sCmix;
	}

	/**
	 * @param sCmix the sCmix to set
	 */
	void setsCmix(String sCmix) {
		this.sCmix =sCmix;
	}

	/**
	 * @return the is Ok?
	 */
	boolean getIsOK() {
		return isOk;
	}

	/**
	 * @param value the isOk to set
	 */
	void setIsOk(boolean value) {
		this.isOk =value;
	}

	/**
	 * @return the iNum_Band
	 */
	int getNumBand() {
		return iNum_Band;
	}

	/**
	 * @param value the iNum_Band to set
	 */
	void setNumBand(int value) {
		this.iNum_Band =value;
	}

	/**
	 * @return the sButton
	 */
	String getButtonName() {
		return sButton;
	}

/**
 * @param value the sButton to set
 */
	void setButtonName(String value) {
		this.sButton =value;
	}

	/**
	 * @return the sSolvers
	 */
	String[][] getSolvers() {
		// Null until setSolvers is called.
		return sSolvers;
	}

/**
 * @param asSolvers the sSolvers to set
 */
	void setSolvers(String[][] asSolvers) {
		this.sSolvers =asSolvers;
	}

/**
 * @return the selected row of the wavefunction table
 */
	int getWaveFunctionRow() {
		return iWaveFunctionRow;
	}

/**
 * @param iWavefunctionTable the selected row of the wavefunction table
 */
	void setWaveFunctionRow(int iWavefunctionTable) {
		this.iWaveFunctionRow =iWavefunctionTable;
	}

	/**
	 * @return gets answer of LineMin 
	 */
	boolean getLineMin() {
		return bLineMin;
	}
	
	/**
	 * @param bLineMin sets answer of LineMin 
	 */
	void setLineMIn(boolean bLineMin) {
		this.bLineMin = bLineMin;
	}

	/**
	 * @return gets answer of Rmm 
	 */
	boolean getRmm() {
		return bRmm;
	}

	/**
	 * @param bRmm sets answer of Rmm 
	 */
	void setRmm(boolean bRmm) {
		this.bRmm = bRmm;
	}
	
	/**
	 * @return gets answer of Subspace 
	 */
	boolean getSubspace() {
		return bSubspace;
	}

	/**
	 * @param bSubspace sets answer of Subspace 
	 */
	void setSubspace(boolean bSubspace) {
		this.bSubspace = bSubspace;
	}

	/**
	 * @return gets answer David sin 
	 */
	boolean getDavidsin() {
		return bDavidsin;
	}

	/**
	 * @param bDavidsin sets answer of David sin
	 */
	void setDavidsin(boolean bDavidsin) {
		this.bDavidsin = bDavidsin;
	}
	
}
