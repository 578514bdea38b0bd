package com.commonplatform.plugin;

/**
 * Progress of downloading the results of a remote procedure.
 */
public interface RemoteProcedureListener {

    /**
     * @param procedureID the procedure
     * @param fileName the file being downloaded
     * @param downloadedFileSize bytes of this file received
     * @param fileSize size of this file
     * @param attempt number of the attempt
     * @param downloadedTotalSize bytes of all files received
     * @param totalSize size of all files
     * @return false to cancel the download
     */
    boolean downloaded(String procedureID, String fileName, long downloadedFileSize, long fileSize,
            int attempt, long downloadedTotalSize, long totalSize);
}
