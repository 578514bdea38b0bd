package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * The Class DefaultControl.
 */
public class DefaultControl
{
	
	/** The icondition. */
	private int iCondition		 		=	-1;
	
	/** The dcpu max. */
	private double dCpuMax				= 	100;
	
	/** The scpu max unit. */
	private String sCpuMaxUnit			= 	"day";
	
	/** The imax iteration. */
	private int iMaxIteration			= 	100000;
	
	/** The infstopchek. */
	private int iNfstopchek				= 	1;
	
	/** The bmultiple replica mode. */
	private boolean bMultipleReplicaMode=	false;
	
	/** The smultiple replica mode. */
	private String sMultipleReplicaMode=	"off";
	
	/** The icashesize. */
	private int iCashesize				=	-1;
	
	/** The imp ifftl dx. */
	private int iMpifftlDx				=	1;
	
	/** The imp ifftl dy. */
	private int iMpifftlDy				=	0;
	
	/** The imp ifftl dz. */
	private int iMpifftlDz				=	0;
	
	/** The ssw positron. */
	private String sSw_positron			=   "off";
	
	/** The s use additional projector. */
	private String sUseAdditionalProjector= "off";
	
	/** The buse additional projector. */
	private boolean bUse_additional_projector = false;
	
	/** The ssw dipole correction. */
	private String sSwDipoleCorrection	=   "off";
	
	/** The bsw dipole correction. */
	private boolean bSwDipoleCorrection	=   false;
	
	/** The ssw ekzaj. */
	private String sSwEkzaj				= 	"off";
	
	/** The bsw ekzaj. */
	private boolean bSwEkzaj				= false;
	
	/** The s con. */
	private String sCon					=	null;
	
	/** The keyword. */
	private String keyword				=	null;
	
	/**
	 * Instantiates a new default control.
	 *
	 * @param fileURL the file url
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public DefaultControl(URL fileURL) throws IOException
	{
		// Only the keywords handled in the loop below are read from the file. The
		// multiple-replica, mpifftl and positron fields always keep their initial values here. The
		// reader decodes bytes with the platform default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(fileURL.openStream()));
		try
		{
		// Each line has the form "keyword value", or "keyword value unit" for cpumax. A keyword
		// may appear more than once, and the last occurrence wins.
		sCon = in.readLine();
		while( sCon != null)
		{
			// Tokens are split on whitespace, so any tokens after the expected value are ignored.
			StringTokenizer tk = new StringTokenizer(sCon);
			// A blank or whitespace-only line makes nextToken throw NoSuchElementException, which
			// propagates out of the constructor. Keywords match regardless of case.
			keyword = tk.nextToken();
			if(keyword.equalsIgnoreCase("condition"))
				iCondition =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("cpumax"))
			{
				// cpumax takes two tokens: "cpumax 2 hour" gives 2.0 and "hour". If the unit is
				// missing, dCpuMax is already overwritten when the second nextToken throws. A
				// non-numeric value throws NumberFormatException, as parseInt does for the integer
				// keywords.
				dCpuMax		= Double.parseDouble(tk.nextToken());
				sCpuMaxUnit	= tk.nextToken();
			}
			else if(keyword.equalsIgnoreCase("max_iteration"))
				iMaxIteration =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("nfstopchek"))
				iNfstopchek =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("cashesize"))
				iCashesize =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("use_additional_projector"))
			{
				sUseAdditionalProjector = tk.nextToken();
				// The raw token is stored even when it is neither "on" nor "off", and the boolean
				// then keeps its previous value. "use_additional_projector yes" therefore leaves
				// the boolean false while the string reads "yes". The two switches below behave
				// the same way.
				if(sUseAdditionalProjector.equalsIgnoreCase("on"))			bUse_additional_projector = true;
				if(sUseAdditionalProjector.equalsIgnoreCase("off"))			bUse_additional_projector = false;
			}
			else if(keyword.equalsIgnoreCase("sw_dipole_correction"))
			{
				sSwDipoleCorrection = tk.nextToken();
				if(sSwDipoleCorrection.equalsIgnoreCase("on"))			bSwDipoleCorrection = true;
				if(sSwDipoleCorrection.equalsIgnoreCase("off"))			bSwDipoleCorrection = false;
			}
			else if(keyword.equalsIgnoreCase("sw_ekzaj"))
			{
				sSwEkzaj = tk.nextToken();
				if(sSwEkzaj.equalsIgnoreCase("on"))			bSwEkzaj = true;
				if(sSwEkzaj.equalsIgnoreCase("off"))		bSwEkzaj = false;
			}
			else break;
			// This is reached only after a recognized keyword. The first unknown keyword breaks
			// out of the loop, and every later line is skipped, even known ones.
			sCon = in.readLine();
		}
		}
		finally
		{
			// This runs at end of input, after the first unknown keyword, and when a line fails to parse.
			in.close();
		}
	}
	
	/**
	 * Instantiates a new default control.
	 */
	public DefaultControl()
	{
		
	}
	 // condition 
    /**
     * Gets the condition.
     *
     * @return the condition
     */
    int getCondition()
    { return iCondition;
	}
    
    /**
     * Sets the condition.
     *
     * @param Condition the new condition
     */
    void setCondition(int Condition)
    { iCondition = Condition;
	}
	
	//dCpuMax & sCpuMaxUnit
    /**
     * Gets the cpumax.
     *
     * @return the cpumax
     */
    double getCpumax()
    {
	  return dCpuMax;
	}
    
    /**
     * Sets the cpumax.
     *
     * @param cpumax the new cpumax
     */
    void setCpumax(double cpumax)
    {
	  dCpuMax = cpumax;
	}
	
    /**
     * Gets the cpumax unit.
     *
     * @return the cpumax unit
     */
    String getCpumaxUnit()
    {	
	  return sCpuMaxUnit;
	}
	
    /**
     * Sets the cpumax unit.
     *
     * @param unit the new cpumax unit
     */
    void setCpumaxUnit(String unit)
    {
	  sCpuMaxUnit = unit;
	}
	
    /**
     * Gets the max iteration.
     *
     * @return the max iteration
     */
    int getMaxIteration ( )
    {
	  return iMaxIteration;
	}
    
    /**
     * Sets the max iteration.
     *
     * @param maxiteration the new max iteration
     */
    void setMaxIteration ( int maxiteration)
    {
	  iMaxIteration	=	maxiteration;
	}

    /**
     * Gets the nfstopchek.
     *
     * @return the nfstopchek
     */
    int getNfstopchek ( )
    {
	  return iNfstopchek;
	}
    
    /**
     * Sets the nfstopchek.
     *
     * @param nfstopchek the new nfstopchek
     */
    void setNfstopchek ( int nfstopchek)
    {
	  iNfstopchek	=	nfstopchek;
	}

    /**
     * Gets the b multiple replica mode.
     *
     * @return the b multiple replica mode
     */
    public boolean getBMultipleReplicaMode()
    {
		return bMultipleReplicaMode;
	}

	/**
	 * Sets the b multiple replica mode.
	 *
	 * @param multipleReplicaMode the new b multiple replica mode
	 */
	public void setBMultipleReplicaMode(boolean multipleReplicaMode)
	{
		// This is independent of sMultipleReplicaMode; neither setter updates the other field.
		bMultipleReplicaMode = multipleReplicaMode;
	}

	/**
	 * Gets the s multiple replica mode.
	 *
	 * @return the s multiple replica mode
	 */
	public String getSMultipleReplicaMode()
	{
		return sMultipleReplicaMode;
	}

	/**
	 * Sets the s multiple replica mode.
	 *
	 * @param multipleReplicaMode the new s multiple replica mode
	 */
	public void setSMultipleReplicaMode(String multipleReplicaMode)
	{
		sMultipleReplicaMode = multipleReplicaMode;
	}

	/**
     * Gets the cashesize.
     *
     * @return the cashesize
     */
    int getCashesize( )
    {
	  return iCashesize;
	}
    
    /**
     * Sets the cashesize.
     *
     * @param cashesize the new cashesize
     */
    void setCashesize(int cashesize)
    {
	  iCashesize	=	cashesize;
	}
	
    /**
     * Gets the i mpi fftl dx.
     *
     * @return the i mpi fftl dx
     */
    public int getIMpifftlDx()
	{
		return iMpifftlDx;
	}

	/**
	 * Sets the i mpi fftl dx.
	 *
	 * @param mpifftlDx the new i mpi fftl dx
	 */
	public void setIMpifftlDx(int mpifftlDx)
	{
		iMpifftlDx = mpifftlDx;
	}

	/**
	 * Gets the i mpi fftl dy.
	 *
	 * @return the i mpi fftl dy
	 */
	public int getIMpifftlDy() 
	{
		return iMpifftlDy;
	}

	/**
	 * Sets the i mpi fftl dy.
	 *
	 * @param mpifftlDy the new i mpi fftl dy
	 */
	public void setIMpifftlDy(int mpifftlDy)
	{
		iMpifftlDy = mpifftlDy;
	}
	
	/**
	 * Gets the i mpi fftl dz.
	 *
	 * @return the i mpi fftl dz
	 */
	public int getIMpifftlDz()
	{
		return iMpifftlDz;
	}

	/**
	 * Sets the i mpi fftl dz.
	 *
	 * @param mpifftlDz the new i mpi fftl dz
	 */
	public void setIMpifftlDz(int mpifftlDz)
	{
		iMpifftlDz = mpifftlDz;
	}

	/**
     * Gets the ssw positron.
     *
     * @return the ssw positron
     */
    String getSSw_positron( )
    {
	  return sSw_positron;
	}
    
    /**
     * Sets the ssw positron.
     *
     * @param swpositron the new ssw positron
     */
    void setSSw_positron(String swpositron)
    {
	  sSw_positron	=	swpositron;
	}
    
    /**
     * Gets the s use additional projector.
     *
     * @return the s use additional projector
     */
    String getsUseAdditionalProjector()
    {
    	return sUseAdditionalProjector;
    }
    
    /**
     * Sets the s use additional projector.
     *
     * @param useAdditionalProjector the new s use additional projector
     */
    void setsUseAdditionalProjector(String useAdditionalProjector)
    {
    	// Only the string changes here. bUse_additional_projector keeps its value, so callers must
    	// keep the two in step themselves.
    	this.sUseAdditionalProjector = useAdditionalProjector;
    }
    
    /**
     * Gets the use additional projector.
     *
     * @return the use additional projector
     */
    boolean getUseAdditionalProjector()
    {
    	return bUse_additional_projector;
    }
    
    /**
     * Sets the use additional projector.
     *
     * @param useAdditionalProjector the new use additional projector
     */
    void setUseAdditionalProjector(boolean useAdditionalProjector)
    {
    	// Only the boolean changes here. sUseAdditionalProjector still holds the token read from
    	// the file or the last string set.
    	this.bUse_additional_projector = useAdditionalProjector;
    }
    
    /**
     * Gets the sw dipole correction.
     *
     * @return the sw dipole correction
     */
    boolean getSwDipoleCorrection()
    {
    	return bSwDipoleCorrection;
    }
    
    /**
     * Sets the sw dipole correction.
     *
     * @param swDipoleCorrection the new sw dipole correction
     */
    void setSwDipoleCorrection(boolean swDipoleCorrection)
    {
    	// Only the boolean is set. sSwDipoleCorrection keeps the token from the file and has no
    	// accessor.
    	this.bSwDipoleCorrection = swDipoleCorrection;
    }
    
    /**
     * Gets the sw ekzaj.
     *
     * @return the sw ekzaj
     */
    boolean getSwEkzaj()
    {
    	return bSwEkzaj;
    }
    
    /**
     * Sets the sw ekzaj.
     *
     * @param bswEkzaj the new sw ekzaj
     */
    void setSwEkzaj(boolean bswEkzaj)
    {
    	// Only the boolean is set. sSwEkzaj keeps the token from the file and has no accessor.
    	this.bSwEkzaj = bswEkzaj;
    }
    
}
