/*
 * A button labelled from ResourceManager whose submitProcedure queues an analysis job. It builds a
 * procedure over the given map file and writes the analyzer's settings into the procedure's work
 * directory. It then attaches that settings file to the first step, registers the procedure in the
 * shared table model and dispatches it.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.commonplatform.iplugin.IComputeEngine;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.IAnalyzer;
import com.welvitix.workspace.md.analysis.IAnalyzerXY;
import com.welvitix.workspace.md.analysis.Method;
import com.welvitix.workspace.md.analysis.VoroFunc;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.xml.transform.TransformerConfigurationException;

import org.dom4j.DocumentException;
import org.xml.sax.SAXException;

public class SubmitButton extends JButton
{
	private static final long serialVersionUID = 1L;

 public SubmitButton()
 {  super(ResourceManager.getString("ANA_COND_SUBMIT"));
 
 }
 
 /**
  * The settings file is written before the procedure is registered and handed to the dispatcher.
  * Only IAnalyzerXY and VoroFunc analyzers write it; for any other analyzer, the file name is
  * still attached even though nothing is written here. The finally block closes the writer even
  * when writeSettings throws, and the exception then propagates to the caller.
  */
 public void submitProcedure(Method method, File mapFile,IAnalyzer analyzer) throws DocumentException,IOException,SAXException,TransformerConfigurationException
  { String[] inputPath=new String[]{mapFile.getAbsolutePath()};

   IndexElement selectedProcedure=new IndexElement("MDAnalysisUserDefined");
   ProcedureParams params=new ProcedureParams(inputPath,selectedProcedure,"localhost");
   
    
    CACheProcedure procedure=new CACheProcedure(params, IComputeEngine.TransferrableFiles.EXTERNAL_MD_MAP);
    procedure.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, false);
    procedure.setSpecialRequest(CACheProcedure.SpecialRequest.DELIST_ON_FINISH, true);
    procedure.setSpecialRequest(CACheProcedure.SpecialRequest.REQUEST_VISIBLE_EXPLORER, true);
   
   // The file is named after method.name() with a .set suffix, inside the work directory that the
   // procedure reports.
   File analysisSettingsFile=new File(procedure.getWorkDir(),method.name()+".set");
      
   if(analyzer instanceof IAnalyzerXY)
   { PrintWriter pw=null;
     try
      { pw=new PrintWriter(analysisSettingsFile);
	      
       ((IAnalyzerXY)analyzer).writeSettings(pw);
       }
      finally
      { if(pw!=null) pw.close();
       }
     }
    else if(analyzer instanceof VoroFunc)
    { ((VoroFunc)analyzer).writeSettings(analysisSettingsFile);
    }
    
    procedure.getStep(0).addFile(analysisSettingsFile.getName(),  IComputeEngine.TransferrableFiles.SETTINGS);
	    
    ProcedureTableModel.getInstance().registerProcedure(procedure);
    
    ProcedureDispatcher.getInstance().runProcedure(procedure,true);
  } 
}
