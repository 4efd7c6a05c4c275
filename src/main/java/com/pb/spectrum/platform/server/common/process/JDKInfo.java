package com.pb.spectrum.platform.server.common.process;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An encapsulating object that represents an available JDK for use by the platform
 */
public class JDKInfo implements Serializable {
    private File javaExe;
    private String archDataModel;
    private String vmArgs;
    
    /**
     * Sets the Java executable
     * 
     * @param  javaExe the java executable
     */
    public void setJavaExe(String javaExe) {
        // The path is wrapped as given and is not checked to exist here.
        this.javaExe = new File(javaExe);
    }
    
    /**
     * Sets the datamodel of the JDK
     * 
     * @param archDataModel
     *            can be "32" (x86) or "64" (x64)
     */
    public void setArchDataModel(String archDataModel) {
        // JDKRegistry compares this value with equals, so it must match the requested model
        // exactly.
        this.archDataModel = archDataModel;
    }

    /**
     * Sets VM arguments like heap size, etc
     * 
     * @param vmArgs
     *            the memory, etc for each JDK..arch
     */
    public void setVmArgs(String vmArgs) {
        this.vmArgs = vmArgs;
    }

    /**
     * Gets the JDK VM Arguments
     * 
     * @return a list of java vm arguments
     */
    public List<String> getVmArgs() {
        // Null rather than an empty list when no VM arguments were set.
        List<String> result = null;
        if (this.vmArgs != null) {
            // Splits on each single whitespace character, so two spaces in a row yield an empty
            // argument. The returned list cannot be modified.
            result = Collections.unmodifiableList(Arrays.asList(this.vmArgs.split("\\s")));
        }
        return result;
    }
    
    /**
     * Returns the Java executable
     * @return the java executable
     */
    public File getJavaExecutable() {
        return this.javaExe;
    }
    
    /**
     * Returns the data model
     * @return the data model
     */
    public String getArchDataModel() {
        return this.archDataModel;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "JDKInfo [archDataModel=" + this.archDataModel + ", javaExe=" + javaExe + ", vmArgs=" + this.vmArgs + "]";
    }
}
