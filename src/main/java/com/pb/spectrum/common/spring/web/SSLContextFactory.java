package com.pb.spectrum.common.spring.web;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * Creates the SSL contexts of HTTPS clients.
 */
public class SSLContextFactory
{
    private boolean selfSignedCert;
    private boolean trustAllHosts;

    public void setSelfSignedCert(boolean selfSignedCert)
    {
        this.selfSignedCert = selfSignedCert;
    }

    public void setTrustAllHosts(boolean trustAllHosts)
    {
        this.trustAllHosts = trustAllHosts;
    }

    /**
     * create does not read this flag.
     */
    public boolean isTrustAllHosts()
    {
        return trustAllHosts;
    }

    /**
     * @return a context that trusts self-signed certificates where selfSignedCert is set, else the JVM's default
     */
    public SSLContext create()
            throws GeneralSecurityException
    {
        if (selfSignedCert)
        {
            // TrustSelfSignedStrategy accepts a chain of length one; longer chains go to the JVM's
            // default trust managers.
            return SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
        }
        // getDefault returns the JVM-wide shared context, not a new one.
        return SSLContext.getDefault();
    }
}
