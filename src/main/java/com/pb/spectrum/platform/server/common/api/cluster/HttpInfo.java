package com.pb.spectrum.platform.server.common.api.cluster;

/**
 * Holds the HTTP settings of a node.
 */
public class HttpInfo
{
    /**
     * Zero until setDefaultPort is called; the field has no other default.
     */
    private int defaultPort;

    /**
     * @return the HTTP port the node serves on
     */
    public int getDefaultPort()
    {
        return defaultPort;
    }

    public void setDefaultPort(int defaultPort)
    {
        this.defaultPort = defaultPort;
    }
}
