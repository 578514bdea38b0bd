/*
 * Builds the View menu of a spectra window. Which items it holds depends on the window's subclass:
 * UV windows get allowed/forbidden checkboxes, and non-NMR windows get a Gaussian/discrete peak
 * radio pair and a transition-attributes item. Every item reads or changes state on the parent
 * window, and the peak choice is stored in the global preferences. Each time the menu opens, its
 * listener syncs the enabled and checked states with the window. The constructor fills the menu
 * before it walks the items to attach mouse-over handlers, so that the walk sees every item.
 */
package com.welvitix.workspace.spectra.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.SpectraViewNMRWindow;
import com.welvitix.workspace.spectra.SpectraViewUVWindow;
import com.welvitix.workspace.spectra.SpectraViewWindow;
import com.welvitix.workspace.spectra.actions.SPECOptionsShowLegendAction;
import com.welvitix.workspace.spectra.actions.SPECViewAxisAttributesAction;
import com.welvitix.workspace.spectra.actions.SPECViewShowAllowedAction;
import com.welvitix.workspace.spectra.actions.SPECViewShowForbiddenAction;
import com.welvitix.workspace.spectra.actions.SPECViewSpectralAttributesAction;
import com.welvitix.workspace.spectra.actions.SPECViewTransitionAttributesAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECViewMenu extends JideMenu {

    private static final long serialVersionUID = 1L;
    private static Logger m_log = LogManager.getLogger(SPECViewMenu.class);

    /**
     * The window that all actions and listeners act on; its runtime class also decides which
     * optional items loadChildren creates.
     */
    private SpectraViewWindow m_parentWindow;
    /**
     * viewTransitionAttributesItem stays null for NMR windows, while viewSpectralAttributesItem is
     * always set by loadChildren.
     */
    private JMenuItem viewTransitionAttributesItem = null, viewSpectralAttributesItem = null;
    /**
     * These stay null unless the parent is a SpectraViewUVWindow.
     */
    private JCheckBoxMenuItem showAllowedItem = null, showForbiddenItem = null;

    /**
     * These stay unset for NMR windows, which get no peak-mode choice.
     */
    private JRadioButtonMenuItem gaussianPeaksMenuItem, discretePeaksMenuItem;

    public SPECViewMenu(SpectraViewWindow parentWindow, String labelKey,
            JToolBar tools) {
        super (ResourceManager.getResource(labelKey));
        m_parentWindow = parentWindow;
        // Must run before the item loop below, which can only attach handlers to items that
        // already exist.
        loadChildren(tools);
        assignMnemonic(this, labelKey);
        tools.addSeparator();
        addMenuListener(new MenuListener(){
            public void menuCanceled(MenuEvent e) {  }
            public void menuDeselected(MenuEvent e) {    }
            public void menuSelected(MenuEvent e) {

                // The attribute dialogs need a selected shared container, so both items are
                // enabled only while the window reports one.
                if (m_parentWindow.firstSelectedChemSampSharedContainer() != null) {
                    if(viewTransitionAttributesItem != null)
                        viewTransitionAttributesItem.setEnabled(true);
                    // No null check is needed here, because loadChildren assigns this item for
                    // every window type.
                    viewSpectralAttributesItem.setEnabled(true);
                } else {
                    if(viewTransitionAttributesItem != null)
                        viewTransitionAttributesItem.setEnabled(false);
                    viewSpectralAttributesItem.setEnabled(false);
                }

                // Both are null for non-UV windows; for UV windows the checkmarks are re-read from
                // the window on each open, so they follow changes made elsewhere.
                if(showAllowedItem != null && showForbiddenItem != null) {
                    showAllowedItem.setState(m_parentWindow.showAllowed());
                    showForbiddenItem.setState(m_parentWindow.showForbidden());
                }
            }
        });

        // Attach the mouse-over handler to every action-backed item
        for(int i=0; i<getItemCount(); i++) {
            JMenuItem item = getItem(i);
            // getItem returns null for separators, and null fails instanceof, so separators are
            // skipped; the radio items have no Action and get no handler.
            if(item instanceof JMenuItem) {
                if(item.getAction()!=null) {
                    item.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
                }
            }
        }
    }

    private void loadChildren(JToolBar tools) {
        m_log.trace("loadChildren() --> Start");
        JMenuItem tmpMenuItem;
        CACheAction tmpAction;
        tmpAction = new SPECOptionsShowLegendAction(m_parentWindow,"OPTIONS_SHOWLEGEND",
                "OPTIONS_SHOWLEGEND_TOOLTIP");
        // Declared final so that the anonymous listener can read it back.
        final JCheckBoxMenuItem legendItem = new JCheckBoxMenuItem(tmpAction);
        legendItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                m_parentWindow.toggleShowLegend();
                // The checkmark is set from the window's actual legend state after the toggle, not
                // left to the click's own toggle.
                legendItem.setState(m_parentWindow.isShowingLegend());
            }

        });
        // Sets the initial checkmark from the window before the item is shown.
        legendItem.setState(m_parentWindow.isShowingLegend());
        tmpMenuItem = add(legendItem);
        // Clears any icon the action supplies, so the menu shows text only; the other action items
        // below are treated the same way.
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "OPTIONS_SHOWLEGEND");
        // Only UV windows distinguish allowed from forbidden transitions here.
        if(m_parentWindow instanceof SpectraViewUVWindow) {
            tmpAction = new SPECViewShowAllowedAction(m_parentWindow,"VIEW_SPECTRA_SHOW_ALLOWED",
                    "VIEW_SPECTRA_SHOW_ALLOWED_TOOLTIP");
            showAllowedItem = new JCheckBoxMenuItem(tmpAction);
            tmpMenuItem = add(showAllowedItem);
            tmpMenuItem.setIcon(null);
            assignMnemonic(tmpMenuItem, "VIEW_SPECTRA_SHOW_ALLOWED");
            tmpAction = new SPECViewShowForbiddenAction(m_parentWindow,"VIEW_SPECTRA_SHOW_FORBIDDEN",
                    "VIEW_SPECTRA_SHOW_FORBIDDEN_TOOLTIP");
            showForbiddenItem = new JCheckBoxMenuItem(tmpAction);
            tmpMenuItem = add(showForbiddenItem);
            tmpMenuItem.setIcon(null);
            assignMnemonic(tmpMenuItem, "VIEW_SPECTRA_SHOW_FORBIDDEN");
        }
        if(!(m_parentWindow instanceof SpectraViewNMRWindow)) {
            addSeparator();

            // The initial selection comes from the shared preference, so exactly one of the pair
            // starts selected; for example, when isDiscreteSpectraPeaks is true, Gaussian starts
            // unselected and discrete starts selected.
            gaussianPeaksMenuItem = new JRadioButtonMenuItem(ResourceManager.getString("VIEW_SPECTRA_GAUSSIAN_PEAKS"), !WELVITIXPreferences.isDiscreteSpectraPeaks());
            add(gaussianPeaksMenuItem);
            gaussianPeaksMenuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Changing the preference affects every window that reads it; the Y axis is
                    // reset so that this window rescales for the new peak mode before it repaints.
                    WELVITIXPreferences.setDiscreteSpectraPeaks(false);
                    m_parentWindow.resetToInitialYAxisValues();
                    m_parentWindow.repaint();
                }

            });

            discretePeaksMenuItem = new JRadioButtonMenuItem(ResourceManager.getString("VIEW_SPECTRA_DISCRETE_PEAKS"), WELVITIXPreferences.isDiscreteSpectraPeaks());
            add(discretePeaksMenuItem);
            discretePeaksMenuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    WELVITIXPreferences.setDiscreteSpectraPeaks(true);
                    m_parentWindow.resetToInitialYAxisValues();
                    m_parentWindow.repaint();
                }

            });

            // The group makes selecting one peak mode deselect the other.
            ButtonGroup peaksButtonGroup = new ButtonGroup();
            peaksButtonGroup.add(discretePeaksMenuItem);
            peaksButtonGroup.add(gaussianPeaksMenuItem);
        }
        addSeparator();
        tmpAction = new SPECViewAxisAttributesAction(m_parentWindow,"VIEW_SPECTRA_AXIS_RANGES",
                "VIEW_SPECTRA_AXIS_RANGES_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_SPECTRA_AXIS_RANGES");
        // NMR windows get no transition-attributes item, which is why the menu listener checks
        // this field for null.
        if(!(m_parentWindow instanceof SpectraViewNMRWindow)) {
            tmpAction = new SPECViewTransitionAttributesAction(m_parentWindow, "VIEW_SPECTRA_ETRAN",
                    "VIEW_SPECTRA_ETRAN_TOOLTIP");
            viewTransitionAttributesItem = add(tmpAction);
            viewTransitionAttributesItem.setIcon(null);
            assignMnemonic(viewTransitionAttributesItem, "VIEW_SPECTRA_ETRAN");
        }
        tmpAction = new SPECViewSpectralAttributesAction(m_parentWindow, "VIEW_SPECTRA_ESPEC",
                "VIEW_SPECTRA_ESPEC_TOOLTIP");
        viewSpectralAttributesItem = add(tmpAction);
        viewSpectralAttributesItem.setIcon(null);
        assignMnemonic(viewSpectralAttributesItem, "VIEW_SPECTRA_ESPEC");

        m_log.trace("loadChildren() --> End");
    }

    private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
        // A null result means the resource has no mnemonic, and the item is then left without one.
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne!=null) {
            tmpItem.setMnemonic(mne.charValue());
        }
    }

}
