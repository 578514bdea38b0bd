/*
 * Builds a dialog that shows, for each series label in an ExtractedData, either the x/y of one
 * point or y statistics over an index range. The constructor lays out the widgets once through
 * initGUI, and display can then be called repeatedly to rewrite the text area. The NaN-ness of
 * fromValue and toValue decides which report each label gets.
 */
package com.welvitix.workspace.chart2d;

import com.welvitix.ResourceManager;
import com.welvitix.jfreeproxy.ExtractedData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class MapVarPlotInfoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JTextPane descTextPane;
	/**
	 * Only this widget changes after construction; both the Close listener and display write to
	 * it.
	 */
	private JTextArea infoTextArea;
	private JButton closeButton;

	public MapVarPlotInfoDialog(JFrame frame) {
		super(frame);
		initGUI();
		// With a null owner the dialog keeps its default position.
		if (frame != null)
			setLocationRelativeTo(frame);
	}

	private void initGUI() {

		final String titleString = ResourceManager.getResource("ANA_GRAPH_INFO");
		final String expString = ResourceManager.getResource("ANA_GRAPH_INFO_EXP");

		// Any exception while building is only printed, which can leave the dialog partly laid
		// out.
		try {
			this.setTitle(titleString);
			this.getContentPane().setLayout(new BorderLayout());
			// This covers the window's own close control, while the Close button only hides, so
			// the dialog can be shown again with new text.
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			descTextPane = new JTextPane();
			descTextPane.setText(expString);
			descTextPane.setOpaque(false);

			infoTextArea = new JTextArea();
			infoTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			infoTextArea.setEditable(false);
			infoTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));

			closeButton = new JButton("Close");
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The text is emptied on close, though display replaces it fully anyway.
					infoTextArea.setText("");
					setVisible(false);
				}
			});

			JPanel textPanePanel = new JPanel();
			textPanePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			textPanePanel.add(descTextPane);
			this.getContentPane().add(textPanePanel, BorderLayout.NORTH);

			JScrollPane scrollPane = new JScrollPane(infoTextArea);
			scrollPane.setBorder(new EmptyBorder(10, 10, 10, 10));
			this.getContentPane().add(scrollPane, BorderLayout.CENTER);

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttonPanel.add(closeButton);
			this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

			this.setSize(470, 530);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text is only filled in here; the caller must still make the dialog visible.
	 */
	public void display(ExtractedData data, double fromValue, double toValue) {

		final String rangeString = ResourceManager.getResource("ANA_GRAPH_INFO_DISP_RANGE");
		final String fromString = ResourceManager.getResource("ANA_GRAPH_INFO_DISP_FROM");
		final String toString = ResourceManager.getResource("ANA_GRAPH_INFO_DISP_TO");
		final String yvalueString = ResourceManager.getResource("ANA_GRAPH_INFO_DISP_YVALUE");
		final String maxString = ResourceManager.getResource("ANA_GRAPH_INFO_DISP_MAX");
		final String minString = ResourceManager.getResource("ANA_GRAPH_INFO_DISP_MIN");
		final String aveString = ResourceManager.getResource("ANA_GRAPH_INFO_DISP_AVE");
		final String sdString = ResourceManager.getResource("ANA_GRAPH_INFO_DISP_SD");
		final String xyString = ResourceManager.getResource("ANA_GRAPH_INFO_DISP_XY");

		String out_text = new String();
		for (String label : data.getLabels()) {
			out_text += "<<<<< " + label + " >>>>>\n";

			// A NaN fromValue gives the label just its header line and no trailing blank line.
			if (!Double.isNaN(fromValue)) {
				int fr_index = data.getIndexOf(label, fromValue);
				double fr_x = data.getX(label, 0, fr_index);
				double fr_y = data.getY(label, 0, fr_index);

				// A NaN toValue reports only the from point, formatted with x then y.
				if (!Double.isNaN(toValue)) {
					int to_index = data.getIndexOf(label, toValue);
					double to_x = data.getX(label, 0, to_index);
					double to_y = data.getY(label, 0, to_index);

					out_text += "  " + rangeString + "\n";
					// The resource string is itself a format pattern taking x then y.
					out_text += String.format("    " + fromString + "\n", fr_x, fr_y);
					out_text += String.format("    " + toString + "\n", to_x, to_y);

					// order the indices so the range is scanned from low to high
					int min = fromValue < toValue ? fr_index : to_index;
					int max = fromValue < toValue ? to_index : fr_index;

					// Both ends are included, e.g. indices 3 to 5 give len 3.
					int len = max - min + 1;
					double min_y, max_y, ave_y, sd_y, y;

					// The first point seeds the min, the max and the running sum, so the loop
					// starts at min + 1.
					min_y = max_y = ave_y = data.getY(label, 0, min);
					for (int i = min + 1; i <= max; i++) {
						final double yValue = data.getY(label, 0, i);
						if (yValue < min_y)
							min_y = yValue;
						if (yValue > max_y)
							max_y = yValue;
						ave_y += yValue;
					}

					// The sum becomes the mean, e.g. y values 2, 4, 6 give 12 / 3 = 4.
					ave_y /= len;

					sd_y = 0.0;
					for (int i = min; i <= max; i++) {
						y = data.getY(label, 0, i);
						double y_diff = y - ave_y;
						sd_y += y_diff * y_diff;
					}

					// Dividing by len rather than len - 1 gives the population deviation: squared
					// gaps 4, 0, 4 give 8 / 3, and its root is about 1.633.
					sd_y /= len;
					sd_y = Math.sqrt(sd_y);

					out_text += "  " + yvalueString + "\n";
					out_text += "    " + String.format(maxString, max_y) + "\n";
					out_text += "    " + String.format(minString, min_y) + "\n";
					out_text += "    " + String.format(aveString, ave_y) + "\n";
					out_text += "    " + String.format(sdString, sd_y) + "\n";
				} else {
					out_text += "  " + String.format(xyString, fr_x, fr_y) + "\n";
				}
				out_text += "\n";
			}
		}

		// All labels' reports replace the previous text at once.
		infoTextArea.setText(out_text);
	}
}
