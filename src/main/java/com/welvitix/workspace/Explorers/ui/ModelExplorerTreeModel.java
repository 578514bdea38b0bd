/*
 * Adapts a ChemicalSample to Swing's TreeModel. The sample is the root. Its non-empty tables
 * (atoms, bonds, quantum bonds, groups, graphics files, the label tables and supergroups) are its
 * children, and their PartRef entries are the leaves. Groups get an extra level: one node per
 * GroupType.Enumeration value that is present, whose children are the groups of that type.
 * buildTables maps each table's fixed code to and from its position among the non-empty tables,
 * and getChildCount reruns it on every call so getChild and getIndexOfChild follow the sample's
 * current contents.
 */
package com.welvitix.workspace.Explorers.ui;

import com.welvitix.chemicalsample.AngleLabel;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DihedralLabel;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.GeomLabelView;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.ImproperTorsionLabel;
import com.welvitix.chemicalsample.QuantumBonds;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.SuperpositionLabel;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class ModelExplorerTreeModel  implements TreeModel{
	/**
	 * Every lookup reads this sample; it is also the tree root.
	 */
	protected ChemicalSample m_ChemicalSample = null;
	/**
	 * Keys are the NameIDs of the group types present in the sample. It is filled only by
	 * getChildCount on the Groups node and then kept, so that call must come before getChild or
	 * getIndexOfChild on that node.
	 */
	private Map<NameID, Integer> groupTypeCount;
	/**
	 * Per group type, the member array fetched on first use and reused afterwards, so the same
	 * array objects back both getChild and getIndexOfChild.
	 */
	private Map<NameID, PartRef[]> groupTypeMembers;
	

	
    /**
     * Fixed codes for the top-level tables, used as indexes into m_table2Idx. They do not set
     * display order, which follows the check order in buildTables: QUANTUMBONDS is 10 but appears
     * third when atoms and bonds are present.
     */
    private int ATOMS = 0;
    private int BONDS= 1;
    private int GROUPS=2;
    private int SURFACES=3;
    private int DISTANCELABELS=4;
    private int ANGLELABELS=5;
    private int DIHEDRALLABELS=6;
    private int IMPROPERTORSIONLABELS= 7;
    private int SUPERPOSITIONLABELS=8;
    private int SUPERGROUPS=9;
    private int QUANTUMBONDS = 10;

    /**
     * m_table2Idx maps a code to its child position under the root, or to -1 while that table is
     * empty or absent. m_idx2Table maps a position back to a code, and unused trailing slots hold
     * -1. Eleven slots give one per code.
     */
    private int[] m_table2Idx = new int[11];
    private int[] m_idx2Table = new int[11];

	/**
	 * The tables are built once here so the maps are usable before the first getChildCount;
	 * groupTypeCount stays null until then.
	 */
	public ModelExplorerTreeModel(ChemicalSample chemicalSample){
		m_ChemicalSample = chemicalSample;
		groupTypeMembers = new HashMap<>();
		buildTables();
	}
	
	
	@Override
	public Object getRoot() {
	    return m_ChemicalSample;
	}

	@Override
	public Object getChild(Object parent, int index) {

	    // Root children are resolved through m_idx2Table. For example, with only atoms and bonds
	    // present it holds [ATOMS, BONDS, -1, ...], so index 1 gives the bonds table. A slot
	    // holding -1 matches no branch and the method returns null.
	    if (parent instanceof ChemicalSample) {  
	    	if ((m_idx2Table[index] == ATOMS))
	    		return m_ChemicalSample.getAtomsTable();
	    		
	    	else  if ((m_idx2Table[index] == BONDS))
	    		return m_ChemicalSample.getBondsTable();
    	else  if ((m_idx2Table[index] == QUANTUMBONDS))
    		return m_ChemicalSample.getQuantumBonds();
	    	else  if ((m_idx2Table[index] == GROUPS))
	    		return m_ChemicalSample.getGroups();
	    	else  if ((m_idx2Table[index] == SURFACES))
		    		return m_ChemicalSample.getGraphicsFilesTable();
	    	else  if ((m_idx2Table[index] == DISTANCELABELS))
	    	     {
	    		return m_ChemicalSample.getDistanceLabelTable();
	    	     }
	    	else  if ((m_idx2Table[index] == ANGLELABELS))
	    	     {
	    		return m_ChemicalSample.getAngleLabelTable();
	    	     }
	    	else  if ((m_idx2Table[index] == DIHEDRALLABELS))
	    	     { 
	    		return m_ChemicalSample.getDihedralLabelTable();
	    	     }
	    	else  if ((m_idx2Table[index] == IMPROPERTORSIONLABELS))
			      {
	    		return m_ChemicalSample.getImproperTorsionLabelTable();
	    	     
				}
	    	else  if ((m_idx2Table[index] == SUPERPOSITIONLABELS))
			      {
	    		return m_ChemicalSample.getSuperpositionLabelTable();
	    	     
				}
	    	else  if ((m_idx2Table[index] == SUPERGROUPS))
			    {
	    		return m_ChemicalSample.getSupergroups();
			    }	
	    }
	    else    if (parent instanceof Atoms){
	    	// Each table branch returns the entry at that row, or falls through to null when
	    	// getPartRef has none.
	    	if (m_ChemicalSample.getAtomsTable().getPartRef(index)!=null)
	    		return m_ChemicalSample.getAtomsTable().getPartRef(index);
	    }
	    	else  if ((parent instanceof Bonds) ) {
	    	if (m_ChemicalSample.getBondsTable().getPartRef(index)!=null)
	    	return m_ChemicalSample.getBondsTable().getPartRef(index);	
	    	}
	    	else  if ((parent instanceof QuantumBonds) ) {
		    	if (m_ChemicalSample.getQuantumBonds().getPartRef(index)!=null)
		    	return m_ChemicalSample.getQuantumBonds().getPartRef(index);	
		    	}
	    	else  if ((parent instanceof Groups) ) {
		    	// Walks the group types in enum declaration order, counting only those present in
		    	// groupTypeCount, and returns the one whose count equals index. If types A, B and
		    	// C are declared and only A and C are present, index 1 gives C. Returns null when
		    	// index passes the last present type.
		    	int counter=0;
		    	GroupType.Enumeration result = null;
		    	for (GroupType.Enumeration groupType: GroupType.Enumeration.values()){
		    		if (groupTypeCount.get(groupType.getNameID())!=null){
		    			if (counter == index){
		    				result = groupType;
		    				return result;
		    			}
		    			counter++;
		    		}
		    	}
		    	return result;
		    }
	    	else  if ((parent instanceof GroupType.Enumeration) ) {
		    	// Members of a type are fetched on demand and cached by NameID. getChildCount uses
		    	// the same cache, so both methods see one array.
		    	NameID typeID = ((GroupType.Enumeration) parent).getNameID();
		    	PartRef[] members = groupTypeMembers.get(typeID);
		    	if (members == null){
		    		members = m_ChemicalSample.getGroups().getAllGroupsOfType(typeID);
		    		groupTypeMembers.put(typeID, members);
		    	}
		    	return members[index];
		    }
	    	else  if ((parent instanceof GraphicsFiles) ) {
		    	// Graphics files are shown in name order rather than row order, and
		    	// getIndexOfChild searches this same sorted order.
		    	PartRef[] sortedPartRefs = m_ChemicalSample.getGraphicsFilesTable().getNameSortedPartRefs();
		    	return sortedPartRefs[index];
		    }	
	    	else  if ((parent instanceof DistanceLabel)) {
		    	if (m_ChemicalSample.getDistanceLabelTable().getPartRef(index)!=null)
		    	return m_ChemicalSample.getDistanceLabelTable().getPartRef(index);
		    }	
	    	else  if ((parent instanceof AngleLabel)) {
		    	if (m_ChemicalSample.getAngleLabelTable().getPartRef(index)!=null)
		    	return m_ChemicalSample.getAngleLabelTable().getPartRef(index);
		    }	
	    	else  if ((parent instanceof DihedralLabel)) {
		    	if (m_ChemicalSample.getDihedralLabelTable().getPartRef(index)!=null)
		    	return m_ChemicalSample.getDihedralLabelTable().getPartRef(index);
		    }	
	    	else  if ((parent instanceof ImproperTorsionLabel)) {
		    	if (m_ChemicalSample.getImproperTorsionLabelTable().getPartRef(index)!=null)
		    	return m_ChemicalSample.getImproperTorsionLabelTable().getPartRef(index);
		    }	
	    	else  if ((parent instanceof SuperpositionLabel)) {
		    	if (m_ChemicalSample.getSuperpositionLabelTable().getPartRef(index)!=null)
		    	return m_ChemicalSample.getSuperpositionLabelTable().getPartRef(index);
		    }	
	    	else  if ((parent instanceof Supergroups)) {
		    	if (m_ChemicalSample.getSupergroups().getPartRef(index)!=null)
		    	return m_ChemicalSample.getSupergroups().getPartRef(index);
		    }	
	    // Reached for an unknown parent type or for a row with no entry.
	    return null;
	 }

	@Override
	public int getChildCount(Object parent) {

	    // Rebuilding here keeps both maps in step with tables that have gained their first entry
	    // or lost their last one since the previous call.
	    buildTables(); 
	    if (parent instanceof ChemicalSample) {
	    	// Counts the same non-empty conditions that buildTables uses, so the result equals the
	    	// number of positions mapped in m_idx2Table.
	    	int childCount=0;
	    	
	    	if ((m_ChemicalSample.getDistanceLabelTable() != null) && (m_ChemicalSample.getDistanceLabelTable().size()>0)){
	    		childCount++;
			 }
	    	if ((m_ChemicalSample.getAngleLabelTable() != null) && (m_ChemicalSample.getAngleLabelTable().size()>0)){
	    		childCount++;
			 }
	    	if ((m_ChemicalSample.getDihedralLabelTable() != null) && (m_ChemicalSample.getDihedralLabelTable().size()>0)){
	    		childCount++;
			 }
	    	if ((m_ChemicalSample.getImproperTorsionLabelTable() != null) && (m_ChemicalSample.getImproperTorsionLabelTable().size()>0)){
	    		childCount++;
			 }
	    	if ((m_ChemicalSample.getSuperpositionLabelTable() != null) && (m_ChemicalSample.getSuperpositionLabelTable().size()>0)){
	    		childCount++;
			 }
	    	if ((m_ChemicalSample.getGraphicsFilesTable() != null) && (m_ChemicalSample.getGraphicsFilesTable().size()>0)){
	    		childCount++;
			 }
	    	if ((m_ChemicalSample.getGroups() != null) && (m_ChemicalSample.getGroups().size()>0)){
	    		childCount++;
			 }
	    	if ((m_ChemicalSample.getBondsTable() != null) && (m_ChemicalSample.getBondsTable().size()>0)){
	    		childCount++;
			 }
	    	if ((m_ChemicalSample.getQuantumBonds() != null) && (m_ChemicalSample.getQuantumBonds().size()>0)){
	    		childCount++;
			 }
	    	if ((m_ChemicalSample.getAtomsTable() != null) && (m_ChemicalSample.getAtomsTable().size()>0)){
	    		childCount++;
			 }
	    	// Supergroups are found through getSamplePart, matching the lookup in buildTables.
	    	Supergroups sgTable = (Supergroups) m_ChemicalSample.getSamplePart(DataDictionary.SUPERGROUPID);
	    	if ((sgTable != null) && (sgTable.size()>0)){
	    		childCount++;
			 }
		 	return childCount;
	    }

	    // Only the atoms table is null-checked here; the other branches call size on their table
	    // directly.
	    if ((parent instanceof Atoms)) {
	    	Atoms atoms = m_ChemicalSample.getAtomsTable();
	    	if (atoms!= null)
	    		return atoms.size();
	    	else
	    		return 0;
	     
	    }
	    else if ((parent instanceof Bonds)) {
		     return m_ChemicalSample.getBondsTable().size();	     
		 }
	    else if ((parent instanceof QuantumBonds)) {
		     return m_ChemicalSample.getQuantumBonds().size();	     
		 }
	    else if ((parent instanceof Groups)) {
		    // Fetched once and never refreshed within this class, so types added to or removed
		    // from the sample later are not reflected.
		    if (groupTypeCount == null){
		    	groupTypeCount = m_ChemicalSample.getGroups().getGroupTypeCount();
		    }
		     return groupTypeCount.size();	     
		 }
	    else if ((parent instanceof GroupType.Enumeration)) {
	    	// Shares the per-type cache with getChild, so the count always matches the array that
	    	// getChild indexes.
	    	NameID typeID = ((GroupType.Enumeration) parent).getNameID();
	    	PartRef[] members = groupTypeMembers.get(typeID);
	    	if (members == null){
	    		members = m_ChemicalSample.getGroups().getAllGroupsOfType(typeID);
	    		groupTypeMembers.put(typeID, members);
	    	}
	    	return members.length;	     
	    }
	    else  if ((parent instanceof GraphicsFiles) ) {
	     return m_ChemicalSample.getGraphicsFilesTable().size();	     
	 }	
	    else  if ((parent instanceof DistanceLabel)) {
		     return m_ChemicalSample.getDistanceLabelTable().size();	     
		 }	
	    else  if ((parent instanceof AngleLabel) ) {
		     return m_ChemicalSample.getAngleLabelTable().size();	     
		 }	
	    else  if ((parent instanceof DihedralLabel)) {
		     return m_ChemicalSample.getDihedralLabelTable().size();	     
		 }	
	    else  if ((parent instanceof ImproperTorsionLabel)) {
		     return m_ChemicalSample.getImproperTorsionLabelTable().size();	     
		 }	
	    else  if ((parent instanceof SuperpositionLabel) ) {
		     return m_ChemicalSample.getSuperpositionLabelTable().size();	     
		 }	
	    else  if ((parent instanceof Supergroups)) {
		     return m_ChemicalSample.getSupergroups().size();	     
		 }	
	 else
		return 0;   
	}

	/**
	 * Only PartRef entries are leaves. Tables and group-type nodes are never leaves, even when
	 * they have no children.
	 */
	@Override
	public boolean isLeaf(Object node) {
	    // Check whether node is a leaf.

	    if (node instanceof ChemicalSample) {
	        return false;
	    }
	    else if (node instanceof PartRef)
	    {
	        return true;
	    }

	    return false;
	}

	/**
	 * No-op: edits made through the tree are not applied to the sample.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	    // Value of element at TreePath path has changed.
	}
 

	@Override
	public int getIndexOfChild(Object parent, Object child) {

	    // Yields the number of the child of parent.
	    if (parent instanceof ChemicalSample) {
	    	 if ((child instanceof Atoms)) {
		    	     return m_table2Idx[ATOMS] ;	    	     
	    	 }
		     else  if ((child instanceof Bonds) ) {
		    	     return m_table2Idx[BONDS] ;	     
			 }
		     else  if ((child instanceof QuantumBonds) ) {
	    	     return m_table2Idx[QUANTUMBONDS] ;	     
		 }
		     else  if ((child instanceof Groups) ) {
		    	     return m_table2Idx[GROUPS] ;	     
			 }
		     else  if ((child instanceof GraphicsFiles) ) {
	    	     return m_table2Idx[SURFACES] ;	     
		 }	
		     else  if ((child instanceof DistanceLabel)) {
			     return m_table2Idx[DISTANCELABELS] ;	     
			 }	
		     else  if ((child instanceof AngleLabel)) {
			     return m_table2Idx[ANGLELABELS] ;	     
			 }	
		     else  if ((child instanceof DihedralLabel)) {
			     return m_table2Idx[DIHEDRALLABELS] ;	     
			 }	
		     else  if ((child instanceof ImproperTorsionLabel)) {
			     return m_table2Idx[IMPROPERTORSIONLABELS] ;	     
			 }	
		     else  if ((child instanceof SuperpositionLabel) ) {
			     return m_table2Idx[SUPERPOSITIONLABELS];	     
			 }	
		     else  if ((child instanceof Supergroups)) {
			     return m_table2Idx[SUPERGROUPS] ;	     
			  }
	}else if ((parent instanceof Atoms)) {
    		// Rows of the ID-keyed tables come from each table's ID property, which converts a
    		// PartRef to its row index.
    		IDSampleProperty IDProperty = m_ChemicalSample.getAtomsTable().getIDProperty();
    		return IDProperty.IDtoIndex((PartRef) child);		
    	}
    	else  if ((parent instanceof Bonds) ) {
	    	IDSampleProperty IDProperty = m_ChemicalSample.getBondsTable().getIDProperty();
		    return IDProperty.IDtoIndex((PartRef) child);
    	}
    	else  if ((parent instanceof QuantumBonds) ) {
	    	IDSampleProperty IDProperty = m_ChemicalSample.getQuantumBonds().getIDProperty();
		    return IDProperty.IDtoIndex((PartRef) child);
			}
    	else  if ((parent instanceof Groups) ) {
	    	// Mirrors the counting in getChild so the two agree on positions. It needs
	    	// groupTypeCount to have been filled by getChildCount first.
	    	GroupType.Enumeration groupType = (GroupType.Enumeration) child;
	    	int counter  = 0;
	    	for (GroupType.Enumeration groupTypeEnum: GroupType.Enumeration.values()){
	    		if (groupTypeCount.containsKey(groupTypeEnum.getNameID())){
			    	if (groupType == groupTypeEnum){
			    		return counter;
			    	}
			    	counter++;
		    	}
		    }
	    	return -1;	    	
			 }
    	else  if ((parent instanceof GroupType.Enumeration) ) {
	    	// Matches by identity against the cached array, which is the array getChild took the
	    	// child from. The entry must already exist, from getChild or getChildCount on this
	    	// type.
	    	PartRef[] members = groupTypeMembers.get(((GroupType.Enumeration) parent).getNameID());
	    	for (int i=0; i < members.length; i++){
	    		if (members[i] == child)
	    			return i;
	    	}
	    	return -1;	    	
			 }
    	else  if ((parent instanceof GraphicsFiles) ) {
	    	IDSampleProperty IDProperty = m_ChemicalSample.getGraphicsFilesTable().getIDProperty();
		    // The child's row index is used as its key, and the name-sorted list is searched for
		    // the entry with the same index, so the child need not be the very object held in that
		    // list.
		    int index = IDProperty.IDtoIndex((PartRef) child);
		    // Children are in name order, so find the row among the name-sorted entries.
		    PartRef[] sortedPartRefs = m_ChemicalSample.getGraphicsFilesTable().getNameSortedPartRefs();
		    for (int i=0; i < sortedPartRefs.length; i++){
		    	if (IDProperty.IDtoIndex(sortedPartRefs[i]) == index)
		    		return i;
		    }
		    return -1;	    	
			 }	
    	else  if ((parent instanceof GeomLabelView)) {
	    	IDSampleProperty IDProperty = m_ChemicalSample.getGeomLabelViewTable().getIDProperty();
		    return IDProperty.IDtoIndex((PartRef) child);
			}	
    	else  if ((parent instanceof Supergroups)) {
	    	IDSampleProperty IDProperty = m_ChemicalSample.getSupergroups().getIDProperty();
		    return IDProperty .IDtoIndex((PartRef) child);
			 }	
	    return -1;	     
	}

	/**
	 * Listeners are not stored, so no TreeModelEvents are ever sent; the tree sees changes only
	 * when it asks for counts and children again.
	 */
	@Override
	public void addTreeModelListener(TreeModelListener l) {
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
	}
	
	
	
	/**
	 * Resets every slot to -1, then gives each non-empty table the next position in check order.
	 * For example, with only atoms, groups and angle labels present: ATOMS gets 0, GROUPS 1 and
	 * ANGLELABELS 2, m_idx2Table becomes [ATOMS, GROUPS, ANGLELABELS, -1, ...], and
	 * m_table2Idx[BONDS] stays -1.
	 */
	private void buildTables(){
        for (int i = 0; i < m_table2Idx.length; i++){
            m_table2Idx[i] = -1;
            m_idx2Table[i] = -1;
        }

        int idx = 0;
        if ((m_ChemicalSample.getAtomsTable() != null) && (m_ChemicalSample.getAtomsTable().size()>0))
        {
            m_table2Idx[ATOMS] = idx;
            m_idx2Table[idx] = ATOMS;
            idx++;
        }
 
        if ((m_ChemicalSample.getBondsTable() != null) && (m_ChemicalSample.getBondsTable().size()>0))
        {
            m_table2Idx[BONDS] = idx;
            m_idx2Table[idx] = BONDS;
            idx++;
        }
        
        if ((m_ChemicalSample.getQuantumBonds() != null) && (m_ChemicalSample.getQuantumBonds().size()>0))
        {
            m_table2Idx[QUANTUMBONDS] = idx;
            m_idx2Table[idx] = QUANTUMBONDS;
            idx++;
        }
        if ((m_ChemicalSample.getGroups() != null) && (m_ChemicalSample.getGroups().size()>0))
        {
            m_table2Idx[GROUPS] = idx;
            m_idx2Table[idx] = GROUPS;
            idx++;
        }
        if ((m_ChemicalSample.getGraphicsFilesTable() != null) && (m_ChemicalSample.getGraphicsFilesTable().size()>0))
        {
            m_table2Idx[SURFACES] = idx;
            m_idx2Table[idx] = SURFACES;
            idx++;
        }
        if ((m_ChemicalSample.getDistanceLabelTable() != null) && (m_ChemicalSample.getDistanceLabelTable().size()>0)){
		       m_table2Idx[DISTANCELABELS] = idx;
		       m_idx2Table[idx] = DISTANCELABELS;
		       idx++;
        }
        if ((m_ChemicalSample.getAngleLabelTable() != null) && (m_ChemicalSample.getAngleLabelTable().size()>0)){
		       m_table2Idx[ANGLELABELS] = idx;
		       m_idx2Table[idx] = ANGLELABELS;
		       idx++;
        }
        if ((m_ChemicalSample.getDihedralLabelTable() != null) && (m_ChemicalSample .getDihedralLabelTable().size()>0)){
		       m_table2Idx[DIHEDRALLABELS] = idx;
		       m_idx2Table[idx] = DIHEDRALLABELS;
		       idx++;
         }
        if ((m_ChemicalSample.getImproperTorsionLabelTable() != null) && (m_ChemicalSample .getImproperTorsionLabelTable().size()>0)){
		       m_table2Idx[IMPROPERTORSIONLABELS] = idx;
		       m_idx2Table[idx] = IMPROPERTORSIONLABELS;
		       idx++;
         }
        if ((m_ChemicalSample.getSuperpositionLabelTable() != null) && (m_ChemicalSample .getSuperpositionLabelTable().size()>0)){
		       m_table2Idx[SUPERPOSITIONLABELS] = idx;
		       m_idx2Table[idx] = SUPERPOSITIONLABELS;
		       idx++;
        }
        // Supergroups are looked up as a sample part and cast, rather than through getSupergroups
        // as in getChild.
        Supergroups sgTable = (Supergroups) m_ChemicalSample.getSamplePart(DataDictionary.SUPERGROUPID);
        if ((sgTable != null) && (sgTable.size()>0)){
		       m_table2Idx[SUPERGROUPS] = idx;
		       m_idx2Table[idx] = SUPERGROUPS;
		       idx++;
         }
 	}

}
