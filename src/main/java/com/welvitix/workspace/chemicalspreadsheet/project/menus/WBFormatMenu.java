/*
 * Builds the workbook Format menu: font, size and style submenus, three alignment items, normal
 * text, molecular formula, standard and scientific notation items, and a digits-after-decimal
 * submenu. The constructor first checks installed font families to settle four font names, then
 * loadChildren builds the items. Every font, size, style and digits action works on the active
 * project window's tab only when it is a PLWorksheet. It snapshots the worksheet, sets one
 * formatting property through PLWorksheet.setFormattingProperty, posts a WBUndoableEdit holding
 * the snapshot to the workspace undo manager, and repaints. A menu listener re-enables items each
 * time the menu opens.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFormatCenterAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFormatLeftAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFormatMolecularFormulaAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFormatNormalTextAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFormatRightAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFormatScientificNotationAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFormatStandardNotationAction;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.FormulaColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.RegressionColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

/**
 * Workbook format menu
 *
 *
 */
public class WBFormatMenu extends WorkspaceMenu {

    /**
     * Logger for this class
     */
    static private Logger m_log = LogManager.getLogger(WBFormatMenu.class);
    /**
     * Passed to every action built in loadChildren, so it must be assigned before loadChildren is
     * called, as the constructor does.
     */
    private WorkspaceMainFrame m_parentWindow;
    /**
     * Holds nine items for 0 to 8 digits; on each opening it is enabled only when the worksheet's
     * selected columns are all numeric.
     */
    private JMenu m_digitsMenu;
    private JMenu m_fontMenu;
    private JMenu m_sizeMenu;
    private JMenu m_styleMenu;
    /**
     * These item fields stay null until loadChildren assigns them, and setMenusEnabled
     * dereferences them, so it must not run before loadChildren.
     */
    private JMenuItem m_formatLeft;
    private JMenuItem m_formatCenter;
    private JMenuItem m_formatRight;
    private JMenuItem m_normalText;
    private JMenuItem m_molFormula;

    private JMenuItem m_standard;
    private JMenuItem m_scientific;


    /**
     * Construct the main menu for the spreadsheet window
     *
     * @param parentWindow Parent main frame window for the application
     * @param projectWindow Parent project window that this menu is associated
     * @param labelKey Key into the resources bundle of the display name for this menu
     */
    public WBFormatMenu(final WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
                           HashMap tools)
    {
        super(parentWindow , ResourceManager.getResource(labelKey));
        // The submenus are created before loadChildren because loadChildren fills them and adds
        // them to this menu.
        m_digitsMenu = new JMenu(ResourceManager.getResource("DIGITS_AFTER_DECIMAL"));
        m_fontMenu = new JMenu(ResourceManager.getResource("FONT"));
        m_sizeMenu = new JMenu(ResourceManager.getResource("SIZE"));
        m_styleMenu = new JMenu(ResourceManager.getResource("STYLE"));

        m_parentWindow = parentWindow;
        GraphicsEnvironment g = null;
		g = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// The installed family names are scanned to choose which concrete font names the Fonts
		// submenu offers.
		String []userFonts = g.getAvailableFontFamilyNames();
		for( String userFont : userFonts)
		{
			// Each preferred name maps to its own field, so the order of families in the array
			// does not matter and a name is recorded only if it is installed.
			if(userFont.equals("Helvetica"))
				defaultFont = "Helvetica";
			else if(userFont.equals("Times New Roman"))
				serifFont = "Times New Roman";
			else if(userFont.equals("Courier New"))
				monospacedFont = "Courier New";
			else if(userFont.equals("Verdana"))
				sansSerifFont = "Verdana";
		}

		// Any name not found falls back: Helvetica missing gives "Arial", and the other three fall
		// back to the Java logical font names Serif, Monospaced and SansSerif, so none of the four
		// is null when loadChildren runs.
		if(defaultFont == null )
			defaultFont = "Arial";
		if(serifFont  == null)
			serifFont = "Serif";
		if(monospacedFont  == null)
			monospacedFont = "Monospaced";
		if(sansSerifFont  == null)
			sansSerifFont = "SansSerif";



        // The menu's own mnemonic comes from the same resource key as its label.
        assignMnemonic(this, labelKey);
        // Must come after the font fallbacks, because the font actions capture the four names in
        // an array at this point.
        loadChildren(tools);

        addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent e){
            }
            public void menuDeselected(MenuEvent e){
            }
            public void menuSelected(MenuEvent e)
            {
                // With no active project window, or a tab that is not a PLWorksheet, nothing is
                // changed and items keep whatever enabled state they had.
                ProjectWindow window = Workspace.getInstance().getActiveProjectWindow();
                if(window != null )
                {
                    Component c = window.getActiveTab();
                    if(c instanceof PLWorksheet )
                    {
                        // This enables the digits submenu along with the other items, and the
                        // numeric check below may then disable it again.
                        setMenusEnabled(true);
                        PLWorksheet workSheet = (PLWorksheet) c ;
                        // For example, if one selected column holds text, this is false and the
                        // digits submenu is greyed out while alignment and notation items stay
                        // enabled.
                        boolean allNumerics = workSheet.areSelectedColumnsNumeric();
                        if(allNumerics)
                            m_digitsMenu.setEnabled(true);
                        else
                            m_digitsMenu.setEnabled(false);
                    }
                }
            }
        });

    }
    /**
     * Covers the digits submenu and the seven alignment, text and notation items; the font, size
     * and style submenus are not touched here.
     */
    private void setMenusEnabled(boolean value)
    {
        m_digitsMenu.setEnabled(value);
        m_formatLeft.setEnabled(value);
        m_formatCenter.setEnabled(value);
        m_formatRight.setEnabled(value);
        m_normalText.setEnabled(value);
        m_molFormula.setEnabled(value);
        m_standard.setEnabled(value);
        m_scientific.setEnabled(value);
    }
    /**
     * Check whether the given column is a regression or formula column.
     *
     * @param col the column
     * @return true iff the column is a regression or has a definition
     */
    private boolean isFormulaOrRegression(Column col) {
        // instanceof is false for null, so a null column yields false.
        if(col instanceof RegressionColumn) return true;
        if(col instanceof FormulaColumn) return true;
        return false;
    }

    /**
     * Set in the constructor before loadChildren runs; Java field order in the class body does not
     * affect that.
     */
    private String defaultFont, serifFont, monospacedFont, sansSerifFont;
    /**
     * Set the direct sub-menu children of this menu.
     *
     *
     */
    private void loadChildren(HashMap tools) {
        m_log.trace(" --> Start");

		/*
		 * Fill the Fonts menu with the
		 * default, serif, monospaced and sans-serif fonts
		 * using JMenu
		 */
        JMenuItem font= null;
		// The anonymous actions read this array later, and each copies its loop index into a final
		// local so it picks its own entry.
		final String []fonts = {defaultFont, serifFont, monospacedFont, sansSerifFont};
		for(int i = 0; i <  fonts.length ; i++)
		{
			final int number = i;

			// add(Action) returns the created JMenuItem; the action has no name, so the text is
			// set on the item afterwards.
			font = m_fontMenu.add(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					CACheUndoManager um = Workspace.getInstance().getUndoManager();
					ProjectWindow pw = Workspace.getInstance().getActiveProjectWindow();
					Component c = pw == null ? null : pw.getActiveTab();
					if(c instanceof PLWorksheet)
					{
						PLWorksheet wb = (PLWorksheet) c;
						// The snapshot is taken before the property changes so the undo edit
						// restores the prior state; taking it afterwards would store the changed
						// document.
						Document copy = wb.createDocumentForUndo();

						try
						{
							// Reflection failures are only printed, and the undo edit below is
							// still posted whether or not the property was set.
							PLWorksheet.setFormattingProperty(wb, "font", fonts[number]);
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						} catch (InvocationTargetException e1) {
							e1.printStackTrace();
						} catch (IntrospectionException e1) {
							e1.printStackTrace();
						}

						// The edit carries the pre-change snapshot and the worksheet, labelled
						// with the CHANGE_FONT resource.
						um.undoableEditHappened( new UndoableEditEvent(e.getSource() ,
								 new WBUndoableEdit( ResourceManager.getResource("CHANGE_FONT") , wb, copy)));

						// Repaints so the new formatting becomes visible right away.
						wb.resizeAndRepaint();
					}
				}
			});
			font.setText(fonts[number]);
		}
        add( m_fontMenu );

		/*
		 * Style the sizes menu with size numbers
		 * 9,10,11,12,14,16,18
		 * using JMenu
		 */
        JMenuItem size= null;
		// Each size is passed as an autoboxed Integer; size changes reuse the CHANGE_FONT label
		// for their undo edit.
		final int[] sizes = {9,10,11,12,14,16,18};
		for(int i = 0; i <  sizes.length ; i++)
		{
			final int number = i;

			size = m_sizeMenu.add(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					CACheUndoManager um = Workspace.getInstance().getUndoManager();
					ProjectWindow pw = Workspace.getInstance().getActiveProjectWindow();
					Component c = pw == null ? null : pw.getActiveTab();
					if(c instanceof PLWorksheet)
					{
						PLWorksheet wb = (PLWorksheet) c;
						Document copy = wb.createDocumentForUndo();

						try
						{
							PLWorksheet.setFormattingProperty(wb, "size", sizes[number]);
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						} catch (InvocationTargetException e1) {
							e1.printStackTrace();
						} catch (IntrospectionException e1) {
							e1.printStackTrace();
						}

						um.undoableEditHappened( new UndoableEditEvent(e.getSource() ,
								 new WBUndoableEdit( ResourceManager.getResource("CHANGE_FONT") , wb, copy)));

						wb.resizeAndRepaint();
					}
				}
			});
			// The label is the bare number, for example "12".
			size.setText(""+sizes[number]);
		}
        add( m_sizeMenu );

		/*
		 * Style the styles menu with
		 * Normal, Bold, Italics, Underline
		 * using CACheAction
		 * istead of jmenuitem
		 */
        JMenuItem style = null;
		// Index-aligned with keyAccelerator: Normal gets 0, while Bold, Italics and Underline get
		// VK_B, VK_I and VK_U.
		final String []styles = {"Normal", "Bold", "Italics", "Underline"};
		char []keyAccelerator = {0, KeyEvent.VK_B, KeyEvent.VK_I, KeyEvent.VK_U	};

		AbstractAction []styleActions = new AbstractAction[styles.length];
		for(int i = 0; i <  styles.length ; i++)
		{
			final int  number = i;
			// The icon file name is built from the style, for example "Bold.png", and the style
			// text doubles as name and tooltip argument.
			CACheAction o = new CACheAction(styles[i], styles[i] +".png", null, styles[i], keyAccelerator[i])
			{
				public void actionPerformed(ActionEvent e)
				{
					CACheUndoManager um = Workspace.getInstance().getUndoManager();
					ProjectWindow pw = Workspace.getInstance().getActiveProjectWindow();
					Component c = pw == null ? null : pw.getActiveTab();
					if(c instanceof PLWorksheet)
					{
						PLWorksheet wb = (PLWorksheet) c;
						Document copy = wb.createDocumentForUndo();

						try
						{
							PLWorksheet.setFormattingProperty(wb, "style", styles[number]);
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						} catch (InvocationTargetException e1) {
							e1.printStackTrace();
						} catch (IntrospectionException e1) {
							e1.printStackTrace();
						}

						um.undoableEditHappened( new UndoableEditEvent(e.getSource() ,
								 new WBUndoableEdit( ResourceManager.getResource("CHANGE_STYLE") , wb, copy)));

						wb.resizeAndRepaint();
					}
				}
			};
			styleActions[i] = o;
			// The same action object is stored in tools under its style name, so any other
			// component using it shares its state with this menu item.
			tools.put(styles[i], o);
			style = m_styleMenu.add( o);
			// Overrides the item's text with the plain style name.
			style.setText(styles[number]);
		}
        add( m_styleMenu );



        addSeparator();



        // The alignment actions receive the project window that is active when the menu is built.
        CACheAction tmpAction = new WBFormatLeftAction(m_parentWindow,Workspace.getInstance().getActiveProjectWindow(), "WBFORMATLEFT" , "LineLeft.png", null, "WBFORMATLEFT_TOOLTIP");
        m_formatLeft = add(tmpAction);
        // Registered in tools under its resource key, like the other two alignment actions.
        tools.put("WBFORMATLEFT", tmpAction);

        // Clears the icon on the menu item only, so the menu shows text while the action itself
        // keeps its icon file name.
        m_formatLeft.setIcon(null);
        assignMnemonic(m_formatLeft, "WBFORMATLEFT");


        tmpAction = new WBFormatCenterAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),"WBFORMATCENTER" , "LineCenter.png", null, "WBFORMATCENTER_TOOLTIP");
        m_formatCenter = add(tmpAction);
        tools.put("WBFORMATCENTER", tmpAction);
        m_formatCenter.setIcon(null);
        assignMnemonic(m_formatCenter, "WBFORMATCENTER");


        tmpAction = new WBFormatRightAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),"WBFORMATRIGHT" , "LineRight.png", null, "WBFORMATRIGHT_TOOLTIP");
        m_formatRight = add(tmpAction);
        tools.put("WBFORMATRIGHT", tmpAction);
        m_formatRight.setIcon(null);
        assignMnemonic(m_formatRight, "WBFORMATRIGHT");


        addSeparator();

       // Unlike the alignment actions, this action and the three after it are not put into tools.
       tmpAction = new WBFormatNormalTextAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),"WBFORMATNORMALTEXT" , "Normal.png", null, "WBFORMATNORMALTEXT_TOOLTIP");
       m_normalText = add(tmpAction);
       m_normalText.setIcon(null);
       assignMnemonic(m_normalText, "WBFORMATNORMALTEXT");


       tmpAction = new WBFormatMolecularFormulaAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),"WBFORMATMOLECULARFORMULA" , "WBFORMATMOLECULARFORMULA_TOOLTIP");
       m_molFormula = add(tmpAction);
       m_molFormula.setIcon(null);
       assignMnemonic(m_molFormula, "WBFORMATMOLECULARFORMULA");


       tmpAction = new WBFormatStandardNotationAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),"WBFORMATSTANDARDNOTATION" , "WBFORMATSTANDARDNOTATION_TOOLTIP");
       m_standard = add(tmpAction);
       m_standard.setIcon(null);
       assignMnemonic(m_standard, "WBFORMATSTANDARDNOTATION");

       tmpAction = new WBFormatScientificNotationAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),"WBFORMATSCIENTIFICNOTATION" , "WBFORMATSCIENTIFICNOTATION_TOOLTIP");
       m_scientific = add(tmpAction);
       m_scientific.setIcon(null);
       assignMnemonic(m_scientific, "WBFORMATSCIENTIFICNOTATION");

       addSeparator();

        JMenuItem digit = null;
        // Nine entries, for 0 through 8 digits after the decimal point.
        for(int i = 0 ; i < 9;i++)
        {
        	final int number = i;
        	digit = m_digitsMenu.add( new AbstractAction()
        			{
	                public void actionPerformed(ActionEvent e) {
					CACheUndoManager um = Workspace.getInstance().getUndoManager();
					 // Takes the tab of whatever project window is active when the item is chosen.
					 Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
					if(c instanceof PLWorksheet)
					{
						PLWorksheet  wb = (PLWorksheet) c;
					Document copy = wb.createDocumentForUndo();
					try {
						// The digit count is passed as an autoboxed Integer, for example 3 for the
						// fourth item.
						PLWorksheet.setFormattingProperty(wb, "digitsAfterDecimal", number);
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
					} catch (IntrospectionException e1) {
						e1.printStackTrace();
					}
 					um.undoableEditHappened(new UndoableEditEvent(e.getSource(),new WBUndoableEdit(ResourceManager.getResource("CHANGE_DIGITS_AFTER_DECIMAL"),wb, copy)));
					wb.resizeAndRepaint();
					}}});

	        // The label comes from the resource keyed by the digit string, for example key "3".
	        digit.setText(ResourceManager.getResource(Integer.toString(i)));
  	        }

        add( m_digitsMenu );


        m_log.trace(" --> End");
    }

    /**
     * Assign the mnemonic to the supplied JMenuItem. If there is no char
     * defined in the resources propertes then no mnemonic is assigned.
     *
     * @param tmpItem
     * @param labelKey
     */
    private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
        // A null Character means the resources define no mnemonic for this key, and the item is
        // left without one.
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if(mne != null)
            tmpItem.setMnemonic(mne.charValue());
    }

    /**
     * Builds a borderless button for an action, with its text hidden, that turns border painting
     * on while the mouse is over it and off when it leaves.
     */
    private JButton createButton(final Action action){
		JButton button = new JButton(action);
		button.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e) {
				button.setBorderPainted(true);
			}
			public void mouseExited(MouseEvent e) {
				button.setBorderPainted(false);
			}
		});


		button.setBorder(null);
		button.setBorderPainted(false);
		// The "hideActionText" client property keeps the action's name off the button, and
		// setText(null) below clears any text already copied from the action.
		button.putClientProperty("hideActionText", Boolean.TRUE);

		button.setText(null);
		return button;
	}

}
