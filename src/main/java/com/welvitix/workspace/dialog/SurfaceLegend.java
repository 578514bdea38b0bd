/*
 * Builds a modal legend dialog for the first selected surface of the parent window's chemical
 * sample and lets the user recolor its entries. The constructor reads the surface's color table,
 * thresholds and color-mapping style from GraphicsFiles. For the continuous style it shows a
 * ColorScale; for other styles it shows a JList of SurfaceColor swatches, plus a right-aligned
 * threshold column for the cartographic style. Clicking a swatch opens a color chooser, and
 * ColorListener stores the choice and calls setChangedColors, which writes the whole RGB table
 * back and repaints the view. Callers read isCancelled and isChangesMade once the modal dialog
 * returns.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GraphicsFiles.SurfaceType;
import com.welvitix.chemicalsample.SurfaceAttributes.ColorMappingStyle;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.ColorScale;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

/**
 * Chosen colors are written to GraphicsFiles as soon as they are picked, so pressing Cancel only
 * sets m_cancelled and does not restore earlier colors.
 */
public class SurfaceLegend extends JDialog {
	
	private static final long serialVersionUID = 1L;
    /** Only OK clears it, so closing the window counts as Cancel. */
    private boolean m_cancelled = true;
    /**
     * Set when a color chooser returns a color and never cleared afterwards.
     */
    private boolean m_changesMade;
    private ChemicalSampleChildWindow m_parent;
    
    /**
     * The swatch list; it stays null for the continuous style, which is why setChangedColors
     * returns early for that style.
     */
    private JList<SurfaceColor>	m_list;
    /**
     * Border that the swatch renderer applies to every cell, whether or not the cell has focus.
     */
    protected static Border	m_noFocusBorder	= new LineBorder( Color.gray );
    protected static Border m_focusBorder = new CompoundBorder(
            new MatteBorder( 2, 10, 2, 10, Color.black ), new LineBorder( Color.black ));

    /**
     * Kept so the inner ColorListener can use this dialog as the parent of the color chooser.
     */
    private SurfaceLegend m_thisDialog;
	
	private ChemicalSample      m_chemSamp;
	private GraphicsFiles       m_graphicsFiles;
	/**
	 * Only the first selected surface is used, both for reading the tables and for writing colors
	 * back.
	 */
	PartRef                     m_selectedSurfacePartRef;
	/**
	 * Threshold values from the color table; the first and last entries give the range of the
	 * continuous scale.
	 */
	private double[]            tableThresholds;
	/**
	 * One row per table color, with red, green and blue in columns 0 to 2, passed to the float
	 * Color constructor.
	 */
	private float[][]           m_tableColors;
    /**
     * Fixed in the constructor; it decides which list, which buttons and which label text the
     * dialog shows.
     */
    private ColorMappingStyle   m_colorStyle;
    
    public SurfaceLegend( ChemicalSampleChildWindow parentWindow )  {
        super( parentWindow.getParentWindow(), ResourceManager.getResource("SURFACE_LEGEND_DIALOG"), true );
        setSize( 180,290 );
        setModal( true );
        m_parent = parentWindow;
        m_chemSamp = m_parent.getChemicalSample();
        m_graphicsFiles = (GraphicsFiles) m_chemSamp.getSamplePart( DataDictionary.GRAPHICSFILESID );
        PartRef[] selectedSurfaces = m_graphicsFiles.getSelectedPartRefs();
        // Only element 0 is read, so the selection array must hold at least one surface.
        m_selectedSurfacePartRef = selectedSurfaces[0];
        m_thisDialog = this;
        setResizable (true);
        JPanel p = new JPanel( new GridBagLayout() );
        p.setBorder( new EmptyBorder( new Insets( 10, 10, 10, 10 )));
        PartRef surfaceViewPartRef = m_graphicsFiles.getSurfaceView
        	( m_selectedSurfacePartRef, parentWindow.getWindowPartRef() );
        int colorMappingStyle = m_chemSamp.getSurfaceViewTable().getColorMappingStyle( surfaceViewPartRef );
        SurfaceType surfaceType = m_graphicsFiles.getKnownSurfaceType( m_selectedSurfacePartRef );
        // A known two-color surface type overrides the mapping style stored in the surface-view
        // table.
        if( surfaceType != null  &&  surfaceType.isTwoColorsStyle() )
            m_colorStyle = ColorMappingStyle.TWO_COLORS;
        else
            m_colorStyle = ColorMappingStyle.forCode( colorMappingStyle );
        m_tableColors = m_graphicsFiles.getTableColors( m_selectedSurfacePartRef );
        tableThresholds = m_graphicsFiles.getTableThreshold( m_selectedSurfacePartRef );
        int[]  interestingColors = null;
        // Builds the list of table indices to show; it stays null for the continuous style, which
        // never reads it.
        if( m_colorStyle != ColorMappingStyle.CONTINUOUS ) { // the case handled by ColorScale.java
            if( m_colorStyle == ColorMappingStyle.TWO_COLORS )
                interestingColors = new int[] { surfaceType.getNegativeColorIndex(), surfaceType.getPositiveColorIndex() };
            else { // the other two styles; they show *all* defined colors 
                // Lists every table color in reverse order: with 3 table colors the array becomes
                // {2, 1, 0}, so the highest index appears at the top, in line with the reversed
                // threshold list below.
                interestingColors = new int[m_tableColors.length];
                for( int i=0; i< m_tableColors.length; i++ )
                    interestingColors[m_tableColors.length-1-i] = i;
            }
        }
        JPanel colorListPanel = null;
        if( m_colorStyle == ColorMappingStyle.CONTINUOUS ) {
            // The scale spans the first to the last threshold, so the threshold array must not be
            // empty here.
            colorListPanel = new ColorScale( m_graphicsFiles.getContinuousColors(),
                    tableThresholds[0], tableThresholds[ tableThresholds.length-1 ] );
            colorListPanel.setPreferredSize( new Dimension(100, 300));
        }
        else {
            colorListPanel = new JPanel();
            SurfaceColor[] surfaceColors = new SurfaceColor[ interestingColors.length];
            for( int i=0; i< surfaceColors.length; i++ ) {
                Color color = new Color( m_tableColors[interestingColors[i]][0],
                    		m_tableColors[interestingColors[i]][1],
                    		m_tableColors[interestingColors[i]][2] );
                // The name is the Color.toString text; the swatch renderer shows blank padding
                // instead, so the name does not appear on screen.
                surfaceColors[i] = new SurfaceColor( color.toString(), color, interestingColors[i]);
            }
            m_list = new JList< SurfaceColor >( surfaceColors );
            ColorListCellRenderer clcr = new ColorListCellRenderer();
            m_list.setCellRenderer( clcr );
            ColorListener cl = new ColorListener( m_list );
            m_list.addMouseListener( cl );
            m_list.addKeyListener( cl );
            // Whatever the selection mode, the listener only acts on the single selected value or
            // index.
            m_list.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
            colorListPanel.add( m_list );
            m_list.setVisibleRowCount( 10 );
		
            if( m_colorStyle == ColorMappingStyle.CARTOGRAPHIC ) {
                PrintfFormat lfFormat = getPrintfFormat();
                String[] thresholds = new String[tableThresholds.length];
                // Thresholds are reversed too, so row k of this list sits beside swatch row k. For
                // example, thresholds {0.1, 0.5, 2.0} give a %8.4lf format and appear as 2.0000,
                // 0.5000 and 0.1000 after trimming.
                for( int i=0, j=thresholds.length-1; i< thresholds.length; i++, j-- )
                		thresholds[j] = lfFormat.sprintf( tableThresholds[i] ).trim();
                JList< String > thresholdList = new JList<String>( thresholds );
                // The list takes the panel background, so the thresholds look like plain labels
                // next to the swatches.
                thresholdList.setBackground( colorListPanel.getBackground() );
                ThresholdListCellRenderer tlcr = new ThresholdListCellRenderer();
                thresholdList.setCellRenderer( tlcr );
                colorListPanel.add( thresholdList );
            }
        }
        ButtonPanel vbp = new ButtonPanel( 2, 0, 6 );
        JButton ok = new JButton( ResourceManager.getResource("BUTTON_OK") );
        ok.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                // OK is the only path that sets m_cancelled to false; any other way of closing
                // leaves it true.
                m_cancelled = false;
                dispose();
            }
        });
        JButton cancel = new JButton( ResourceManager.getResource("BUTTON_CANCEL") );
        cancel.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                m_cancelled = true;
                dispose();
            }
        });
        // The continuous scale has no editable colors, so only OK is offered for it.
        if( m_colorStyle != ColorMappingStyle.CONTINUOUS )
            vbp.addButton( cancel );
        vbp.addButton( ok );
        // Pressing Enter acts as OK.
        getRootPane().setDefaultButton( ok );
        JPanel labelPanel = new JPanel();
        String partRefLabel = m_graphicsFiles.getPartRefLabel( m_selectedSurfacePartRef );
        String labelText ="Programming error: this message should not appear";
        // Picks the heading for the style. For a two-color type other than molecular orbital or
        // electrostatic, labelText keeps its initial value.
        switch( m_colorStyle ) {
        case CARTOGRAPHIC:
            labelText = ResourceManager.getMessage("SURFACE_COLORS", new String[] { partRefLabel });
            break;
        case CONTINUOUS:
            labelText = ResourceManager.getMessage("RAINBOW_SURFACE_COLORS", new String[] { partRefLabel });
            break;
        case TWO_COLORS:
            if( surfaceType == SurfaceType.MOLECULAR_ORBITAL )
                labelText = ResourceManager.getResource("MOLORB_SURFACE_COLORS");
            else if( surfaceType == SurfaceType.ELECTROSTATIC )
                labelText = ResourceManager.getResource("ELECTROSTATIC_SURFACE_COLORS");
            break;
        case MIXED_STATE:
            labelText = ResourceManager.getResource("MIXED_SELECTION_SURFACE");
        }
        JTextArea textField = new JTextArea( labelText );
        textField.setSize(180,60);
        textField.setEditable( false );
        textField.setBackground( p.getBackground() );
        textField.setLineWrap( true );
        textField.setWrapStyleWord( true );
        labelPanel.add( textField );
        // Three grid rows: the heading on row 0 (weight 0.1), the colors on row 1 (weight 0.8,
        // filling both ways) and the buttons on row 2 aligned east.
        p.add( textField, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.1, GridBagConstraints.WEST,
    									   GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ));
        p.add( colorListPanel, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.8, GridBagConstraints.CENTER,
    										GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ));
        p.add( vbp, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.1, GridBagConstraints.EAST,
    								  GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ));
        getContentPane().add( p, BorderLayout.CENTER );
        // pack resizes the dialog to its preferred layout size, replacing the earlier setSize
        // call.
        pack();
    }
    
    /**
     * Picks a fixed four-decimal format whose width grows with the largest absolute threshold. For
     * example, a largest magnitude of 250 falls in the over-100 branch and gives %10.4lf. An empty
     * array keeps the -1.E76 start value and reaches the last branch, %8.4lf. The extra width is
     * only padding, which the caller trims.
     */
    private PrintfFormat getPrintfFormat( )  {
        double biggestMagnitude = -1.E76;
        for( int i=0; i< tableThresholds.length; i++ ) {
            double tableThreshold = Math.abs( tableThresholds[i] );
            if( tableThreshold > biggestMagnitude )
                biggestMagnitude = tableThreshold;
        }
        // This starting format is always replaced, since the if/else chain below covers every
        // magnitude.
        PrintfFormat lfFormat = new PrintfFormat("%16.4lf");
        if( biggestMagnitude > 1.E6 )
        lfFormat = new PrintfFormat("%14.4lf");
        else if( biggestMagnitude > 100000. )
            lfFormat = new PrintfFormat("%13.4lf");
        else if( biggestMagnitude > 10000. )
            lfFormat = new PrintfFormat("%12.4lf");
        else if( biggestMagnitude > 1000. )
            lfFormat = new PrintfFormat("%11.4lf");
        else if( biggestMagnitude > 100. )
            lfFormat = new PrintfFormat("%10.4lf");
        else if( biggestMagnitude > 10. )
            lfFormat = new PrintfFormat("%9.4lf");
        else
            lfFormat = new PrintfFormat("%8.4lf");
        return lfFormat;
    }

    /**
     * Returns true unless OK closed the dialog.
     */
    public boolean isCancelled() {
        return   m_cancelled;
    }
    public boolean isChangesMade() {
        return   m_changesMade;
    }
    
    /**
     * Rebuilds the full RGB table. It first encodes every current table color, then overwrites the
     * rows named by each list entry's table index with that entry's current color, so colors not
     * shown in the list keep their values. The table is written for the selected surface, vertex
     * regeneration is flagged in this window's view settings, and the view is repainted.
     * m_tableColors itself is left unchanged.
     */
    private void setChangedColors() {
    	if( m_colorStyle == ColorMappingStyle.CONTINUOUS )
    		return;
        int[][] tableRGBColors = new int[ m_tableColors.length ][4];
        for( int i=0; i< m_tableColors.length; i++ ) {
            Color color = new Color( m_tableColors[i][0], m_tableColors[i][1], m_tableColors[i][2] );
            convertColor( color, tableRGBColors[i] );
        }
        for( int i=0; i< m_list.getModel().getSize(); i++ ) {
            SurfaceColor surfColor = m_list.getModel().getElementAt( i );
            convertColor( surfColor.getColor(), tableRGBColors[ surfColor.getTableIndex() ] );
        }
        m_graphicsFiles.setTableRGBColors( m_selectedSurfacePartRef, tableRGBColors );
        ViewSettings vset = m_chemSamp.getViewSettings( m_parent.getWindowPartRef() );
        vset.setVertexRegenerationNeeded( true );
        m_parent.getView().repaint();
    }
    /**
     * Fills a four-int row: each 0 to 255 channel is multiplied by 0xff, so a red of 200 becomes
     * 51000, and slot 3 is fixed at 0xff00. The row must hold at least 4 ints.
     */
    private void convertColor( Color color, int[] encoded ) {
    	encoded[0] = color.getRed() * 0xff;
    	encoded[1] = color.getGreen() * 0xff;
    	encoded[2] = color.getBlue() * 0xff;
    	encoded[3] = 0xff00;
    }
    
    /**
     * One swatch, holding a display name, a current color and the color-table row it edits. The
     * color is mutable, so an edit stays in the list model where setChangedColors reads it.
     */
    class SurfaceColor  {
    					
        private String 		m_name;
        private Color 		m_color;
        private int         m_tableIndex;

        public SurfaceColor( String name, Color color, int tableIndex ) {
            m_name = name;
            m_color = color;
            m_tableIndex = tableIndex;
        }
        public String getName() {
            return m_name;
        }
        public void setName( String name )  {
            m_name = name;
        }
        public Color getColor() {
            return m_color;
        }
        public void setColor( Color color ) {
            m_color = color;
        }
        public int getTableIndex() {
            return m_tableIndex;
        }
        public String toString() {
            return m_name;
        }
    }
    
    /**
     * Renders thresholds as right-aligned labels in the list's own colors, so a selected threshold
     * looks the same as an unselected one.
     */
    private class	ThresholdListCellRenderer
    extends	DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

    	public Component getListCellRendererComponent (JList<?> list, Object value, int index,
    	                            boolean isSelected, boolean cellHasFocus) {
    		JLabel	c	=(JLabel)super.getListCellRendererComponent (list, value, index, isSelected, cellHasFocus);
    		setBackground (list.getBackground ());
            setForeground (list.getForeground ());
            setBorder( new EmptyBorder( new Insets( 1, 1, 1, 1 )));
            c.setHorizontalAlignment( SwingConstants.RIGHT );
            return c;
    	}
    }

    /**
     * One JLabel is reused for every cell. getListCellRendererComponent records the entry's color,
     * and paintComponent sets it as the background just before painting. The eight-space text
     * gives the swatch its width.
     */
    private class ColorListCellRenderer extends JLabel
    implements 	ListCellRenderer< SurfaceColor > {
        private static final long serialVersionUID = 1L;
        private Color m_color;

        public ColorListCellRenderer() {
            setOpaque( true );
            setBorder( m_noFocusBorder );
            m_color = Color.CYAN;
        }
        public Component getListCellRendererComponent (JList< ? extends SurfaceColor > list, SurfaceColor value,
    			int index, boolean  isSelected, boolean cellHasFocus) {
            if( value != null )
                setText( "        " );
            setBackground( list.getBackground() );
            setForeground( list.getForeground() );
            setFont( list.getFont() );
            setBorder((cellHasFocus) ? m_noFocusBorder : m_noFocusBorder);
            // Reading the color from value requires a non-null entry; the list is built only from
            // non-null SurfaceColor objects.
            m_color = value.getColor();
            return this;
        }

    	public void paintComponent(Graphics g) {
            // The background must be set here rather than in getListCellRendererComponent, because
            // that method resets it to the list background.
            setBackground( m_color );
            super.paintComponent( g );
        }
    }

    /**
     * Listens to the swatch list; only mouseClicked and keyPressed do anything, and the other
     * handlers are empty.
     */
    private class ColorListener implements MouseListener, KeyListener {
        protected JList< SurfaceColor > m_list;

        public ColorListener(JList< SurfaceColor > list) {
            m_list = list;
        }

        public void mouseClicked(MouseEvent e) {
            // Clicks within the list width act on the current selection, not on the point that was
            // clicked.
            if (e.getX() < m_list.getWidth()) {
                SurfaceColor selected = m_list.getSelectedValue();
                if( selected != null ) {
                    Color color = JColorChooser.showDialog(
                    		m_thisDialog, ResourceManager.getResource("CHOOSE_COLOR"), selected.getColor());
                    // The chooser returns null when it is cancelled, which leaves the color and
                    // the table untouched.
                    if( color != null ) {
                        selected.setColor( color );
                        // Writes the new color into the surface table at once, before the dialog
                        // closes.
                        setChangedColors();
                        m_changesMade = true;
                    }
                }
                doCheck();
            }
        }

        public void mousePressed( MouseEvent e ) { 
        }
        public void mouseReleased( MouseEvent e ) { 
        }
        public void mouseEntered( MouseEvent e ) { 
        }
        public void mouseExited( MouseEvent e ) { 
        }
        public void keyTyped(KeyEvent e) {
        }
        public void keyPressed(KeyEvent e) {
            // The space key only refreshes the selected entry's name; it does not open the
            // chooser.
            if( e.getKeyChar() == ' ' ) 
                doCheck();
        }
        public void keyReleased(KeyEvent e) {
        }
        /**
         * Resets the selected entry's name to its color text and repaints the list; it does
         * nothing when no row is selected.
         */
        protected void doCheck() {
            int index  = m_list.getSelectedIndex();
            if( index < 0 )
                return;
            SurfaceColor data = m_list.getModel().getElementAt( index );
            data.setName( data.getColor().toString() );
            m_list.repaint();
        }
    }
}
