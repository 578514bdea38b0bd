/*
 * Draws a column header as one reusable panel with two parts. The top is a label or checkbox
 * showing the column's name from a table model. Below it is a text pane showing the column
 * heading, with '^' superscripts and a footnote mark. Because the class is also a Cell, text set
 * through setText is written through to the column, and getHTMLText exports the heading. Hiding
 * the header blanks the label and sets the panel height to zero, after saving the previous height
 * for when it is shown again. Selection is held only as the pane's background colour: selectHeader
 * sets light blue and isSelected compares against it.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

public class HeaderRenderer extends Cell implements TableCellRenderer {
	
	
	private JPanel headerCellPanel;
	private JComponent headerCellLabel;
	private JTextPane headerCellText;
	/**
	 * Not the table being drawn. This private JTable only supplies the font and the table-header
	 * colours, and its default model supplies the column names.
	 */
	private JTable parent;

	private boolean isHeaderVisible =true;

	private SimpleAttributeSet m_superscriptStyle;
	private SimpleAttributeSet m_superscriptItalicsStyle;
	/**
	 * Holds the grey italic hint shown in an empty first-column header. It is emptied and refilled
	 * on each such paint.
	 */
	private StyledDocument emptyDoc = new DefaultStyledDocument();
	
	/**
	 * Static and shared by every instance, so each constructor sets the same italic, size 9 and
	 * grey attributes on it again.
	 */
	private static final SimpleAttributeSet m_italicStyle = new SimpleAttributeSet();
	private static final String doubleClickToAddSampleForQSAROrProperty = "Double-click for property or analysis";

	private static final Color  m_grey = new Color(127,127,127);
	private static final int preferredWidth = 100;
	private static final int preferredHeight = 20;
	/**
	 * Holds the height saved at the moment the header is hidden. It stays null until the first
	 * hide, and setHeaderVisible(true) then falls back to preferredHeight.
	 */
	private Integer hiddenHeight;

	private static Logger m_log = LogManager.getLogger(HeaderRenderer.class);

	/**
	 * Replaced on every non-empty paint by the Cell's own document.
	 */
	public StyledDocument document = new DefaultStyledDocument();

	public HeaderRenderer(boolean addSelectionCheckbox) {
		Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

		// These are copies of the default style's attributes, so marking them superscript or
		// italic leaves the shared default style unchanged.
		m_superscriptStyle = new SimpleAttributeSet(defaultStyle.copyAttributes());
		m_superscriptItalicsStyle = new SimpleAttributeSet(defaultStyle.copyAttributes());


		StyleConstants.setSuperscript(m_superscriptStyle, true);
		StyleConstants.setSuperscript(m_superscriptItalicsStyle, true);
		StyleConstants.setItalic(m_superscriptItalicsStyle, true);
		StyleConstants.setItalic(m_italicStyle, true);
		StyleConstants.setFontSize(m_italicStyle, 9);
		StyleConstants.setForeground(m_italicStyle, m_grey);


		
			try {
				// The hint is inserted once here so the placeholder document has content even
				// before the first paint refills it.
				emptyDoc.setParagraphAttributes(0,emptyDoc.getLength(),m_italicStyle, true);
				emptyDoc.insertString(emptyDoc.getLength(), doubleClickToAddSampleForQSAROrProperty, m_italicStyle);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		

		parent = new JTable();	
		headerCellPanel = new JPanel();
		// The layout and repaint calls are empty because the pane only stamps out header images.
		// Setting its text during each paint then queues no layout or repaint work.
		headerCellText = new JTextPane() {
			public void validate() {
			}

			public void revalidate() {
			}

			public void repaint() {
			}

			public void invalidate() {
			}
		};
		headerCellText.setFont(parent.getFont());
		// The border is three pixels thick, and its custom painting replaces the default
		// four-sided outline.
		headerCellText.setBorder(new LineBorder(Color.BLACK, 3){
			// draws only the top and bottom lines, extended past the sides
			public void paintBorder(Component c, Graphics g, int x, int y, int width,int height) {
				Color oldColor = g.getColor();
				g.setColor(lineColor);
				// Pass i draws row y+i at the top and row y+height-1-i at the bottom, so with
				// thickness 3 each edge gets three rows running from x-3 to x+width+3.
				for (int i = 0; i < thickness; i++){
					g.drawLine(x-3, (y+i), (x + width+ 3), (y+i));
					g.drawLine(x-3, (y + height-1-i), (x + width+ 3), (y + height-1-i));
				}


				g.setColor(oldColor);
			}


		});
		
		// The panel starts three rows high (20 × 3 = 60). setHeight and setHeaderVisible later
		// replace this.
		headerCellPanel.setPreferredSize( new Dimension(preferredWidth, preferredHeight*3));
		headerCellPanel.setLayout(new BorderLayout());
		headerCellLabel = buildLabel(addSelectionCheckbox);
		
		headerCellPanel.add(headerCellLabel,BorderLayout.NORTH);
		headerCellPanel.add(headerCellText,BorderLayout.CENTER);


	}
	public boolean isHeaderVisible() {
		return isHeaderVisible;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		String heading = getHeaderCellText();

		// Text and value are refreshed from the column on every paint, so getText and getHTMLText
		// see the current heading.
		this.text = heading;

		this.value= heading;
		
		// The label shows the column name only while the header is visible; null clears it.
		if(headerCellLabel instanceof JCheckBox){
			if(isHeaderVisible){
				((JCheckBox)headerCellLabel).setText(getHeaderCellLabel());
			}else{
				((JCheckBox)headerCellLabel).setText(null);
				
			}
	
		}else if(headerCellLabel instanceof JLabel){
			if(isHeaderVisible){
				((JLabel)headerCellLabel).setText(getHeaderCellLabel());

			}else{
				((JLabel)headerCellLabel).setText(null);

			}
			
		}
		

		// A hidden header has no border and white foreground and background, so the label area
		// draws blank.
		if(!isHeaderVisible){
			headerCellLabel.setBorder(null);


			headerCellLabel.setBackground(Color.WHITE);
			headerCellLabel.setForeground(Color.WHITE);
		}else{
			headerCellLabel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			headerCellLabel.setBackground(parent.getTableHeader().getBackground());
			headerCellLabel.setForeground(parent.getTableHeader().getForeground());
	}


		// An empty heading shows the double-click hint only in view column 0, and only when the
		// table has more than one column. Other empty headings get a fresh blank document. This
		// branch returns early, so an empty heading never shows a footnote mark.
		if (StringUtils.isEmpty(heading)) {
			if(column ==0 && table.getColumnCount()>1){
				try {
					// The hint is removed and inserted again so that repeated paints do not stack
					// copies of the text.
					emptyDoc.remove(0, emptyDoc.getLength());
					emptyDoc.insertString(0, doubleClickToAddSampleForQSAROrProperty, m_italicStyle);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
				headerCellText.setDocument(emptyDoc);
			}else{
			headerCellText.setDocument(new DefaultStyledDocument());
			headerCellText.setText("");
		}
		headerCellPanel.setToolTipText(ResourceManager.getResource("CLICK_ME"));
		return headerCellPanel;
	}

	document = getDocument();

	// This aligns the paragraph by changing the document's own default style, which
	// superScriptText also uses for its unraised text.
	Style style = document.getStyle(StyleContext.DEFAULT_STYLE);
	StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);
	 try {
		 // The old heading must be cleared first, because superScriptText inserts its first token
		 // at offset 0.
		 document.remove(0, document.getLength());

		 superScriptText(heading);
	 } catch (BadLocationException e) {
		 e.printStackTrace();
	 }
	 headerCellText.setDocument(document);
	 headerCellPanel.setToolTipText(heading);
	 // The footnote index is appended after the heading as superscript italics. For example, the
	 // heading "cm^2" with footnote "a" renders cm, then a raised 2, then a raised italic a.
	 if (getFootnote() != null) {
		 String label = getFootnote().getIndex();
		 try {
			 document.insertString(document.getLength(), label, m_superscriptItalicsStyle);
		 } catch (BadLocationException e) {
			 m_log.error("caught exception while trying to add footnote label");
		 }
	 }
	 return headerCellPanel;
	}
	
	/**
	 * Splits on '^' and superscripts the first character after each caret. "cm^2" gives "cm" and a
	 * superscript "2". "x^23" gives "x", a superscript "2" and a normal "3". StringUtils.split
	 * drops empty tokens, so "^2" shows a plain "2", and a heading of carets only shows nothing.
	 */
	private void superScriptText(String heading) throws BadLocationException {
		Style defaultStyle = document.getStyle(StyleContext.DEFAULT_STYLE);

		String[] subStrings = StringUtils.split(heading, "^");
		if (subStrings.length == 0) {
			return;
		}

		document.insertString(0, subStrings[0], defaultStyle.copyAttributes());

		// the first character after each '^' is rendered as superscript
		for(int i = 1; i<subStrings.length; i++){
			if(subStrings[i].length()>0){
				document.insertString(document.getLength(), subStrings[i].substring(0,1), m_superscriptStyle);
				if(subStrings[i].length()>1){
					document.insertString(document.getLength(), subStrings[i].substring(1,subStrings[i].length()), defaultStyle.copyAttributes());
				}
			}
		}
	}
	
	public String getHeaderCellLabel() {
		// The column's model index is mapped to its spreadsheet view index, and -1 (not in the
		// view) yields an empty label. Otherwise the name comes from the private JTable's default
		// model, which uses spreadsheet letters: view index 0 gives "A" and index 26 gives "AA".
		int viewIndex = getColumn().getDataModel().convertModelIndexToSpreadsheetViewIndex ( getColumn().getModelIndex());
		if(viewIndex>-1)
		return parent.getModel().getColumnName(viewIndex);
	     else
			return "";
		
		
	}
	
	public String getHeaderCellText() {
		return getColumn().getHeading(true);
	}

	public void selectHeader() {
		// This light blue, (181, 213, 255), is the selection marker that isSelected compares
		// against, so the two values must match.
		Color lightBlue = new Color (181, 213, 255);
		headerCellText.setBackground(lightBlue);
		headerCellText.setForeground(Color.BLACK);


	}
	
	public void setColumnSelection(boolean selected) {
		// Only the checkbox form has a selected state; a plain label ignores the call.
		if(headerCellLabel instanceof JCheckBox){
			((JCheckBox)headerCellLabel).setSelected(selected);	
		}
	}
	
	public void addCheckbox() {
		if(headerCellLabel instanceof JCheckBox) return;		//already has checkbox
		// The old component is replaced in the same north slot, and the panel is validated because
		// its children skip layout.
		headerCellPanel.remove(headerCellLabel);
		headerCellLabel = buildLabel(true);
		headerCellPanel.add(headerCellLabel,BorderLayout.NORTH);
		headerCellPanel.validate();

	}


	public void unselectHeader() {
		// Resetting the background to white makes isSelected return false. The black foreground
		// set by selectHeader is left in place.
		headerCellText.setBackground(Color.WHITE);
	}


	@Override
	public Cell copy() {
		// The copy keeps the checkbox choice and the visibility flag but builds new Swing
		// components. The saved hidden height and current panel height are not carried over.
		HeaderRenderer result = new HeaderRenderer(headerCellLabel instanceof JCheckBox);
		result.isHeaderVisible = isHeaderVisible;
		copyStandardAttrs(result);
		return result;
	}


	@Override
	public void stopEvaluation() {

	}

	@Override
	public int getRowIndex() {
		// A header belongs to no data row, hence -1.
		return -1;
	}

	@Override
	public String getCellDescription() {
		return getColumn().getDescription();
	}

	@Override
	public void setText(final String aValue) {
		// The new heading is written through to the column, and the next paint reads it back from
		// there. The pane is changed on the event thread, also when a QSAR worker names the column.
		if (SwingUtilities.isEventDispatchThread()) {
			headerCellText.setText(aValue);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					headerCellText.setText(aValue);
				}
			});
		}
		// The column heading is updated at once on the calling thread, even when the pane update
		// has been deferred to the event thread.
		getColumn().setUserDefinedHeading(aValue);

	}
	@Override
	public boolean isEditable() {
		return true;
	}
	
	@Override
	public Element toElement() {
	
		return null;
	}
	public void setHeaderVisible(boolean b) {
		// The previous flag is checked so that hiding an already hidden header does not overwrite
		// the saved height with 0. For example, at height 60: hiding saves 60 and sets 0, hiding
		// again keeps 60, and showing restores 60.
		boolean wasVisible = this.isHeaderVisible;
		this.isHeaderVisible = b;
		if(!b){
			if(wasVisible){
				this.hiddenHeight = getHeight();
			}
			setHeight(0);

		}else{
			if(hiddenHeight!= null){
				setHeight(hiddenHeight);
			}else{
					setHeight(preferredHeight);
			}
		}
	}
	
	public  void setHeight(int rowHeight){
		// Only the height is controlled here; the width is always preferredWidth (100).
		this.headerCellPanel.setPreferredSize(new Dimension(preferredWidth,rowHeight));

	}

	public int getHeight(){
		// The height is read back from the panel's preferred size, which is exactly what setHeight
		// writes.
		return (int) this.headerCellPanel.getPreferredSize().getHeight();

	}
	
	
	public boolean isSelected(){
		Color lightBlue = new Color(181, 213, 255);
		Color backgroundColor = headerCellText.getBackground();
		if(backgroundColor == null){
			return false;
		}
	
		// The header counts as selected only when the pane's background is exactly this colour.
		// The white set by unselectHeader compares as false.
		return lightBlue.equals(backgroundColor );
	}
	
	
	
	@Override
	public String getHTMLText() {
		StringBuffer htmlStringBuffer = new StringBuffer();
		getFormattingAttrs().getAlignment();
		String alignmentName =  "center";

		// The heading is exported as a centred th element. Bold, italic and underline tags from
		// the document's default style are opened in that order and closed in reverse. Any
		// footnote index goes inside them as an italic superscript.
		htmlStringBuffer.append("<th align=\""+alignmentName+"\">");

		String text = getText();

		// When the text is null the output is an empty th element.
		if (text != null) {
			Style style = getDocument().getStyle(StyleContext.DEFAULT_STYLE);

			if(StyleConstants.isBold(style)) htmlStringBuffer.append("<b>");
			if(StyleConstants.isItalic(style)) htmlStringBuffer.append("<i>");
			if(StyleConstants.isUnderline(style)) htmlStringBuffer.append("<u>");

			htmlStringBuffer.append(text.toString());

			Footnote footnote = getFootnote();

			if (footnote != null) {
				String superscript = footnote.getIndex();

				htmlStringBuffer.append("<i><sup>").append(superscript).append("</sup></i>");
			}
			if(StyleConstants.isUnderline(style)) htmlStringBuffer.append("</u>");
			if(StyleConstants.isItalic(style)) htmlStringBuffer.append("</i>");
			if(StyleConstants.isBold(style)) htmlStringBuffer.append("</b>");}


		htmlStringBuffer.append("</th>\n");

		return htmlStringBuffer.toString();
	}
	
	private JComponent buildLabel(boolean withCheckbox) {
	
		JComponent label = null;
		if (withCheckbox) {
			// The same empty layout and repaint overrides as the text pane are used, since this
			// component is also only stamped.
			JCheckBox selectionLabel = new JCheckBox() {
							
				private static final long serialVersionUID = 2648104264578564038L;
				public void validate() {
				}

				public void revalidate() {
				}

				public void repaint() {
				}

				public void invalidate() {
				}
			};
			// A new checkbox starts ticked, so a newly added selection checkbox shows the column
			// as selected.
			selectionLabel.setSelected(true);
			selectionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			label = selectionLabel;
		} else {
			JLabel nonSelectionLabel = new JLabel(){
				
				
				private static final long serialVersionUID = 2648100994578564038L;
				public void validate() {
				}

				public void revalidate() {
				}

				public void repaint() {
				}

				public void invalidate() {
				}
			};
			nonSelectionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			label = nonSelectionLabel;
		}
		// Label width is fixed at 100, and its height may shrink to 0 but never grows beyond 20.
		label.setMinimumSize( new Dimension(preferredWidth, 0));
		label.setMaximumSize( new Dimension(preferredWidth, preferredHeight));
		label.setPreferredSize( new Dimension(preferredWidth, preferredHeight));
		
		return label;
	}

	
}
