/*
 * Builds the View menu of a sequence window with items for residue codes, residue numbering,
 * secondary structure, residue colours, the property legend, hiding the sequence and line
 * wrapping. The residue-number choices call static setters on SequenceWindow, while the other
 * items use actions bound to the parent window. The wrap-lines check box mirrors the window's
 * state and is refreshed from it each time the menu opens. The constructor finally attaches the
 * main frame's mouse-over handler to each item that carries an action.
 */
package com.welvitix.workspace.sequence.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.sequence.actions.SEQView1LetterCodeAction;
import com.welvitix.workspace.sequence.actions.SEQView3LetterCodeAction;
import com.welvitix.workspace.sequence.actions.SEQViewHideSequenceAction;
import com.welvitix.workspace.sequence.actions.SEQViewPropertyLegendAction;
import com.welvitix.workspace.sequence.actions.SEQViewResidueColorsAction;
import com.welvitix.workspace.sequence.actions.SEQViewSecondaryStructureAction;
import com.welvitix.workspace.sequence.actions.SEQViewWrapLinesAction;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>SEQViewMenu</code>
 * 
 */
public class SEQViewMenu extends JideMenu {
    private static Logger m_log = LogManager.getLogger(SEQViewMenu.class);
    private SequenceWindow m_parentWindow;
    /**
     * Held as a field because the menu listener must update its selection each time the menu
     * opens.
     */
    private JMenuItem m_wrapLinesMenuItem;


    //
    // Constructor
    //
    public SEQViewMenu(SequenceWindow parentWindow, String labelKey, HashMap tools) {
        super(ResourceManager.getResource(labelKey));
        m_parentWindow = parentWindow;

        //
        // init the menu
        loadChildren(tools);
        assignMnemonic(this, labelKey);
       
        
        // Separators come back from getItem as null and fail the instanceof test. The
        // residue-number submenu has no action and is skipped, while the wrap check box was built
        // from an action and so also gets the handler.
        for (int i = 0; i < getItemCount(); i++) {
        	JMenuItem item = getItem(i);
			if (item instanceof JMenuItem) {
				if (item.getAction() != null) {
					Action action = item.getAction();
					item.addMouseListener(
							Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
				}
			}
		}
    }

    //
    // loadChildren
    //
    private void loadChildren(HashMap tools) {
    	
        m_log.trace("loadChildren() --> Start");
        CACheAction tmpAction;
        JMenuItem tmpMenuItem;

        // 1 letter code
        tmpAction = new SEQView1LetterCodeAction(m_parentWindow,
                "VIEW_1_LETTER",
                "VIEW_1_LETTER_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_1_LETTER");

        // 3 letter code
        tmpAction = new SEQView3LetterCodeAction(m_parentWindow,
                "VIEW_3_LETTER",
                "VIEW_3_LETTER_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_3_LETTER");
        
        // Offers three choices: Off clears both PDB numbering and rulers, PDB turns on PDB
        // numbering only, and Rulers turns on rulers only.
        final JMenu showResidueNumbers = new JMenu(ResourceManager.getResource("RESIDUE_NUMBERS"));
        final JCheckBoxMenuItem off = new JCheckBoxMenuItem();
        off.setAction(new AbstractAction(){

			public void actionPerformed(ActionEvent e) {
				// The setters are called on the SequenceWindow class rather than on
				// m_parentWindow.
				SequenceWindow.set_showPDBNum(false);
				SequenceWindow.set_showRuler(false);
			}
			
		});
        // setText must come after setAction, because setAction copies the action's name into the
        // item's text and this anonymous action has no name.
        off.setText(ResourceManager.getResource("OFF"));
        showResidueNumbers.add(off);
        off.setSelected(false);
        
        final JCheckBoxMenuItem pdb = new JCheckBoxMenuItem();
        pdb.setAction(new AbstractAction(){

			public void actionPerformed(ActionEvent e) {
				SequenceWindow.set_showPDBNum(true);
				SequenceWindow.set_showRuler(false);
			}
			
		});
        pdb.setText(ResourceManager.getResource("PDB"));
        showResidueNumbers.add(pdb);
        // PDB is shown as the initial choice; setSelected does not fire the action, so no setter
        // runs at construction.
        pdb.setSelected(true);
        
        final JCheckBoxMenuItem rulers = new JCheckBoxMenuItem();
        rulers.setAction(new AbstractAction(){

			public void actionPerformed(ActionEvent e) {
				SequenceWindow.set_showPDBNum(false);
				SequenceWindow.set_showRuler(true);
			}
			
		});
        rulers.setText(ResourceManager.getResource("RULERS"));
        showResidueNumbers.add(rulers);
        rulers.setSelected(false);
        
        // The group keeps at most one of the three selected, so choosing one clears the other two,
        // as radio buttons would.
        ButtonGroup bg = new ButtonGroup();
        bg.add(off);
        bg.add(pdb);
        bg.add(rulers);
         
        add(showResidueNumbers);
        
        tmpAction = new SEQViewSecondaryStructureAction(m_parentWindow, "VIEW_SECONDARY_STRUCTURE", "VIEW_SECONDARY_STRUCTURE_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_SECONDARY_STRUCTURE");
        
        addSeparator();
        tmpAction =
                new SEQViewResidueColorsAction(m_parentWindow, "VIEW_RESIDUE_COLORS", "VIEW_RESIDUE_COLORS_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_RESIDUE_COLORS");
        
        tmpAction = new SEQViewPropertyLegendAction(m_parentWindow, "VIEW_PROPERTY_LEGEND", "VIEW_PROPERTY_LEGEND_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_PROPERTY_LEGEND");
        
        addSeparator();
        
        tmpAction =
                new SEQViewHideSequenceAction(m_parentWindow, "VIEW_HIDE_SEQUENCE", "VIEW_HIDE_SEQUENCE_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_HIDE_SEQUENCE");

        tmpAction = new SEQViewWrapLinesAction(m_parentWindow, "FORMAT_WRAP", "FORMAT_WRAP_TOOLTIP");
        // Created directly as a check box item; add(Action) would produce a plain menu item with
        // no selected state.
        m_wrapLinesMenuItem = new JCheckBoxMenuItem(tmpAction);
        m_wrapLinesMenuItem.setIcon(null);
        // The mnemonic is looked up under VIEW_WRAP_LINES, not under the FORMAT_WRAP key the
        // action was built with.
        assignMnemonic(m_wrapLinesMenuItem, "VIEW_WRAP_LINES");
        // The initial state comes from the window, so the check box is correct before the menu
        // first opens.
        m_wrapLinesMenuItem.setSelected(m_parentWindow.getWrapLines());
        add(m_wrapLinesMenuItem);

        // keep the wrap lines check box in sync with the window when the menu opens
        addMenuListener(new MenuListener() {

            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
                // The wrap setting can change outside this menu, so it is reread on every opening;
                // cancel and deselect need no handling.
                boolean wrapLines = m_parentWindow.getWrapLines();
                m_wrapLinesMenuItem.setSelected(wrapLines);
            }
        });
        
        
        m_log.trace("loadChildren() --> End");
    }

    /**
     * Assigns a mnemonic.
     * 
     * @param tmpItem
     * @param labelKey
     */
    private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
        // A null result means the key has no mnemonic, and the item is left unchanged.
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne != null) {
            tmpItem.setMnemonic(mne.charValue());
        }
    }
}
