package com.welvitix.modelbuilders.cellbuilder.template;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.netbeans.spi.wizard.WizardPage;

import com.welvitix.chemicalsample.MDBox;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;

/**
 * The page (a panel) where the number of unit cells along a, b and c of a supercell is chosen; it
 * shows the size of the resulting cell when the unit cell is known.
 */
public class MultiplyCellPanel extends WizardPage {
	private static final long serialVersionUID = 1L;

	/** Largest number of cells along one axis. */
	public static final int MAX_CELLS_ALONG_AXIS = 20;

	private final SpinnerNumberModel[] m_models = new SpinnerNumberModel[3];
	private final JLabel[] m_sizes = new JLabel[3];
	private final NumberFormat m_format = NumberFormat.getInstance(Locale.US);
	private MDBox m_sourceBox;

	/** Creates the panel with one cell along each axis. */
	public MultiplyCellPanel() {
		super("multiply", ResourceManager.getString("STEP_MULTIPLY_CELL"));
		m_format.setMinimumFractionDigits(1);
		m_format.setMaximumFractionDigits(3);
		setLayout(new BorderLayout());
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("MULT_CELL_NUM_CELLS")));
		String[] keys = { "MULT_CELL_A_AXIS", "MULT_CELL_B_AXIS", "MULT_CELL_C_AXIS" };
		for (int k = 0; k < 3; k++) {
			m_models[k] = new SpinnerNumberModel(1, 1, MAX_CELLS_ALONG_AXIS, 1);
			m_models[k].addChangeListener(e -> updateSizes());
			JPanel row = new JPanel(new BorderLayout(10, 0));
			row.add(new JSpinner(m_models[k]), BorderLayout.WEST);
			m_sizes[k] = new JLabel(" ");
			row.add(m_sizes[k], BorderLayout.CENTER);
			HomopolymerBuilder.addRow(form, k, ResourceManager.getString(keys[k]), row);
		}
		add(form, BorderLayout.NORTH);
	}

	/** Sets the unit cell whose multiples are shown. */
	public void setSourceBox(MDBox box) {
		m_sourceBox = box;
		updateSizes();
	}

	private void updateSizes() {
		for (int k = 0; k < 3; k++) {
			if (m_sourceBox == null) {
				m_sizes[k].setText(" ");
				continue;
			}
			double edge = k == 0 ? m_sourceBox.getA() : (k == 1 ? m_sourceBox.getB() : m_sourceBox.getC());
			m_sizes[k].setText("= " + m_format.format(edge * m_models[k].getNumber().intValue()) + " \u00c5");
		}
	}

	@Override
	protected String validateContents(Component component, Object event) {
		return null;
	}

	/** Returns the number of cells along a, b and c. */
	public int[] getMultipliers() {
		return new int[] { m_models[0].getNumber().intValue(), m_models[1].getNumber().intValue(),
				m_models[2].getNumber().intValue() };
	}
}
