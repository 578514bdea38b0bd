/*
 * Builds a modal settings dialog for the per-element data held by PeriodicTable: a list of charge
 * and van der Waals radius pairs, a display color and the valence "beautify" options. A
 * single-selection element list on the right picks which element the tabs edit. Its listener saves
 * the beautify choices for the element being left, moves m_lastSelection, and calls updateTabs to
 * refill the charge list, color button and beautify controls from PeriodicTable. Charge and color
 * edits are written to PeriodicTable as soon as they are made. Beautify choices are saved on a
 * change of element or on OK, and OK also calls PeriodicTable.setVDWRadiiFromUserList. The tabs
 * must be built before the chooser, because the chooser's setup and listener read the tab
 * components.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.ui.JColorButton;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChargeList;
import com.welvitix.chemicalsample.ElementChoice;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.dialog.PeriodicTableDialog;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.ui.SelectableBorder;
import com.welvitix.ui.TabListCellRenderer;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang3.StringUtils;

public class PeriodicTableSettings extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Starts true so that closing the window without pressing a button reports a cancel; only the
     * OK handler sets it false.
     */
    private boolean m_cancelled = true;

    /**
     * The element whose settings the tabs show, and to which recordBeautifyTab and the charge
     * buttons write. It starts at atomic number 1, matching the first entry of the element list
     * and the updateVDWRadii(1) call in createChargeTab.
     */
    private ElementChoice m_lastSelection = new ElementChoice( 1 );

    private static Border BEVEL = new BevelBorder( BevelBorder.LOWERED );

    private JColorButton m_ColorButton;

    /**
     * The model of m_radiiList. updateVDWRadii clears and refills this same instance rather than
     * replacing it, so the list stays bound to it. Each entry is a String of charge, tab, radius,
     * such as "2\t1.35".
     */
    private ChargeList m_vdwRadii;

    private JList m_radiiList;

    private RemoveButton m_removeButton;

    private JCheckBox m_beautify;

    private JRadioButton m_shell;

    private JRadioButton m_configuration;

    private JCheckBox m_addElectrons;

    /**
     * Holds ElementChoice entries. The last entry has atomic number -1 and opens the full periodic
     * table picker instead of naming an element.
     */
    private JList m_elementList;


    /**
     * 
     * Constructor; creates a window with all the tabs
     *
     * @param parent WorkspaceMainFrame
     */
    public PeriodicTableSettings( WorkspaceMainFrame parent ) {
        // The third argument makes the dialog modal, so a caller's setVisible(true) returns only
        // after OK, Cancel or close; wasCancelled can be read after that.
        super( parent, ResourceManager.getResource( "PERIODIC_TABLE_SETTINGS" ), true );

        Box content = Box.createVerticalBox();
        content.setBorder( new EmptyBorder( new Insets( 10, 10, 10, 10 ) ) );

        // Tab creation comes before createElementChooser below because the chooser calls
        // updateBeautifyTab and its listener calls updateTabs, and both use m_beautify,
        // m_radiiList and m_ColorButton created here.
        JPanel chargePanel = createChargeTab();
        JPanel colorPanel = createColorTab();
        JPanel beautifyPanel = createBeautifyTab();

        // get a tabbed panel
        JTabbedPane tabbedPane = new JTabbedPane( JTabbedPane.TOP );
        tabbedPane.addTab( ResourceManager.getResource( "CHARGE" ), chargePanel );
        tabbedPane.addTab( ResourceManager.getResource( "COLOR" ), colorPanel );
        tabbedPane.addTab( ResourceManager.getResource( "BEAUTIFY" ), beautifyPanel );
        // tabbed panel done
        // get the chooser panel
        JPanel elementChooser = this.createElementChooser();
        // chooser done

        JPanel buttonHolder = new JPanel();
        // Two rows, one column with 10-pixel gaps, so Cancel sits above OK.
        JPanel buttonPanel = new JPanel( new GridLayout( 2, 1, 10, 10 ) );

        JButton ok = new JButton( ResourceManager.getResource( "BUTTON_OK" ) );
        ok.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt ) {
                m_cancelled = false;
                // Saves the beautify controls for m_lastSelection before the dialog closes;
                // otherwise they are saved only when another element is picked.
                recordBeautifyTab();
                PeriodicTable.setVDWRadiiFromUserList();
                dispose();
            }
        } );
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton( ok );

        JButton cancel = new JButton( ResourceManager.getResource( "BUTTON_CANCEL" ) );
        cancel.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt ) {
                // Charge and color changes already written to PeriodicTable stay in place; cancel
                // only marks the result.
                m_cancelled = true;
                dispose();
            }
        } );

        buttonPanel.add( cancel );
        buttonPanel.add( ok );
        buttonHolder.add( buttonPanel );

        Box top = Box.createHorizontalBox();
        top.add( tabbedPane );
        Box right = Box.createVerticalBox();
        right.add( elementChooser );
        right.add( buttonHolder );
        top.add( right );
        content.add( top );
        JPanel allFactoryPanel = new JPanel();
        JButton allFactory = new JButton( ResourceManager.getResource( "FACTORY_SETTINGS_ALL" ) );
        allFactory.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // Resets every element, then updateTabs reloads the controls for the selected
                // element so they show the restored values.
                PeriodicTable.defaultAll();
                updateTabs();
            }

        } );
        allFactoryPanel.add( allFactory );

        JPanel base = new JPanel( new BorderLayout() );
        base.add( content, BorderLayout.NORTH );
        base.add( allFactoryPanel, BorderLayout.SOUTH );

        getContentPane().add( base, BorderLayout.NORTH );
        pack();
    }


    /**
     * 
     * This returns true if cancel was pressed in the dialog or the window was closed
     *
     * @return is the dialog cancelled
     */
    public boolean wasCancelled() {
        return m_cancelled;
    }


    /**
     * 
     * This creates the chooser panel and listens to all changes
     *
     * @return the panel
     */
    private JPanel createElementChooser() {
        GriddedPanel chooser = new GriddedPanel();
        final JTextField currentElement = new JTextField();
        // Shows the starting element, which matches the entry selected at index 0 further down.
        currentElement.setText( m_lastSelection.toString() );
        currentElement.setBorder( BEVEL );

        // Seven fixed atomic numbers followed by the -1 entry. The list keeps eight entries,
        // because a newly picked element is inserted at the top and the entry at index 7 is then
        // removed.
        final ElementListModel elementList = this.new ElementListModel();
        elementList.addElement( new ElementChoice( 1 ) );
        elementList.addElement( new ElementChoice( 6 ) );
        elementList.addElement( new ElementChoice( 7 ) );
        elementList.addElement( new ElementChoice( 8 ) );
        elementList.addElement( new ElementChoice( 9 ) );
        elementList.addElement( new ElementChoice( 15 ) );
        elementList.addElement( new ElementChoice( 16 ) );
        elementList.addElement( new ElementChoice( -1 ) );
        m_elementList = new JList( elementList );

        m_elementList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        m_elementList.setBorder( BEVEL );

        m_elementList.addListSelectionListener( new ListSelectionListener() {

            @Override
            public void valueChanged( ListSelectionEvent e ) {

                ElementChoice newSelection = (ElementChoice) m_elementList.getSelectedValue();

                // Ignores events fired while the selection is still adjusting, and reselection of
                // the element already shown. The second case is what stops the setSelectedValue
                // calls below from running this handler's work again.
                if (e.getValueIsAdjusting() || newSelection.equals( m_lastSelection ))
                {
                    return;
                }

                // Runs before m_lastSelection changes, so the beautify controls are stored for the
                // element being left, not for the new one.
                recordBeautifyTab();

                int atomicNumber = newSelection.getAtomicNumber();

                // -1 marks the picker entry: instead of selecting it, a PeriodicTableDialog opened
                // at the current element lets the user pick any element.
                if (atomicNumber == -1)
                {
                    final PeriodicTableDialog dialog = new PeriodicTableDialog( PeriodicTableSettings.this,
                                                                                m_lastSelection.getAtomicNumber() );
                    dialog.setLocationRelativeTo( Workspace.getInstance().getMainFrame() );
                    dialog.setVisible( true );

                    if (dialog.isCancelled())
                    {
                        // Puts the selection back on the element that was showing, so the -1 entry
                        // does not stay selected.
                        m_elementList.setSelectedValue( m_lastSelection, false );
                    }
                    else
                    {
                        int anum = dialog.getSelectedElement();
                        ElementChoice tmpAttr = new ElementChoice( anum );

                        // add it to the list if it's not there
                        currentElement.setText( tmpAttr.toString() );
                        // Example: picking atomic number 26 turns the eight entries [1, 6, 7, 8,
                        // 9, 15, 16, -1] into nine with 26 at index 0. Removing index 7 then drops
                        // 16, leaving [26, 1, 6, 7, 8, 9, 15, -1] with the -1 entry still last.
                        if (!elementList.contains( tmpAttr ))
                        {
                            elementList.insertElementAt( tmpAttr, 0 );
                            elementList.removeElementAt( 7 );
                        }

                        // remember and select the chosen element
                        m_lastSelection = tmpAttr;
                        // m_lastSelection is set just before this call, so the selection event it
                        // fires stops at the reselect guard above; the true argument scrolls the
                        // entry into view.
                        m_elementList.setSelectedValue( tmpAttr, true );
                    }

                }

                else
                {
                    currentElement.setText( newSelection.toString() );
                    m_lastSelection = newSelection;
                }

                // Runs on every path, including a cancelled pick, where it reloads the tabs for
                // the restored element.
                updateTabs();
            }

        } );

        chooser.addComponent( currentElement, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
        chooser.addComponent( m_elementList, 2, 1, 1, 6, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
        // Selects the first entry, atomic number 1, in line with m_lastSelection's starting value.
        m_elementList.setSelectedIndex( 0 );

        // Loads the beautify controls for the starting element; this needs createBeautifyTab to
        // have run already.
        updateBeautifyTab();

        return chooser;
    }


    /**
     * 
     * This (re)sets tab contents to reflect current element in the others
     */
    private void updateTabs() {

        // Reads the list's current selection. When that is the -1 entry, nothing is reloaded and
        // the tabs keep their contents.
        ElementChoice currentElem = (ElementChoice) m_elementList.getSelectedValue();
        int anum = currentElem.getAtomicNumber();

        if (anum != -1)
        {
            // Refills the shared charge model in place, so m_radiiList shows the new element's
            // entries without being given a new model.
            updateVDWRadii( anum );
            m_ColorButton.setBackground( PeriodicTable.getColor( m_lastSelection.getAtomicNumber() ) );
            updateBeautifyTab();
        }

    }


    /**
     * 
     * Record last selection of the beautify tab
     */
    private void recordBeautifyTab() {

        // Zero means no beautify options. Otherwise exactly one of the fill-configuration and
        // fill-shell flags is set, following the radio group, and the add-electron flag is OR-ed
        // in when its box is ticked.
        int options = 0;
        if (m_beautify.isSelected())
        {
            if (m_configuration.isSelected())
            {
                options = PeriodicTable.ELEMENTOPTIONFILLCONF;
            }
            else
            {
                options = PeriodicTable.ELEMENTOPTIONFILLSHELL;
            }
            if (m_addElectrons.isSelected())
            {
                options |= PeriodicTable.ELEMENTOPTIONADDELECTRON;
            }

        }
        // Written against m_lastSelection, so callers must call this before m_lastSelection is
        // moved to another element.
        PeriodicTable.setElementOptions( m_lastSelection.getAtomicNumber(), options );

    }


    /**
     * 
     * Update the beautify panel
     */
    private void updateBeautifyTab() {
        // Each control is set from one bit of the stored mask: the checkbox from
        // ELEMENTOPTIONBEAUTIFYVALENCE, the radio pair from ELEMENTOPTIONFILLCONF, and the last
        // checkbox from ELEMENTOPTIONADDELECTRON.
        int options = PeriodicTable.getElementOptions( m_lastSelection.getAtomicNumber() );
        if ((options & PeriodicTable.ELEMENTOPTIONBEAUTIFYVALENCE) != 0)
        {
            m_beautify.setSelected( true );
        }
        else
        {
            m_beautify.setSelected( false );
        }
        // The three sub-options are enabled only while the checkbox is ticked, the same rule the
        // checkbox's own listener in createBeautifyTab applies.
        if (m_beautify.isSelected())
        {
            m_shell.setEnabled( true );
            m_configuration.setEnabled( true );
            m_addElectrons.setEnabled( true );
        }
        else
        {
            m_shell.setEnabled( false );
            m_configuration.setEnabled( false );
            m_addElectrons.setEnabled( false );
        }
        // Without the configuration bit the shell radio is chosen, so one of the two is always
        // selected; recordBeautifyTab then writes ELEMENTOPTIONFILLSHELL for a ticked checkbox.
        if ((options & PeriodicTable.ELEMENTOPTIONFILLCONF) != 0)
        {
            m_shell.setSelected( false );
            m_configuration.setSelected( true );
        }
        else
        {
            m_configuration.setSelected( false );
            m_shell.setSelected( true );
        }
        if ((options & PeriodicTable.ELEMENTOPTIONADDELECTRON) != 0)
        {
            m_addElectrons.setSelected( true );
        }
        else
        {
            m_addElectrons.setSelected( false );
        }

    }


    /**
     * 
     * Create the panel for the electron valence modification
     *
     * @return the panel
     */
    private JPanel createBeautifyTab() {

        JPanel result = new JPanel( new BorderLayout() );

        // various components
        m_beautify = new JCheckBox( ResourceManager.getResource( "BEAUTIFY_VALENCE_LABEL" ) );
        // Only toggles which sub-options are enabled; nothing is stored until recordBeautifyTab
        // runs.
        m_beautify.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                if (m_beautify.isSelected())
                {
                    m_shell.setEnabled( true );
                    m_configuration.setEnabled( true );
                    m_addElectrons.setEnabled( true );
                }
                else
                {
                    m_shell.setEnabled( false );
                    m_configuration.setEnabled( false );
                    m_addElectrons.setEnabled( false );
                }
            }

        } );

        // top one with the check box....
        Box box = Box.createVerticalBox();
        box.add( Box.createVerticalStrut( 3 ) );
        // The checkbox is handed to SelectableBorder here and is also placed in bbox below.
        SelectableBorder selectableBorder = new SelectableBorder( m_beautify );
        Border margin = new EmptyBorder( new Insets( 5, 5, 5, 5 ) );
        box.setBorder( new CompoundBorder( margin, selectableBorder ) );

        m_shell = new JRadioButton( ResourceManager.getResource( "COMPLETE_SHELL" ) );
        m_configuration = new JRadioButton( ResourceManager.getResource( "SATISFY_CONFIGURATION" ) );
        m_addElectrons = new JCheckBox( ResourceManager.getResource( "ADD_ELECTRONS" ) );

        // Makes the shell and configuration radios mutually exclusive; the add-electron box stays
        // independent.
        ButtonGroup group = new ButtonGroup();
        group.add( m_shell );
        group.add( m_configuration );

        Box bbox = Box.createHorizontalBox();

        bbox.add( Box.createHorizontalStrut( 10 ) );
        bbox.add( m_beautify );
        bbox.add( Box.createHorizontalGlue() );

        bbox.setAlignmentY( JComponent.BOTTOM_ALIGNMENT );
        box.add( bbox );

        box.add( Box.createVerticalStrut( 10 ) );

        Box shellBox = Box.createHorizontalBox();
        // A 40-pixel strut indents the radios under the checkbox, which has only a 10-pixel strut.
        shellBox.add( Box.createHorizontalStrut( 40 ) );
        m_shell.setAlignmentX( JComponent.LEFT_ALIGNMENT );
        shellBox.add( m_shell );
        shellBox.add( Box.createHorizontalGlue() );

        Box confBox = Box.createHorizontalBox();
        confBox.add( Box.createHorizontalStrut( 40 ) );
        m_configuration.setAlignmentX( JComponent.LEFT_ALIGNMENT );
        confBox.add( m_configuration );
        confBox.add( Box.createHorizontalGlue() );

        box.add( shellBox );
        box.add( confBox );

        box.add( Box.createVerticalStrut( 10 ) );
        Box aebox = Box.createHorizontalBox();

        aebox.add( Box.createHorizontalStrut( 10 ) );
        aebox.add( m_addElectrons );
        aebox.add( Box.createHorizontalGlue() );
        box.add( aebox );
        box.add( Box.createVerticalStrut( 10 ) );
        box.add( Box.createVerticalGlue() );
        result.add( box, BorderLayout.NORTH );

        JButton factorySettings = new JButton( ResourceManager.getResource( "FACTORY_SETTINGS" ) );
        factorySettings.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // Resets only this element's beautify options; updateTabs then reloads them into
                // the controls.
                ElementChoice elem = (ElementChoice) m_elementList.getSelectedValue();
                PeriodicTable.defaultSingleElemOpt( elem.getAtomicNumber() );
                updateTabs();
            }

        } );

        JPanel factorySettingsPanel = new JPanel();
        factorySettingsPanel.add( factorySettings );
        result.add( factorySettingsPanel, BorderLayout.SOUTH );

        return result;
    }


    /**
     * 
     * create the panel for this color tab
     *
     * @return the panel
     */
    private JPanel createColorTab() {

        JPanel colorPanel = new JPanel();

        // The button opens with m_lastSelection's color; updateTabs sets its background again
        // whenever the element changes.
        m_ColorButton = new JColorButton( PeriodicTable.getColor( m_lastSelection.getAtomicNumber() ) );
        m_ColorButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                // The chosen color is stored at once for the list's selected element, without
                // waiting for OK.
                ElementChoice current = (ElementChoice) m_elementList.getSelectedValue();
                PeriodicTable.setColor( current.getAtomicNumber(), m_ColorButton.getColor() );
            }
        } );

        Box line1 = Box.createHorizontalBox();
        line1.add( new JLabel( ResourceManager.getResource( "COLOR" ) ) );
        line1.add( Box.createHorizontalStrut( 5 ) );
        line1.add( m_ColorButton );

        JButton factorySettings = new JButton( ResourceManager.getResource( "FACTORY_SETTINGS" ) );
        factorySettings.setAlignmentX( JComponent.CENTER_ALIGNMENT );
        factorySettings.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                ElementChoice elem = (ElementChoice) m_elementList.getSelectedValue();
                // Only the color is reset; updateTabs then repaints the button from PeriodicTable.
                PeriodicTable.defaultSingleColor( elem.getAtomicNumber() );
                updateTabs();
            }

        } );

        JPanel center = new JPanel();
        center.add( line1, BorderLayout.CENTER );
        JPanel button = new JPanel();
        button.add( factorySettings, BorderLayout.CENTER );

        colorPanel.add( center, BorderLayout.CENTER );
        colorPanel.add( button, BorderLayout.SOUTH );

        return colorPanel;
    }


    /**
     * 
     * This creates the charge panel.
     *
     * @return the panel
     */
    private JPanel createChargeTab() {
        // visible components
        GriddedPanel chargePanel = new GriddedPanel();
        // Fixed preferred size of 300 by 200 pixels for the charge tab.
        chargePanel.setPreferredSize( new Dimension( 300, 200 ) );

        JLabel chargeLabel = new JLabel( ResourceManager.getResource( "CHARGE" ) );
        JLabel vdwLabel = new JLabel( ResourceManager.getResource( "VDW_RADIUS" ) );
        m_radiiList = new JList();
        m_radiiList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // The list has no model yet at this point; the selection is set again after setModel
        // below.
        m_radiiList.setSelectedIndex( 0 );
        m_radiiList.setBorder( BEVEL );
        m_radiiList.setSize( new Dimension( 160, 80 ) );
        // Creates m_vdwRadii, which is still null here, and fills it with the charges for atomic
        // number 1. This must run before setModel below so that the list gets a non-null model.
        updateVDWRadii( 1 );

        m_radiiList.setModel( m_vdwRadii );
        TabListCellRenderer renderer = new TabListCellRenderer();
        // A single tab stop at 85 pixels lines up the radius column after the tab in each
        // "charge\tradius" entry.
        renderer.setTabs( new int[] { 85 } );
        m_radiiList.setCellRenderer( renderer );
        m_radiiList.setSelectedIndex( 0 );

        final JButton add = new JButton( ResourceManager.getResource( "ADD" ) );
        add.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                // listener for the add button
                DefineChargeDialog chargeSettings = new DefineChargeDialog();
                chargeSettings.setLocationRelativeTo( add );
                // A new entry starts at charge 0 and radius 0.0.
                chargeSettings.setCharge( 0 );
                chargeSettings.setVdwRadius( 0.0f );
                chargeSettings.setVisible( true );

                if (!chargeSettings.wasCancelled())
                {
                    // Stored as charge, tab, radius: charge -1 with radius 1.8 gives "-1\t1.8".
                    // This is the format the change button and RemoveButton parse back.
                    m_vdwRadii.addElement( chargeSettings.getCharge() + "\t" + chargeSettings.getVdwRadius() );
                    m_radiiList.setSelectedIndex( 0 );
                    // The list's copy() replaces the stored charges for the element shown; add,
                    // change and remove each do this right away rather than waiting for OK.
                    PeriodicTable.setCharges( m_lastSelection.getAtomicNumber(), m_vdwRadii.copy() );
                }
            }
        } );

        final JButton change = new JButton( ResourceManager.getResource( "CHANGE" ) );
        change.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                // listener for the change button
                String value = (String) m_radiiList.getSelectedValue();
                if (value == null)
                {
                    return;
                }
                // Splits the entry at the tab, so "-1\t1.8" gives charge -1 and radius 1.8; text
                // that is not a number makes parseInt or parseFloat throw NumberFormatException.
                int charge = Integer.parseInt( StringUtils.substringBefore( value, "\t" ) );
                float vdwR = Float.parseFloat( StringUtils.substringAfter( value, "\t" ) );
                DefineChargeDialog chargeSettings = new DefineChargeDialog();
                chargeSettings.setLocationRelativeTo( add );
                chargeSettings.setCharge( charge );
                chargeSettings.setVdwRadius( vdwR );
                chargeSettings.setVisible( true );

                if (!chargeSettings.wasCancelled())
                {
                    // The edit is applied by removing the old string and adding the newly built
                    // one.
                    m_vdwRadii.removeElement( value );
                    m_vdwRadii
                            .addElement( chargeSettings.getCharge() + "\t" + chargeSettings.getVdwRadius() );
                    m_radiiList.setSelectedIndex( 0 );
                    PeriodicTable.setCharges( m_lastSelection.getAtomicNumber(), m_vdwRadii.copy() );
                }
            }
        } );

        m_removeButton = new RemoveButton( ResourceManager.getResource( "REMOVE" ) );
        m_removeButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                Object currentlySelected = m_radiiList.getSelectedValue();
                // Removes the selected string. RemoveButton disables itself while a charge-0 entry
                // is selected, so such an entry is not removed by this button.
                m_vdwRadii.removeElement( currentlySelected );
                PeriodicTable.setCharges( m_lastSelection.getAtomicNumber(), m_vdwRadii.copy() );
            }
        } );

        // The button listens to the charge list so it can update its enabled state on each
        // selection change.
        m_radiiList.addListSelectionListener( m_removeButton );

        JButton factorySettings = new JButton( ResourceManager.getResource( "FACTORY_SETTINGS" ) );
        factorySettings.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                ElementChoice elem = (ElementChoice) m_elementList.getSelectedValue();
                PeriodicTable.defaultSingleVDWRadius( elem.getAtomicNumber() );
                updateTabs();
            }

        } );

        JPanel factorySettingsPanel = new JPanel();
        factorySettingsPanel.add( factorySettings );

        int row = 1;
        chargePanel.addComponent( chargeLabel, row, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
        chargePanel.addComponent( vdwLabel, row, 3, 2, 1, GridBagConstraints.EAST,
                                  GridBagConstraints.HORIZONTAL );
        row++;
        chargePanel.addComponent( m_radiiList, row, 1, 4, 5, GridBagConstraints.EAST,
                                  GridBagConstraints.BOTH );
        chargePanel.addComponent( add, row, 5, 1, 2, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL );
        chargePanel
                .addComponent( change, row + 2, 5, 1, 2, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL );
        chargePanel.addComponent( m_removeButton, row + 4, 5, 1, 2, GridBagConstraints.EAST,
                                  GridBagConstraints.HORIZONTAL );

        chargePanel.addComponent( factorySettingsPanel, row + 6, 1, 6, 1, GridBagConstraints.WEST,
                                  GridBagConstraints.HORIZONTAL );

        return chargePanel;
    }

    /**
     * 
     * This is a button that enables itself if charge != 0, and disables otherwise
     */
    private class RemoveButton extends JButton implements ListSelectionListener
    {
        private static final long serialVersionUID = 1L;

        /**
         * Starts disabled until a selection with a non-zero charge arrives.
         */
        public RemoveButton( String label ) {
            super( label );
            setEnabled( false );
        }


        /**
         * 
         * This looks at the selected index and determines whether it's charge 0
         *
         * @param e ListSelectionEvent
         * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        @Override
        public void valueChanged( ListSelectionEvent e ) {

            String currentStr = null;
            String charge = null;

            // Skips events while the selection is still adjusting. StringUtils.substringBefore
            // returns null for a null selection, so both cases end at the null check and keep the
            // current enabled state.
            if (!e.getValueIsAdjusting())
            {
                currentStr = (String) m_radiiList.getSelectedValue();
                charge = StringUtils.substringBefore( currentStr, "\t" );
            }

            if (charge == null)
            {
                return;
            }

            // The charge text is compared as a string: "0" disables the button, while any other
            // text such as "2" or "-1" enables it.
            if (charge.equals( "0" ))
            {
                setEnabled( false );
            }
            else
            {
                setEnabled( true );
            }
        }
    }


    /**
     * 
     * Sets the VDW radii
     *
     * @param anum int
     */
    private void updateVDWRadii( int anum ) {

        // The first call, from createChargeTab, creates the model; later calls reuse it, so the
        // list's model stays the same object.
        if (m_vdwRadii == null)
        {
            m_vdwRadii = new ChargeList();
        }
        else
        {
            m_vdwRadii.clear();
        }

        // For -1 the model is left empty.
        if (anum != -1)
        {
            ChargeList list = PeriodicTable.getCharges( anum );
            for (int i = 0; i < list.getSize(); i++)
                m_vdwRadii.addElement( list.getElementAt( i ) );
        }

        // Selects the first entry so that change and remove have a value to act on; on an empty
        // model, JList ignores the out-of-range index and nothing is selected.
        m_radiiList.setSelectedIndex( 0 );

    }


    /**
     * 
     * This is just the list model for the ElementChoice list (templates for Element Choice)
     */
    class ElementListModel implements ListModel
    {
        /**
         * Listeners registered by JList. insertElementAt and removeElementAt notify them, but
         * addElement does not.
         */
        private ArrayList<ListDataListener> dataListeners = new ArrayList<ListDataListener>();

        private LinkedList<ElementChoice> list = new LinkedList<ElementChoice>();


        /**
         * 
         * This adds a listener object that is to be notified of updates.
         *
         * @param listener ListDataListener
         * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
         */
        @Override
        public void addListDataListener( ListDataListener listener ) {
            dataListeners.add( listener );
        }


        /**
         * 
         * This returns the i-th element
         *
         * @param index int
         * @return Object
         * @see javax.swing.ListModel#getElementAt(int)
         */
        @Override
        public Object getElementAt( int index ) {
            return list.get( index );
        }


        /**
         * 
         * This gets the size of the list
         *
         * @return int
         * @see javax.swing.ListModel#getSize()
         */
        @Override
        public int getSize() {
            return list.size();
        }


        /**
         * 
         * This removes the given listener object from our lists of listener objects
         *
         * @param listener ListDataListener
         * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
         */
        @Override
        public void removeListDataListener( ListDataListener listener ) {
            dataListeners.remove( listener );

        }


        /**
         * 
         * This just adds the template in question at the end of the list
         *
         * @param elementChoice ElementChoice
         */
        public void addElement( ElementChoice elementChoice ) {
            // Fires no event, so it is used only while the list is being built, before JList is
            // given this model.
            list.add( elementChoice );
        }


        public boolean contains( ElementChoice tmpAttr ) {
            return list.contains( tmpAttr );
        }


        public void removeElementAt( int index ) {
            list.remove( index );
            fireContentsChanged();
        }


        private void fireContentsChanged() {
            // Reports the whole list, from index 0 to the last, as changed rather than the exact
            // range that was added or removed.
            ListDataEvent event = new ListDataEvent( this, ListDataEvent.CONTENTS_CHANGED, 0, list.size() - 1 );
            // Iterates over a copy so that a listener can add or remove listeners while it is
            // being notified.
            for (ListDataListener listener : new ArrayList<ListDataListener>( dataListeners ))
            {
                listener.contentsChanged( event );
            }
        }


        /**
         * Takes Object and casts it, so an argument that is not an ElementChoice throws
         * ClassCastException.
         */
        public void insertElementAt( Object element, int index ) {
            list.add( index, (ElementChoice) element );
            fireContentsChanged();
        }

    }

}
