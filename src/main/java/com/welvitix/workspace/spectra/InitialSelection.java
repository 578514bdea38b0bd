/*
 * Takes a snapshot of which atoms and bonds of a sample carry the USELECT flag and can later put
 * those flags back. retrieve must run before restore. restore does nothing before that or once the
 * sample is destroyed, and it fires one selection-changed event after rewriting all flags.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.HashMap;

public class InitialSelection {
    private ChemicalSample cs;
    /**
     * Keyed by PartRef, the same reference restore passes to setFlag and clearFlag; parts absent
     * at retrieve time are left untouched on restore.
     */
    private HashMap<PartRef, Boolean> atomSelection;
    private HashMap<PartRef, Boolean> bondSelection;

    public InitialSelection(ChemicalSample cs) {
        this.cs = cs;
    }

    /**
     * Replaces any earlier snapshot each time it is called.
     */
    public void retrieve() {
        this.atomSelection = new HashMap<>();
        Atoms atomTable = cs.getAtomsTable();
        for(int i = 0; i < atomTable.size(); i++) {
            atomSelection.put(atomTable.getPartRef(i), atomTable.getDFlagProperty().flagIsSet(i, SelFlag.USELECT));
        }
        bondSelection = new HashMap<>();
        Bonds bondTable = cs.getBondsTable();
        for(int i = 0; i < bondTable.size(); i++) {
            bondSelection.put(bondTable.getPartRef(i), bondTable.getDFlagProperty().flagIsSet(i, SelFlag.USELECT));
        }
    }

    public void restore() {
        // Only atomSelection is tested, since retrieve fills both maps together.
        if (atomSelection == null ||cs.isDestroyed() ) {
            return;
        }
        Atoms atomTable = cs.getAtomsTable();
        for (PartRef atomRef : this.atomSelection.keySet()) {
            if (this.atomSelection.get(atomRef)) {
                atomTable.getDFlagProperty().setFlag(atomRef, SelFlag.USELECT);
            } else {
               atomTable.getDFlagProperty().clearFlag(atomRef, SelFlag.USELECT);
            }
        }
        Bonds bondTable = cs.getBondsTable();
        for (PartRef bondRef : this.bondSelection.keySet()) {
            if (this.bondSelection.get(bondRef)) {
                bondTable.getDFlagProperty().setFlag(bondRef, SelFlag.USELECT);
            } else {
                bondTable.getDFlagProperty().clearFlag(bondRef, SelFlag.USELECT);
            }
        }
        cs.fireSelectionChanged();
    }
}
