package com.welvitix.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.PeriodicTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ButtonGroup;

/**
 * A modal periodic table: the user picks an element (a double click or OK accepts it).
 */
public class PeriodicTableDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Rows and columns of the table (7 periods, then the lanthanides and actinides). */
	private static final int ROWS = 10;

	private static final int COLUMNS = 18;

	private int m_selectedElement;

	private boolean m_cancelled = true;

	private final JLabel m_name = new JLabel(" ");

	/**
	 * @param owner the owner window
	 * @param atomicNumber the element selected at first
	 */
	public PeriodicTableDialog(Window owner, int atomicNumber) {
		super(owner, ResourceManager.getResource("PERIODIC_TABLE"), ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		m_selectedElement = atomicNumber;
		JPanel grid = new JPanel(new GridLayout(ROWS, COLUMNS, 1, 1));
		JToggleButton[][] cells = new JToggleButton[ROWS][COLUMNS];
		ButtonGroup group = new ButtonGroup();
		for (int anum = 1; anum <= PeriodicTable.MAX_ELEMENT; anum++) {
			int[] rc = position(anum);
			JToggleButton b = new JToggleButton(PeriodicTable.getElementSymbol(anum));
			b.setMargin(new Insets(2, 2, 2, 2));
			b.setToolTipText(anum + " " + PeriodicTable.getElementName(anum));
			final int element = anum;
			b.addActionListener(e -> select(element));
			b.addMouseListener(new java.awt.event.MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if (e.getClickCount() == 2) {
						select(element);
						accept();
					}
				}
			});
			b.setSelected(anum == atomicNumber);
			group.add(b);
			cells[rc[0]][rc[1]] = b;
		}
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				if (cells[r][c] != null) {
					grid.add(cells[r][c]);
				} else {
					grid.add(new JLabel());
				}
			}
		}
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(grid, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		m_name.setForeground(Color.darkGray);
		south.add(m_name, BorderLayout.WEST);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(e -> accept());
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(e -> dispose());
		buttons.add(ok);
		buttons.add(cancel);
		south.add(buttons, BorderLayout.EAST);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		select(atomicNumber);
		pack();
	}

	/**
	 * @param anum an atomic number from 1 to 103
	 * @return {row, column} of the element in the table
	 */
	static int[] position(int anum) {
		if (anum == 1) {
			return new int[] { 0, 0 };
		}
		if (anum == 2) {
			return new int[] { 0, 17 };
		}
		if (anum <= 18) {
			int row = anum <= 10 ? 1 : 2;
			int i = anum - (row == 1 ? 3 : 11);
			return new int[] { row, i < 2 ? i : i + 10 };
		}
		if (anum <= 54) {
			int row = anum <= 36 ? 3 : 4;
			return new int[] { row, anum - (row == 3 ? 19 : 37) };
		}
		int start = anum <= 86 ? 55 : 87;
		int row = anum <= 86 ? 5 : 6;
		int i = anum - start;
		if (i < 2) {
			return new int[] { row, i };
		}
		if (i < 17) {
			// lanthanides (57-71) and actinides (89-103) go to the rows below the table
			return new int[] { row + 3, i + 1 };
		}
		return new int[] { row, i - 14 };
	}

	private void select(int anum) {
		if (anum >= 1 && anum <= PeriodicTable.MAX_ELEMENT) {
			m_selectedElement = anum;
			m_name.setText(anum + "  " + PeriodicTable.getElementSymbol(anum) + "  " + PeriodicTable.getElementName(anum));
		}
	}

	private void accept() {
		if (m_selectedElement >= 1 && m_selectedElement <= PeriodicTable.MAX_ELEMENT) {
			m_cancelled = false;
			dispose();
		}
	}

	/**
	 * @return the atomic number picked
	 */
	public int getSelectedElement() {
		return m_selectedElement;
	}

	/**
	 * @return true when the dialog was closed without picking an element
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}
}
