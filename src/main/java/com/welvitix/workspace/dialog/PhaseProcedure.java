/*
 * Prepares the temporary run folder for a phase calculation. After the parent setup, it finds the
 * ".phase" folder next to the first input file and copies its contents into the temp folder. The
 * procedure id decides which phase_input_*.dat file is copied, and ".set" and ".xml" files are
 * left out. The constructor passes IComputeEngine.TransferrableFiles.CSF to CACheProcedure.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureData;
import com.welvitix.Util;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

public class PhaseProcedure extends CACheProcedure {

    private static final long serialVersionUID = -2924492911746621554L;


    public PhaseProcedure( ProcedureParams procedureParams ) throws IOException, DocumentException {
        super( procedureParams, IComputeEngine.TransferrableFiles.CSF );
    }


    @Override
    protected void preSetup( File tmpFolder, ProcedureData data, final boolean forceRecreateInput )
            throws IOException {
        super.preSetup( tmpFolder, data, forceRecreateInput );

        String phaseMode = m_procedureParams.getSelectedProcedure().getId();

        // copy input .phase folder contents to temp folder
        File mainInput = new File( m_procedureParams.getInputPaths()[0] );
        String parent = mainInput.getParent();
        String name = mainInput.getName();

        String filename = null;
        // A name with no dot, or with only a leading dot such as ".run", is kept whole; otherwise
        // the last extension is cut, so "mol.csf" gives "mol".
        int lastDotPos = name.lastIndexOf( '.' );
        if (lastDotPos == -1)
        {
            filename = name;
        }
        else if (lastDotPos == 0)
        {
            filename = name;
        }
        else
        {
            filename = name.substring( 0, lastDotPos );
        }

        // Example: the id "PhaseAdvance_SCF" becomes "phaseadvance_scf", then "advance_scf", then
        // "scf", which selects phase_input_scf.dat.
        phaseMode = phaseMode.toLowerCase();
        phaseMode = phaseMode.replaceAll( "phase", "" );
        phaseMode = phaseMode.replaceAll( "advance_", "" );

        File phaseFolder = new File( parent + Util.FILE_SEPARATOR + filename + ".phase" );
        // listFiles returns null when the path is not a directory, and the check below treats that
        // like a missing or empty folder.
        File[] filesToCopy = phaseFolder.listFiles();

        if (!phaseFolder.exists() || ((filesToCopy == null) || (filesToCopy.length < 1)))
        {
            throw new IOException( "Required settings for " + filename + " are not present." );
        }

        // copy correct phase_input_.dat file from user files to temp folder
        for (File file : filesToCopy)
        {
            // Of the phase_input_ files, only the one for the current mode is copied, matched
            // without regard to case; the ".set" and ".xml" checks do depend on case.
            String fileName = file.getName();
            if (fileName.startsWith( "phase_input_" ))
            {
                // copy only corresponding phase_input_?.dat file
                if (fileName.equalsIgnoreCase( "phase_input_" + phaseMode + ".dat" ))
                {
                    FileUtils.copyFileToDirectory( file, tmpFolder );
                }
                else
                {
                    continue; // ignore other phase_input_? files
                }
            }
            else if (fileName.endsWith( ".set" ) || fileName.endsWith( ".xml" ))
            {
                // don't copy setting and project files
                continue;
            }
            else
                FileUtils.copyFileToDirectory( file, tmpFolder ); // copy all other files
        }
    }
}
