/*
 * Orders SDFField objects by ascending index. A pair in which either object is not an SDFField
 * compares as equal.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.dataio.SDFField;

import java.util.Comparator;

/**Compares SDFFields by their field index
 */
public class SDFFieldIndexComparator implements Comparator{

	public int compare(Object o1, Object o2) {
		if( o1 instanceof SDFField && o2 instanceof SDFField )
			return ((SDFField)o1).index - ((SDFField)o2).index ;
		else
			return 0;
	}
}
