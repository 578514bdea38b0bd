/*
 * Wraps one group of a chemical sample as the user object of a group node in the group tree. It
 * holds the group's part reference, name, type and the atom labels listed under it. Sample, shared
 * container and window data are fetched through the stored document and optional window on each
 * call.
 */
package com.welvitix.workspace.group;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;

import java.util.ArrayList;

public class GroupForTreeModel {

	// the ChemicalSampleDocument associated with this Object
	private ChemicalSampleDocument m_chemSampDocument;
	// the PartRef of this group
	private PartRef partRef;

	private String name;
	private NameID type;
	/**
	 * getMembers returns this list itself, and setMembers stores the given list without copying,
	 * so changes are shared with the caller.
	 */
	private ArrayList<AtomName> members;
	// the ChemicalSampleChildWindow where this group is displayed
	// may be null
	private ChemicalSampleChildWindow m_window;

	public GroupForTreeModel(ChemicalSampleDocument doc, PartRef pRef, String pName, NameID groupType) {
		m_chemSampDocument = doc;
		partRef = pRef;
		name = pName;
		type = groupType;
		members = new ArrayList<AtomName>();
		m_window = null;
	}

	/**
	 * Same as the first constructor, but keeps the window whose part reference getWindowPartRef
	 * reports.
	 */
	public GroupForTreeModel(ChemicalSampleDocument doc, PartRef pRef, String pName, NameID groupType,
			ChemicalSampleChildWindow window3D) {
		m_chemSampDocument = doc;
		partRef = pRef;
		name = pName;
		type = groupType;
		members = new ArrayList<AtomName>();
		m_window = window3D;
	}

	public void addAtom(AtomName an) {
		members.add(an);

	}

	/**
	 * Matches by equals, which AtomName does not override, so only the same AtomName object is
	 * removed.
	 */
	public void removeAtom(AtomName an) {
		members.remove(an);

	}

	public ArrayList<AtomName> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<AtomName> members) {
		this.members = members;

	}

	public String getName() {
		return name;
	}

	public void setPartRef(PartRef groupPartRef) {
		partRef = groupPartRef;

	}

	public PartRef getPartRef() {
		return partRef;
	}

	public ChemicalSample getChemicalSample() {
		return m_chemSampDocument.getChemicalSample();
	}

	public ChemSampSharedContainer getChemSampSharedContainer() {
		return m_chemSampDocument.getChemSampSharedContainer();
	}

	public ChemicalSampleDocument getChemicalSampleDocument() {
		return m_chemSampDocument;
	}

	public void setName(String name) {
		this.name = name;
	}

	public NameID getType() {
		return type;
	}

	public void setType(NameID type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The tree shows this name, and the group sort in GroupTreeModel compares this string.
		return name;
	}

	public String getTypeString() {
		// Uses the type's string form as a resource key to get display text.
		return ResourceManager.getResource(type.toString());
	}

	public PartRef getWindowPartRef() {
		if (m_window == null) {
			return null;
		}
		else {
			return m_window.getWindowPartRef();
		}
	}
}
