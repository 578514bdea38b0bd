/*
 * Acts as the 3D view of a chemical sample document by forwarding nearly every display, stereo,
 * selection, printing and image request to the Workspace3DChildWindow held in the inherited
 * m_Window. Rendering reaches the GL panel, the renderer and the Window3D display through that
 * window, so the window must exist before any of these methods run. Select-similar options are not
 * held per view: they round-trip through application preferences as a seven-slot 0/1 array. As a
 * sample-change listener, the view repaints on every modification.
 */
package com.welvitix.workspace;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.jogamp.opengl.awt.GLJPanel;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.SelectSimilarOptions;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.window3d.ChemicalSampleDisplay;
import com.welvitix.workspace.window3d.Window3D;

import java.awt.image.BufferedImage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Workspace3DView extends ChemicalSampleView implements ChemSampSharedContainerListener

{
   private static Logger m_log = LogManager.getLogger(Workspace3DView.class);
   
  
   
   public Workspace3DView(ChemicalSampleDocument document)
   {
      super(document);
 
   }
   
   /**
    * Every forwarding method goes through this cast, so a window of any other type throws
    * ClassCastException and a null window throws NullPointerException.
    */
   @Override
   public     Workspace3DChildWindow   getWindow()              { return (Workspace3DChildWindow)m_Window;  }
   
   @Override
   public void                         initialize() 
   {
      // The canvas is built here, through the window, rather than in the constructor.
      getWindow().createCanvas();
   }

   public   void     centerInWindow()
   {
      getWindow().centerInWindow();
   }
   
   @Override
   public   void     fitInWindow(ViewSettings.ResetViewStyle resetStyle)
   {
      getWindow().fitInWindow(resetStyle);
   }
   
   public   void     fitInWindow(ViewSettings.ResetViewStyle resetStyle,boolean toSelectedOnly)
   {
      getWindow().fitInWindow(resetStyle, toSelectedOnly);
   }
   
   /**
    * Both sizes are the child window's dimensions, not the GL panel's.
    */
   public   int     getHeight()                         { return getWindow().getHeight(); }
   public   int     getWidth()                          { return getWindow().getWidth();  }
   
   public void      toggleStereo()
   {
      getWindow().toggleStereo();
   }
   
   public boolean   getUseStereo()
   {
      return getWindow().getUseStereo();
   }
   
   public GLJPanel            getGLPanel()
   {
      return getWindow().getGLPanel();
   }
   
   @Override
   public  ChemicalSampleDisplay  getDisplay() 
   {
      // The display is reached through the window's Window3D, not from the child window itself.
      return getWindow3D().getChemicalSampleDisplay();
   }
   
   public ChemicalSampleRenderer getChemicalSampleRenderer()
   {
      return getWindow().getChemicalSampleRenderer();
   }
   
   public void setDragging(boolean dragging)
   {
      getWindow().setDragging(dragging);
   }
   
   public  SelectSimilarOptions  getSimilarOptions()
   {
      // Settings are read from preferences on each call, so the result reflects the last saved
      // values and is shared by all views.
      int simOptions[] = WELVITIXPreferences.getSimilarSettings();
      return new SelectSimilarOptions(simOptions);
   }
   
   public    void       setSelectSimilarOptions(SelectSimilarOptions similarOptions)
   {
      // getSimilarOptions rebuilds options from the stored array, so this index order is the
      // contract between the two; for example, only element and charge selected stores
      // {1,0,1,0,0,0,0}.
      int [] simOptions = new int[7];
      
      simOptions[0] = similarOptions.element?1:0;
      simOptions[1] = similarOptions.hybridization?1:0;
      simOptions[2] = similarOptions.charge?1:0;
      simOptions[3] = similarOptions.bondedAtoms?1:0;
      simOptions[4] = similarOptions.bondTypes?1:0;
      simOptions[5] = similarOptions.bondType?1:0;
      simOptions[6] = similarOptions.bondedElement?1:0;
      
      WELVITIXPreferences.setSelectSimilarSettings(simOptions);
   }
   
   public    Window3D           getWindow3D()
   {
      return getWindow().getWindow3D();
   }
   
   @Override
   public void                  toggleShowSelectionOnly()
   {
      // The base flag is toggled first so that the value pushed to the renderer is the new state;
      // swapping these lines would send the old state.
      super.toggleShowSelectionOnly();
      
      getWindow().getChemicalSampleRenderer().setSelectionOnly(super.getShowSelectionOnly());
   }
   
   @Override
   public void     setShowSelectionOnly(boolean show)
   {
      // Unlike the toggle, this passes the flag to the window rather than straight to the
      // renderer.
      super.setShowSelectionOnly(show);
      
      getWindow().setShowSelectionOnly(show);
   }
   
   public void   toggleMoveSelected()
   {
      getWindow().toggleMoveSelected();
   }
   
   @Override
   public void     setManipulateSelected(boolean state)
   {
      // Only the window stores this state; the base class is not updated.
      getWindow().setManipulateSelected(state);
   }
   public    boolean     isManipulateSelected()
   {
      // The answer comes from the window's move-selected flag.
      return getWindow().isMoveSelected();
   }
   
   public    void     setRotateSelected(boolean state)
   {
      getWindow().setRotateSelected(state);
   }
   
   @Override
   public void                repaint()
   {
      // display() asks JOGL to render the panel at once, unlike update(), which goes through the
      // window's Swing repaint; nothing happens while no panel exists.
      if(getGLPanel() != null)
         getGLPanel().display();
   }
   
   
   public void                update()
   {
      getWindow().repaint();
   }
   
   
   @Override
   public void             printSetup()
   {
      getWindow().printSetup();
   }
   
   @Override
   public void             printPreview()
   {
      getWindow().printPreview();
   }
   
   
   @Override
   public void             print()
   {
      getWindow().print();
   }
   
   @Override
   public BufferedImage        getBufferedImage(int size, int height)
   {
      return getWindow().getBufferedImage(size, height);
   }
   
   @Override
   public BufferedImage        getBufferedImage()
   {
      // Zero is passed for both dimensions; what that yields is decided by the window's
      // getBufferedImage(int, int).
      return getWindow().getBufferedImage(0, 0);
   }
   
   /**
    * Any sample modification triggers an immediate GL redraw through repaint().
    */
   public void              sampleChanged(ChemSampModifiedEvent e)
   {
      repaint();
   }
}
