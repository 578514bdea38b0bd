/*
 * Holds a display name and up to two supergroup references, treated as an unordered pair: hashCode
 * and equals give the same result for (A, B) and (B, A), comparing PartRef.hash() values. getPairs
 * wraps each listed supergroup as a single entry, then puts every ordered combination into a
 * HashSet, which merges mirrored pairs but keeps self-pairs.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SupergroupPair {

    private String name;
    private PartRef sgRef1;
    private PartRef sgRef2;

    public SupergroupPair(String name, PartRef sgRef1, PartRef sgRef2) {
        this.name = name;
        this.sgRef1 = sgRef1;
        this.sgRef2 = sgRef2;
    }

    public PartRef getRef1() {
        return sgRef1;
    }

    public PartRef getRef2() {
        return sgRef2;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Puts the larger hash first before combining, so order does not matter: hashes 5 and 3 give
     * 5*34+3 = 173 either way. A pair with only sgRef1 set hashes as that reference.
     */
    @Override
    public int hashCode() {
        int hash;

        if ((sgRef1 == null) && (sgRef2 == null)) {
            hash = 0;
        } else if ((sgRef1 != null) && (sgRef2 == null)) {
            hash = sgRef1.hash();
        } else {
            int hash1 = sgRef1.hash();
            int hash2 = sgRef2.hash();
            hash = (hash1 > hash2 ? hash1 * 34 + hash2 : hash2 * 34 + hash1);
        }

        return hash;
    }

    /**
     * Matches when the hash() values agree in the same or the swapped order, in line with
     * hashCode; both references of both pairs must be set.
     */
    @Override
    public boolean equals(Object other) {
        SupergroupPair otherEntry = (SupergroupPair) other;
        return (sgRef1.hash() == otherEntry.sgRef1.hash() && sgRef2.hash() == otherEntry.sgRef2.hash()) ||
               (sgRef2.hash() == otherEntry.sgRef1.hash() && sgRef1.hash() == otherEntry.sgRef2.hash());
    }

    /**
     * Generate pairs of supergroups from list of supergroups.
     * ATTENTION! The result may contain repetitions (A-A, B-B etc.)
     */
    public static SupergroupPair[] getPairs(Supergroups sg, PartRefList sgList) {

        List<SupergroupPair> preEntryList = new ArrayList<SupergroupPair>();

        for (int i = 0; i < sgList.size(); i++) {
            PartRef sgRef = sgList.get(i);
            String name = sg.getName(sgRef);
            SupergroupPair preEntry = new SupergroupPair(name, sgRef, null);
            preEntryList.add(preEntry);
        }

        SupergroupPair[] preEntries = preEntryList.toArray(new SupergroupPair[preEntryList.size()]);

        // HashSet.add keeps the first of two equal pairs, so for A before B in the list the kept
        // name is "A -- B". With 3 supergroups of distinct hashes, the 9 combinations shrink to 6:
        // three self-pairs and three mixed ones.
        Set<SupergroupPair> entryList = new HashSet<SupergroupPair>();

        for (int i = 0; i < preEntries.length; i++) {
            for (int j = 0; j < preEntries.length; j++) {
                String combName = preEntries[i].toString() + " -- " + preEntries[j].toString();
                SupergroupPair newEntry = new SupergroupPair(combName, preEntries[i].getRef1(), preEntries[j].getRef1());
                entryList.add(newEntry);
            }
        }

        // The array's order follows HashSet iteration, not list order.
        return entryList.toArray(new SupergroupPair[entryList.size()]);
    }
}
