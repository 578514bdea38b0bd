/*
 * Lets the user pick a primary and an optional secondary sort column, each with ascending or
 * descending order, plus case handling for text, and packs these choices into a SortOptions. The
 * constructor builds a keys tab from two SortColumnChooser panels and an options tab of
 * radio-button groups. Both choosers read their columns from the DataModel held by the dialog.
 * After the dialog is disposed, the caller checks wasCancelled and then calls getSortOptions or
 * the single getters. These read the combo boxes and radio buttons directly rather than stored
 * copies.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.SortOptions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class SortColumnsDialog extends JDialog  {

  /**
   * Starts true, and only the OK button clears it, so closing the window by any other means reads
   * as cancelled.
   */
  private boolean m_cancelled=true;
  private DataModel m_dataModel=null;
  /**
   * Created by createKeysPanel during construction; every key getter below dereferences these two
   * panels.
   */
  SortColumnChooser primaryKey;
  SortColumnChooser secondaryKey;
  /**
   * Holds one radio button, which is selected from the start, so the user cannot change the sort
   * mode.
   */
  ButtonGroup m_cellType;
  ButtonGroup m_textCase;
  /**
   * Kept as a field because isTextCaseSensitive tests the group's selection against this button's
   * model.
   */
  JRadioButton caseSens;


 public SortColumnsDialog(DataModel dm)
  { 
     super(Workspace.getInstance().getMainFrame(),ResourceManager.getResource("SORT_COLUMNS_DIALOG"));
     // Must be assigned before createKeysPanel runs, because each SortColumnChooser constructor
     // calls getSortableColumns and getSelectedTableColumn, which both read m_dataModel.
     m_dataModel=dm;
     setSize(400,300);
     JPanel keysPanel =createKeysPanel();
     JPanel optionsPanel=createOptionsPanel();
     JTabbedPane tp=new JTabbedPane(SwingConstants.TOP);
     tp.addTab(ResourceManager.getResource("KEYS"),keysPanel);
     tp.addTab(ResourceManager.getResource("OPTIONS"),optionsPanel);

    JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JPanel buttons=new JPanel(new GridLayout(1,2,10,10));
    JButton ok=new JButton(ResourceManager.getResource("BUTTON_OK"));
    ok.addActionListener(new ActionListener()
            {public void actionPerformed(ActionEvent evt)
             {m_cancelled=false;
               dispose();
            }
           }
       );

  JButton cancel=new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
  cancel.addActionListener(
      new ActionListener()
            {public void actionPerformed(ActionEvent evt)
             { m_cancelled=true;
               dispose();
            }
           }
         );
  buttons.add(cancel);
  buttons.add(ok);
  // Pressing Enter activates OK, which confirms the current choices.
  getRootPane().setDefaultButton(ok);
  buttonPanel.add(buttons);
  buttonPanel.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
  getContentPane().add(tp,BorderLayout.CENTER);
  getContentPane().add(buttonPanel,BorderLayout.SOUTH);

 }

  private JPanel createOptionsPanel()
  {
   GriddedPanel result=new GriddedPanel();

    Box sortMode=Box.createVerticalBox();
    JRadioButton textOnly=new JRadioButton(ResourceManager.getResource("TEXT_ONLY"));
    m_cellType=new ButtonGroup();
    m_cellType.add(textOnly);
    textOnly.setSelected(true);
    sortMode.add(textOnly);
    sortMode.setBorder(new TitledBorder(new EtchedBorder(),ResourceManager.getResource("SORT_MODE")));

    Box textHandling=Box.createVerticalBox();
    caseSens=new JRadioButton(ResourceManager.getResource("CASE_SENSITIVE"));
   JRadioButton caseInsens=new JRadioButton(ResourceManager.getResource("CASE_INSENSITIVE"));
    m_textCase=new ButtonGroup();
    m_textCase.add(caseSens);
    m_textCase.add(caseInsens);
    // Case-insensitive is the default, so isTextCaseSensitive returns false unless the user
    // switches it.
    caseInsens.setSelected(true);
    textHandling.add(caseSens);
    textHandling.add(caseInsens);
    textHandling.setBorder(new TitledBorder(new EtchedBorder(),ResourceManager.getResource("TEXT_HANDLING")));

    result.addComponent(sortMode,1,1,3,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
    result.addComponent(textHandling,2,1,3,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);

   return result;
  }


 /**
  * One sort key: a combo box of sortable columns and an ascending/descending pair. It is an inner
  * class because it calls the dialog's getSortableColumns and getSelectedTableColumn. For the
  * secondary key the list starts with a null entry meaning no key, and choosing that entry
  * disables the direction buttons.
  */
 class SortColumnChooser extends GriddedPanel
 {
  JComboBox columns;
  JRadioButton ascending;
  JRadioButton descending;
  boolean m_secondary=false;

  SortColumnChooser(String title,boolean secondary)
  {
   m_secondary=secondary;
   setBorder(new TitledBorder(new EtchedBorder(),ResourceManager.getResource(title)));
   // The secondary list always begins with a null entry. The primary list holds only sortable
   // columns and can be empty, in which case getSelectedColumn returns null.
   columns=new JComboBox(getSortableColumns(m_secondary));
   // Preselects the first sortable column that is selected in the table. If there is none, the
   // combo's default first item is kept.
   Column selectedTableColumn=m_secondary?null:getSelectedTableColumn();
   if(selectedTableColumn!=null)columns.setSelectedItem(selectedTableColumn);
    
   ascending=new JRadioButton(ResourceManager.getResource("ASCENDING"));
  descending=new JRadioButton(ResourceManager.getResource("DESCENDING"));
   ButtonGroup bg=new ButtonGroup();
    bg.add(ascending);
    bg.add(descending);
    // Ascending stays selected even while the secondary direction buttons are disabled, so
    // isSortAscending still reports true for a secondary key of none.
    ascending.setSelected(true);
    if(m_secondary){

           // Enables the direction buttons only while a real column is chosen; selecting the null
           // entry disables them.
           columns.addActionListener(new ActionListener()
                                     {
                                          public void actionPerformed(ActionEvent evt)
                                          {
                                           Object obj=evt.getSource();
                                           JComboBox cbox=(JComboBox)obj;
                                           Object selObj=null;
                                           if(cbox!=null)
                                           {
                                            selObj=cbox.getSelectedItem();
                                            }
                                            if(m_secondary)
                                            {
                                            if(selObj==null)
                                             {ascending.setEnabled(false);
                                              descending.setEnabled(false);
                                              }else
                                             {ascending.setEnabled(true);
                                              descending.setEnabled(true);
                                              }
                                            }
                                             
                                         }
                                    }
                            );
              // Runs after the listener is attached because JComboBox fires an action event here,
              // so the buttons start disabled to match the leading null entry. Index 0 always
              // exists, since the secondary list always holds that null.
              columns.setSelectedIndex(0);
            }
    addComponent(columns,1,1,2,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
    addComponent(ascending,2,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE);
    addComponent(descending,2,2,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE);
   }
   /**
    * Returns null for the secondary none entry, or when the primary list is empty.
    */
   protected Column getSelectedColumn()
   {
    return (Column)columns.getSelectedItem();
   }
   protected boolean isSortAscending()
   {
    return ascending.isSelected();

  }
 }


 private JPanel createKeysPanel()
  {

   GriddedPanel griddedPanel=new GriddedPanel();

   primaryKey=new SortColumnChooser("PRIMARY_KEY",false);
   secondaryKey=new SortColumnChooser("SECONDARY_KEY",true);
   griddedPanel.addComponent(primaryKey,1,1,3,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
   griddedPanel.addComponent(secondaryKey,2,1,3,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
    return griddedPanel;

  }

   public Column getPrimaryKey()
   {
    return primaryKey.getSelectedColumn();
    }
   public Column getSecondaryKey()
   {
    return secondaryKey.getSelectedColumn();
    }

   public boolean isPrimarySortAscending()
   {
    return  primaryKey.isSortAscending();
    }
   public boolean isSecondarySortAscending()
   {
    return  secondaryKey.isSortAscending();
    }

   /**
    * True only when the case-sensitive button is the one selected in m_textCase.
    */
   public boolean isTextCaseSensitive()
   {
    return m_textCase.isSelected(caseSens.getModel());
   }

  /**
   * Collects the columns from getAllColumns that are non-null and sortable, in enumeration order.
   * When none is true, a leading null is added as the no-column choice. For example, sortable
   * columns A and C give [null, A, C].
   */
  private Vector getSortableColumns(boolean none)
      { Vector result=new Vector();
       if(none)result.add(null);
       Enumeration columns=m_dataModel.getAllColumns();
        while(columns.hasMoreElements())
        {
         Column column=(Column)columns.nextElement();
         if(column!=null
            &&column.isSortable())result.add(column);
        }
   return result;

  }
  
   /**
    * Returns the first column in getAllColumns order that is non-null, sortable and selected, or
    * null when no column qualifies.
    */
   private Column getSelectedTableColumn()
   {
	   
	   Enumeration columns=m_dataModel.getAllColumns();
       while(columns.hasMoreElements())
       {
        Column column=(Column)columns.nextElement();
        if(column!=null
           &&column.isSortable()
           &&column.isSelected())
        { 
	    return column;
        }
		   
	   }
	   
	   return null;
   }

  public boolean wasCancelled()
  { 
   return m_cancelled;
   }

  /**
   * Builds a fresh SortOptions from the widgets on each call. The secondary column is null when
   * the user kept the none entry.
   */
  public SortOptions getSortOptions()
  {   
    SortOptions options=new SortOptions();
    options.setCaseSensitiveText(isTextCaseSensitive());
    options.setSecondaryColumn(getSecondaryKey());
    options.setSecondaryColumnAscending(isSecondarySortAscending());
    options.setPrimaryColumn(getPrimaryKey());
    options.setPrimaryColumnAscending(isPrimarySortAscending());

     return options;
  }


  }
