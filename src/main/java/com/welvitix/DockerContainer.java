package com.welvitix;

import java.io.File;
import java.io.Serializable;

/**
 * A Docker container an engine runs in for one experiment: the commands that create it (with
 * the work folder mounted at /WELVITIX), stop it and remove it.
 */
public class DockerContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    /** where the work folder is mounted in the container */
    public static final String MOUNT_POINT = "/WELVITIX";

    private final String m_containerName;

    /**
     * @param id a unique id (the experiment id); the container is named after it
     */
    public DockerContainer(String id) {
        m_containerName = "welvitix_" + id.replaceAll("[^A-Za-z0-9_.-]", "_").toLowerCase();
    }

    /** @return the container name */
    public String getContainerName() {
        return m_containerName;
    }

    /**
     * @param image the image
     * @param workDir the work folder, mounted at /WELVITIX
     * @return the command that creates and starts the container in the background
     */
    public String[] getCreateContainerCommand(String image, File workDir) {
        return new String[] {"docker", "run", "-d", "--name", m_containerName, "-v",
            workDir.getAbsolutePath() + ":" + MOUNT_POINT, "-w", MOUNT_POINT, image, "tail", "-f", "/dev/null"};
    }

    /** @return the command that stops the container */
    public String[] getStopContainerCommand() {
        return new String[] {"docker", "stop", m_containerName};
    }

    /** @return the command that removes the container */
    public String[] getRemoveContainerCommand() {
        return new String[] {"docker", "rm", "-f", m_containerName};
    }

    /**
     * @param all true to list intermediate images too
     * @return the command that lists local images, one "repository:tag" a line
     */
    public static String[] getDockerImagesCommand(boolean all) {
        if (all) {
            return new String[] {"docker", "images", "-a", "--format", "{{.Repository}}:{{.Tag}}"};
        }
        return new String[] {"docker", "images", "--format", "{{.Repository}}:{{.Tag}}"};
    }
}
