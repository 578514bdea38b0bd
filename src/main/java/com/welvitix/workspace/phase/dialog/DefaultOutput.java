package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * The Class DefaultOutput.
 */
public class DefaultOutput
{
	
	/** The ibase. */
	private int iBase				=	1;
	
	/** The ipulay. */
	private int iPulay				=	1;
	
	/** The itiming. */
	private int iTiming				=	1;
	
	/** The isolver. */
	private int iSolver				=	1;
	
	/** The ievdff. */
	private int iEvdff				=	1;
	
	/** The irmm. */
	private int iRmm				=	1;
	
	/** The isnl. */
	private int iSnl				=	1;
	
	/** The igdiis. */
	private int iGdiis				=	1;
	
	/** The ieigenvalue. */
	private int iEigenvalue			=	1;
	
	/** The ispg. */
	private int iSpg				=	1;
	
	/** The ikp. */
	private int iKp					=	1;
	
	/** The imatdiagon. */
	private int iMatdiagon			=	1;
	
	/** The ivlhxcq. */
	private int iVlhxcq				=	1;
	
	/** The itotalcharge. */
	private int iTotalcharge		=	1;
	
	/** The isubmat. */
	private int iSubmat				=	1;
	
	/** The istrcfctr. */
	private int iStrcfctr			=	1;
	
	/** The iparallel. */
	private int iParallel 			=   1;
	
	/** The i input file. */
	private int iInputFile			=   1;
	
	/** The i parallel debug. */
	private int iParallelDebug		=   0;
	
	/** The ijobstatus. */
	private int iJobstatus			=	1;
	
	/** The s jobstatus format. */
	private String sJobstatusFormat =	"tag";
	
	/** The s jobstatus series. */
	private String sJobstatusSeries	= 	"off";
	
	/** The b jobstatus series. */
	private boolean bJobstatusSeries = 	false;
	
	/** The s out. */
	private String sOut				=	null;
	
	/** The keyword. */
	private String keyword			=	null;
	
	
	
	/**
	 * Instantiates a new default output.
	 *
	 * @param ss the ss
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public DefaultOutput(URL ss) throws IOException
	{
		// Only the keywords handled in the loop below are read. Every field missing from the file
		// keeps its initializer: 1 for all integer flags except parallel_debug, which stays 0. The
		// reader decodes bytes with the platform default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(ss.openStream()));
		try
		{
		// Each line has the form "keyword value". A keyword may repeat, and the last occurrence
		// wins.
		sOut = in.readLine();
		while( sOut != null)
		{
			// Tokens are split on whitespace, so tokens after the value are ignored.
			StringTokenizer tk = new StringTokenizer(sOut);
			// A blank or whitespace-only line makes nextToken throw NoSuchElementException, which
			// propagates out of the constructor. Keywords match regardless of case.
			keyword = tk.nextToken();
			// Every integer keyword uses Integer.parseInt. A line such as "base on" throws
			// NumberFormatException, and fields set by earlier lines stay set on this half-built
			// object. A keyword with no value throws NoSuchElementException instead.
			if(keyword.equalsIgnoreCase("base"))
				iBase =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("pulay"))
				iPulay =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("timing"))
				iTiming =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("solver"))
				iSolver =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("evdff"))
				iEvdff =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("rmm"))
				iRmm =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("snl"))
				iSnl =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("gdiis"))
				iGdiis =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("eigenvalue"))
				iEigenvalue =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("spg"))
				iSpg =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("kp"))
				iKp =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("matdiagon"))
				iMatdiagon =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("vlhxcq"))
				iVlhxcq =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("totalcharge"))
				iTotalcharge =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("submat"))
				iSubmat =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("strcfctr"))
				iStrcfctr =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("parallel"))
				iParallel =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("input_file"))
				iInputFile =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("parallel_debug"))
				iParallelDebug =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("jobstatus"))
				iJobstatus =  Integer.parseInt(tk.nextToken());
			else if(keyword.equalsIgnoreCase("jobstatus_format"))
			{
				// The format token is stored exactly as given, with no check against allowed
				// values. It replaces the default "tag".
				sJobstatusFormat =  tk.nextToken();
			}			
			else if(keyword.equalsIgnoreCase("jobstatus_series"))
			{
				sJobstatusSeries =  tk.nextToken();
				// The raw token is stored even when it is neither "on" nor "off", and the boolean
				// then keeps its previous value. "jobstatus_series yes" leaves bJobstatusSeries
				// false while getSJobstatusSeries returns "yes".
				if(sJobstatusSeries.equalsIgnoreCase("on"))			bJobstatusSeries = true;
				if(sJobstatusSeries.equalsIgnoreCase("off"))		bJobstatusSeries = false;
			}	
			else break;
			// This is reached only after a recognized keyword. The first unknown keyword breaks
			// out of the loop, and every later line is skipped, even known ones.
			sOut = in.readLine();
		}
		}
		finally
		{
		// This runs at end of input, after the first unknown keyword, and when parsing throws.
		in.close();
		}
	}
	
	/**
	 * Instantiates a new default output.
	 */
	public DefaultOutput()
	{
		
	}

	/**
	 * Gets the base.
	 *
	 * @return the base
	 */
	int getBase()
	{
		return iBase;
	}
	
	/**
	 * Sets the base.
	 *
	 * @param base the new base
	 */
	void setBase(int base)
	{
		iBase = base;
	}
	
	/**
	 * Gets the pulay.
	 *
	 * @return the pulay
	 */
	int getPulay()
	{
		return iPulay;
	}
	
	/**
	 * Sets the pulay.
	 *
	 * @param pulay the new pulay
	 */
	void setPulay(int pulay)
	{
		iPulay = pulay;
	}
	
	/**
	 * Gets the timing.
	 *
	 * @return the timing
	 */
	int getTiming()
	{
		return iTiming;
	}
	
	/**
	 * Sets the timing.
	 *
	 * @param timing the new timing
	 */
	void setTiming(int timing)
	{
		iTiming = timing;
	}
	
	/**
	 * Gets the solver.
	 *
	 * @return the solver
	 */
	int getSolver()
	{
		return iSolver;
	}
	
	/**
	 * Sets the solver.
	 *
	 * @param solver the new solver
	 */
	void setSolver(int solver)
	{
		iSolver = solver;
	}
	
	/**
	 * Gets the evdff.
	 *
	 * @return the evdff
	 */
	int getEvdff()
	{
		return iEvdff;
	}
	
	/**
	 * Sets the evdff.
	 *
	 * @param evdff the new evdff
	 */
	void setEvdff(int evdff)
	{
		iEvdff = evdff;
	}
	
	/**
	 * Gets the rmm.
	 *
	 * @return the rmm
	 */
	int getRmm()
	{
		return iRmm;
	}
	
	/**
	 * Sets the rmm.
	 *
	 * @param rmm the new rmm
	 */
	void setRmm(int rmm)
	{
		iRmm = rmm;
	}
	
	/**
	 * Gets the snl.
	 *
	 * @return the snl
	 */
	int getSnl()
	{
		return iSnl;
	}
	
	/**
	 * Sets the snl.
	 *
	 * @param snl the new snl
	 */
	void setSnl(int snl)
	{
		iSnl = snl;
	}
	
	/**
	 * Gets the gdiis.
	 *
	 * @return the gdiis
	 */
	int getGdiis()
	{
		return iGdiis;
	}
	
	/**
	 * Sets the gdiis.
	 *
	 * @param gdiis the new gdiis
	 */
	void setGdiis(int gdiis)
	{
		iGdiis = gdiis;
	}
	
	/**
	 * Gets the eigenvalue.
	 *
	 * @return the eigenvalue
	 */
	int getEigenvalue()
	{
		return iEigenvalue;
	}
	
	/**
	 * Sets the eigenvalue.
	 *
	 * @param eigenvalue the new eigenvalue
	 */
	void setEigenvalue(int eigenvalue)
	{
		iEigenvalue = eigenvalue;
	}
	
	/**
	 * Gets the spg.
	 *
	 * @return the spg
	 */
	int getSpg()
	{
		return iSpg;
	}
	
	/**
	 * Sets the spg.
	 *
	 * @param spg the new spg
	 */
	void setSpg(int spg)
	{
		iSpg = spg;
	}
	
	/**
	 * Gets the kp.
	 *
	 * @return the kp
	 */
	int getKp()
	{
		return iKp;
	}
	
	/**
	 * Sets the kp.
	 *
	 * @param kp the new kp
	 */
	void setKp(int kp)
	{
		iKp = kp;
	}
	
	/**
	 * Gets the matdiagon.
	 *
	 * @return the matdiagon
	 */
	int getMatdiagon()
	{
		return iMatdiagon;
	}
	
	/**
	 * Sets the matdiagon.
	 *
	 * @param matdiagon the new matdiagon
	 */
	void setMatdiagon(int matdiagon)
	{
		iMatdiagon = matdiagon;
	}
	
	/**
	 * Gets the vlhxcq.
	 *
	 * @return the vlhxcq
	 */
	int getVlhxcq()
	{
		return iVlhxcq;
	}
	
	/**
	 * Sets the vlhxcq.
	 *
	 * @param vlhxcq the new vlhxcq
	 */
	void setVlhxcq(int vlhxcq)
	{
		iVlhxcq = vlhxcq;
	}
	
	/**
	 * Gets the totalcharge.
	 *
	 * @return the totalcharge
	 */
	int getTotalcharge()
	{
		return iTotalcharge;
	}
	
	/**
	 * Sets the totalcharge.
	 *
	 * @param totalcharge the new totalcharge
	 */
	void setTotalcharge(int totalcharge)
	{
		iTotalcharge = totalcharge;
	}
	
	/**
	 * Gets the submat.
	 *
	 * @return the submat
	 */
	int getSubmat()
	{
		return iSubmat;
	}
	
	/**
	 * Sets the submat.
	 *
	 * @param submat the new submat
	 */
	void setSubmat(int submat)
	{
		iSubmat = submat;
	}
	
	/**
	 * Gets the strcfctr.
	 *
	 * @return the strcfctr
	 */
	int getStrcfctr()
	{
		return iStrcfctr;
	}
	
	/**
	 * Sets the strcfctr.
	 *
	 * @param strcfctr the new strcfctr
	 */
	void setStrcfctr(int strcfctr)
	{
		iStrcfctr = strcfctr;
	}
	
	/**
	 * Gets the parallel.
	 *
	 * @return the parallel
	 */
	int getParallel()
	{
		return iParallel;
	}
	
	/**
	 * Sets the parallel.
	 *
	 * @param parallel the new parallel
	 */
	void setParallel(int parallel)
	{
		iParallel=parallel;
	}
	
	/**
	 * Gets the input file.
	 *
	 * @return the input file
	 */
	int getInputFile()
	{
		return iInputFile;
	}
	
	/**
	 * Sets the input file.
	 *
	 * @param inputFile the new input file
	 */
	void setInputFile(int inputFile)
	{
		iInputFile=inputFile;
	}
	
	/**
	 * Gets the parallel debug.
	 *
	 * @return the parallel debug
	 */
	int getParallelDebug()
	{
		return iParallelDebug;
	}
	
	/**
	 * Sets the parallel debug.
	 *
	 * @param parallelDebug the new parallel debug
	 */
	void setParallelDebug(int parallelDebug)
	{
		iParallelDebug=parallelDebug;
	}
	
	/**
	 * Gets the jobstatus.
	 *
	 * @return the jobstatus
	 */
	int getJobstatus()
	{
		return iJobstatus;
	}
	
	/**
	 * Sets the jobstatus.
	 *
	 * @param jobstatus the new jobstatus
	 */
	void setJobstatus(int jobstatus)
	{
		iJobstatus = jobstatus;
	}
	
	/**
	 * Gets the jobstatus format.
	 *
	 * @return the jobstatus format
	 */
	String getJobstatusFormat()
	{
		return sJobstatusFormat;
	}

	/**
	 * Sets the jobstatus format.
	 *
	 * @param jobstatusFormat the new jobstatus format
	 */
	void setJobstatusFormat(String jobstatusFormat) 
	{
		this.sJobstatusFormat = jobstatusFormat;
	}
	
	/**
	 * Gets the s jobstatus series.
	 *
	 * @return the s jobstatus series
	 */
	String getSJobstatusSeries()
	{
		return sJobstatusSeries;
	}

	/**
	 * Sets the s jobstatus series.
	 *
	 * @param jobstatusSeries the new s jobstatus series
	 */
	void setSJobstatusSeries(String jobstatusSeries) 
	{
		// Only the string changes here. bJobstatusSeries keeps its value, so callers must keep the
		// two in step themselves.
		this.sJobstatusSeries = jobstatusSeries;
	}
	
	/**
	 * Gets the jobstatus series.
	 *
	 * @return the jobstatus series
	 */
	boolean getJobstatusSeries()
	{
		return bJobstatusSeries;
	}

	/**
	 * Sets the jobstatus series.
	 *
	 * @param jobstatusSeries the new jobstatus series
	 */
	void setJobstatusSeries(boolean jobstatusSeries) 
	{
		// Only the boolean changes here. sJobstatusSeries still holds the token read from the file
		// or the last string set.
		this.bJobstatusSeries = jobstatusSeries;
	}
	

}
