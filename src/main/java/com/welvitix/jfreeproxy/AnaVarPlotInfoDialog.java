package com.welvitix.jfreeproxy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * Dialog reporting, for every plotted series of an XY analysis chart, the values at the selected
 * point or range and the statistics of the y values over the range. With a diffusion coefficient
 * factor (mean square displacement), the slope of the range gives the diffusion coefficient
 * D = factor * slope.
 */
public class AnaVarPlotInfoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** 1 A^2/ps in cm^2/s */
	private static final double A2_PER_PS_IN_CM2_PER_S = 1e-4;

	private static final String NO_SELECTION = "Click on the chart to select a point; shift-click to select the other end of a range.";

	private final Double m_diffusionCoefficientFactor;

	private final JTextArea m_infoTextArea = new JTextArea();

	/**
	 * @param parent the owner
	 * @param diffusionCoefficientFactor the factor turning the slope into a diffusion coefficient, or
	 *            null when it does not apply
	 */
	public AnaVarPlotInfoDialog(JFrame parent, Double diffusionCoefficientFactor) {
		super(parent);
		m_diffusionCoefficientFactor = diffusionCoefficientFactor;
		setTitle("Plot Info");
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Values of the selected point or range of each series"));
		getContentPane().add(top, BorderLayout.NORTH);
		m_infoTextArea.setEditable(false);
		m_infoTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		m_infoTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		m_infoTextArea.setText(NO_SELECTION);
		JScrollPane scrollPane = new JScrollPane(m_infoTextArea);
		scrollPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(closeButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(470, 530);
		if (parent != null) {
			setLocationRelativeTo(parent);
		}
	}

	/**
	 * Shows the information of the series for a selected point or range.
	 * 
	 * @param data series name to {x values, y values}
	 * @param fromValue the selected x value (NaN for none)
	 * @param toValue the other end of the range (NaN for a single point)
	 */
	public void display(Map<String, double[][]> data, double fromValue, double toValue) {
		m_infoTextArea.setText(buildText(data, fromValue, toValue, m_diffusionCoefficientFactor));
		m_infoTextArea.setCaretPosition(0);
	}

	/**
	 * Builds the report shown by the dialog.
	 * 
	 * @param data series name to {x values, y values}
	 * @param fromValue the selected x value (NaN for none)
	 * @param toValue the other end of the range (NaN for a single point)
	 * @param factor the diffusion coefficient factor, or null
	 * @return the text
	 */
	static String buildText(Map<String, double[][]> data, double fromValue, double toValue, Double factor) {
		if (Double.isNaN(fromValue)) {
			return NO_SELECTION;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, double[][]> e : data.entrySet()) {
			double[] x = e.getValue()[0];
			double[] y = e.getValue()[1];
			sb.append("<<<<< ").append(e.getKey()).append(" >>>>>\n");
			if (x.length == 0) {
				sb.append("  no data\n\n");
				continue;
			}
			int from = indexOf(x, fromValue);
			if (Double.isNaN(toValue)) {
				sb.append(String.format(Locale.US, "  x = %.6g   y = %.6g%n%n", x[from], y[from]));
				continue;
			}
			int to = indexOf(x, toValue);
			int lo = Math.min(from, to);
			int hi = Math.max(from, to);
			sb.append("  Range\n");
			sb.append(String.format(Locale.US, "    from: x = %.6g   y = %.6g%n", x[lo], y[lo]));
			sb.append(String.format(Locale.US, "    to:   x = %.6g   y = %.6g%n", x[hi], y[hi]));
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			double sum = 0;
			int n = 0;
			for (int i = lo; i <= hi; i++) {
				if (!Double.isNaN(y[i])) {
					min = Math.min(min, y[i]);
					max = Math.max(max, y[i]);
					sum += y[i];
					n++;
				}
			}
			double average = n > 0 ? sum / n : Double.NaN;
			double variance = 0;
			for (int i = lo; i <= hi; i++) {
				if (!Double.isNaN(y[i])) {
					variance += (y[i] - average) * (y[i] - average);
				}
			}
			double sd = n > 0 ? Math.sqrt(variance / n) : Double.NaN;
			sb.append("  Y value\n");
			sb.append(String.format(Locale.US, "    max:     %.6g%n", max));
			sb.append(String.format(Locale.US, "    min:     %.6g%n", min));
			sb.append(String.format(Locale.US, "    average: %.6g%n", average));
			sb.append(String.format(Locale.US, "    SD:      %.6g%n", sd));
			double slope = slope(x, y, lo, hi);
			if (!Double.isNaN(slope)) {
				sb.append(String.format(Locale.US, "  Slope:     %.6g%n", slope));
				if (factor != null) {
					double d = factor * slope;
					sb.append(String.format(Locale.US, "  Diffusion coefficient: %.6g A^2/ps = %.6g cm^2/s%n", d, d
							* A2_PER_PS_IN_CM2_PER_S));
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** @return the least-squares slope of y over x between two indices, NaN for fewer than 2 points */
	static double slope(double[] x, double[] y, int lo, int hi) {
		double sx = 0;
		double sy = 0;
		double sxx = 0;
		double sxy = 0;
		int n = 0;
		for (int i = lo; i <= hi; i++) {
			if (Double.isNaN(x[i]) || Double.isNaN(y[i])) {
				continue;
			}
			sx += x[i];
			sy += y[i];
			sxx += x[i] * x[i];
			sxy += x[i] * y[i];
			n++;
		}
		double denominator = n * sxx - sx * sx;
		if (n < 2 || denominator == 0) {
			return Double.NaN;
		}
		return (n * sxy - sx * sy) / denominator;
	}

	private static int indexOf(double[] x, double value) {
		int best = 0;
		for (int i = 1; i < x.length; i++) {
			if (Math.abs(x[i] - value) < Math.abs(x[best] - value)) {
				best = i;
			}
		}
		return best;
	}
}
