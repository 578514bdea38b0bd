/*
 * Modal dialog for choosing how residues are colored: by residue type, by a sequence (epitope)
 * protocol, or by a specific color. The constructor builds three things: a group of three scheme
 * radio buttons, a method panel with one combo box per scheme plus a window-size spinner, and a
 * swatch list. resetMethodList shows the combo for the selected scheme and calls
 * changeResTypeMethod or changeSeqProtocolMethod. Those load colors and names from the
 * PDBDictionary singleton into the shared m_colors array and rebuild the lists, and the inner
 * renderer reads m_colors by row index to paint each swatch. After OK or Cancel disposes the
 * dialog, callers read cancelled() and the getters.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.PDBDictionary;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

public class ResidueColors extends JDialog
{
    /**
     * Border given to every swatch cell; the renderer sets this one whether or not the cell has
     * focus.
     */
    protected static Border m_noFocusBorder = new LineBorder( Color.gray );
    protected static Border m_focusBorder = new CompoundBorder( new MatteBorder( 2, 10, 2, 10, Color.black ), new LineBorder(
        Color.black ) );
    /**
     * Starts true, so closing the window by its frame counts as a cancel; only the OK button sets
     * it false.
     */
    private boolean m_cancelled = true;
    private JPanel schemePanel;
    JRadioButton residueType;
    JRadioButton sequenceProtocol;
    JRadioButton specificColor;
    private GriddedPanel methodPanel;
    private JComboBox m_resTypeMethodList;
    private JComboBox m_seqProtocolMethodList;
    private JComboBox m_specificColorsMethodList;
    JSpinner windowSpinner;
    private JPanel colorListPanel;
    private JLabel description;
    private JList colorList;
    /**
     * Colors of the scheme now shown, replaced by each change method before the swatch list is
     * rebuilt; the renderer indexes it by row, so its length must cover every row of the list.
     */
    private Color[] m_colors;
    /**
     * Color of the row last handed to the renderer, read back in paintComponent when that row is
     * painted.
     */
    private Color m_color;
    /**
     * Second list showing the color-type names beside the swatches; kept in a field so the next
     * rebuild can remove it from the panel.
     */
    JList m_colorNames;
    private ColorListCellRenderer m_clcr;

    public ResidueColors( ChemicalSampleChildWindow parentWindow, int resTypeMethod, int seqProtocol, int colorScheme,
        ActionListener applyActionListener, boolean enableAtomSpecificColors )
    {
        // A null parent window gives a dialog without an owner, as main uses; the trailing true
        // makes it modal, so setVisible blocks until dispose.
        super( parentWindow == null ? null : parentWindow.getParentWindow(), ResourceManager.getResource( "RESIDUE_COLORS_DIALOG" ),
            true );

        setResizable( false );

        GriddedPanel mainPanel = new GriddedPanel();
        mainPanel.setBorder( new EmptyBorder( new Insets( 10, 10, 10, 10 ) ) );

        // bodyPanel
        JPanel body = new JPanel( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;

        // schemePanel
        schemePanel = new JPanel( new java.awt.GridLayout( 3, 1 ) );
        schemePanel.setBorder( new CompoundBorder( new TitledBorder( new EtchedBorder(), ResourceManager
            .getResource( "SCHEME_BORDER" ) ), new EmptyBorder( new Insets( 10, 10, 10, 10 ) ) ) );

        // residue Type
        residueType = new JRadioButton( ResourceManager.getResource( "RESIDUE_TYPE" ) );
        residueType.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                resetMethodList();
            }
        } );
        schemePanel.add( residueType );

        // sequence protocol
        sequenceProtocol = new JRadioButton( ResourceManager.getResource( "SEQUENCE_PROTOCOL" ) );
        sequenceProtocol.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                resetMethodList();
            }
        } );
        schemePanel.add( sequenceProtocol );

        // Specific
        String labelString;

        // When atom-specific colors are off, the third button takes the NONE label but still
        // selects the same specific-color branch in resetMethodList.
        if( enableAtomSpecificColors )
        {
            labelString = ResourceManager.getResource( "SPECIFIC_COLOR" );
        }
        else
        {
            labelString = ResourceManager.getResource( "NONE" );
        }

        specificColor = new JRadioButton( labelString );
        specificColor.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                resetMethodList();
            }
        } );
        schemePanel.add( specificColor );

        ButtonGroup bg = new ButtonGroup();
        bg.add( residueType );
        bg.add( sequenceProtocol );
        bg.add( specificColor );

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        body.add( schemePanel, constraints );

        // methodPanel
        methodPanel = new GriddedPanel();
        methodPanel.setBorder( new CompoundBorder( new TitledBorder( new EtchedBorder(), ResourceManager
            .getResource( "METHOD_BORDER" ) ), new EmptyBorder( new Insets( 10, 10, 10, 10 ) ) ) );

        String methods[] = null;

        // residue type methods
        methods = PDBDictionary.getInstance().cpu_GetCGFColorSchemeNames();

        m_resTypeMethodList = new JComboBox( methods );

        // Clamps a too-large index to the last entry, e.g. 5 with three names becomes 2; a
        // negative value is not clamped, and JComboBox rejects anything below -1.
        if( resTypeMethod >= methods.length )
        {
            resTypeMethod = methods.length - 1;
        }

        m_resTypeMethodList.setSelectedIndex( resTypeMethod );

        // epitope protocol methods

        methods = PDBDictionary.getInstance().getEpitopeProtocolNames();

        m_seqProtocolMethodList = new JComboBox( methods );

        // The incoming protocol index only applies when the incoming scheme is sequence protocol
        // (1); otherwise this combo starts with no selection.
        if( colorScheme == 1 )
        {
            if( seqProtocol >= methods.length )
            {
                seqProtocol = methods.length - 1;
            }

            m_seqProtocolMethodList.setSelectedIndex( seqProtocol );
        }
        else
        {
            m_seqProtocolMethodList.setSelectedIndex( -1 );
        }

        // specific color methods (none)
        methods = new String[1];
        methods[0] = " ";

        m_specificColorsMethodList = new JComboBox( methods );

        m_specificColorsMethodList.setSelectedIndex( -1 );
        m_specificColorsMethodList.setEnabled( false );

        // windowLabel

        JLabel windowLabel = new JLabel( ResourceManager.getResource( "WINDOW_LABEL" ) );

        // windowSpinner
        windowSpinner = new JSpinner( new SpinnerNumberModel( 7, 1, 99, 1 ) );

        // insert into methodPanel
        GridBagConstraints cons = new GridBagConstraints();
        cons.insets = new Insets( 5, 5, 5, 5 );
        cons.anchor = GridBagConstraints.WEST;
        cons.gridy = 1;
        methodPanel.add( windowLabel, cons );
        cons.gridx = 1;
        methodPanel.add( windowSpinner, cons );

        cons.gridx = 0;
        cons.gridy = 0;
        // All three combos share row 0 across both columns; resetMethodList keeps only one visible
        // at a time, so they appear in the same spot.
        cons.gridwidth = 2;

        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1.0;
        methodPanel.add( m_resTypeMethodList, cons );
        methodPanel.add( m_seqProtocolMethodList, cons );
        methodPanel.add( m_specificColorsMethodList, cons );

        // description
        description = new JLabel( ResourceManager.getResource( "DESCRIPTION_LABEL" ) );

        // insert into bodyPanel
        constraints.gridx = 1;
        constraints.gridy = 0;
        body.add( methodPanel, constraints );

        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        body.add( description, constraints );

        // color list
        colorListPanel = new JPanel();
        colorListPanel.setBorder( new TitledBorder( new EtchedBorder(), ResourceManager.getResource( "COLOR_CODES_AND_COLORS" ) ) );

        colorList = new JList();

        m_clcr = new ColorListCellRenderer();

        colorList.setCellRenderer( m_clcr );
        colorList.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        colorListPanel.add( colorList );
        colorList.setVisibleRowCount( 10 );
        colorListPanel.setMinimumSize( new Dimension( 400, 400 ) );

        // centerPanel
        JPanel centerPanel = new JPanel( new GridLayout() );
        centerPanel.add( colorListPanel );

        // ok cancel
        JPanel vbp = new JPanel();
        vbp.setBorder( new EmptyBorder( new Insets( 10, 10, 10, 10 ) ) );

        JButton ok = new JButton( ResourceManager.getResource( "BUTTON_OK" ) );

        ok.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                m_cancelled = false;
                ResidueColors.this.dispose();
            }
        } );

        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton( ok );

        JButton cancel = new JButton( ResourceManager.getResource( "BUTTON_CANCEL" ) );

        cancel.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                m_cancelled = true;
                ResidueColors.this.dispose();
            }
        } );

        JButton apply = new JButton( ResourceManager.getResource( "BUTTON_APPLY" ) );
        // Apply leaves the dialog open and only notifies the caller's listener, which can read the
        // current choices through the public getters.
        apply.addActionListener( applyActionListener );

        JPanel buttonPanel = new JPanel( new GridLayout( 1, 3, 10, 10 ) );
        buttonPanel.add( apply );
        buttonPanel.add( cancel );
        buttonPanel.add( ok );

        vbp.add( buttonPanel );

        // mainPanel
        mainPanel.addComponent( body, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH );
        mainPanel.addComponent( centerPanel, 2, 1, 2, 6, GridBagConstraints.WEST, GridBagConstraints.BOTH );

        // dialog
        getContentPane().add( mainPanel, "North" );
        getContentPane().add( vbp, "South" );

        // These listeners are attached after the initial setSelectedIndex calls, so building the
        // combos does not run the change methods before the panels exist.
        m_resTypeMethodList.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                changeResTypeMethod();
            }
        } );

        m_seqProtocolMethodList.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                changeSeqProtocolMethod();
            }
        } );

        // Lays out first with the sequence-protocol view, then packs and freezes the preferred
        // sizes so later scheme switches and list rebuilds keep the panels at that size; only then
        // is the requested scheme selected.
        sequenceProtocol.setSelected( true );
        resetMethodList();

        pack();

        mainPanel.setPreferredSize( mainPanel.getPreferredSize() );

        methodPanel.setPreferredSize( methodPanel.getPreferredSize() );

        centerPanel.setPreferredSize( centerPanel.getPreferredSize() );

        // set the color scheme and method

        if( colorScheme == 0 )
        {
            residueType.setSelected( true );
        }
        else if( colorScheme == 1 )
        {
            sequenceProtocol.setSelected( true );
        }
        else if( colorScheme == 2 )
        {
            specificColor.setSelected( true );
        }
        else
        {
            residueType.setSelected( true );
        }

        // Selecting a button in code does not fire its action listener, so the view is refreshed
        // explicitly for the chosen scheme.
        resetMethodList();
    }

    /**
     * Shows the combo for the selected scheme and enables the spinner only for sequence protocols,
     * then refreshes colors and description through the matching change method. The specific-color
     * branch instead hides the swatches and sets a fixed description.
     */
    private void resetMethodList()
    {
        if( residueType.isSelected() )
        {
            windowSpinner.setEnabled( false );
            colorListPanel.setVisible( true );
            m_resTypeMethodList.setVisible( true );
            m_seqProtocolMethodList.setVisible( false );
            m_specificColorsMethodList.setVisible( false );
            changeResTypeMethod();
        }
        else if( sequenceProtocol.isSelected() )
        {
            windowSpinner.setEnabled( true );
            colorListPanel.setVisible( true );
            m_resTypeMethodList.setVisible( false );
            m_seqProtocolMethodList.setVisible( true );
            m_specificColorsMethodList.setVisible( false );
            changeSeqProtocolMethod();
        }
        else
        {
            windowSpinner.setEnabled( false );
            description.setText( ResourceManager.getResource( "COLOR_BY_SPECIFIC_COLOR" ) );
            colorListPanel.setVisible( false );
            m_resTypeMethodList.setVisible( false );
            m_seqProtocolMethodList.setVisible( false );
            m_specificColorsMethodList.setVisible( true );
        }
    }

    /**
     * Reloads swatches for the chosen residue-type scheme: colors go into m_colors, and the type
     * count and names from PDBDictionary give one ResidueColor row per type.
     */
    private void changeResTypeMethod()
    {
        int resTypeMethod = m_resTypeMethodList.getSelectedIndex();

        m_colors = PDBDictionary.getInstance().getCGFResidueColors( resTypeMethod );

        int numColors = PDBDictionary.getInstance().cpu_GetCGFColorSchemeTypeCount( resTypeMethod );

        ResidueColor[] residueColors = new ResidueColor[numColors];

        String[] colorTypeNames = PDBDictionary.getInstance().cpu_GetCGFColorSchemeTypeNames( resTypeMethod );

        // Reads colorTypeNames up to numColors, so the dictionary's name array must be at least
        // that long.
        for( int i = 0; i < numColors; i++ )
        {
            residueColors[i] = new ResidueColor( colorTypeNames[i], false );
        }

        // The panel is hidden while the old list is swapped for a new one that shares the same
        // renderer, then shown again.
        colorListPanel.setVisible( false );
        colorListPanel.remove( colorList );

        colorList = new JList( residueColors );
        colorList.setCellRenderer( m_clcr );
        colorList.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        colorListPanel.add( colorList );
        colorList.setVisibleRowCount( 10 );

        colorListPanel.add( colorList );
        colorListPanel.setVisible( true );

        if( m_colorNames != null )
        {
            colorListPanel.remove( m_colorNames );
        }

        m_colorNames = new JList( colorTypeNames );
        m_colorNames.setBackground( colorListPanel.getBackground() );

        colorListPanel.add( m_colorNames );

        String descript = "";

        // An index of -1 means no selection, and the description is then left empty.
        if( resTypeMethod >= 0 )
        {
            descript = PDBDictionary.getInstance().cpu_GetCGFColorSchemeDesc( resTypeMethod );
        }

        description.setText( descript );
    }

    /**
     * Reloads swatches for the chosen sequence protocol; protocols supply no type names, so labels
     * are made up here and the protocol's window size is pushed into the spinner.
     */
    private void changeSeqProtocolMethod()
    {
        int seqProtocol = m_seqProtocolMethodList.getSelectedIndex();

        m_colors = PDBDictionary.getInstance().getSeqProtocolColors( seqProtocol );

        ResidueColor[] residueColors = new ResidueColor[m_colors.length];

        String[] colorTypeNames = new String[residueColors.length];

        for( int i = 0; i < residueColors.length; i++ )
        {
            colorTypeNames[i] = " ";
        }

        // Labels only the ends of the range: with 5 colors the names read Low, blank, blank, High,
        // No value, so the last color is for residues without a value. Needs at least two colors;
        // with exactly two, High overwrites Low.
        colorTypeNames[0] = "Low";
        colorTypeNames[colorTypeNames.length - 2] = "High";
        colorTypeNames[colorTypeNames.length - 1] = "No value";

        for( int i = 0; i < residueColors.length; i++ )
        {
            residueColors[i] = new ResidueColor( colorTypeNames[i], false );
        }

        colorListPanel.setVisible( false );
        colorListPanel.remove( colorList );

        colorList = new JList( residueColors );
        colorList.setCellRenderer( m_clcr );
        colorList.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        colorListPanel.add( colorList );
        colorList.setVisibleRowCount( 10 );

        colorListPanel.add( colorList );
        colorListPanel.setVisible( true );

        if( m_colorNames != null )
        {
            colorListPanel.remove( m_colorNames );
        }

        m_colorNames = new JList( colorTypeNames );
        m_colorNames.setBackground( colorListPanel.getBackground() );

        colorListPanel.add( m_colorNames );

        String descript = " ";
        int windowSize = 0;

        // With no protocol selected, the description is a single blank and the spinner is set to
        // 0.
        if( seqProtocol >= 0 )
        {
            windowSize = PDBDictionary.getInstance().getEpitopeProtocolWindowSize( seqProtocol );
            descript = PDBDictionary.getInstance().getEpitopeProtocolDesc( seqProtocol );
        }

        description.setText( descript );
        windowSpinner.setValue( windowSize );
        // Re-enables the spinner, matching the sequence branch of resetMethodList that calls this
        // method.
        windowSpinner.setEnabled( true );
    }

    /**
     * Opens the dialog with no parent, the residue-type scheme, atom-specific colors on and no
     * Apply listener.
     */
    public static void main( String[] args )
    {
        JDialog dialog = new ResidueColors( null, 0, 0, 0, null, true );
        dialog.setVisible( true );
    }

    public boolean cancelled()
    {
        return m_cancelled;
    }

    /**
     * Gives the protocol index only while the sequence scheme is selected, otherwise 0; a -1
     * selection is passed through unchanged.
     */
    public int getSeqProtocol()
    {
        int protocol = 0;

        if( sequenceProtocol.isSelected() )
        {
            protocol = m_seqProtocolMethodList.getSelectedIndex();
        }

        return protocol;
    }

    /**
     * Codes match the constructor's colorScheme argument, so the result can be passed back in to
     * reopen the dialog on the same scheme.
     */
    public int getResBoxColor()
    {
        if( residueType.isSelected() )
        {
            return 0;
        }
        else if( sequenceProtocol.isSelected() )
        {
            return 1;
        }
        else if( specificColor.isSelected() )
        {
            return 2;
        }

        return 0;
    }

    /**
     * Like getSeqProtocol, gives 0 unless residue type is the selected scheme.
     */
    public int getResTypeMethod()
    {
        int type = 0;

        if( residueType.isSelected() )
        {
            type = m_resTypeMethodList.getSelectedIndex();
        }

        return type;
    }

    public int getWindowSize()
    {
        // The spinner's SpinnerNumberModel holds Integer values, and changeSeqProtocolMethod sets
        // it from an int, so the cast holds.
        return ( ( Integer )windowSpinner.getValue() ).intValue();
    }

    /**
     * Draws each row as a blank colored swatch; the label text is only padding that gives the
     * swatch its width.
     */
    private class ColorListCellRenderer extends JLabel implements ListCellRenderer
    {
        public ColorListCellRenderer()
        {
            setOpaque( true );
            setBorder( m_noFocusBorder );
        }

        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
        {
            // Eight spaces set the swatch width; a null value keeps whatever text the label
            // already had.
            if( value != null )
            {
                setText( "        " );
            }
            // These list colors are replaced in paintComponent, where the background becomes the
            // row's own color.
            setBackground( list.getBackground() );
            setForeground( list.getForeground() );

            ResidueColor data = ( ResidueColor )value;

            setFont( list.getFont() );
            setBorder( ( cellHasFocus ) ? m_noFocusBorder : m_noFocusBorder );

            // Stores the row's color in the dialog's field rather than on the label; this works
            // because the list paints each row right after fetching the renderer for it.
            m_color = m_colors[index];

            return this;
        }

        public void paintComponent( Graphics g )
        {
            setBackground( m_color );
            super.paintComponent( g );
        }
    }

    /**
     * Row model for the swatch list; only its name, through toString, reaches the list, and each
     * row here is created unselected.
     */
    class ResidueColor
    {
        private String m_name;
        private boolean m_selected;

        public ResidueColor( String name, boolean selected )
        {
            m_name = name;
            m_selected = selected;
        }

        public String getName()
        {
            return m_name;
        }

        public void setName( String name )
        {
            m_name = name;
        }

        public boolean isSelected()
        {
            return m_selected;
        }

        public void setSelected( boolean selected )
        {
            m_selected = selected;
        }

        public String toString()
        {
            return m_name;
        }

        public void invertSelected()
        {
            m_selected = !m_selected;
        }
    }
}
