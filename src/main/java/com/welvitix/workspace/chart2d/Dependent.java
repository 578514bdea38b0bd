/*
 * Describes one chart series. It is either a map dependent read from frames, a named CSF element
 * referenced by a PartRef and measured on the sample, or NONE as a placeholder. The constructor
 * used sets the type, and toString gives the series name used as the key in extracted data.
 */
package com.welvitix.workspace.chart2d;

import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.datadictionary.PartRef;

public class Dependent {

	public static enum Type {MAP, CSF, NONE};
	
	private Type type;
	private MapDependent mapDependent;
	private PartRef csfElement;
	private String csfElementName;
	
	public Dependent()
	{
		type = Type.NONE;
	}
	public Dependent(MapDependent mapDependent)
	{
		this.mapDependent=mapDependent;
		type = Type.MAP;
	}
	
	public Dependent(PartRef csfElement, String csfElementName)
	{
		this.csfElement=csfElement;
		this.csfElementName=csfElementName;
		type = Type.CSF;
	}
	
	public Type getType()
	{
		return type;
	}
	
	public MapDependent getMapDependent()
	{
		return mapDependent;
	}
	
	public PartRef getPartRef()
	{
		return csfElement;
	}
	
  /**
   * Returns an empty string for series that have no map dependent, a single space when no unit is
   * known, and otherwise the unit in brackets after a space.
   */
  public String getDependentUnitFormated(boolean autoconversion)
  {
    if(mapDependent == null)
      return "";
    String unit = mapDependent.getUserExpectedUnit(autoconversion);
    return unit == null ? " " : " [" + unit + "]";
  }

	@Override
	public String toString()
	{
		return type == Dependent.Type.NONE ? "---" : type == Type.MAP ? mapDependent.toString() : csfElementName;
	}
}
