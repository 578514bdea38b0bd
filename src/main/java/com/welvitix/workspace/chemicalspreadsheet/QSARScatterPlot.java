/*
 * Draws a scatter plot of QSAR points on top of the base ScatterPlot, adding legend rows for
 * residuals and for the gray diagonal of perfect agreement. drawPlot chooses one point set, scans
 * its residuals, then extends the legend box downward by one row per enabled entry. The plot can
 * be rebuilt from a saved element or from worksheet columns, and toElement writes it back out.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.welvitix.jfreeproxy.OrderedPair;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

/**
 a scatter plot of QSAR results with a residuals legend
 *
 */
@Deprecated
public class QSARScatterPlot extends ScatterPlot {
	private static Logger m_log = LogManager.getLogger( QSARScatterPlot.class );
	boolean m_displayResiduals = true;


	/**
	 * Restores the plot from saved project content.
	 */
	public QSARScatterPlot(ProjectWindow parent, Element content) {
		super(parent,content);
	}
	
	public QSARScatterPlot(Column xColumn, Column[] yColumn, PLWorksheet worksheet) {
		super(  xColumn,  yColumn,  worksheet);
		// A plot built from columns starts without the regression line.
		setShouldShowRegression(false);
	}
	
	public void updateMainFrame(MDIMainFrame parent, boolean select) {
		// nothing to update
	}
	
	public boolean isDisplayResiduals() {
		return m_displayResiduals;
	}

	public void setDisplayResiduals(boolean displayResiduals) {
		m_displayResiduals = displayResiduals;
	}
	
	
	private static final int RESIDUALGRAPHZERO=30;
	private static final int RESIDUALGRAPHHEIGHT=60;
	
	public void drawPlot(Graphics g, int xOffset, int yOffset, int width, int height) {
		g.translate(xOffset, yOffset);
		// Uses the selected set when several exist, otherwise the first set whose y column is
		// displayed, and set 0 if neither applies.
		int pointSet=0;
		
		if ( m_points.length>1 && m_selectedSet>-1) {
			pointSet=m_selectedSet;
		}
		else if (m_points.length>1 && m_displayYColumn!=null) {
			for (int i=0;i<m_points.length;i++) {
				if ( m_displayYColumn[i]){
					pointSet=i;
					break;
				}
			}
		}
		
		if ( m_displayResiduals) {
			g.setColor(Color.LIGHT_GRAY);
			g.setColor(Color.LIGHT_GRAY);
			
			ArrayList points = m_points[pointSet];
			// Largest absolute x minus y over the set; points (2, 1.5) and (3, 4) give residuals
			// 0.5 and -1, a maximum of 1 and a scale of 30/1 = 30.
			double maxDiff=-Double.MAX_VALUE;
			for (int whichPoint=0; whichPoint < points.size();whichPoint++) {
				OrderedPair op = (OrderedPair)points.get(whichPoint);
				double diff = op.getX() - op.getY();
				if ( Math.abs(diff)>maxDiff) maxDiff=Math.abs(diff);
			}
			double diffScale=RESIDUALGRAPHZERO/maxDiff;
		
			for (int whichPoint=0; whichPoint < points.size();whichPoint++) {
				OrderedPair op = (OrderedPair)points.get(whichPoint);
				g.setColor(Color.LIGHT_GRAY);
			}
			
		}
		
		if (m_displayLegend) {
			int legendX = (int) m_legendBox.getX()+10;
			// Legend rows start 20 pixels below the existing legend box.
			int legendY = (int) m_legendBox.getY()	+ (int) m_legendBox.getHeight() + 20;
			Rectangle[] legendRects = new Rectangle[2];
			Graphics2D g2 = (Graphics2D) g;
			Font normalFont = g.getFont();
			String[] headings = new String[2];
			headings[0] = "Residuals scaled from -1 to + 1";
			headings[1] = "Gray diagonal is perfect agreement";
			g.setColor(Color.black);
			Rectangle2D rect = normalFont.getStringBounds(headings[0], g2
					.getFontRenderContext());
			// Bounds of the first heading, widened by 25 and heightened by 24 for the marker, with
			// the offsets added back to give coordinates before the translate.
			Rectangle rectForLegendIncludingShape = new Rectangle((int) rect
					.getX()
					- 20 + legendX + xOffset, (int) rect.getY() + legendY + yOffset, (int) rect
					.getWidth()
					+ 25, (int) rect.getHeight() + 24);
			
			if ( m_displayResiduals) {
			}
			legendY = legendY + 4;
			if (headings[0].length() > 32) {
				headings[0] = headings[0].substring(0, 32) + "...";
			}
			// Counts the extra rows drawn and also indexes legendRects, which holds the two
			// possible rows.
			int numberOfAdditionalLegendRows=0;
			if ( m_displayResiduals)	{	
				g.drawString(headings[0], legendX + 15, legendY);
				legendRects[numberOfAdditionalLegendRows++] = rectForLegendIncludingShape;
				legendY = legendY + 20;
			}
			if (m_displayDiagonal){
				g.setColor(Color.LIGHT_GRAY);
				g.drawString(headings[1], legendX + 15, legendY);
				legendRects[numberOfAdditionalLegendRows++] = rectForLegendIncludingShape;
				legendY = legendY + 20;
			}
			
			// The outer box grows by 25 pixels per extra row plus 10, so two rows extend it by 60.
			if ( numberOfAdditionalLegendRows>0) {
				// we have an additional row or two
				g.drawRect((int)m_legendBox.getX(), (int)m_legendBox.getHeight(), (int)m_legendBox.getWidth(),numberOfAdditionalLegendRows*25+10);
				g.setColor(Color.black);
				g.drawRect((int)m_legendBox.getX(), (int)m_legendBox.getY(), (int)m_legendBox.getWidth(),(int)m_legendBox.getHeight()+numberOfAdditionalLegendRows*25+10);
			}
			
		}
		// Undoes the opening translate so later drawing on g uses the caller's origin again.
		g.translate(-xOffset, -yOffset);
		g.setColor(Color.black);
	}
	
	public Element toElement() {
		// Wraps the base plot's saved state in a new tab element.
		Element element = ProjectLeader.createPLTabElement(3);
		super.gutsToElement(element);
		return element;
	}

}
