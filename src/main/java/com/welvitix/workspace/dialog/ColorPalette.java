/*
 * A modal dialog for editing the color palette held by the DataDictionary singleton. It shows one
 * colored swatch per palette entry next to a list of localized color names, and a double-click on
 * a swatch opens a color chooser for it. Edits are written directly into the loaded array. OK
 * passes that same array to setColorPalette, while Cancel sets the cancelled flag and closes
 * without calling it. Callers check isCancelled once the modal dialog returns.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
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
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

public class ColorPalette extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Set to false by OK and true by Cancel; closing the window any other way leaves the default
     * false.
     */
    private boolean m_cancelled;

    private JList<PaletteColor> m_list;

    protected static Border m_noFocusBorder = new LineBorder(java.awt.Color.gray);

    protected static Border m_focusBorder = new CompoundBorder(new MatteBorder(2, 10,
	    2, 10,
	    java.awt.Color.black),
	    new LineBorder(java.awt.Color.black));
    private ColorPalette m_thisDialog;
    /**
     * Holds the color of the cell being rendered at that moment: the renderer sets it for each
     * index just before painting, so it only has meaning during a single render pass.
     */
    private Color m_color = Color.cyan;
    /**
     * Swatch i shows m_colors[i]; the chooser replaces entries in this array in place, and OK
     * passes the whole array back.
     */
    private java.awt.Color[] m_colors;
    PartRef m_selectedSurfacePartRef;
    private String[] colorNames = DataDictionary.COLORNAMES;

    public ColorPalette(WorkspaceMainFrame parentWindow)
    {
	super(parentWindow, ResourceManager
		.getResource("COLOR_PALETTE_DIALOG"), true);

	m_thisDialog = this;
	GriddedPanel p = new GriddedPanel();

	p.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

	JPanel colorListPanel = new JPanel();
	// The list model is built from this array, so the list has exactly one row per palette entry.
	m_colors = DataDictionary.getInstance().getColorPalette();

	PaletteColor[] paletteColors = new PaletteColor[m_colors.length];

	for (int i = 0; i < paletteColors.length; i++)
	    paletteColors[i] = new PaletteColor(m_colors[i].toString(), false);

	m_list = new JList<PaletteColor>(paletteColors);
	ColorListCellRenderer clcr = new ColorListCellRenderer();

	m_list.setCellRenderer(clcr);

	ColorListener cl = new ColorListener(m_list);

	m_list.addMouseListener(cl);
	m_list.addKeyListener(cl);
	m_list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

	colorListPanel.add(m_list);
	m_list.setVisibleRowCount(10);

	String[] names = new String[colorNames.length];

	for (int i = 0; i < names.length; i++)
	    names[i] = ResourceManager.getResource(colorNames[i]);

	JList<String> thresholdList = new JList<String>(names);

	// Giving the list the panel's background, together with its renderer, makes the names look
	// like plain labels instead of a selectable list.
	thresholdList.setBackground(colorListPanel.getBackground());

	ThresholdListCellRenderer tlcr = new ThresholdListCellRenderer();

	thresholdList.setCellRenderer(tlcr);
	colorListPanel.add(thresholdList);
	colorListPanel.setMinimumSize(new Dimension(400, 400));
	JPanel vbp = new JPanel();
	JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
	JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));

	ok.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent evt)
	    {
		m_cancelled = false;
		// Sends the array that was edited in place, so every chooser change made while the dialog
		// was open is applied at once.
		DataDictionary.getInstance().setColorPalette(m_colors);
		dispose();
	    }
	});
	buttonPanel.add(ok);
	// Pressing Enter anywhere in the dialog activates OK.
	getRootPane().setDefaultButton(ok);

	JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));

	cancel.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent evt)
	    {
		m_cancelled = true;
		dispose();
	    }
	});
	buttonPanel.add(cancel);
	vbp.add(buttonPanel);
	vbp.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

	JPanel labelPanel = new JPanel();

	labelPanel.add(new JLabel(ResourceManager.getResource("DEFINE_COLORS")));
	p.addComponent(labelPanel, 1, 1, 3, 1);
	p.addComponent(colorListPanel, 2, 1, 2, 6, GridBagConstraints.WEST,
		GridBagConstraints.BOTH);
	getContentPane().add(p, BorderLayout.CENTER);
	getContentPane().add(vbp, BorderLayout.SOUTH);
	pack();
    }

    public boolean isCancelled()
    {
	return this.m_cancelled;
    }

    /**
     * A list model item holding the row's label text and a boolean flag that invertSelected
     * toggles.
     */
    class PaletteColor
    {
	private String m_name;
	private boolean m_selected;

	public PaletteColor(String name, boolean selected)
	{
	    this.m_name = name;
	    this.m_selected = selected;
	}

	public String getName()
	{
	    return this.m_name;
	}

	public void setName(String name)
	{
	    this.m_name = name;
	}

	public boolean isSelected()
	{
	    return this.m_selected;
	}

	public void setSelected(boolean selected)
	{
	    this.m_selected = selected;
	}

	public String toString()
	{
	    return this.m_name;
	}

	public void invertSelected()
	{
	    this.m_selected = !this.m_selected;
	}
    }

    private class ThresholdListCellRenderer extends DefaultListCellRenderer
    {
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
	    // The superclass applies selection colors, and the lines below reset them to the list's
	    // own colors, so selected names look the same as unselected ones.
	    JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

	    setBackground(list.getBackground());
	    setForeground(list.getForeground());
	    setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
	    c.setHorizontalAlignment(SwingConstants.LEFT);

	    return c;
	}
    }

    /**
     * Draws each palette entry as a solid swatch of its color rather than as text.
     */
    private class ColorListCellRenderer extends JLabel implements ListCellRenderer<PaletteColor>
    {

	private static final long serialVersionUID = 1L;

	public ColorListCellRenderer()
	{
	    super();
	    setOpaque(true);
	    setBorder(m_noFocusBorder);
	}

	public Component getListCellRendererComponent(JList<? extends PaletteColor> list, PaletteColor value, int index, boolean isSelected, boolean cellHasFocus)
	{
	    if (value != null)
	    {
		// A run of spaces gives the label enough width to show as a swatch; when value is null,
		// the text from the previous cell is kept.
		setText("        ");
	    }

	    setBackground(list.getBackground());
	    setForeground(list.getForeground());
	    setFont(list.getFont());
	    setBorder(cellHasFocus ? m_noFocusBorder : m_noFocusBorder);
	    // remember the cell's color so paintComponent can fill the swatch with it
	    m_color = m_colors[index];

	    return this;
	}

	public void paintComponent(Graphics g)
	{
	    // This replaces the background set in getListCellRendererComponent with the cell's palette
	    // color, so the opaque label fills itself with that color.
	    setBackground(m_color);
	    super.paintComponent(g);
	}

    }

    private class ColorListener implements MouseListener, KeyListener
    {
	protected JList<PaletteColor> m_list;

	public ColorListener(JList<PaletteColor> list)
	{
	    m_list = list;
	}

	public void mouseClicked(MouseEvent e)
	{
	    if (e.getClickCount() == 2)
	    {
		// Only clicks inside the list's width count.
		if (e.getX() < m_list.getWidth())
		{
		    // This uses the current selection, not the clicked point; the first click of a
		    // double-click selects the row, so the row under the mouse is the one edited.
		    int index = m_list.getSelectedIndex();
		    if (index >= 0)
		    {
			java.awt.Color color = JColorChooser.showDialog(m_thisDialog, ResourceManager.getResource("CHOOSE_COLOR"),
				m_colors[index]);
			// A null result means the chooser was cancelled, and the old color stays in place.
			if (color != null)
			{
			    m_colors[index] = color;
			}
		    }

		    // Runs even when the chooser was cancelled, which only relabels the row with its
		    // unchanged color.
		    doCheck();
		}
	    }
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
	    // The space key calls doCheck on the selected row.
	    if (e.getKeyChar() == ' ')
	    {
		doCheck();
	    }
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	protected void doCheck()
	{
	    int index = m_list.getSelectedIndex();

	    if (index < 0)
		return;
	    PaletteColor data = m_list.getModel().getElementAt(index);

	    // Keeps the row's text in step with its current color and repaints so the swatch shows the
	    // change.
	    data.setName(m_colors[index].toString());
	    m_list.repaint();
	}
    }
}
