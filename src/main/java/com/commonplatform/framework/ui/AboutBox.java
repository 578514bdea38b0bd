package com.commonplatform.framework.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The modal "About" dialog: product, version, build, licensee, company, licence text and serial
 * number. Empty values are left out.
 */
public class AboutBox extends JDialog
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates the dialog.
   * 
   * @param owner the owner frame
   * @param title the dialog title
   * @param product the product name
   * @param registeredTo the person the product is registered to
   * @param company the company of the licensee
   * @param license the licence text (may hold several lines)
   * @param version the version
   * @param build the build information
   * @param serialNumber the serial number
   */
  public AboutBox(Frame owner, String title, String product, String registeredTo, String company, String license,
      String version, String build, String serialNumber)
  {
    super(owner, title, true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    JPanel fields = new JPanel(new GridBagLayout());
    fields.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));
    int row = 0;
    JLabel productLabel = new JLabel(product == null ? "" : product);
    productLabel.setFont(productLabel.getFont().deriveFont(Font.BOLD, productLabel.getFont().getSize2D() + 6f));
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = row++;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 0, 10, 0);
    fields.add(productLabel, c);
    row = addLine(fields, row, "Version:", version);
    row = addLine(fields, row, "Build:", build);
    row = addLine(fields, row, "Registered to:", registeredTo);
    row = addLine(fields, row, "Company:", company);
    row = addLine(fields, row, "Serial number:", serialNumber);

    JPanel content = new JPanel(new BorderLayout());
    content.add(fields, BorderLayout.NORTH);
    if (license != null && license.trim().length() > 0)
    {
      JTextArea licenseArea = new JTextArea(license.trim());
      licenseArea.setEditable(false);
      licenseArea.setOpaque(false);
      licenseArea.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));
      content.add(licenseArea, BorderLayout.CENTER);
    }
    JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
    ok.addActionListener(e -> dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttons.add(ok);
    content.add(buttons, BorderLayout.SOUTH);

    setContentPane(content);
    getRootPane().setDefaultButton(ok);
    pack();
    setResizable(false);
    setLocationRelativeTo(owner);
  }

  /**
   * Adds a "label value" line when the value is not empty.
   * 
   * @return the next free row
   */
  private static int addLine(JPanel panel, int row, String label, String value)
  {
    if (value == null || value.trim().length() == 0) return row;
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 0, 1, 10);
    c.gridx = 0;
    panel.add(new JLabel(label), c);
    c.gridx = 1;
    panel.add(new JLabel(value), c);
    return row + 1;
  }
}
