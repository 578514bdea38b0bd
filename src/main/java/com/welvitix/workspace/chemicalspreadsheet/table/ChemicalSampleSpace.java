/*
 * Summarizes a set of chemical samples taken from selected table rows, then reports how a new
 * sample falls outside that summary. init fills per-element count ranges, a net-charge histogram,
 * molecular-weight statistics and group-count ranges from a molecular-weight PropertyColumn and
 * its parent sample column. toElement and the Element constructor move these fields to and from
 * dom4j XML. The XML uses one child per int array, with "row" children that carry "value"
 * attributes. outsideOfChemicalSampleSpaceMessage compares a sample against maxElementCount,
 * molecularWeightStatistics and chargeCount, and builds a sentence for each mismatch.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PeriodicTable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ChemicalSampleSpace {
	
	private static Logger m_log = LogManager.getLogger(ChemicalSampleSpace.class);
	
	private static final int VERSION = 1;
	
	// XML node names:
	private static final String GROUPS_WITH_COUNTS = "groupsWithCounts";
	private static final String MOLECULAR_WEIGHT_STATISTICS = "molecularWeightStatistics";

	private String elementRange = null;
	/**
	 * Indexed by the element numbers passed to PeriodicTable.getElementSymbol; getElementRange
	 * resets minimum slots to Integer.MAX_VALUE and maximum slots to 0 before scanning.
	 */
	private int[] minElementCount = new int[125];
	private int[] maxElementCount = new int[125];
	private int[] elementCount = new int[125];

	private String chargeRange = null;

	/**
	 * Net-charge histogram: getChargeRange uses an offset of length/2, so with 20 slots index 10
	 * holds charge 0 and the covered range is -10 to +9.
	 */
	private int[] chargeCount = new int[20];
	private int[] ringCount = new int[20];
	private int[] aromaticRingCount = new int[20];

	private ColumnStatistics molecularWeightStatistics = null;
	/**
	 * Maps a group name, with " count" and " all" removed, to "min:max" of that group's count
	 * column.
	 */
	private HashMap<String,String> groupsWithCounts;
	
	public ChemicalSampleSpace(PropertyColumn MWColumn, int[] selectedRows, ArrayList countProperties) {
		init(MWColumn, selectedRows, countProperties);
	}

	/**
	 * Assigns the source's array and statistics references directly, so both objects share the
	 * same arrays afterwards.
	 */
	public ChemicalSampleSpace(ChemicalSampleSpace sampleSpace) {
		this.minElementCount = sampleSpace.minElementCount;
		this.maxElementCount = sampleSpace.maxElementCount;
		this.elementCount = sampleSpace.elementCount;
		this.chargeRange = sampleSpace.chargeRange;
		this.chargeCount = sampleSpace.chargeCount;
		this.elementRange = sampleSpace.elementRange;
		this.molecularWeightStatistics = sampleSpace.molecularWeightStatistics;
	}

	public Element toElement() {
		final Element chemicalSpaceElement = DocumentHelper.createElement("chemicalSampleSpace");
		// Written so the reading constructor can parse it; that constructor only logs a missing or
		// non-numeric value.
		chemicalSpaceElement.addAttribute("version", String.valueOf(VERSION));
		addIntArrayAttribute(chemicalSpaceElement, "minElementCount", minElementCount);
		addIntArrayAttribute(chemicalSpaceElement, "maxElementCount", maxElementCount);
		addIntArrayAttribute(chemicalSpaceElement, "elementCount", elementCount);
		addIntArrayAttribute(chemicalSpaceElement, "chargeCount", chargeCount);
		chemicalSpaceElement.addAttribute("chargeRange", chargeRange);
		chemicalSpaceElement.addAttribute("elementRange", elementRange);
		
		if (molecularWeightStatistics != null) {
			Element molecularWeightStatisticsElement = chemicalSpaceElement.addElement(MOLECULAR_WEIGHT_STATISTICS);
			if (molecularWeightStatisticsElement != null) {
				molecularWeightStatisticsElement.add(molecularWeightStatistics.toElement());
			}
		}

		addHashMapAttribute(chemicalSpaceElement, GROUPS_WITH_COUNTS, groupsWithCounts);

		return chemicalSpaceElement;
	}

	/**
	 * Always adds the named child, even for a null array, so a null array round-trips as an empty
	 * array of length 0.
	 */
	private void addIntArrayAttribute(Element element, String arrayName, int[] array) {
		final Element arrayElement = element.addElement(arrayName);
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				arrayElement.addElement("row").addAttribute("value", Integer.toString(array[i]));
			}
		}
	}

	/**
	 * Keys and values are cast to String, so the map must hold only strings.
	 */
	private void addHashMapAttribute(Element element, String arrayName, HashMap hashMap) {
		final Element arrayElement = element.addElement(arrayName);
		if (hashMap != null) {
			for (Iterator iterator = hashMap.keySet().iterator(); iterator.hasNext();) {
				Element row = arrayElement.addElement("row");
				String key = (String) iterator.next();
				row.addAttribute("key", key);
				row.addAttribute("value", (String) hashMap.get(key));
			}
		}
	}

	/**
	 * A null element leaves every field at its default.
	 */
	public ChemicalSampleSpace(Element sampleSpaceElement) {
		if (sampleSpaceElement != null) {
			int version = 0;
			try {
				version = Integer.parseInt(sampleSpaceElement.attributeValue("version"));
			} catch (NumberFormatException e) {
				// A missing or malformed version is logged and loading goes on
				m_log.debug(e);
			}

			minElementCount = getIntArray(sampleSpaceElement, "minElementCount");
			maxElementCount = getIntArray(sampleSpaceElement, "maxElementCount");
			elementCount = getIntArray(sampleSpaceElement, "elementCount");
			ringCount = getIntArray(sampleSpaceElement, "ringCount");
			aromaticRingCount = getIntArray(sampleSpaceElement, "aromaticRingCount");
			chargeCount = getIntArray(sampleSpaceElement, "chargeCount");

			chargeRange = sampleSpaceElement.attributeValue("chargeRange");
			elementRange = sampleSpaceElement.attributeValue("elementRange");

			setMolecularWeightStatistics(sampleSpaceElement);

			groupsWithCounts = getHashMap(sampleSpaceElement, GROUPS_WITH_COUNTS);
		}
	}

	/**
	 * Returns null when the named child is absent; a "row" without "key" or "value" puts a null
	 * key or value.
	 */
	private static HashMap getHashMap(Element elementArg, String hashMapName) {

		if (elementArg != null) {
			Element hashMapElement = elementArg.element(hashMapName);
			if (hashMapElement != null) {
				List rows = hashMapElement.elements("row");
				int n = rows.size();
				HashMap hashMap = new HashMap(n);
				for (int i = 0; i < n; i++) {
					Element element = (Element) rows.get(i);
					if (element != null) {
						String key = element.attributeValue("key");
						String value = element.attributeValue("value");
						hashMap.put(key, value);
					}
				}
				return hashMap;
			}
		}
		return null;
	}

	/**
	 * The array length equals the number of "row" children; a row with no "value" attribute leaves
	 * its slot at 0. Returns null when the named child is absent.
	 */
	private static int[] getIntArray(Element elementArg, String arrayName) {
		if (elementArg != null) {
			Element arrayElement = elementArg.element(arrayName);
			if (arrayElement != null) {
				List rows = arrayElement.elements("row");
				int n = rows.size();
				int[] array = new int[n];
				for (int i = 0; i < n; i++) {
					Element element = (Element) rows.get(i);
					if (element != null) {
						String value = element.attributeValue("value");
						if (value != null) {
							array[i] = Integer.parseInt(value);
						}
					}
				}
				return array;
			}
		}
		return null;
	}

	public void init(PropertyColumn MWColumn, int[] selectedRows, ArrayList groups) {

		// The molecular-weight statistics come from the whole column via refreshColumnStatistics,
		// while element and charge data come only from selectedRows.
		molecularWeightStatistics = MWColumn.refreshColumnStatistics();
		Column sampleColumn = MWColumn.getParentColumn();
		// getElementRange only increments elementCount, so it must start from zero here.
		Arrays.fill(elementCount, 0);
		elementRange = getElementRange(sampleColumn, selectedRows, minElementCount, maxElementCount, elementCount);
		chargeRange = getChargeRange(sampleColumn, selectedRows, chargeCount);
		if (groups != null) {

			groupsWithCounts = new HashMap<String, String>();
			int n = groups.size();
			for (int i = 0; i < n; i++) {

				PropertyColumn groupCount = (PropertyColumn) groups.get(i);
				// Groups whose column maximum is not above zero never occur in the samples and are
				// left out.
				if (groupCount.getColumnStatistics().dataMax > 0.0) {
					String propertyName = groupCount.getPropertyName();
					// Each line removes only the first occurrence of its separator and leaves the
					// name unchanged when the separator is absent, e.g. "Hydroxyl count all"
					// becomes "Hydroxyl all" and then "Hydroxyl".
					propertyName = StringUtils.substringBefore(propertyName, " count") + StringUtils.substringAfter(propertyName, " count");
					propertyName = StringUtils.substringBefore(propertyName, " all") + StringUtils.substringAfter(propertyName, " all");
					// Statistics are truncated to int, so a maximum of 3.0 and a minimum of 0.0
					// give "0:3".
					String lowestToHighest = (int) groupCount.getColumnStatistics().dataMin + ":" + (int) groupCount.getColumnStatistics().dataMax;
					groupsWithCounts.put(propertyName, lowestToHighest);
				}
			}
		}
	}

	public ChemicalSampleSpace copy() {
		return new ChemicalSampleSpace(this);
	}

	public String outsideOfChemicalSampleSpaceMessage(ChemicalSample chemicalSample) {

		StringBuffer message = new StringBuffer();

		if (chemicalSample != null) 
		{
			
			// Sized like the element arrays so the index i below matches maxElementCount[i].
			final int[] elementCounts = new int[125];
			
			final Atoms atoms = chemicalSample.getAtomsTable();
			
			atoms.countElements(elementCounts);
			
			if (maxElementCount != null) {
				
				final StringBuffer extraElements = new StringBuffer();
				int numberOfExtraElements = 0;
				
				for (int i = 0; i < elementCounts.length; i++) {
					int elementCount = elementCounts[i];
					if (elementCount != 0) {
						// An element counts as new only when no sample reached a count above zero
						// for it; counts larger than the recorded maximum are not reported.
						if (maxElementCount[i] == 0) {
							extraElements.append(PeriodicTable.getElementSymbol(i) + ", ");
							numberOfExtraElements++;
						}
					}
				}
				
				final String extraElems = extraElements.toString();
				
				if (numberOfExtraElements > 1) {
					// chomp removes the single trailing ", " left by the append above, e.g. "Br,
					// I, " becomes "Br, I".
					message.append("Contains the following elements that were not in the training set: " + StringUtils.chomp(extraElems, ", ") + ". ");
				} else if (numberOfExtraElements == 1) {
					message.append("Contains the following element that was not in the training set: " + StringUtils.chomp(extraElems, ", ") + ". ");
				}
			}
			
			if (molecularWeightStatistics != null) {
				NumberFormat format = NumberFormat.getInstance();
				// Ensures at least three decimals, so 180.2 prints as "180.200".
				format.setMinimumFractionDigits(3);
				double molecularWeight = atoms.getMolecularWeight();
				if (molecularWeight > molecularWeightStatistics.dataMax) {
					message.append("The molecular weight " + format.format(molecularWeight) + " is larger than the training set maximum of " + format.format(molecularWeightStatistics.dataMax) + ". ");
				} else if (molecularWeight < molecularWeightStatistics.dataMin) {
					message.append("The molecular weight " + format.format(molecularWeight) + " is less than the training set minimum of " + format.format(molecularWeightStatistics.dataMin) + ". ");
				}
			}

			if (chargeCount != null) {
				int charge = chemicalSample.getNetCharge();
				// Maps charges 0..9 to slots 10..19 and -10..-1 to slots 0..9, matching the
				// 20-slot histogram built by getChargeRange; charges outside -10..9 produce no
				// message.
				if (charge < 10 && charge >= 0) {
					if (chargeCount[charge + 10] == 0) {
					
					// The "+" is written explicitly because non-negative ints print without a
					// sign.
					message.append("The sample's net charge +" + charge + " was not in the training set. ");
					}
					} else 
				if (charge >=-10 && charge < 0 ) {
					if (chargeCount[charge + 10] == 0) {
					message.append("The sample's net charge " + charge + " was not in the training set. "); 
					}
				}
			}

		}
		// Each sentence ends with a space, so trim removes the last one; the result is empty when
		// nothing is outside the sample space.
		return message.toString().trim();
	}

	private void setMolecularWeightStatistics(Element elementArg) {

		final Element molecularWeightStatisticsElement = elementArg.element(MOLECULAR_WEIGHT_STATISTICS);
		ColumnStatistics statistics = null;
		if (molecularWeightStatisticsElement != null) {
			statistics = new ColumnStatistics(molecularWeightStatisticsElement);
		}
		this.molecularWeightStatistics = statistics;
	}

	public int[] getAromaticRingCount() {
		return aromaticRingCount;
	}

	public int[] getChargeCount() {
		return chargeCount;
	}

	public String getChargeRange() {
		return chargeRange;
	}

	public String getElementRange() {
		return elementRange;
	}

	public int[] getMaxElementCount() {
		return maxElementCount;
	}

	public int[] getElementCount() {
		return elementCount;
	}

	public int[] getMinElementCount() {
		return minElementCount;
	}

	public ColumnStatistics getMolecularWeightStatistics() {
		return molecularWeightStatistics;
	}

	public int[] getRingCount() {
		return ringCount;
	}
	public HashMap getGroupsWithCounts() {
		return groupsWithCounts;
	}
	
	/**
	 * Builds an HTML fragment with each group name in italics, in HashMap iteration order.
	 */
	public String getGroupWithCountsString() {

		StringBuffer groupsWithCountsString = new StringBuffer();
		if (groupsWithCounts != null) {
			for (Iterator iterator = groupsWithCounts.keySet().iterator(); iterator.hasNext();) {
				groupsWithCountsString.append("<i>").append(iterator.next()).append("</i>, ");
			}
		}
		// strip removes any ',' or ' ' characters from both ends, which drops the final ", ".
		return StringUtils.strip(groupsWithCountsString.toString(), ", ");
	}

	/**
	 * Fills the caller's arrays in place and returns a summary such as "C(2:6:3) ". Here 2 and 6
	 * are the lowest and highest counts seen and 3 is how many samples had a count above zero.
	 * Slot 0 is skipped in both loops.
	 */
	public String getElementRange(Column column, int[] selectedRows, int minElementCount[], int maxElementCount[], int[] elementCounts) {

		for (int i = 0; i < minElementCount.length; i++) {
			minElementCount[i] = Integer.MAX_VALUE;
			maxElementCount[i] = 0;
		}

		// One scratch buffer is reused for every row and passed to countElements for each sample.
		final int[] elementCount = new int[maxElementCount.length];
		final StringBuffer elementRange = new StringBuffer();

		for (int i = 0; i < selectedRows.length; i++) {
			final int selectedRow = selectedRows[i];
			Cell cell = column.getCellAt(selectedRow);
			if (cell != null) {
				ChemicalSample chemicalSample = cell.getChemicalSample();
				if (chemicalSample != null) {
					chemicalSample.getAtomsTable().countElements(elementCount);
					for (int j = 1; j < elementCount.length; j++) {
						if (elementCount[j] > maxElementCount[j]) {
							maxElementCount[j] = elementCount[j];
						}
						if (elementCount[j] < minElementCount[j]) {
							minElementCount[j] = elementCount[j];
						}
						if (elementCount[j] > 0) {
							// Counts samples rather than atoms, so two samples with four carbons
							// each add 2, not 8.
							elementCounts[j]++;
						}
					}
				}
			}
		}

		for (int i = 1; i < maxElementCount.length; i++) {
			// Elements never seen keep a maximum of 0 and are omitted, so their minimum of
			// Integer.MAX_VALUE never appears in the text.
			if (maxElementCount[i] > 0) {
				elementRange.append(PeriodicTable.getElementSymbol(i)).append("(").append(minElementCount[i]).append(":").append(maxElementCount[i]).append(":").append(elementCounts[i])
						.append(") ");
			}
		}

		return elementRange.toString();
	}
	
	
	/**
	 * Resets and fills the caller's histogram, then lists each non-empty charge in ascending
	 * order. For example, two samples at -1 and four at 0 give "-1(2) +0(4) ".
	 */
	public String getChargeRange(Column column, int[] selectedRows, int[] chargeCount) {

		for (int i = 0; i < chargeCount.length; i++) {
			chargeCount[i] = 0;
		}
		
		final StringBuffer chargeRange = new StringBuffer();

		final int offsetToZero = chargeCount.length/2;

		for (int i = 0; i < selectedRows.length; i++) {
			final int selectedRow = selectedRows[i];
			Cell cell = column.getCellAt(selectedRow);
			if (cell != null) {
				final ChemicalSample chemicalSample = cell.getChemicalSample();
				if (chemicalSample != null) {

					final int netCharge = chemicalSample.getNetCharge();

					// With 20 slots the offset is 10, so a charge of -3 lands in slot 7.
					final int chargeIndex = netCharge + offsetToZero;
					
					// Charges that fall outside the histogram are dropped silently and do not
					// appear in the returned text.
					if (chargeIndex >= 0 && chargeIndex < chargeCount.length) {
						chargeCount[chargeIndex]++;
					}
					
				}
			}
		}

		for (int i = 0; i < chargeCount.length; i++) {
			if (chargeCount[i] > 0) {
				int netCharge = i - offsetToZero;
				
				if (netCharge >= 0) {
					chargeRange.append("+");
				}

				chargeRange.append(netCharge).append("(").append(chargeCount[i]).append(") ");

			}
		}

		return chargeRange.toString();
	}

}
