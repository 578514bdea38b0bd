/*
 * Lets the user tag the selected atoms of the active chemical sample with monomer and dendrimer
 * roles from a Swing menu and a dendrimer submenu. Each item's listener calls a private setter.
 * The setter fetches the sample through getCurrentSample, reads the atoms table's current
 * selection, writes the role and marks the sample modified. Each time the menu opens, menuSelected
 * recomputes which items are enabled and checked from that same selection. Exceptions in any
 * handler are printed, logged and shown in an error dialog, so a failed action leaves the menu
 * usable.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.AtomType.MonomerType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as its own MenuListener, so item state always reflects the selection at the moment the menu
 * opens.
 */
public class MonomerMenu extends JMenu implements MenuListener {

    
    /**
     * Shared by every action handler to log the text of a caught exception.
     */
    private static Logger m_log = LogManager.getLogger(MonomerMenu.class);
    private static final long serialVersionUID = 1L;
    /**
     * The only item built at field declaration; the others are created in the constructor, and the
     * order of the add calls there sets the order shown in the menu.
     */
    private JRadioButtonMenuItem headMonomerItem = new JRadioButtonMenuItem(ResourceManager.getResource("WS_POPUP_MONOMER_HEAD"));
    private JRadioButtonMenuItem tailMonomerItem;
    private JRadioButtonMenuItem unspecifiedMonomerItem;
    private JRadioButtonMenuItem atomPairItem;
    private JRadioButtonMenuItem coreConnectionPointsItem;
    private JRadioButtonMenuItem surfaceConnectionPointsItem;
    private JRadioButtonMenuItem headDendrimerItem;
    private JRadioButtonMenuItem tailDendrimerItem;
    private JRadioButtonMenuItem clearItem;
    private JMenuItem weightDendrimerItem;
    /**
     * Submenu holding the core, head, tail, weight and surface dendrimer items; it is itself added
     * to this menu and returned by getDendrimerMenu.
     */
    private JMenu dendrimerMenu;

    public MonomerMenu(){
        super(ResourceManager.getResource("WS_POPUP_MONOMER"));

        headMonomerItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        // Single-atom roles go through setSingleMonomerType, which first strips
                        // this role's label from any other atom so only one atom carries it.
                        setSingleMonomerType(MonomerType.MONOMER_HEAD);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        add(headMonomerItem);
        tailMonomerItem = new JRadioButtonMenuItem(ResourceManager.getResource("WS_POPUP_MONOMER_TAIL"));
        tailMonomerItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        setSingleMonomerType(MonomerType.MONOMER_TAIL);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        add(tailMonomerItem);
        atomPairItem = new JRadioButtonMenuItem(ResourceManager.getResource("WS_POPUP_MONOMER_ATOM_PAIR"));
        atomPairItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        // Needs exactly two selected atoms; menuSelected enables this item only in
                        // that case.
                        setMonomerPair();
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        add(atomPairItem);
        dendrimerMenu = new JMenu(ResourceManager.getResource("WS_POPUP_DENDRIMER"));
        coreConnectionPointsItem = new JRadioButtonMenuItem(ResourceManager.getResource("WS_POPUP_DENDRIMER_CORE_CONN_POINTS"));
        coreConnectionPointsItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        // Applied to every selected atom, but only if all of them are hydrogen;
                        // otherwise setMultipleMonomerType shows a message and changes nothing.
                        setMultipleMonomerType(MonomerType.DENDRIMER_CORE_CONNECTION_POINT);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        dendrimerMenu.add(coreConnectionPointsItem);
        headDendrimerItem = new JRadioButtonMenuItem(ResourceManager.getResource("WS_POPUP_DENDRIMER_HEAD"));
        headDendrimerItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        // Unlike the other dendrimer tail and core roles, the dendrimer head is
                        // unique, so it uses the single-atom path.
                        setSingleMonomerType(MonomerType.DENDRIMER_HEAD);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        dendrimerMenu.add(headDendrimerItem);
        tailDendrimerItem = new JRadioButtonMenuItem(ResourceManager.getResource("WS_POPUP_DENDRIMER_TAIL"));
        tailDendrimerItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        // Tail marks may cover many atoms at once, so they use the multi-atom path
                        // and the hydrogen check.
                        setMultipleMonomerType(MonomerType.DENDRIMER_TAIL);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        dendrimerMenu.add(tailDendrimerItem);
        weightDendrimerItem = new JMenuItem(ResourceManager.getResource("WS_POPUP_DENDRIMER_TAIL_WEIGHT"));
        weightDendrimerItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        // Edits a numeric weight rather than a role, which is why this item is a
                        // plain JMenuItem and not a radio item.
                        setDendrimerTailWeight();
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        dendrimerMenu.add(weightDendrimerItem);
        surfaceConnectionPointsItem = new JRadioButtonMenuItem(ResourceManager.getResource("WS_POPUP_DENDRIMER_SURFACE_CONN_POINT"));
        surfaceConnectionPointsItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        // Surface connection points go through the single-atom path, so marking
                        // one atom clears the mark from the previously marked atom.
                        setSingleMonomerType(MonomerType.DENDRIMER_SURFACE_CONNECTION_POINT);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        dendrimerMenu.add(surfaceConnectionPointsItem);
        add(dendrimerMenu);
        unspecifiedMonomerItem = new JRadioButtonMenuItem(ResourceManager.getResource("WS_POPUP_MONOMER_UNDEFINED"));
        unspecifiedMonomerItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        // A null type removes the role from each selected atom;
                        // setMultipleMonomerType skips the all-hydrogen check when the type is
                        // null.
                        setMultipleMonomerType(null);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        add(unspecifiedMonomerItem);
        clearItem = new JRadioButtonMenuItem(ResourceManager.getResource("WS_POPUP_MONOMER_CLEAR"));
        clearItem.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try{
                        // Clears monomer properties across the whole atoms table, not only the
                        // selection; nothing happens when there is no active sample.
                        ChemicalSample cs = getCurrentSample();
                        if (cs != null) {
                            cs.getAtomsTable().clearMonomerProperties();
                            cs.setIsModified(true);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        m_log.error(ex.toString());
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ex.toString(),
                            "WELVITIX",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        add(clearItem);
        
        // Makes the grouped radio items mutually exclusive in display. surfaceConnectionPointsItem
        // and clearItem are not added, so their checked state is set independently.
        ButtonGroup group = new ButtonGroup();
        group.add(headMonomerItem);
        group.add(tailMonomerItem);
        group.add(headDendrimerItem);
        group.add(tailDendrimerItem);
        group.add(coreConnectionPointsItem);
        group.add(atomPairItem);
        group.add(unspecifiedMonomerItem);
 
        // Registration is needed for menuSelected to run; without it the items would keep whatever
        // state they had when built.
        addMenuListener(this);
    }
 
    
    /**
     * Only the open event matters, so cancel is ignored.
     */
    @Override
    public void menuCanceled(MenuEvent e) {
    }

    
    /**
     * Closing the menu needs no cleanup.
     */
    @Override
    public void menuDeselected(MenuEvent e) {
    }

    
    @Override
    public void menuSelected(MenuEvent e){
        ChemicalSample cs = getCurrentSample();
        // With no sample, or a write-locked one, every item is disabled and the checked marks are
        // left untouched.
        if ((cs == null) || cs.isWriteLocked()){
            headMonomerItem.setEnabled(false);
            tailMonomerItem.setEnabled(false);
            unspecifiedMonomerItem.setEnabled(false);
            atomPairItem.setEnabled(false);
            coreConnectionPointsItem.setEnabled(false);
            headDendrimerItem.setEnabled(false);
            tailDendrimerItem.setEnabled(false);
            weightDendrimerItem.setEnabled(false);
            surfaceConnectionPointsItem.setEnabled(false);
            clearItem.setEnabled(false);
        }
        else{
            // The flags are narrowed below. single means exactly one atom that is hydrogen, pair
            // means exactly two, and any means at least one. For example, one carbon selected
            // gives single false, pair false and any true.
            boolean singleAvailable = true;
            boolean pairAvailable = true;
            boolean anyAvailable = true;
            PartRef[] selectedAtomRefs = cs.getAtomsTable().getSelectedPartRefs();
            MonomerType atomType0 = null;
            if (selectedAtomRefs.length > 0){
                // Read only for a non-empty selection and reused for the weight check and for
                // choosing the checked item.
                atomType0 = cs.getAtomsTable().getMonomerAtomType(selectedAtomRefs[0]);
            }
            if (selectedAtomRefs.length == 0){
                anyAvailable = false;
            }
            if (selectedAtomRefs.length != 1){
                singleAvailable = false;
            }
            if (selectedAtomRefs.length == 1){
                // Atomic number 1 is hydrogen, so single-atom roles are offered only for a lone
                // hydrogen.
                int atomicNum = cs.getAtomsTable().getAtomicNumber(selectedAtomRefs[0]);
                if (atomicNum != 1){
                    singleAvailable = false;
                }
            }
            if (selectedAtomRefs.length != 2){
                pairAvailable = false;
            }
            headMonomerItem.setEnabled(singleAvailable);
            tailMonomerItem.setEnabled(singleAvailable);
            // single and pair each imply a non-empty selection, so this condition reduces to
            // anyAvailable.
            unspecifiedMonomerItem.setEnabled(
                singleAvailable || pairAvailable || anyAvailable
            );
            atomPairItem.setEnabled(pairAvailable);
            coreConnectionPointsItem.setEnabled(anyAvailable);
            headDendrimerItem.setEnabled(singleAvailable);
            tailDendrimerItem.setEnabled(anyAvailable);
            // The weight is editable only for one hydrogen already tagged as dendrimer tail, which
            // matches the check inside setDendrimerTailWeight.
            weightDendrimerItem.setEnabled(
                singleAvailable && (atomType0 == MonomerType.DENDRIMER_TAIL)
            );
            surfaceConnectionPointsItem.setEnabled(singleAvailable);
            // Clear acts on the whole table, so it is enabled whenever the sample is writable,
            // even with nothing selected.
            clearItem.setEnabled(true);
            headMonomerItem.setSelected(false);
            surfaceConnectionPointsItem.setSelected(false);
            tailMonomerItem.setSelected(false);
            unspecifiedMonomerItem.setSelected(false);
            atomPairItem.setSelected(false);
            boolean allConnectionPoints = true;
            // With an empty selection this loop and the two like it below never run, so their
            // all-flags stay true and the items are checked while disabled.
            for (PartRef atomRef : selectedAtomRefs){
                allConnectionPoints &= (cs.getAtomsTable().getMonomerAtomType(atomRef) == MonomerType.DENDRIMER_CORE_CONNECTION_POINT);
            }
            // Within a ButtonGroup each setSelected(true) replaces the previous choice. With an
            // empty selection, core, then tail, then unspecified are set, and unspecified ends up
            // checked.
            coreConnectionPointsItem.setSelected(allConnectionPoints);
            boolean allTailDendrimer = true;
            for (PartRef atomRef : selectedAtomRefs){
                allTailDendrimer &= (cs.getAtomsTable().getMonomerAtomType(atomRef) == MonomerType.DENDRIMER_TAIL);
            }
            tailDendrimerItem.setSelected(allTailDendrimer);
            MonomerType atomType1 = null;
            if (selectedAtomRefs.length > 1){
                atomType1 = cs.getAtomsTable().getMonomerAtomType(selectedAtomRefs[1]);
            }
            // A pair counts only when both atoms are INFINITE_CHAIN_PAIR and share the same
            // monomer label, which ties the two ends together.
            boolean onePair = (selectedAtomRefs.length == 2);
            if (onePair){
                String label0 = cs.getAtomsTable().getMonomerAtomLabel(selectedAtomRefs[0]);
                String label1 = cs.getAtomsTable().getMonomerAtomLabel(selectedAtomRefs[1]);
                onePair &= ((atomType0 == MonomerType.INFINITE_CHAIN_PAIR) && (atomType1 == MonomerType.INFINITE_CHAIN_PAIR) && label0.equals(label1));
            }
            boolean allUnspecifiedDendrimer = true;
            for (PartRef atomRef : selectedAtomRefs){
                // An atom with no role reports null, which is the same value the unspecified
                // handler stores.
                allUnspecifiedDendrimer &= (cs.getAtomsTable().getMonomerAtomType(atomRef) == null);
            }
            unspecifiedMonomerItem.setSelected(allUnspecifiedDendrimer);
            // At most one single-atom item is checked, tested in this order. For example, one
            // hydrogen typed MONOMER_TAIL checks tailMonomerItem, and a matched pair checks
            // atomPairItem.
            if (singleAvailable || pairAvailable){
                if ((selectedAtomRefs.length == 1) && (atomType0 == MonomerType.MONOMER_HEAD)){
                    headMonomerItem.setSelected(true);
                }
                else if ((selectedAtomRefs.length == 1) && (atomType0 == MonomerType.MONOMER_TAIL)){
                    tailMonomerItem.setSelected(true);
                }
                else if ((selectedAtomRefs.length == 1) && (atomType0 == MonomerType.DENDRIMER_HEAD)){
                    headDendrimerItem.setSelected(true);
                }
                else if (onePair){
                    atomPairItem.setSelected(true);
                }
                else if ((selectedAtomRefs.length == 1) && (atomType0 == MonomerType.DENDRIMER_SURFACE_CONNECTION_POINT)){
                    surfaceConnectionPointsItem.setSelected(true);
                }
            }
        }
    }
    
    
    /**
     * Returns the same instance already added here. Adding it to another Swing container would
     * move it out of this menu.
     */
    public JMenu getDendrimerMenu(){
        return dendrimerMenu;
    }

    
    /**
     * Uses the first two selection entries. With fewer than two, the array access throws and the
     * caller's catch reports it in a dialog.
     */
    private void setMonomerPair(){
        ChemicalSample cs = getCurrentSample();
        if (cs != null){
            PartRef[] selectedAtomRefs = cs.getAtomsTable().getSelectedPartRefs();
            // Pairing is delegated to the atoms table, which stores both atoms as one linked pair.
            cs.getAtomsTable().setMonomerAtomPair(
                selectedAtomRefs[0], 
                selectedAtomRefs[1]
            );
            cs.setIsModified(true);
        }
    }

    
    /**
     * All-or-nothing update. For example, selecting H, H and C for DENDRIMER_TAIL fails on the
     * carbon, shows the hydrogen message and writes no atom. An empty selection passes the check,
     * writes nothing and still marks the sample modified.
     */
    private void setMultipleMonomerType(MonomerType monomerType){
        ChemicalSample cs = getCurrentSample();
        if (cs != null){
            PartRef[] selectedAtomRefs = cs.getAtomsTable().getSelectedPartRefs();
            boolean allHydrogen = true;
            for (PartRef atomRef : selectedAtomRefs){
                // Accumulates with &= so that one non-hydrogen atom makes the whole check false.
                allHydrogen &= (cs.getAtomsTable().getAtomicNumber(atomRef) == 1);
            }
            if (allHydrogen || (monomerType == null)){
                for (PartRef selectedAtomRef : selectedAtomRefs){
                    cs.getAtomsTable().setMonomerAtomType(
                        selectedAtomRef,
                        monomerType
                    );
                }
                cs.setIsModified(true);
            }
            else{
                JOptionPane.showMessageDialog(
                    Workspace.getInstance().getFrame(),
                    ResourceManager.getResource("SELECT_HYDROGEN"),
                    ResourceManager.getResource("WS_POPUP_MONOMER"),
                    JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }
    
    
    /**
     * The assert only runs with assertions enabled; otherwise the first selected atom is used.
     * monomerType must be non-null because its label is read.
     */
    private void setSingleMonomerType(MonomerType monomerType){
        ChemicalSample cs = getCurrentSample();
        if (cs != null){
            PartRef[] selectedAtomRefs = cs.getAtomsTable().getSelectedPartRefs();
            assert(selectedAtomRefs.length == 1);
            // The clear must come before the set. In the other order the newly set atom would be
            // stripped again, leaving no atom with this role.
            cs.getAtomsTable().clearMonomerAtomType(monomerType.getLabel());
            cs.getAtomsTable().setMonomerAtomType(
                selectedAtomRefs[0],
                monomerType
            );
            cs.setIsModified(true);
        }        
    }

    
    /**
     * Works on the first selected atom only and checks its role again, so a wrong call shows the
     * tail-only message instead of writing a weight.
     */
    private void setDendrimerTailWeight(){
        ChemicalSample cs = getCurrentSample();
        if (cs != null){
            PartRef selectedAtomRef = cs.getAtomsTable().getSelectedPartRefs()[0];
            if (cs.getAtomsTable().getMonomerAtomType(
                    selectedAtomRef
                ) == MonomerType.DENDRIMER_TAIL
            ){
                int currentWeight = cs.getAtomsTable().getDendrimerWeight(
                    selectedAtomRef
                );
                // A negative stored weight is offered as 1 in the prompt, so the user never sees a
                // negative default.
                if (currentWeight < 0){
                    currentWeight = 1;
                }
                String newWeightInput = JOptionPane.showInputDialog(
                    Workspace.getInstance().getFrame(),
                    ResourceManager.getResource("SPECIFY_NEW_WEIGHT"),
                    String.valueOf(currentWeight)
                );
                // Cancelling the input dialog returns null, which leaves the weight unchanged with
                // no message.
                if (newWeightInput != null){
                    try{
                        int newWeight = Integer.parseInt(newWeightInput);
                        // Only positive integers are stored. "3" is saved, while "0" or "-2" show
                        // the invalid-weight message and change nothing.
                        if (newWeight > 0){
                            cs.getAtomsTable().setDendrimerWeight(
                                selectedAtomRef,
                                newWeight
                            );
                            cs.setIsModified(true);
                        }
                        else{
                            JOptionPane.showMessageDialog(
                                Workspace.getInstance().getFrame(),
                                ResourceManager.getResource(
                                    "DENDRIMER_WEIGHT_NOT_VALID"
                                ),
                                ResourceManager.getResource("WS_POPUP_MONOMER"),
                                JOptionPane.ERROR_MESSAGE
                            );
                        }
                    }catch(NumberFormatException nfe){
                        JOptionPane.showMessageDialog(
                            Workspace.getInstance().getFrame(),
                            ResourceManager.getResource(
                                "DENDRIMER_WEIGHT_NOT_VALID"
                            ),
                            ResourceManager.getResource("WS_POPUP_MONOMER"),
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
            else{
                JOptionPane.showMessageDialog(
                    Workspace.getInstance().getFrame(),
                    ResourceManager.getResource("WEIGHT_ONLY_FOR_DENDRIMER_TAIL"),
                    ResourceManager.getResource("WS_POPUP_MONOMER"),
                    JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }
    
    /**
     * Returns null when the active document is not a ChemicalSampleDocument, including when there
     * is none, since instanceof is false for null. Every caller checks for that null before
     * acting.
     */
    private ChemicalSample getCurrentSample(){
        ChemicalSample cs = null;
        Document document = Workspace.getInstance().getActiveDocument();
        if (document instanceof ChemicalSampleDocument){
            cs = ((ChemicalSampleDocument)document).getChemicalSample();
        }
        return cs;
    }

}
