/*
 * Parses an element file whose first line holds a count and whose following lines each start with
 * an element name. It then copies the fields of the first row whose name matches the requested
 * element, ignoring case, into single-value fields. The per-row arrays are sized from the count,
 * but only the matched row is filled. Every other slot keeps null or zero.
 */
package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/*
*  ElementList.class :  
* Create Element List from Element File 
*/
public class ElementList
{

	private int iNElement=0;           // number of elements in the file
	private String       sElementName[];    // element name    as the key
	private int          iElementNum[];     // atomic number or other number to be defined 
	private double       dElementMass[];    // atomic mass
	private String       sElementPot[]=null;     // potential function
	private double       dElementZeta[];    // zeta parameter
	private String       sEle=null;
	private String       sElement; 
	private int          iNumElement;
	private double       dMassElement;
	private String 		sPotElement;
	private double       dZetaElement;
 
/**
 * Reads values from element file
 * @param is
 *            the element file
 * @param Element
 *            the name of the element will be searched for
 * @throws IOException
 */
	public ElementList(FileInputStream is, String Element) throws IOException
	{
		BufferedReader elementlist = new BufferedReader(new InputStreamReader(is));

		System.out.println("---Read the ElementFile---");
		// The first token of the first line must be an integer count. A blank line throws
		// NoSuchElementException, and non-numeric text throws NumberFormatException.
		sEle = elementlist.readLine();
		StringTokenizer tk1 = new StringTokenizer(sEle);
		{
			iNElement = Integer.parseInt(tk1.nextToken());
			System.out.println("[NElement] = " + iNElement);
		}

		// Arrays are sized by the count. A count of 0 reads no rows and leaves every single-value
		// field at its default, null or 0.
		sElementName = new String[iNElement];
		iElementNum = new int[iNElement];
		dElementMass = new double[iNElement];
		sElementPot = new String[iNElement];
		dElementZeta = new double[iNElement];

		for (int i = 0; i < iNElement; i++)
		{
			// If the file has fewer rows than the count, readLine returns null and the
			// StringTokenizer constructor throws NullPointerException.
			StringTokenizer tk2 = new StringTokenizer(elementlist.readLine());

			sElementName[i] = tk2.nextToken();
			// Only a matching row has its other four tokens parsed, in the order number, mass,
			// potential, zeta. A matching row with fewer tokens throws NoSuchElementException.
			if (Element.equalsIgnoreCase(sElementName[i]))
			{
				sElement = sElementName[i];

				iElementNum[i] = Integer.parseInt(tk2.nextToken());
				iNumElement =iElementNum[i];

				dElementMass[i] = Double.parseDouble(tk2.nextToken());
				dMassElement = dElementMass[i];

				sElementPot[i] = tk2.nextToken();
				sPotElement = sElementPot[i];

				dElementZeta[i] = Double.parseDouble(tk2.nextToken());
				dZetaElement= dElementZeta[i];

				System.out.println(
          "[ElementName] = " + sElementName[i]+ ", "
						+ "[ElementNumber] = " + iElementNum[i]+", "
						+ "[ElementMass] = " + dElementMass[i]+", "
						+ "[ElementPotantial] = " + sElementPot[i]+", "
						+ "[ElementZeta] = " + dElementZeta[i]);

				// Stops at the first match, so a duplicate name later in the file is never read
				// and later rows stay unfilled.
				break;
			}
		}
		// Closing the reader also closes the stream the caller passed in.
		elementlist.close();
	}

	int getNElement()
	{
		return iNElement;
	}

	void setNElement(int nelement)
	{
		this.iNElement = nelement;
	}

	String[] getElementName()
	{
		return  sElementName;
	}

	void setElementName(String[] elementname)
	{
		this. sElementName = elementname;
	}

	int[] getElementNum()
	{
		return iElementNum;
	}

	void setElementNum(int[] elementnum)
	{
		this.iElementNum = elementnum;
	}

	double[] getElementMass()
	{
		return dElementMass;
	}

	void setElementMass(double[] elementmass)
	{
		this.dElementMass = elementmass;
	}

	String[] getElementPot()
	{
		return sElementPot;
	}

	void setElementPot(String[] elementpot)
	{
		this.sElementPot = elementpot;
	}

	double[] getElementZeta()
	{
		return dElementZeta;
	}

	void setElementZeta(double[] elementzeta)
	{
		this.dElementZeta = elementzeta;
	}

	String getElement()
	{
		return sElement;
	}

	void setElement(String element)
	{
		this.sElement = element;
	}

	int getNumElement()
	{
		return iNumElement;
	}

	void setNumElement(int numelement)
	{
		this.iNumElement = numelement;
	}

	double getMassElement()
	{
		return dMassElement;
	}

	void setMassElement(double massElement)
	{
		this.dMassElement = massElement;
	}

	String getPotElement()
	{
		return sPotElement;
	}

	void setPotElement(String potelement)
	{
		this.sPotElement = potelement;
	}

	double getZetaElement()
	{
		return dZetaElement;
	}

	void setZetaElemant(double zetaelement)
	{
		this.dZetaElement = zetaelement;
	}

}
