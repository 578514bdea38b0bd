/*
 * Looks up a chemical sample on PubChem. It writes InChI input for the sample into the temporary
 * working directory, runs InChI there, and opens the PubChem structure search for the resulting
 * InChI string in the desktop browser, using the chosen search mode as the query subtype. The
 * constructor fixes the sample and the mode, and execute does the whole run, returning null on
 * success or an error message otherwise.
 */
package com.welvitix.workspace.chemicaldatabase;

import com.commonplatform.dataio.InChiWorker;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PubchemQueryManager {

    private static Logger m_log = LogManager.getLogger(PubchemQueryManager.class);

    private String mode = null;

    private ChemicalSample chemicalSample = null;

    /**
     * The mode is meant to be one of these three values; it is placed as is as the query_subtype
     * of the search URL.
     */
    public static final String EXACT_MODE = "identity";
    public static final String SIMILARITY_MODE = "similarity";
    public static final String SUBSTRUCTURE_MODE = "substructure";

    public PubchemQueryManager(ChemicalSample chemicalSample, String mode){

        this.mode = mode;
        this.chemicalSample = chemicalSample;
    }

    /**
     * stepErrorMessage is set before each step so that a caught exception is reported with the
     * step that failed; for example, an IOException "x" from runINCHI gives "Could not execute
     * INCHI: x". When no InChI comes back, the worker's own error message is returned, or "Unknown
     * error" if it has none.
     */
    public String execute() {

        String stepErrorMessage = null;
        String errorMessage = null;
        File workdir = new File(WELVITIXPreferences.getCACheTmp());
        InChiWorker worker = new InChiWorker();
        try{

            stepErrorMessage = "Could not create INCHI input";
            worker.makeINCHIinput(chemicalSample, workdir );

            stepErrorMessage = "Could not execute INCHI";
            InChiWorker.Result inchiResult = worker.runINCHI(workdir);
            if( inchiResult.getInChi() != null ){

                stepErrorMessage = "Could not execute browser";
                runWebBrowser(URLEncoder.encode(inchiResult.getInChi(),"UTF-8"));
            }
            else if( inchiResult.getErrorMessage() != null ){

                errorMessage = inchiResult.getErrorMessage();
            }else{

                errorMessage = "Unknown error";
            }
        }catch(IOException e){

            m_log.error(e);
            errorMessage = stepErrorMessage + ": " + e.getLocalizedMessage();
        }catch(URISyntaxException use){

            m_log.error(use);
            errorMessage = stepErrorMessage + ": " + use.getLocalizedMessage();
        }
        return errorMessage;
    }

    private void runWebBrowser(String encodedInChiStructure) throws IOException, URISyntaxException {

        Desktop desktop = null;
        URI uri = null;
        String url =
                "https://pubchem.ncbi.nlm.nih.gov/search/#collection=compounds&query_type=structure&query_subtype=" +
                mode + "&query=";
        // Only the InChI is URL-encoded, while the mode is appended unchanged. Without desktop
        // support an IOException is thrown, which execute reports with the browser step prefix.
        uri = new URI(url + encodedInChiStructure);
        if (Desktop.isDesktopSupported()) {
            m_log.info( "Executing browser for " + uri.toString() );
            desktop = Desktop.getDesktop();
            desktop.browse(uri);
        } else {
            m_log.error("Browser not supported!");
            throw(new IOException("Browser not supported!" ));
        }
    }
}
