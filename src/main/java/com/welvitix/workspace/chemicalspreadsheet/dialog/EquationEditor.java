/*
 * Modal dialog, owned by the workspace's main frame, in which the user types a formula; when it is
 * given a FormulaColumn it starts with that column's formula already filled in. OK and Cancel both
 * dispose the dialog and differ only in the flag read through wasCancelled. A caller shows the
 * dialog, waits for the modal setVisible to return, then checks wasCancelled and, if it is false,
 * reads getEquation.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.FormulaColumn;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class EquationEditor extends JDialog
{
    /**
     * Defaults to true, so closing the window from its title bar reports "cancelled", just
     * like Cancel.
     */
    private boolean m_cancelled = true;
    /**
     * Editable formula text; it can still be read after dispose, which is when getEquation is
     * normally called.
     */
    private JTextArea m_equation;

    public EquationEditor(Column orig)
    {
        super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("ENTER_EQUATION"), true);

        setSize(300,400);
        setModal(true);
        GriddedPanel dialog = new GriddedPanel();
        dialog.setBorder(new EmptyBorder(new Insets(10,10,10,10)));

        // Read-only sample text, painted in the dialog's own background colour so that it reads as
        // a label rather than an input.
        JTextArea equationExamplesArea = new JTextArea( 100, 100 );
        equationExamplesArea.setEditable(false);
        equationExamplesArea.setBackground(getBackground());
        equationExamplesArea.setText(ResourceManager.getResource("EXAMPLE_EQUATION"));
        dialog.addComponent(equationExamplesArea, 1, 1, 3, 2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        m_equation = new JTextArea( 200, 200 );
        m_equation.setCaretPosition(0);
        m_equation.grabFocus();
        // Only a FormulaColumn supplies initial text; a null or any other Column leaves the area
        // empty.
        if(orig!=null && orig instanceof FormulaColumn fc)
            m_equation.setText(fc.getFormula());
        JScrollPane jsp = new JScrollPane(m_equation);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        dialog.addComponent(jsp, 3, 1, 3, 3, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        ButtonPanel buttons = new ButtonPanel(2, 0, 6);
        JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
        ok.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_cancelled = false;
                dispose();
            }
        } );
        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_cancelled = true;
                dispose();
            }
        } );

        // OK is the root pane's default button, so the default-button key triggers OK unless the
        // focused component, such as the text area, handles that key itself.
        getRootPane().setDefaultButton( ok );

        buttons.addButton( cancel );
        buttons.addButton( ok );

        dialog.addComponent(buttons, 6, 3, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
                getContentPane().add( dialog, BorderLayout.CENTER );
    }
    public boolean wasCancelled() { return m_cancelled; }

    /// test
    public static void main( String[] args )
    {
        // Passing null opens the editor with an empty formula.
        JDialog d = new EquationEditor(null );
        d.setVisible( true );
    }
    /**
     * Returns the raw text as typed, whether or not the dialog was cancelled, so the caller checks
     * wasCancelled first.
     */
    public String getEquation() {
        return m_equation.getText();
    }

    /**
     * Replaces whatever text the constructor put in, including a formula copied from the column.
     */
    public void setFormula(String formula)
    {
        m_equation.setText(formula);
    }
}
