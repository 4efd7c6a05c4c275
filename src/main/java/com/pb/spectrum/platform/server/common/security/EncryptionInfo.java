/*
 * Holds boolean flags set through the setters and, when start is called, logs warnings if
 * encryption is enabled and any self-signed-certificate or trust-all-hosts flag is set in the
 * general, HTTP, caching or indexing groups. Only start reads the fields, so every setter must run
 * before it for the warnings to match the configuration.
 */
package com.pb.spectrum.platform.server.common.security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptionInfo {
	private static final Logger logger = LoggerFactory.getLogger(EncryptionInfo.class);

	/**
	 * Defaults to false, so start does nothing unless setEncryptionEnabled(true) ran first.
	 */
	private boolean encryptionEnabled;
	private boolean selfSignedCert = false;
	private boolean trustAllHosts = false;
	
	private boolean httpSelfSignedCert;
	private boolean httpTrustAllHosts;
	private boolean cachingSelfSignedCert;
	private boolean cachingTrustAllHosts;
	private boolean indexingSelfSignedCert;
	private boolean indexingTrustAllHosts;
	
	public void setEncryptionEnabled(boolean encryptionEnabled) {
		this.encryptionEnabled = encryptionEnabled;
	}

	public void setSelfSignedCert(boolean selfSignedCert) {
		this.selfSignedCert = selfSignedCert;
	}

	public void setTrustAllHosts(boolean trustAllHosts) {
		this.trustAllHosts = trustAllHosts;
	}

	public void setHttpSelfSignedCert(boolean httpSelfSignedCert) {
		this.httpSelfSignedCert = httpSelfSignedCert;
	}

	public void setHttpTrustAllHosts(boolean httpTrustAllHosts) {
		this.httpTrustAllHosts = httpTrustAllHosts;
	}

	public void setCachingSelfSignedCert(boolean cachingSelfSignedCert) {
		this.cachingSelfSignedCert = cachingSelfSignedCert;
	}

	public void setCachingTrustAllHosts(boolean cachingTrustAllHosts) {
		this.cachingTrustAllHosts = cachingTrustAllHosts;
	}

	public void setIndexingSelfSignedCert(boolean indexingSelfSignedCert) {
		this.indexingSelfSignedCert = indexingSelfSignedCert;
	}

	public void setIndexingTrustAllHosts(boolean indexingTrustAllHosts) {
		this.indexingTrustAllHosts = indexingTrustAllHosts;
	}

	public void start() {
		// With encryption disabled no warning is logged, whatever the other flags say.
		if (!encryptionEnabled) return;
		
		// Any one of the four flags is enough, and the warning is logged once; for example, only
		// cachingSelfSignedCert true still logs it.
		if(selfSignedCert || httpSelfSignedCert || cachingSelfSignedCert || indexingSelfSignedCert) {
			logger.warn("### Self Signed Certificates flag is enabled. This could pose a security risk ###");
		}
		// This check is independent of the one above, so both warnings can appear in one call.
		if(trustAllHosts || httpTrustAllHosts || cachingTrustAllHosts || indexingTrustAllHosts) {
			logger.warn("### Trust All Hosts flag is enabled. This could pose a security risk ###");
		}
	}
}
