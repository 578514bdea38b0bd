/*
 * Holds classpath locations of the workspace's PNG icons as string constants, in two nested
 * groups. Standard covers file, edit, print, procedure, view and editing commands; Tools covers
 * the drawing, navigation and selection tools. Nothing here loads an image: each constant is only
 * a resource path for whatever code builds the icon.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.ui.IconFactory;

public class WorkspaceIconFactory extends IconFactory
{
   /**
    * Icons for file, clipboard, print, procedure, fit, beautify, help, render style and editing
    * commands.
    */
   public static class Standard
   {
      /**
       * With a leading slash, each path is absolute from the classpath root when resolved with
       * Class.getResource, so it does not depend on the calling class's package.
       */
      public static final String NEW_FILE          = "/com/welvitix/workspace/images/New.png";
      public static final String OPEN              = "/com/welvitix/workspace/images/Open.png";
      public static final String SAVE              = "/com/welvitix/workspace/images/Save.png";
      public static final String CUT               = "/com/welvitix/workspace/images/Cut.png";
      public static final String COPY              = "/com/welvitix/workspace/images/Copy.png";
      public static final String PASTE             = "/com/welvitix/workspace/images/Paste.png";
      public static final String PRINT             = "/com/welvitix/workspace/images/Print.png";
      
      public static final String NEW_PROC          = "/com/welvitix/workspace/images/NewProcedure.png";
      public static final String PROC_QUEUE        = "/com/welvitix/workspace/images/ProcedureQueue.png";
      
      public static final String FIT               = "/com/welvitix/workspace/images/FitinWindow.png";
      public static final String BEAUTIFY          = "/com/welvitix/workspace/images/BeautifCompre.png";
      
      public static final String  HELP              = "/com/welvitix/workspace/images/Help.png";
      
      /**
       * The four render-style icons: lines with symbols, ball and cylinder, space filling and
       * lines only.
       */
      public static final String LINES_SYMB        = "/com/welvitix/workspace/images/LinesandSymbols.png";
      public static final String BALL_CYL          = "/com/welvitix/workspace/images/BallandCylinder.png";
      public static final String SPACE_FILL        = "/com/welvitix/workspace/images/SpaceFilling.png";
      public static final String LINES             = "/com/welvitix/workspace/images/LinesOnly.png";
      
      public static final String CONNECT_ATOMS     = "/com/welvitix/workspace/images/ConnectAtoms.png";
      public static final String DEF_LABEL         = "/com/welvitix/workspace/images/Definelabel.png";
      public static final String MOVE_SEL          = "/com/welvitix/workspace/images/MoveSelectedAtoms.png";
    
   }
   
   /**
    * Icons for the interactive tools: pencil, residue insertion, magnify, translate, rotate, and
    * the select, group, molecule and similar selection modes.
    */
   public static class Tools
   {
      public static final String PENCIL            = "/com/welvitix/workspace/images/DrawingPencil.png";
      public static final String INSERTRES         = "/com/welvitix/workspace/images/InsertResidue.png"; 
      public static final String MAGNIFY           = "/com/welvitix/workspace/images/Magnify.png"; 
      public static final String TRANSLATE         = "/com/welvitix/workspace/images/Move.png";
      public static final String ROTATE            = "/com/welvitix/workspace/images/Rotate.png";  
      public static final String SELECT            = "/com/welvitix/workspace/images/Select.png"; 
      public static final String SEL_GROUP         = "/com/welvitix/workspace/images/SelectGroup.png"; 
      public static final String SEL_MOL           = "/com/welvitix/workspace/images/SelectMolecule.png";
      public static final String SEL_SIM           = "/com/welvitix/workspace/images/SelectSimilar.png";
   }
}
