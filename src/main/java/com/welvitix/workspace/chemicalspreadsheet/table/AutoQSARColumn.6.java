package com.welvitix.workspace.chemicalspreadsheet.table;
import com.welvitix.ProgressListener;
import com.welvitix.ResourceManager;
import java.util.ArrayList;

/**
 * A QSAR column that also receives progress callbacks. The methods shown build the descriptor
 * columns for the automatic model.
 */
public class AutoQSARColumn extends QSARColumn implements ProgressListener
{
	/**
	 * Sets both how many random columns are made and how progress is scaled. The value is static
	 * but not final, so changing it changes both at once.
	 */
	private static int NUMBER_RANDOM_DESCRIPTORS = 465;
	
	/**
	 * Appends NUMBER_RANDOM_DESCRIPTORS random columns to dependents, then evaluates every entry
	 * on selectedRows. The caller's list is changed in place, and that same list is returned.
	 */
	private ArrayList<Column> randomDescriptors(ArrayList<Column> dependents, int[] selectedRows)
	throws InterruptedException
	{
		// The data model comes from the first dependent, so an empty list throws
		// IndexOutOfBoundsException here.
		Column predictColumn = dependents.get(0);
		DataModel dataModel = predictColumn.getDataModel();
		
		// Each random column takes the next model index. With 465 columns they use 200 through
		// 664.
		int startIndex = 200;
		PropertyColumn propertyColumn = null;
		for (int i = 0; i < NUMBER_RANDOM_DESCRIPTORS; ++i)
		{
			PropertyColumn randomColumn = new PropertyColumn(
					dataModel, startIndex++, "chemical sample", 
					"random_" + i, "random values [0,1]", 
					"PLevalRandom", "extract from sample", this.addSelectionCheckbox);

			dependents.add(randomColumn);
			// The first pass fills the lower half of the bar. For example, i=0 gives 0 and i=464
			// gives round(46400/930)=50.
			int progress = (int)Math.round( (100.0 * i) / (2 * NUMBER_RANDOM_DESCRIPTORS));
			updateProgressMonitor(progress, ResourceManager
					.getResource("Random column " + i));						
			// The stop check comes after the add, so an interrupted run leaves this column in
			// dependents without evaluating it.
			if( m_eval.isStopped() )
				throw new InterruptedException();			
		}		
		
		// nn is read after the random columns are appended. This loop therefore evaluates the
		// caller's columns and the random ones together.
		int nn = dependents.size();
		for( int i=0; i<nn; ++i )
		{
			propertyColumn = (PropertyColumn)dependents.get(i);
				
			if( propertyColumn.getModelIndex() != m_parentModelIndex )
				propertyColumn.setParentModelIndex(m_parentModelIndex);
			
			// Offsetting i by NUMBER_RANDOM_DESCRIPTORS starts the second pass at 50. With one
			// caller column the last i is 465, giving round(93000/930)=100.
			int progress = (int)Math.round( (100.0 * (i+NUMBER_RANDOM_DESCRIPTORS) ) / (2 * NUMBER_RANDOM_DESCRIPTORS) );
			updateProgressMonitor(progress, ResourceManager.getResource("EVALUATING") + 
						" "	+ propertyColumn.getHeading(true));
			
			// The stop check comes before evaluate, so a stopped column is never evaluated.
			if( m_eval.isStopped() )
				throw new InterruptedException();	
			
			propertyColumn.evaluate(selectedRows,null, false);		
		}				
		return dependents;
	}
	
	/**
	 * Appends group-count and ring descriptors from descrCache in a fixed order. Every one goes to
	 * dependents and countProperties.
	 */
	private void groupAndRingCounts(
			DescriptorCache descrCache, 
			ArrayList<Column> dependents, 
			ArrayList<PropertyColumn> countProperties,
			ArrayList<PropertyColumn> groupCountProperties)
	{
		PropertyColumn propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount", "PLevalgpCount_aldehyde", "aldehyde");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_alkene", "alkene");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_alkyne", "alkyne");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_alkene_cyclic", "alkene cyclic");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_amide", "amide");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_amine", "amine");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_sec-amine", "sec-amine");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_tertiary-amine", "tert-amine");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_carbonyl", "carbonyl");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_carboxyl", "carboxyl");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_carboxylate", "carboxylate");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_cyano", "cyano");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_ester", "ester");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_ether", "ether");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_hydroxyl", "hydroxyl");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_ketone", "ketone");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_methyl", "methyl");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_methylene", "methylene");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_nitro", "nitro");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_azo", "azo");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_nitroso", "nitroso");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_guanidine", "guanidine");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_phenol","phenol");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_cyclic_alcohol","cyclic alcohol");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_sulfide","sulfide");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_peroxy","peroxy");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_disulfide","disulfide");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_sulfone","sulfone");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_thiol","thiol");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_water","water");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		// Ring counts use the "ring count" group. Most still go into groupCountProperties, as the
		// group counts above do.
		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_0_0", "all rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_0_1", "all aromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		// Unlike its neighbours, this one is not added to groupCountProperties.
		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_0_2", "all nonaromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_3_0", "three-membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_4_0", "four-membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_5_0", "five-membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_5_1", "five-membered aromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		// Unlike its neighbours, this one is not added to groupCountProperties.
		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_5_2", "five-membered nonaromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);


		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_6_0", "six-membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_6_1", "six-membered aromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		// Unlike its neighbours, this one is not added to groupCountProperties.
		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_6_2", "six-membered nonaromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_99_0", "seven-to-twelve membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_99_1", "seven-to-twelve membered aromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		// Both ring-size descriptors go to dependents and countProperties only.
		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring size",
				"ringSizeInfo", "PLevalringSizeSml", "size of smallest ring");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring size",
				"ringSizeInfo", "PLevalringSizeLrg", "size of largest ring");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
	}
	
	/**
	 * Appends twelve partial-charge descriptors, dipole last, to dependents only. No count list is
	 * touched.
	 */
	private void partialChargeProperties(DescriptorCache descrCache, ArrayList<Column> dependents, String procedureName)
	{
		
		// This is the same literal as in the first lookup below, so all twelve descriptors share
		// one propertyOf value.
		String propertyOf = "chemical sample";
		PropertyColumn propertyColumn = descrCache.getPropertyColumn(
				"chemical sample", "highest partial charge on H", "highestHCharge",
				"PLevalHighestHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, "highest partial charge on donatable H",
				"highestFreeHCharge",
				"PLevalHighestFreeHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"lowest partial charge on free H acceptor", "lowestFreeHAcceptorCharge",
				"PLevalLowestFreeHAcceptorpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf,
				"lowest partial charge on H", "lowestHCharge",
				"PLevalLowestHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"lowest partial charge on O",
				"lowestOCharge", "PLevalLowestOpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf,
				"lowest partial charge on N", "lowestNCharge", "PLevalLowestNpchrg",
				procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"highest partial charge on C", "highestCCharge", "PLevalHighestCpchrg",
				procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"lowest partial charge on C", "lowestCCharge", "PLevalLowestCpchrg",
				procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf,
				"second highest partial charge on H", "secondHighestHCharge",
				"PLevalSecondHighestHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf,
				"third highest partial charge on H", "thirdHighestHCharge",
				"PLevalThirdHighestHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"highest partial charge on N", "highestNCharge", "PLevalHighestNpchrg",
				procedureName);

		dependents.add(propertyColumn);
		
		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"dipole moment from partial charges", "dipole", "PLevalDipole",
				procedureName);

		dependents.add(propertyColumn);
	}

}
