package com.welvitix.proxy;

import com.welvitix.procedure.CACheProcedureListener;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * What code below the workspace package may ask of the running workspace, without depending on
 * it: the open sample of a file, its shared view container and picture, and the listeners every
 * experiment gets. The running workspace is reached through {@link WorkspaceProxyContainer}.
 */
public interface WorkspaceProxy {

    /**
     * @param path the path of a sample file
     * @return the open sample (a ChemicalSample) of the file, or null when it is not open
     */
    Object getChemicalSample(String path);

    /**
     * @param path the path of a sample file
     * @return the shared view container of the open sample, or null when it is not open
     */
    Object getChemSampSharedContainer(String path);

    /**
     * @param chemicalSamplePath the path of a sample file
     * @return a picture of the open sample, or null when it is not open
     */
    BufferedImage getBufferedImage(String chemicalSamplePath);

    /**
     * @return the listeners every experiment is given (the experiment table among them)
     */
    ArrayList<CACheProcedureListener> getWellKnownCACheProcedureListeners();
}
