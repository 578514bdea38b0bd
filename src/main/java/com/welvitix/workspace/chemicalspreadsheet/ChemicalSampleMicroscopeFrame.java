/*
 * Shows a chosen chemical sample in one shared, modeless preview dialog. displayInstance creates
 * the dialog once, visible and 400 by 300. display then gives the preview display a copy of the
 * sample with its window views removed and atom and bond views built for the display's window
 * part, drawn as cylinders. Closing the window disposes the dialog, clears the shared instance so
 * the next displayInstance builds a new one, and stores the preference to hide the microscope.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.ui.IconFactory;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondView;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.ViewSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The javax.swing.JDialog container which holds the Preview GLAutoDrawable.
 */
@SuppressWarnings("serial")
public class ChemicalSampleMicroscopeFrame extends JDialog {
	
	private static final Dimension DEFAULT_DIMENSION = new Dimension(400, 300);

	/**
	 * The one dialog returned by displayInstance; it is null before the first call and after
	 * dispose.
	 */
	private static ChemicalSampleMicroscopeFrame singletonMicroscope;

    private ChemicalSamplePreviewDisplay m_MicroscopeDisplay;

	Point m_point;

	int m_chemicalSampleNumber = 1;

	private ChemicalSampleMicroscopeFrame(JFrame parent, Dimension size){

		super(parent);

		setIconImage(IconFactory.getImage(IconFactory.FRAME_ICON));

		// The same size serves as the current, minimum and preferred size, so pack keeps the
		// dialog at 400 by 300.
		setSize(size);
		setMinimumSize(size);
		setPreferredSize(size);

		m_point = new Point(-1,-1);

		createChemicalSampleGLCanvas();

		pack();	
		setModalityType(Dialog.ModalityType.MODELESS);
		setVisible(true);

	}

	public static ChemicalSampleMicroscopeFrame displayInstance(JFrame parent){

		// The parent matters only on the first call; later calls return the existing dialog
		// unchanged.
		if(singletonMicroscope == null){

			singletonMicroscope = new ChemicalSampleMicroscopeFrame(parent, DEFAULT_DIMENSION);
		}
		return singletonMicroscope;
	}

	private void createChemicalSampleGLCanvas(){
		// The guard lets paint call this on every repaint without adding a second canvas.
		if(m_MicroscopeDisplay == null){
			final GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();

			m_MicroscopeDisplay = new ChemicalSamplePreviewDisplay( null, null, glCapabilities );
			m_MicroscopeDisplay.createGLCanvas( glCapabilities, true );
			this.add( m_MicroscopeDisplay.getGLCanvas(), BorderLayout.CENTER );
		}
	}

	public void display(final ChemicalSample cs){
		if( cs != null ){

			// The sample shown before is destroyed unless it is named "empty". The new one is
			// produced by copyAll, and its window view table is emptied before it reaches the
			// display.
			final ChemicalSample oldCloned = m_MicroscopeDisplay.getChemicalSample();
			if( oldCloned != null && !"empty".equals(oldCloned.getName()) ){
				oldCloned.destroy();
			}

			final ChemicalSample newCloned = cs.copyAll();
			newCloned.getWindowViewTable().deleteAll();
			m_MicroscopeDisplay.setChemicalSample( newCloned, false );
    		String name = newCloned.getName();
    		// If the name contains ".csf", everything from its last occurrence is dropped,
    		// so "aspirin.csf" gives "aspirin".
    		final int csfIndex = name.lastIndexOf(".csf");
    		if( csfIndex >= 0 ){
    			name = name.substring(0, csfIndex);
    		}
			this.setTitle(name +" " + ResourceManager.getResource("MICROSCOPE_IN_TITLE"));

            final Atoms atomTable = newCloned.getAtomsTable();
            final AtomView atomViewTable = newCloned.getAtomViewTable();
            // Each atom and each bond has its view requested for the display's window part, with
            // true as the last argument. This happens before the cylinder style is applied and the
            // vertex caches are marked for rebuild.
            for( int i=0; i<atomTable.size(); i++ ){
            	atomViewTable.getAtomView(atomTable.getPartRef(i), m_MicroscopeDisplay.getWindowPartRef(), true);
            }

            final Bonds bondTable = newCloned.getBondsTable();
            final BondView bondViewTable = newCloned.getBondViewTable();
            for( int i=0; i<bondTable.size(); i++ ){
            	bondViewTable.getBondView(bondTable.getPartRef(i), m_MicroscopeDisplay.getWindowPartRef(), true);
            }
			ChemicalSampleDisplayTypeSetter.displayAsCylinders( newCloned, m_MicroscopeDisplay.getWindowPartRef() );

			newCloned.setNeedsNewVerticesAndVisibleCaches(true);
    		m_MicroscopeDisplay.fitInWindow(ViewSettings.ResetViewStyle.RESET, true);
		}
		else{
			this.clearDisplay();
		}
	}

	public void clearDisplay(){
		// The null sample is set only if something is shown, but the title always returns to the
		// plain microscope title.
		if( m_MicroscopeDisplay.isDisplayEmpty() == false ){
			m_MicroscopeDisplay.setChemicalSample(null, true);
		}
		this.setTitle(ResourceManager.getResource("MICROSCOPE_TITLE"));
	}

	@Override
    public void paint(final Graphics g) {
		// Makes sure the canvas exists and paints it before the dialog's own painting.
		createChemicalSampleGLCanvas();
		m_MicroscopeDisplay.getGLCanvas().paint(g);

		super.paint(g);
    }

	@Override
    public void processWindowEvent(final WindowEvent windowEvent) {

		// Closing is handled entirely here and is not passed to the superclass; every other window
		// event takes the default path.
		if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
			dispose();
			WELVITIXPreferences.setShowMicroscope(false);
        }
        else {
            super.processWindowEvent(windowEvent);
        }
    }

	@Override
	public void dispose(){

		// Clearing the shared instance lets displayInstance build a fresh dialog afterwards.
		setVisible(false);
		singletonMicroscope = null;
		super.dispose();
	}

	public static void disposeInstance(){

		if( singletonMicroscope != null ){
			singletonMicroscope.dispose();
		}
		singletonMicroscope = null;
	}

    public BufferedImage getBufferedImage( final ChemicalSampleReference chemicalSampleReference ){

        return m_MicroscopeDisplay.getBufferedImage( chemicalSampleReference );
    }

}
