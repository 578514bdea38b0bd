package com.welvitix.workspace.conformationanalysis;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chart2d.MapVarView;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * View listing the minima of the document's map, sorted by value ascending and cut by the limit
 * mode. It can also step through them on its own animation thread.
 */
public class ConformationAnalysisView extends ChemicalSampleView 
implements ChemSampSharedContainerListener, ListSelectionListener, Runnable{
	private static Logger m_log = LogManager.getLogger(ConformationAnalysisView.class);

	// The list of minima in terms of axis values
	private Vector<int[]> m_minima = null;
	// The CACheMap used by this analysis
	private MapProcessor mapProcessor = null;
	// The table displaying the minima ordered by minima value
	private JTable m_table = null;
	// The current selected row
	private int m_currentSelectedRow = -1;
	private JScrollPane m_scrollpane = null;
	/**
	 * The mode to be used to limit the displayed list.
	 */
	private ConformationAnalysis.Limit m_limitMode = ConformationAnalysis.Limit.NONE;

	/**
	 * The dependent to which this analysis applies
	 */
	private int m_analyzedDependent = 0;

	/**
	 * When the list is limited by percentage only that percentage will be displayed.
	 */
	private float m_percentDisplayed = 50;

	/**
	 * When the list is limited by a value only those values below this cutoff are displayed.
	 */
	private double m_maximumValue = 10;

	/**
	 * When the list is limited by the lowest count only the values up to this count are displayed.
	 */
	private int m_lowestCount = 10;
	private volatile boolean m_animating = false;
	private Thread m_animatorThread = null;
	private int m_stepBy = -1;


	public ConformationAnalysisView(ChemicalSampleDocument document){
		super(document);
	}

	/**
	 * Reads all minima afresh, so limits always apply to the full list, never to a previously
	 * limited one.
	 */
	public void initialize(){

		mapProcessor = getDocument().getMapProcessor();

		m_minima = mapProcessor.findMinima(getAnalyzedDependent());

		redisplayAnalysis();
	}
	public void sampleChanged(ChemSampModifiedEvent e) {
	}

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		// While the window is locked, selection changes do not move the sample.
		if (getWindow().isLocked() ) {
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (!lsm.isSelectionEmpty()) {
			if (lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) {
				int newSelectedRow = lsm.getMinSelectionIndex();
				showConformation(newSelectedRow);
			}
		}

	}


	public void redisplayAnalysis() {
		// table model data sets
		Vector<String> headerData = new Vector<String>();
		headerData.add("Marker");
		headerData.add("Rank");
		MapDependent dep = mapProcessor.getGraphableDependent(getAnalyzedDependent());
		headerData.add(dep.getDependentVariableName() + " ("
				+ dep.getUnit(false) + ")");


		// populate a list of entries to be sorted by dependent value
		ArrayList<Entry> sortedEntries = new ArrayList<Entry>();
		for (int i = 0; i < m_minima.size(); i++) {
			int[] minimaAxisValues = m_minima.get(i);
			sortedEntries.add(new Entry(mapProcessor.valueAtPosition(
					minimaAxisValues, getAnalyzedDependent()), minimaAxisValues));

		}

		// Sorts ascending by value. Equal values are all kept, and the sort is stable, so they
		// stay in findMinima order.
		Collections.sort(sortedEntries);
		
		Vector<Vector<Object>> tableData = new Vector<Vector<Object>>();
		
		//update vector minima
		m_minima = new Vector<int[]>();
		
		int rank = 1;
		for (Entry entry:sortedEntries) {
			Double dependentValue2 = entry.dependentValue;
			if (m_limitMode == ConformationAnalysis.Limit.PERCENT) {
				// The cutoff is count times percent / 100, and a row stops only when rank
				// exceeds it. With 10 minima at 50%, ranks 1 to 5 are shown. The lowest
				// minimum is always shown.
				if (rank > 1 && rank > sortedEntries.size()
						* (m_percentDisplayed / 100)) {
					break;
				}
			} else if (m_limitMode == ConformationAnalysis.Limit.VALUE) {
				if (dependentValue2.doubleValue() > m_maximumValue) {
					break;
				}
			} else if (m_limitMode == ConformationAnalysis.Limit.COUNT) {
				if (rank > m_lowestCount) {
					break;
				}
			}
			Vector<Object> rowData = new Vector<Object>();
			rowData.add("");
			rowData.add(rank++);
			rowData.add(dependentValue2.floatValue());
			tableData.add(rowData);
			// Keeps m_minima aligned with the table: row i shows the minimum at index i, and rows
			// cut by the limit are left out of both.
			m_minima.add(entry.minimaAxisValues);
		}

		// The table is built once. Later calls only replace its rows and header, keeping the
		// listener and scroll pane.
		if (m_table == null) {

			// Create the table to display the data
			m_table = new JTable();
			// Bind a keystroke (meta c) to the copy operation
			m_table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK), "Copy");

			// Link the data to the table and insure that values cannot the
			// changed
			m_table.setModel(new DefaultTableModel(tableData, headerData) {
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			});


			// Several rows may be selected for getSelectedConformations, but valueChanged acts
			// only on a single-row selection.
			m_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			
			// Select the entry of the special point, or the first entry
			ListSelectionModel rowSM = m_table.getSelectionModel();
			rowSM.addListSelectionListener(this);

			// Selects only when rows exist: selecting fires valueChanged, which looks that row up
			// in m_minima.
			if(m_table.getRowCount() > 0){
			    int selectedRow = getSelection();

				rowSM.addSelectionInterval(selectedRow, selectedRow);
			}

			m_scrollpane = new JScrollPane(m_table);

			getWindow().getContentPane().add(m_scrollpane);
		} else {
			DefaultTableModel model = (DefaultTableModel) m_table.getModel();
			model.setDataVector(tableData, headerData);
			// The rows are replaced, so the old current row is stale; a row is selected again as
			// on the first build.
			if(m_table.getRowCount() > 0){
			    int selectedRow = getSelection();
				m_table.getSelectionModel().addSelectionInterval(selectedRow, selectedRow);
			}
		}
		getWindow().setVisible(true);
		repaint();

	}
	
	/**
	 * Returns the table position of the special point which will be set as the
	 * selected minimum.
	 * 
	 * @return the row of the special point, or 0 if it is unset or not listed
	 */
	private int getSelection() {
	    // don't use special point if unset
	    int specialPoint = mapProcessor.getSpecialPoint();
	    if (specialPoint < 0)
		return 0;
	    
		for (int i = 0; i < m_minima.size(); i++) {
			// Compares frame numbers, so the special point is found only among the listed, limited
			// minima.
			if (mapProcessor.calculateFrame(m_minima.get(i)) == specialPoint) {
				return i;
			}
		}
		return 0;
	}	

	/**
	 * @return Returns the m_limitMode.
	 */
	public ConformationAnalysis.Limit getLimitMode() {
		return m_limitMode;
	}

	/**
	 * @param m_limitMode
	 *            The m_limitMode to set.
	 */
	public void setLimitMode(ConformationAnalysis.Limit m_limitMode) {
		this.m_limitMode = m_limitMode;
	}

	/**
	 * @return Returns the m_analyzedDependent.
	 */
	public int getAnalyzedDependent() {
		return m_analyzedDependent;
	}

	/**
	 * @param m_analyzedDependent
	 *            The m_analyzedDependent to set.
	 */
	public void setAnalyzedDependent(int m_analyzedDependent) {
		this.m_analyzedDependent = m_analyzedDependent;
	}

	/**
	 * @return Returns the m_percentDisplayed.
	 */
	public float getPercentDisplayed() {
		return m_percentDisplayed;
	}

	/**
	 * @param m_percentDisplayed
	 *            The m_percentDisplayed to set.
	 */
	public void setPercentDisplayed(float m_percentDisplayed) {
		this.m_percentDisplayed = m_percentDisplayed;
	}

	/**
	 * @return Returns the m_maximumValue.
	 */
	public double getMaximumValue() {
		return m_maximumValue;
	}

	/**
	 * @param m_maximumValue
	 *            The m_maximumValue to set.
	 */
	public void setMaximumValue(double m_maximumValue) {
		this.m_maximumValue = m_maximumValue;
	}

	/**
	 * @return Returns the m_lowestCount.
	 */
	public int getLowestCount() {
		return m_lowestCount;
	}

	/**
	 * @param m_lowestCount
	 *            The m_lowestCount to set.
	 */
	public void setLowestCount(int m_lowestCount) {
		this.m_lowestCount = m_lowestCount;
	}

	public void reAnalyze() {
		initialize();
	}

	/**
	 * Only one animator thread runs. Calling this again while one exists only keeps the flag set.
	 */
	public void startAnimateConformations() {
        m_animating = true;
        if (m_animatorThread == null) {
            m_animatorThread = new Thread(this);
            m_animatorThread.start();
        }	    
	}
	
	public void stopAnimationConformations() {
	    // If the flag is already off, the reference is dropped here. Otherwise the thread exits at
	    // its next flag check and clears the reference itself.
	    if(!m_animating) {
	        m_animatorThread = null;
	    }
	    m_animating = false;
	    // Restores the marker on the row shown last, since the animation loop removes each marker
	    // after showing it.
	    showConformation(m_currentSelectedRow);
	}
	
	/**
	 * The sign of m_stepBy is the direction and its magnitude is the step. This keeps the
	 * magnitude and sets only the sign.
	 */
	public void setAnimationDirection(boolean forward) {
	    m_stepBy = Math.abs(m_stepBy);
	    if(!forward) {
	        m_stepBy = -m_stepBy;
	    }
	}
	
	
	public int getStepBy() {
        return Math.abs(m_stepBy);
    }
    public void setStepBy(int stepBy) {
        // Keeps the current direction: with m_stepBy at -1, setStepBy(3) gives -3. A step of 0
        // loses the sign, so later values then count as backward.
        if(m_stepBy > 0) {
            m_stepBy = stepBy;
        } else {
            m_stepBy = -stepBy;
        }
    }
    
    public void setFirstConformation() {
        showConformation(0);
    }
    public void setLastConformation() {
        showConformation(m_minima.size()-1);
    }
    
    public void setCurrentConformation(int conf) {
        showConformation(conf);        
    }
    
    /**
     * Allow us to set our selected conformation non-permanently - doesn't update row value
     * @param conf
     */
    public void setTemporaryConformation(int conf) {
        // Find the map position of the conformation (minima) selected
        int[] selectedAxisValues = m_minima.elementAt(conf);
        // Moves only the sample. It sets no marker, current row, selection event or linked map
        // position.
        mapProcessor.updateChemicalSampleForMapPosition(selectedAxisValues, false);                
    }
    
    public int getCurrentConformation() {
        return m_currentSelectedRow;
    }

    public int getTotalViewableConfs() {
        return m_minima.size();
    }
    
    /**
     * 
     * @return all selected rows 
     */
    public int[] getSelectedConformations() {
        return m_table.getSelectedRows();    
    }
    
    /**
     * 
     * @param conformation - referenced by internal rank 
     * @return real (rank) value for internal rank
     */
    public int getRank(int conformation) {
        // Column 1 holds the boxed Integer rank added in redisplayAnalysis.
        return (Integer) m_table.getValueAt(conformation, 1);
    }
    
    /**
     * Moves every conformation 3D window open on the same file to this minimum. A MapVarView
     * receives only the first axis index.
     */
    private void updateMaps(ChemicalSampleDocument document, int conformation){
        
        MDIChildWindow[] windows = Workspace.getInstance()
            .getMainFrame().getAllChemicalSampleWindows(document.getFilePath().getPath());
        for (int i=0; i < windows.length; i++) {
            if(windows[i] instanceof Conformation3DChildWindow) {
                Conformation3DChildWindow window = (Conformation3DChildWindow)windows[i];
    
                int independent[] = m_minima.elementAt(conformation);
                if(window.getAnimatedView() instanceof Map3DView) {
                    ((Map3DView)window.getAnimatedView()).setAxisPositions(independent, false);
                } else if(window.getAnimatedView() instanceof MapVarView) {
                    ((MapVarView)window.getAnimatedView()).setCurrentPositionOnCurrentAxis(independent[0]);
                }
            }
        }
    }
    
    private void showConformation(int conformation) {
        // Clears every marker so only this row shows "*". The stop and animation code rely on
        // m_currentSelectedRow being set here.
        for(int i=0;i<m_table.getRowCount();i++) {
            m_table.setValueAt("", i, 0);
        }        
        m_table.setValueAt("*", conformation, 0);
        
        // Find the map position of the conformation (minima) selected
        int[] selectedAxisValues = m_minima.elementAt(conformation);
        mapProcessor.updateChemicalSampleForMapPosition(selectedAxisValues, false);                
        m_currentSelectedRow = conformation;
        mapProcessor.getChemSampSharedContainer().getChemicalSample().fireSelectionChanged();
        getChemicalSample().fireAllTablesDataChanged();
        
        updateMaps(getDocument(), conformation);
    }
    
    public void run() {
        // Runs below Thread.NORM_PRIORITY (5).
        Thread.currentThread().setPriority(3);
        int conformationToShow = 0;
        while (!Thread.interrupted()) {
            try {
                // Each frame takes about 30 ms. The flag is checked after each sleep, so a stop
                // takes effect within one frame.
                Thread.sleep(30);

                if (!m_animating) {
                    break;
                }                

                final int row = conformationToShow;
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        if (!m_animating) {
                            return;
                        }
                        showConformation(row);
                        // The marker is removed right after each frame, so no row keeps "*" while
                        // animating.
                        m_table.setValueAt("", row, 0);
                    }
                });
                conformationToShow += m_stepBy;
                // Stepping forward past the end wraps to row 0.
                if(conformationToShow >= m_minima.size()) {
                    conformationToShow = 0;
                    continue;                    
                } else if(conformationToShow < 0) {
                    // Stepping backward past the start wraps to size plus step. With 10 minima and
                    // step -1 the next row is 9; with step -3 from row 1 it is 7.
                    conformationToShow = m_minima.size()+m_stepBy;
                }
            } catch (Exception e) {
                // Any failure, including an interrupt during the sleep, is logged and ends the
                // loop.
                m_log.error("Error in animation thread", e);
                break;
            }
        }
        // Clearing both lets startAnimateConformations create a new thread next time.
        m_animating = false;
        m_animatorThread = null;
    }

    /**
     * Pairs a value with its axis position. Entries are ordered by value only.
     */
    private class Entry implements Comparable<Entry>{
	private Double dependentValue;
	private int[] minimaAxisValues;

	private Entry(Double dependentValue, int[] minimaAxisValues) {
	    super();
	    this.dependentValue = dependentValue;
	    this.minimaAxisValues = minimaAxisValues;
	}

	@Override
	public int compareTo(Entry o) {
	    return dependentValue.compareTo(o.dependentValue);
	}
    }


}
