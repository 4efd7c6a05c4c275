package com.pb.spectrum.platform.server.common.process;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Handles registering and resolving multiple JDKs.
 * Keys are resolved by JDK id or by data model: 64 or 32
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.runtime:manager=JDKRegistry", description = "JDK Registry")
public class JDKRegistry {

    private static final Logger logger = LoggerFactory.getLogger(JDKRegistry.class);

    /**
     * A property that allows JDK keys to be overridden. If jdk.id=64 is specified
     * {@link #find(Properties)} will resolve the JDK registered under jdk.java.exe.64
     */
    public static final String JDK_ID_KEY = "jdk.id";

    /**
     * A property that allows JDK key resolution by arch data model (32 or 64)
     * in {@link #find(Properties)}
     */
    private static final String JDK_ARCH_DATA_MODEL = "jdk.arch.data.model";

    /**
     * Parts of the keys used for the JDK entries in jdks.properties
     */
    private static final String EXE_PROP = ".java.exe.";
    private static final String VM_PROP = ".vm.args.";
    private static final String JDK_JAVA_EXE = "jdk.java.exe.";

    /**
     * arch.data.model of the running JVM, either 32 or 64
     */
    private static final String JDK_ID_DEFAULT = readArchDataModel();

    /**
     * The name of the properties file, relative to the conf directory, that points to locations of java executables
     */
    private static final String JDKS_PROPERTIES_FILENAME = "/jdks.properties";
    /**
     * Static initializers run in textual order. JDK_ID_DEFAULT must stay declared above this line
     * and the static block, or they would see null.
     */
    private static final String DEFAULT_ARCH_MODEL = JDK_ID_DEFAULT;
    /**
     * Key of the running JVM, for example jdk.java.exe.64.
     */
    private static final String DEFAULT_JDK_PROPERTY = JDK_JAVA_EXE + DEFAULT_ARCH_MODEL;
    private static final Properties DEFAULT_JDK_PROPERTIES = new Properties();
    static {
        // find(null) uses these defaults, so it resolves to the running JVM's entry.
        DEFAULT_JDK_PROPERTIES.setProperty(JDK_ID_KEY, JDK_ID_DEFAULT);
    }
    
    private String confDir;

    public void setConfDir(String confDir) {
        this.confDir = confDir;
    }

    /**
     * Registered JDKs keyed by property name, for example: jdk.java.exe.64
     */
    private Map<String, JDKInfo> jdks = new HashMap<String, JDKInfo>();

    /**
     * Registers the running JVM and the JDKs listed in jdks.properties
     */
    public void start() throws Exception {

        Map<String, String> vmargs = new HashMap<String, String>();

        try {
            // The running JVM is registered first, and a jdks.properties entry with the same key
            // replaces it.
            String propertyName = DEFAULT_JDK_PROPERTY;
            String value = findJdkExe();
            JDKInfo jdkInfo = new JDKInfo();
            jdkInfo.setArchDataModel(DEFAULT_ARCH_MODEL);
            jdkInfo.setJavaExe(value);

            File javaExe = jdkInfo.getJavaExecutable();
            File parentDir = javaExe != null ? javaExe.getParentFile() : null;
            if (parentDir == null || !parentDir.exists()) {
                // A missing directory is only logged; the entry is still registered.
                logger.warn("In jdks.properties, java path for key [{}] doesn't exist: [{}]", propertyName, value);
            }

            this.jdks.put(propertyName, jdkInfo);

            Properties jdksProperties = loadJdkProperties();
            for (Object objName : jdksProperties.keySet()) {
                /**
                 * Parse a properties entry such as: jdk.java.exe.64 or
                 * jdk.vm.args.32
                 */
                propertyName = (String)objName;
                // Keys are expected as <jdk>.java.exe.<arch> or <jdk>.vm.args.<arch>. For
                // jdk.vm.args.32, jdk is "jdk" and archModel is "32".
                String archModel = JDKRegistry.parseArchDataModel(propertyName);
                String jdk = JDKRegistry.parseJdk(propertyName);

                value = jdksProperties.getProperty(propertyName);
                if (propertyName.contains(EXE_PROP)) {
                    jdkInfo = new JDKInfo();
                    jdkInfo.setArchDataModel(archModel);
                    jdkInfo.setJavaExe(value);

                    javaExe = jdkInfo.getJavaExecutable();
                    parentDir = javaExe != null ? javaExe.getParentFile() : null;
                    if (parentDir == null || !parentDir.exists()) {
                        logger.warn("In jdks.properties, java path for key [{}] doesn't exist: [{}]", propertyName, value);
                    }

                    this.jdks.put(propertyName, jdkInfo);

                }
                else if (propertyName.contains(VM_PROP)) {
                    // Maps VM args onto the executable key with the same prefix and suffix, for
                    // example jdk.vm.args.32 onto jdk.java.exe.32.
                    String key = jdk + EXE_PROP + archModel;
                    vmargs.put(key, value);
                }
                else {
                    logger.warn("Illegal property found in jdks.properties [{}]", propertyName);
                }
            }

            // Applied after the whole file is read, so the order of lines in the file does not
            // matter. Arguments with no matching executable key are dropped.
            for (String key : this.jdks.keySet()) {
                String args = vmargs.get(key);
                if (args != null) {
                    this.jdks.get(key).setVmArgs(args);
                }
            }

        }
        catch (FileNotFoundException e) {
            // Only a missing file is tolerated, and the running JVM stays registered. Other IO
            // errors propagate.
            logger.info("No alternate JDKs defined");
        }
    }

    private String findJdkExe() {
        String javaHome = System.getProperty("java.home");
        String javaExe = javaHome + "/bin/java";
        // A Windows os.name adds the .exe suffix, giving java.home/bin/java.exe.
        if (System.getProperty("os.name").startsWith("Windows")) {
            javaExe = javaExe + ".exe";
        }

        return javaExe;
    }

    /**
     * Clears the registered JDKs
     */
    public void stop() {
        this.jdks.clear();
    }

    /**
     * get all JDKs registered
     * 
     * @return a collection of JDKInfo objects
     */
    @ManagedAttribute(description = "List of JDKs")
    public Collection<JDKInfo> getJDKs() {
        // Returns a snapshot, so later registrations or stop are not reflected in it.
        return Collections.unmodifiableCollection(new ArrayList<>(this.jdks.values()));
    }

    /**
     * A helper method to resolve JDKs
     * 
     * @param jdkProperties
     *            Properties to be resolved into a JDK
     * @return the resolved JDK
     */
    public JDKInfo find(Properties jdkProperties) {

        if (jdkProperties == null) {
            jdkProperties = DEFAULT_JDK_PROPERTIES;
        }

        return findJDK(jdkProperties);
    }

    /*
     * Resolve the JDK version by key
     */
    private JDKInfo findJDK(Properties jdkProperties) {
        JDKInfo matchingJdk = null;
        String jdkId = jdkProperties.getProperty(JDK_ID_KEY);

        /**
         * Resolve JDK by key, by arch data
         */
        if (jdkId != null) {
            // jdk.id is tried first as a full key, then as the suffix after jdk.java.exe.
            matchingJdk = this.jdks.get(jdkId);
            if (matchingJdk == null) {
                /**
                 * It's the data model of the JVM (32 or 64)
                 */
                matchingJdk = this.jdks.get(JDK_JAVA_EXE + jdkId);
            }

            logger.debug("Resolved to JDK: {}", matchingJdk);
        }

        if (matchingJdk == null) {
            /**
             * Resolve by arch data model
             */
            String archDataModel = jdkProperties.getProperty(JDK_ARCH_DATA_MODEL);
            if (archDataModel != null) {
                Collection<JDKInfo> infos = this.jdks.values();
                // There is no break. When several JDKs share the data model, the last one in
                // HashMap iteration order wins, and that order is unspecified.
                for (JDKInfo info : infos) {
                    if (info.getArchDataModel().equals(archDataModel)) {
                        logger.debug("Resolved to JDK: {}", info);
                        matchingJdk = info;
                    }
                }
            }
        }

        /**
         * If we still haven't found it resort to default JDK
         */
        if (matchingJdk == null) {
            logger.debug("Resolving to default JDK");
            // Can still be null if start has not run or stop has cleared the map.
            matchingJdk = this.jdks.get(JDK_JAVA_EXE + JDK_ID_DEFAULT);
        }

        return matchingJdk;
    }

    private Properties loadJdkProperties() throws IOException {
        Properties jdks = new Properties();
        File jdksFile = new File(this.confDir + JDKS_PROPERTIES_FILENAME);
        try (InputStream inputStream = new FileInputStream(jdksFile)) {
            jdks.load(inputStream);
        }

        return jdks;
    }

    private static String parseArchDataModel(String propertyName) {
        String retValue = propertyName;

        // Returns the text after the last dot. A key with no dot is returned whole.
        int offset = propertyName.lastIndexOf('.');
        if (offset != -1) {
            retValue = propertyName.substring(offset + 1);
        }

        return retValue;
    }

    private static String parseJdk(String propertyName) {
        String retValue = propertyName;

        // Returns the text before the first dot, for example "jdk" from jdk.java.exe.64.
        int offset = propertyName.indexOf('.');
        if (offset != -1) {
            retValue = propertyName.substring(0, offset);
        }

        return retValue;
    }

    private static String readArchDataModel() {
        try {
            // A value of 0 means sun.arch.data.model is absent, so the VM name is checked instead.
            // Any value other than 64 counts as 32.
            int bits = Integer.getInteger("sun.arch.data.model", 0);
            if (bits == 0) {
                return System.getProperty("java.vm.name").toLowerCase().contains("64") ? "64" : "32";
            }
            else {
                return bits == 64 ? "64" : "32";
            }
        }
        // Fail safe: assume a 64 bit JVM
        catch (Throwable t) {
            return "64";
        }
    }
}
