package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Holds the post-processing options behind the dialog. Each on/off option is kept twice, as the
 * text read from the file and as a boolean. Only the first constructor fills fields from a file;
 * the rest keep their defaults until a setter changes them.
 */
public class DefaultPostprocessing
{
	// DOS----------------------------------------------------------------------------------------

	/**
	 *  switch variable for DOS
	 */
	private String sSwDos="off";
	
	/**
	 *  boolean switch variable for DOS
	 */
	private boolean bSwDos=false;

	/**
	 * DOS method
	 * 
	 * default: Gaussian
	 */
	private String sDosMehod="Gaussian";
	
	/**
	 * values of the energy range , used for plotting DOS curves
	 */
	private double dDeltaEdos=-3;
	
	/**
	 * unit of energy-range, used for plotting DOS curves
	 * 
	 * default: hartree
	 */
	private String sDeltaEdosUnit="hartree";
	
	/**
	 * Parameters controlling Gauss method
	 */
	private double dVariance=-5;
	
	/**
	 * the width of the DOS window
	 * 
	 * default: 10
	 */
	private int iNwdDosWindowWidth=10;
	
	// LDOS------------------------------------------------------------------------------------------
	
	/**
	 *  LDOS method
	 * 
	 * default: Gaussian
	 */
	private String sLdosMethod="Gaussian";
	
	/**
	 *  switch variable for LDOS
	 * default: off
	 */
	private String sSwAldos="off";
	
	/**
	 * boolean switch variable for LDOS
	 */
	private boolean bSwAldos=false;
	
	/**
	 * cutoff radius of the spherical volume
	 */
	private double dAldosCrtdst=6;

	/**
	 * unit of cutoff radius of the spherical volume
	 * 
	 * default: bohr
	 */
	private String sAldosCrtdstUnit="bohr";
	
	/**
	 * the starting number of the atoms, used to set the range of atoms
	 */
	private int iAldosNaldosFrom=1;
	
	/**
	 * the ending number of the atoms, used to set the range of atoms
	 */
	private int iAldosNaldosTo=0;
	
	
	// Layer DOS---------------------------------------------------------------------------------------------
	/**
	 * switch variable for layerd DOS
	 * default: off
	 */
	private String sSwLayerdos="off";
	
	/**
	 * boolean switch variable for layerd DOS
	 * default: false
	 */
	private boolean bSwLayerdos=false;
	
	/**
	 * manners of slicing 3D structure into layers
	 * 
	 * default: regular_intervals
	 */
	private String sLayerdosSlicingWay="regular_intervals";
	
	/**
	 * the thickness of two adjacent layers
	 */
	private double dLayerdosDeltazWinlay=0.5;
	
	/**
	 * the axis of layering direction of 3D structure
	 * 
	 * default: 1
	 */
	private int iLayerdosNormalAxisWinlay=1;
	
	/**
	 * permitted distance between atom and the projection plane normalized to y-axis
	 */
	private double dLayerdosCrtdstWinlay=3.5;
	
	/**
	 * permitted distance unit
	 * 
	 * default: bohr
	 */
	private String sLayerdosCrtdstWinlayUnit="bohr";
	
	// Partial charge density in real space---------------------------------------------------
	
	/**
	 * switch for partial charge density in real space
	 */
	private String sChargeSwChargeRspace="off";
	
	/**
	 * boolean switch for partial charge density in real space
	 */
	private boolean bChargeSwChargeRspace=false;
	
	/**
	 * specifies whether to output the total charge density, the partial charge density, or both
	 * 
	 * default: density_only
	 */
	private String sChrgeFileType="density_only";
	// Partial charge in the energy window-----------------------------------------------------

	private String sTitle=null;

	private boolean bTitle=false;

	
	/**
	 * switch for partial charge in the energy window
	 */
	private String sPartialChargeSwPartialCharge="off";
	
	/**
	 * boolean switch for partial charge in the energy window
	 */
	private boolean bPartialChargeSwPartialCharge=false;
	
	/**
	 * automatically or manually select energy
	 * 
	 * true-- automatical, false-- manual
	 */
	private boolean bErangeCheck=true;
	
	/**
	 * minimum value of the set energy range
	 */
	private double dErangeMin=0;
	
	/**
	 * energy unit of the minimum value
	 */
	private String sErangeMinUnit=null;
	
	/**
	 * maximum value of the set energy range
	 */
	private double dErangeMax=0;
	
	/**
	 * energy unit of the maximum value
	 */
	private String sErangeMaxUnit=null;
	
	/**
	 * distance between two neighboring lines below and above Fermi level
	 */
	private double dPartialChargeErangeDelta=1;
	
	/**
	 * energy unit of distance
	 */
	private String sPartialChargeErangeDeltaUnit="eV";
	
	/**
	 * volumetric files type
	 */
	private String sPartialChargeFiletype="integrated";
	
	// STM images--------------------------------------------------------------------------------
	
	/**
	 * control whether dI/dV images are produced or not
	 */
	private String sSwSTMImages="off";
	
	/**
	 * boolean switch of producing dI/dV images
	 */
	private boolean bSwSTMImages=false;
	
	/**
	 * STM images code
	 */
	private int iSTMDestm=1;
	private String sSTMDestmUnit="eV";
	
	
	
	//----------------------------------------------------------------------------------------------
	private int iAtomSum=0;
	/**
	 * These are working fields of the constructor. After a normal read both end as the last values
	 * read, and sPos ends as null.
	 */
	private String sPos=null;
	private String sub_sPos=null;
	
	/**
	 * These flags are never set by the file reader. All of them start false and change only
	 * through their setters.
	 */
	private boolean bVarience=false;
	private boolean bNwdDosWindowWidth=false;
	private boolean bCrtdst=false;
	private boolean bNaldosFrom=false;
	private boolean bNaldosTo=false;
	private boolean bDeltazWinlay=false;
	private boolean bCrtdstWinlay=false;
	private boolean bErangeMin=false;
	private boolean bErangeMax=false;
	private boolean bErangeDelta=false;
	private boolean bDestm=false;
	
	/**
	 * This starts true, and nothing in this class changes it except setBIsOk.
	 */
	private boolean bIsOk=true;
	
	/**
	 * constructor1:read default file to get parameters
	 * stops reading at the first unknown keyword
	 * @param url
	 * @throws IOException
	 */
	public DefaultPostprocessing(URL url) throws IOException
	{
		// The reader decodes bytes with the platform default charset, so non-ASCII text in the
		// file depends on the machine it runs on.
		BufferedReader buffr=new BufferedReader(new InputStreamReader(url.openStream()));
		
		// Each line is one option: a keyword, then its value, then a unit for some keywords.
		// Tokens are split on whitespace. Tokens after the ones a keyword reads are ignored.
		try
		{
		sPos=buffr.readLine();
		while(sPos!=null)
		{
			// A blank or whitespace-only line has no tokens, so the nextToken call below throws
			// NoSuchElementException and construction fails.
			StringTokenizer tk=new StringTokenizer(sPos);

			// Keywords are matched ignoring case and by whole token, so "method" and "ldos_method"
			// never collide. If a keyword appears twice, the later line wins.
			sub_sPos=tk.nextToken();
			if(sub_sPos.equalsIgnoreCase("sw_dos"))
			{
				// The raw token is stored as written, so "ON" stays "ON" while the boolean becomes
				// true.
				sSwDos=tk.nextToken();
				if(sSwDos.equalsIgnoreCase("on"))
				{
					bSwDos=true;
				}
				// A value that is neither "on" nor "off" is still stored as text, but the boolean
				// keeps its previous value.
				if(sSwDos.equalsIgnoreCase("off"))
				{
					bSwDos=false;
				}
			}
			else if(sub_sPos.equalsIgnoreCase("method"))
			{
				sDosMehod=tk.nextToken();
			}
			else if(sub_sPos.equalsIgnoreCase("deltaE_dos"))
			{
				// The value and its unit must be on the same line. A missing unit throws
				// NoSuchElementException, and a non-numeric value throws NumberFormatException.
				dDeltaEdos=Double.parseDouble(tk.nextToken());
				sDeltaEdosUnit=tk.nextToken();
			}
			else if(sub_sPos.equalsIgnoreCase("variance"))
			{
				dVariance=Double.parseDouble(tk.nextToken());
			}
			else if(sub_sPos.equalsIgnoreCase("nwd_dos_window_width"))
			{
				// This is parsed as an int, so a value such as "10.0" throws
				// NumberFormatException.
				iNwdDosWindowWidth=Integer.parseInt(tk.nextToken());
			}
			else if(sub_sPos.equalsIgnoreCase("ldos_method"))
			{
				sLdosMethod=tk.nextToken();
			}
			else if(sub_sPos.equalsIgnoreCase("sw_aldos"))
			{
				sSwAldos=tk.nextToken();
				if(sSwAldos.equalsIgnoreCase("on"))
				{
					bSwAldos=true;
				}
				if(sSwAldos.equalsIgnoreCase("off"))
				{
					bSwAldos=false;
				}
			}
			else if(sub_sPos.equalsIgnoreCase("crtdst"))
			{
				dAldosCrtdst=Double.parseDouble(tk.nextToken());
				sAldosCrtdstUnit=tk.nextToken();
			}
			else if(sub_sPos.equalsIgnoreCase("naldos_from"))
			{
				// Only the start of the atom range is read from the file. The end stays at its
				// default of 0 unless setAldosNaldosTo is called.
				iAldosNaldosFrom=Integer.parseInt(tk.nextToken());
			}
			else if(sub_sPos.equalsIgnoreCase("sw_layerdos"))
			{
				sSwLayerdos=tk.nextToken();
				if(sSwLayerdos.equalsIgnoreCase("on"))
				{
					bSwLayerdos=true;
				}
				if(sSwLayerdos.equalsIgnoreCase("off"))
				{
					bSwLayerdos=false;
				}
			}
			else if(sub_sPos.equalsIgnoreCase("layerdos_slicing_way"))
			{
				sLayerdosSlicingWay=tk.nextToken();
			}
			else if(sub_sPos.equalsIgnoreCase("deltaz_winlay"))
			{
				dLayerdosDeltazWinlay=Double.parseDouble(tk.nextToken());
			}
			else if(sub_sPos.equalsIgnoreCase("layerdos_normal_axis_winlay"))
			{
				iLayerdosNormalAxisWinlay=Integer.parseInt(tk.nextToken());
			}
			else if(sub_sPos.equalsIgnoreCase("crtdst_winlay"))
			{
				dLayerdosCrtdstWinlay=Double.parseDouble(tk.nextToken());
				sLayerdosCrtdstWinlayUnit=tk.nextToken();
			}
			else if(sub_sPos.equalsIgnoreCase("sw_charge_rspace"))
			{
				sChargeSwChargeRspace=tk.nextToken();
				if(sChargeSwChargeRspace.equalsIgnoreCase("on"))
				{
					bChargeSwChargeRspace=true;
				}
				if(sChargeSwChargeRspace.equalsIgnoreCase("off"))
				{
					bChargeSwChargeRspace=false;
				}				
			}
			else if(sub_sPos.equalsIgnoreCase("filetype"))
			{
				sChrgeFileType=tk.nextToken();
			}
			else if(sub_sPos.equalsIgnoreCase("sw_partial_charge"))
			{
				sPartialChargeSwPartialCharge=tk.nextToken();
				if(sPartialChargeSwPartialCharge.equalsIgnoreCase("on"))
				{
					bPartialChargeSwPartialCharge=true;
				}
				if(sPartialChargeSwPartialCharge.equalsIgnoreCase("off"))
				{
					bPartialChargeSwPartialCharge=false;
				}	
			}
			else if(sub_sPos.equalsIgnoreCase("erange_delta"))
			{
				dPartialChargeErangeDelta=Double.parseDouble(tk.nextToken());
				sPartialChargeErangeDeltaUnit=tk.nextToken();
			}
			else if(sub_sPos.equalsIgnoreCase("partial_charge_filetype"))
			{
				sPartialChargeFiletype=tk.nextToken();
			}
			else if(sub_sPos.equalsIgnoreCase("sw_STM_images"))
			{
				sSwSTMImages=tk.nextToken();
				if(sSwSTMImages.equalsIgnoreCase("on"))
				{
					bSwSTMImages=true;
				}
				if(sSwSTMImages.equalsIgnoreCase("off"))
				{
					bSwSTMImages=false;
				}
			}
			else if(sub_sPos.equalsIgnoreCase("destm"))
			{
				// This is parsed as an int even though it carries an energy unit, so "0.5 eV"
				// throws NumberFormatException while "1 eV" sets 1 and "eV".
				iSTMDestm=Integer.parseInt(tk.nextToken());
				sSTMDestmUnit=tk.nextToken();
			}
			
			else
			{
				// The first unrecognised keyword ends parsing, and all later lines are ignored,
				// even known ones. For example, an erange_min line placed before destm means destm
				// keeps its default. After this exit, sPos still holds that unrecognised line.
				break;
			}
			// At end of input sPos becomes null, which ends the loop.
			sPos=buffr.readLine();
		}
		}
		finally
		{
			// The close here runs whether the loop finishes normally or with an exception.
			buffr.close();
		}
	}
	
	/**
	 * constructor2: empty
	 */
	public DefaultPostprocessing()
	{}
	
	/**
	 * Get switch variable for DOS
	 * @return switch variable
	 */
	boolean getSwDos()
	{
		return bSwDos;
	}
	
	/**
	 * Set switch for DOS
	 * @param b
	 */
	void setSwDos(boolean b)
	{
		// This changes only the boolean. The text form read from the file keeps its old value.
		this.bSwDos=b;
	}
	
	/**
	 * get DOS method
	 * @return DOS method
	 */
	String getSwDosMethod()
	{
		return this.sDosMehod;
	}

	/**
	 * Set DOS method
	 * @param s
	 */
	void setSwDosMethod(String s)
	{
		this.sDosMehod=s;
	}
	
	/**
	 * get energy range for DOS curve plotting
	 * @return
	 */
	Double getDeltaEdos()
	{
		// The field is a primitive double and is boxed on return, so the result is never null.
		return dDeltaEdos;
	}
	
	/**
	 * Set DOS energy range
	 * @param d
	 */
	void setDeltaEdos(double d)
	{
		this.dDeltaEdos=d;
	}
	
	/**
	 * get Dos energy range unit
	 * @return
	 */
	String getDeltaEdosUnit()
	{
		return sDeltaEdosUnit;
	}

	/**
	 * Set Dos energy range unit
	 * @param s
	 */
	void setDeltaEdosUnit(String s)
	{
		this.sDeltaEdosUnit=s;
	}
	
	/**
	 * get parameter of Gauss method
	 * @return
	 */
	double getVariance()
	{
		return dVariance;
	}
	
	/**
	 * set parameter of Gauss method
	 * @param d
	 */
	void setVariance(double d)
	{
		this.dVariance=d;
	}

	/**
	 * get width of DOS window
	 * @return
	 */
	int getNwdDosWindowWidth()
	{
		return this.iNwdDosWindowWidth;
	}
	
	/**
	 * set width of DOS window
	 * @param i
	 */
	void setNwdDosWindowWidth(int i)
	{
		this.iNwdDosWindowWidth=i;
	}
	
	/**
	 * get LDOS method
	 * @return
	 */
	String getLdosMethod()
	{
		return this.sLdosMethod;
	}
	
	/**
	 * set LDOS method
	 * @param s
	 */
	void setLdosMethod(String s)
	{
		this.sLdosMethod=s;
	}
	
	/**
	 * get boolean switch variable for LDOS
	 * @return
	 */
	boolean getSwAldos()
	{
		return this.bSwAldos;
	}
	
	/**
	 * set switch for LDOS
	 * @param b
	 */
	void setSwAldos(boolean b)
	{
		this.bSwAldos=b;
	}
	
	/**
	 * get cutoff radius of the spherical volume
	 * @return
	 */
	double getAldosCrtdst()
	{
		return this.dAldosCrtdst;
	}
	
	/**
	 * set cutoff radius of the spherical volume
	 * @param d
	 */
	void setAldosCrtdst(double d)
	{
		this.dAldosCrtdst=d;
	}
	
	/**
	 * get cutoff radius unit of the spherical volume
	 * @return
	 */
	String getAldosCrtdstUnit()
	{
		return this.sAldosCrtdstUnit;
	}
	
	/**
	 * set cutoff radius unit of the spherical volume
	 * @param s
	 */
	void setAldosCrtdstUnit(String s)
	{
		this.sAldosCrtdstUnit=s;
	}
	
	/**
	 * get the starting number of the atoms, used to set the range of atoms
	 * @return
	 */
	int getAldosNaldosFrom()
	{
		return this.iAldosNaldosFrom;
	}
	
	/**
	 * set  the starting number of the atoms, used to set the range of atoms
	 * @param i
	 */
	void setAldosNaldosFrom(int i)
	{
		this.iAldosNaldosFrom=i;
	}
	
	/**
	 * get the ending number of the atoms, used to set the range of atoms
	 * @return
	 */
	int getAldosNaldosTo()
	{
		return this.iAldosNaldosTo;
	}
	
	/**
	 * set the ending number of the atoms, used to set the range of atoms
	 * @param i
	 */
	void setAldosNaldosTo(int i)
	{
		this.iAldosNaldosTo=i;
	}
	
	/**
	 * get boolean switch variable for layered DOS
	 * @return
	 */
	boolean getSwLayerdos()
	{
		return bSwLayerdos;
	}
	
	/**
	 * set switch for layered DOS
	 * @param b
	 */
	void setSwLayerdos(boolean b)
	{
		this.bSwLayerdos=b;
	}

	/**
	 * get manners of slicing structure into layers 
	 * @return
	 */
	String getLayerdosSlicingWay()
	{
		return this.sLayerdosSlicingWay;
	}
	
	
	/**
	 * set manners of slicing structure into layers 
	 * @param s
	 */
	void setLayerdosSlicingWay(String s)
	{
		this.sLayerdosSlicingWay=s;
	}
	
	/**
	 * get the thickness of two adjacent layers
	 * @return
	 */
	double getLayerdosDeltazWinlay()
	{
		return this.dLayerdosDeltazWinlay;
	}
	
	/**
	 * set the thickness of two adjacent layers
	 * @param d
	 */
	void setLayerdosDeltazWinlay(double d)
	{
		this.dLayerdosDeltazWinlay=d;
	}
	
	/**
	 * get the axis of layering direction of 3D structure
	 * @return
	 */
	int getLayerdosNormalAxisWinlay()
	{
		return this.iLayerdosNormalAxisWinlay;
	}
	
	/**
	 * set the axis of layering direction of 3D structure
	 * @param i
	 */
	void setLayerdosNormalAxisWinlay(int i)
	{
		this.iLayerdosNormalAxisWinlay=i;
	}
	
	/**
	 * get permitted distance between atom and the projection plane normalized to y-axis
	 * @return
	 */
	double getLayerdosCrtdstWinlay()
	{
		return this.dLayerdosCrtdstWinlay;
	}
	
	/**
	 * set permitted distance between atom and the projection plane normalized to y-axis
	 * @param d
	 */
	void setLayerdosCrtdstWinlay(double d)
	{
		this.dLayerdosCrtdstWinlay=d;
	}
	
	/**
	 * get permitted distance unit
	 * @return
	 */
	String getLayerdosCrtdstWinlayUnit()
	{
		return this.sLayerdosCrtdstWinlayUnit;
	}
	
	/**
	 * set permitted distance unit
	 * @param s
	 */
	void setLayerdosCrtdstWinlayUnit(String s)
	{
		this.sLayerdosCrtdstWinlayUnit=s;
	}
	
	/**
	 * get boolean switch for partial charge density in real space
	 * @return
	 */
	boolean getChargeSwChargeRspace()
	{
		return this.bChargeSwChargeRspace;
	}
	
	/**
	 * set switch for partial charge density in real space
	 * @param b
	 */
	void setChargeSwChargeRspace(boolean b)
	{
		// This changes only the boolean. getsChargeSwChargeRspace still returns the earlier text.
		this.bChargeSwChargeRspace=b;
	}
	
	
	/**
	 * get String switch for partial charge density in real space
	 * @return
	 */
	String getsChargeSwChargeRspace()
	{
		return this.sChargeSwChargeRspace;
	}
	
	/**
	 * set String switch for partial charge density in real space
	 * @param s
	 */
	void setsChargeSwChargeRspace(String s)
	{
		// This changes only the text form. getChargeSwChargeRspace still returns the earlier
		// boolean, so callers must keep the two in step.
		this.sChargeSwChargeRspace=s;
	}
	
	
	/**
	 * get automatically or manually select energy
	 * @return
	 */
	boolean getErangeCheck()
	{
		return this.bErangeCheck;
	}
	
	/**
	 * set automatically or manually select energy
	 * @param b
	 */
	void setErangeCheck(boolean b)
	{
		this.bErangeCheck=b;
	}
	
	/**
	 * get  minimum value of the set energy range
	 * @return
	 */
	double getErangeMin()
	{
		return this.dErangeMin;
	}
	
	/**
	 * set  minimum value of the set energy range
	 * @param d
	 */
	void setErangeMin(double d)
	{
		this.dErangeMin=d;
	}
	
	/**
	 * get minimum value energy unit
	 * @return
	 */
	String getErangeMinUnit()
	{
		return this.sErangeMinUnit;
	}
	
	/**
	 * set minimum value energy unit
	 * @param s
	 */
	void setErangeMinUnit(String s)
	{
		this.sErangeMinUnit=s;
	}
	
	/**
	 * get maximum value of the set energy range
	 * @return
	 */
	double getErangeMax()
	{
		return this.dErangeMax;
	}
	
	/**
	 * set  maximum value of the set energy range
	 * @param d
	 */
	void setErangeMax(double d)
	{
		this.dErangeMax=d;
	}
	
	/**
	 * get maximum value energy unit
	 * @return
	 */
	String getErangeMaxUnit()
	{
		return this.sErangeMaxUnit;
	}
	
	/**
	 * set maximum value energy unit
	 * @param s
	 */
	void setErangeMaxUnit(String s)
	{
		this.sErangeMaxUnit=s;
	}	
	
	/**
	 * get file type & output
	 * @return
	 */
	String getChrgeFileType()
	{
		return this.sChrgeFileType;
	}

	/**
	 * set file type & output
	 * @param s
	 */
	void setChrgeFileType(String s)
	{
		this.sChrgeFileType=s;
	}

	/**
	 * get Title
	 * @return
	 */
	String getTitle()
	{
		return this.sTitle;
	}
	
	/**
	 * set Title
	 * @param s
	 */
	void setTitile(String s)
	{
		this.sTitle=s;
	}

	/**
	 * get boolean of Title
	 * @return
	 */
	boolean getbTitle()
	{
		return this.bTitle;
	}
	
	/**
	 * set boolean of Title
	 * @param b
	 */
	void setbTitle(boolean b)
	{
		this.bTitle=b;
	}

	/**
	 * get boolean switch for calculation of partial charge density in energy window
	 * @return
	 */
	boolean getPartialChargeSwPartialCharge()
	{
		return this.bPartialChargeSwPartialCharge;
	}
	
	
	/**
	 * set boolean switch for calculation of partial charge density in energy window
	 * @param b
	 */
	void setPartialChargeSwPartialCharge(boolean b)
	{
		// This changes only the boolean. getsPartialChargeSwPartialCharge still returns the
		// earlier text.
		this.bPartialChargeSwPartialCharge=b;
	}
	
	
	/**
	 * get String switch for calculation of partial charge density in energy window
	 * @return
	 */
	String getsPartialChargeSwPartialCharge()
	{
		return this.sPartialChargeSwPartialCharge;
	}
	
	/**
	 * set String switch for calculation of partial charge density in energy window
	 * @param s
	 */
	void setsPartialChargeSwPartialCharge(String s)
	{
		// This changes only the text form. The boolean returned by getPartialChargeSwPartialCharge
		// is not updated from this string.
		this.sPartialChargeSwPartialCharge=s;
	}
	
	/**
	 * get distance between two neighboring lines below and above Fermi level
	 * @return
	 */
	double getPartialChargeErangeDelta()
	{
		return this.dPartialChargeErangeDelta;
	}
	
	/**
	 * set distance between two neighboring lines below and above Fermi level 
	 * @param d
	 */
	void setPartialChargeErangeDelta(double d)
	{
		this.dPartialChargeErangeDelta=d;
	}
	
	/**
	 * get distance energy unit
	 * @return
	 */
	String getPartialChargeErangeDeltaUnit()
	{
		return this.sPartialChargeErangeDeltaUnit;
	}
	
	/**
	 * set distance energy unit
	 * @param s
	 */
	void setPartialChargeErangeDeltaUnit(String s)
	{
		this.sPartialChargeErangeDeltaUnit=s;
	}
	

	/**
	 * get volumetric files type
	 * @return
	 */
	String getPartialChargeFiletype()
	{
		return this.sPartialChargeFiletype;
	}
	
	
	/**
	 * set  volumetric files type
	 * @param s
	 */
	void setPartialChargeFiletype(String s)
	{
		this.sPartialChargeFiletype=s;
	}
	
	
	/**
	 * get boolean switch of STM images production
	 * @return
	 */
	boolean getSwSTMImages()
	{
		return this.bSwSTMImages;
	}
	
	/**
	 * set switch of STM images production
	 * @param b
	 */
	void setSwSTMImages(boolean b)
	{
		// This changes only the boolean. The "on"/"off" text read from the file is kept as it was.
		this.bSwSTMImages=b;
	}
	
	/**
	 * get STM images code
	 * @return
	 */
	int getSTMDestm()
	{
		return this.iSTMDestm;
	}
	
	/**
	 * set STM images code
	 * @param i
	 */
	void setSTMDestm(int i)
	{
		this.iSTMDestm=i;
	}
	
	/**
	 * get code unit
	 * @return
	 */
	String getSTMDestmUnit()
	{
		return this.sSTMDestmUnit;
	}
	
	/**
	 * set code unit
	 * @param s
	 */
	void setSTMDestmUnit(String s)
	{
		this.sSTMDestmUnit=s;
	}	

	/**
	 * get atom sum
	 * @return
	 */
	int getAtomSum()
	{
		return this.iAtomSum;
	}

	/**
	 * set atom sum
	 * @param i
	 */
	void setAtomSum(int i)
	{
		this.iAtomSum=i;
	}

	/**
	 * get boolean variable for Gauss method
	 * @return
	 */
	boolean getbVarience()
	{
		return this.bVarience;
	}
	
	/**
	 * set boolean variable for Gauss method
	 * @param b
	 */
	void setbVarience(boolean b)
	{
		this.bVarience=b;
	}
	
	/**
	 * get boolean of width of DOS window
	 * @return
	 */
	boolean getbNwdDosWindowWidth()
	{
		return bNwdDosWindowWidth;
	}

	/**
	 *set boolean of width of DOS window
	 * @param b
	 */
	void setbNwdDosWindowWidth(boolean b)
	{
		this.bNwdDosWindowWidth=b;
	}

	
	/**
	 * get boolean of cutoff radius of the spherical volume
	 * @return
	 */
	boolean getbCrtdst()
	{
		return this.bCrtdst;
	}
		
	/**
	 * set boolean of cutoff radius of the spherical volume
	 * @param b
	 */
	void setbCrtdst(boolean b)
	{
		this.bCrtdst=b;
	}
	
	/**
	 * get boolean of starting number of the atoms
	 * @return
	 */
	boolean getbNaldosFrom()
	{
		return this.bNaldosFrom;
	}
	
	/**
	 * set boolean of starting number of the atoms
	 * @param b
	 */
	void setbNaldosFrom(boolean b)
	{
		this.bNaldosFrom=b;
	}
	
	/**
	 * get boolean of ending number of the atoms
	 * @return
	 */
	boolean getbNaldosTo()
	{
		return this.bNaldosTo;
	}
	
	/**
	 * set boolean of ending number of the atoms
	 * @param b
	 */
	void setbNaldosTo(boolean b)
	{
		this.bNaldosTo=b;
	}
	
	/**
	 * get boolean of thickness of two adjacent layers
	 * @return
	 */
	boolean getbDeltazWinlay()
	{
		return this.bDeltazWinlay;
	}
	
	/**
	 * set boolean of thickness of two adjacent layers
	 * @param b
	 */
	void setbDeltazWinlay(boolean b)
	{
		this.bDeltazWinlay=b;
	}
	
	/**
	 * get boolean of permitted distance between atom and the projection plane normalized to y-axis
	 * @return
	 */
	boolean getbCrtdstWinlay()
	{
		return this.bCrtdstWinlay;
	}
		
	/**
	 * set boolean of permitted distance between atom and the projection plane normalized to y-axis
	 * @param b
	 */
	void setbCrtdstWinlay(boolean b)
	{
		this.bCrtdstWinlay=b;
	}
	
	/**
	 * get boolean for minimum value of the set energy range
	 * @return
	 */
	boolean getbErangeMin()
	{
		return this.bErangeMin;
	}
		
	/**
	 * set boolean for minimum value of the set energy range
	 * @param b
	 */
	void setbErangeMin(boolean b)
	{
		this.bErangeMin=b;
	}
	
	/**
	 * get boolean for maximum value of the set energy range
	 * @return
	 */
	boolean getbErangeMax()
	{
		return this.bErangeMax;
	}
		
	/**
	 * set boolean for maximum value of the set energy range
	 * @param b
	 */
	void setbErangeMax(boolean b)
	{
		this.bErangeMax=b;
	}
	
	/**
	 * get boolean for distance between two neighboring lines below and above Fermi level
	 * @return
	 */
	boolean getbErangeDelta()
	{
		return this.bErangeDelta;
	}
		
	/**
	 * set boolean for distance between two neighboring lines below and above Fermi level
	 * @param b
	 */
	void setbErangeDelta(boolean b)
	{
		this.bErangeDelta=b;
	}
	
	
	/**
	 * get boolean of STM images code
	 * @return
	 */
	boolean getbDestm()
	{
		return this.bDestm;
	}
		
	/**
	 * set boolean of STM images code
	 * @param b
	 */
	void setbDestm(boolean b)
	{
		this.bDestm=b;
	}

	public boolean isBIsOk() {
		return bIsOk;
	}

	public void setBIsOk(boolean isOk) {
		this.bIsOk = isOk;
	}
	
	
}
