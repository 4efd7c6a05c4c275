package com.pb.spectrum.platform.server.common;

import java.io.File;
import java.io.IOException;

/**
 * Holds the server's directories and settings. start() publishes them as system properties.
 */
public class CommonConfiguration {
	public final static String JAVA_TMP_DIR = "java.io.tmpdir";

	private String version;
	private String displayVersion;
	private String rootDir;
	private String configDir;
	private String modulesDir;
	private String microflowDir;
	private String deployDir;
	private String artifactsDir;
	private String typesDir;
	private String logsDir;
	private String importDir;
	private String resourcesDir;
	private String exportsDir;
	private String driversDir;
	private String helpUrl;
	private String archiveDir;
  private String wsNamespace;
  private String wsPackage;

	/**
	 * Taken from java.io.tmpdir when the object is built. There is no setter, so it always
	 * reflects that property.
	 */
	private String tmpDir = System.getProperty(JAVA_TMP_DIR);

	/**
	 * System.setProperty throws NullPointerException on a null value. Every field published here
	 * therefore has to be set before start() is called. rootDir is not published.
	 */
	public void start() {
		System.setProperty("g1.server.version", version);
		System.setProperty("g1.server.display.version", displayVersion);
		System.setProperty("g1.server.conf.dir", configDir);
    System.setProperty("g1.server.deploy.dir", deployDir);
    System.setProperty("g1.server.modules.dir", modulesDir);
    System.setProperty("g1.server.microflow.dir", microflowDir);
    System.setProperty("g1.server.artifacts.dir", artifactsDir);
    System.setProperty("g1.server.types.dir", typesDir);
    System.setProperty("g1.server.resource.dir", resourcesDir);
    System.setProperty("g1.server.log.dir", logsDir);
    System.setProperty("g1.server.import.dir", importDir);
    System.setProperty("g1.server.exports.dir", exportsDir);
    System.setProperty("g1.server.jdbc.drivers.dir", driversDir);
    System.setProperty("g1.server.tmp.dir", tmpDir);
    System.setProperty("g1.server.archive.dir", archiveDir);
    System.setProperty("spectrum.help.url", helpUrl);
    System.setProperty("spectrum.services.namespace", wsNamespace);
    System.setProperty("spectrum.services.package", wsPackage);
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *          the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the displayVersion
	 */
	public String getDisplayVersion() {
		return displayVersion;
	}

	/**
	 * @param displayVersion
	 *          the displayVersion to set
	 */
	public void setDisplayVersion(String displayVersion) {
		this.displayVersion = displayVersion;
	}

	/**
	 * @return the rootDir
	 */
	public String getRootDir() {
		return rootDir;
	}

	/**
	 * @param rootDir
	 *          the rootDir to set
	 */
	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	/**
	 * @return the configDir
	 */
	public String getConfigDir() {
		return configDir;
	}

	/**
	 * @param configDir
	 *          the configDir to set
	 */
	public void setConfigDir(String configDir) {
		// Directory setters store canonical paths. Relative and ".." segments are resolved against
		// the working directory, so "conf/../conf" and "conf" give the same stored value.
		this.configDir = getCanonicalPath(configDir);
	}

	/**
	 * @return the modulesDir
	 */
	public String getModulesDir() {
		return modulesDir;
	}

	/**
	 * @param modulesDir
	 *          the modulesDir to set
	 */
	public void setModulesDir(String modulesDir) {
		this.modulesDir = getCanonicalPath(modulesDir);
	}
	
  public String getMicroflowDir() {
    return microflowDir;
  }

  public void setMicroflowDir(String microflowDir) {
    this.microflowDir = getCanonicalPath(microflowDir);
  }

  /**
   * @return the deployDir
   */
  public String getDeployDir() {
    return deployDir;
  }

  /**
   * @param deployDir the deployDir to set
   */
  public void setDeployDir(String deployDir) {
    this.deployDir = getCanonicalPath(deployDir);
  }

  /**
   * @return the resourcesDir
   */
  public String getResourcesDir() {
    return resourcesDir;
  }

  /**
   * @param resourcesDir
   *          the resourcesDir to set
   */
  public void setResourcesDir(String resourcesDir) {
    this.resourcesDir = getCanonicalPath(resourcesDir);
  }

  /**
   * @return the logsDir
   */
  public String getLogsDir() {
    return logsDir;
  }

  /**
   * @param logsDir
   *          the logsDir to set
   */
  public void setLogsDir(String logsDir) {
    this.logsDir = getCanonicalPath(logsDir);
  }

  /**
   * @return the importDir
   */
  public String getImportDir() {
    return importDir;
  }

  /**
   * @param importDir the importDir to set
   */
  public void setImportDir(String importDir) {
    this.importDir = getCanonicalPath(importDir);
  }

  /**
   * @return the artifactsDir
   */
  public String getArtifactsDir() {
    return artifactsDir;
  }

  /**
   * @param artifactsDir the artifactsDir to set
   */
  public void setArtifactsDir(String artifactsDir) {
    this.artifactsDir = getCanonicalPath(artifactsDir);
  }

  /**
   * @return the typesDir
   */
  public String getTypesDir() {
    return typesDir;
  }

  /**
   * @param typesDir the typesDir to set
   */
  public void setTypesDir(String typesDir) {
    this.typesDir = getCanonicalPath(typesDir);
  }

  /**
   * @return the exportsDir
   */
  public String getExportsDir() {
    return exportsDir;
  }

  /**
   * @param exportsDir the exportsDir to set
   */
  public void setExportsDir(String exportsDir) {
    this.exportsDir = getCanonicalPath(exportsDir);
  }

  /**
   * @return the driversDir
   */
  public String getDriversDir() {
    return driversDir;
  }

  /**
   * @param driversDir the driversDir to set
   */
  public void setDriversDir(String driversDir) {
    this.driversDir = getCanonicalPath(driversDir);
  }

  /**
   * @return the tmpDir
   */
  public String getTmpDir() {
    return tmpDir;
  }

  public void setHelpUrl(String helpUrl) {
    this.helpUrl = helpUrl;
  }

  /**
   * Unlike the directory setters, this value is stored as given, without canonicalisation.
   */
  public void setArchiveDir(String archiveDir) {
    this.archiveDir = archiveDir;
  }

  public String getArchiveDir() {
    return archiveDir;
  }

  /**
   * IOException is rethrown unchecked so the setters keep plain signatures. A null path fails in
   * the File constructor with NullPointerException.
   */
  private String getCanonicalPath(String path) {
    try {
      return new File(path).getCanonicalPath();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public void setWsNamespace(String namespace) {
    this.wsNamespace = namespace;
  }

  public String getWsNamespace() {
    return wsNamespace;
  }

  public void setWsPackage(String wsPackage) {
    this.wsPackage = wsPackage;
  }

  public String getWsPackage() {
    return wsPackage;
  }
}
