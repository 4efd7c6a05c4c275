/*
 * Holds the node's cluster settings. They are filled through setters and exposed read-only over
 * JMX by the annotated getters. start() must run after the setters. It replaces the configuration,
 * transaction and runtime addresses with resolved values and substitutes the HttpInfo default port
 * for any port not above zero. It then builds the agent identifier from the cluster address and
 * port and logs a summary. The seed list is parsed from a comma-separated string, and is later
 * used both to resolve seed IP addresses and to pick a seed that is not local.
 */
package com.pb.spectrum.platform.server.common.cluster;

import com.pb.spectrum.platform.server.common.InetUtil;
import com.pb.spectrum.platform.server.common.api.cluster.HttpInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Holds cluster-related information.
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.common:manager=ClusterInfo", description = "Cluster Information")
public class ClusterInfo
{
    private static final Logger logger = LoggerFactory.getLogger(ClusterInfo.class);
    private String  clusterName;
    private boolean clusterEnabled;
    private int     clusterPort;
    private String  configurationAddress;
    private int     configurationPort;
    private String  transactionAddress;
    private int     transactionPort;
    private String  runtimeAddress;
    private int     runtimePort;
    private HttpInfo httpInfo;
    private String agentIdentifier;
    /**
     * Starts as an immutable empty list, so without a setClusterSeeds call the seed getters return
     * nothing and getNonLocalNodeOfTheCluster returns null.
     */
    private List<String> clusterSeeds = Collections.emptyList();
    private String clusterAddress;

    /**
     * When any of the three ports is zero or negative, findPort reads httpInfo, so setHttpInfo
     * must have been called before this method in that case.
     */
    public void start()
            throws Exception
    {
        // resolve the configured addresses and fall back to the default port where none is set
        configurationAddress = InetUtil.resolveAddress(configurationAddress);
        configurationPort    = findPort(configurationPort);
        
        transactionAddress   = InetUtil.resolveAddress(transactionAddress);
        transactionPort      = findPort(transactionPort);
        
        runtimeAddress       = InetUtil.resolveAddress(runtimeAddress);
        runtimePort          = findPort(runtimePort);
        
        // Plain string concatenation: clusterAddress nodeA and clusterPort 7000 give nodeA_7000,
        // and an unset address gives null_7000.
        agentIdentifier = clusterAddress+"_"+clusterPort;
        
        StringBuilder clusterInfo = new StringBuilder();
        // A disabled cluster logs only the flag; name, seeds and addresses appear only when
        // clustering is enabled.
        if (clusterEnabled)
        {
            clusterInfo.append("\nEnabled=").append(clusterEnabled)
                       .append("\n  Name=").append(clusterName)
                       .append("\n  Seeds=").append(clusterSeeds)
                       .append("\n  Address=").append(clusterAddress)
                       .append("\n  RuntimeAddress=").append(runtimeAddress)
                       .append("\n  RuntimePort=").append(runtimePort);
        }
        else
        {
            clusterInfo.append("Enabled=").append(clusterEnabled);
        }
        
        logger.info("Cluster ("+clusterInfo.toString()+")");
    }
    
    public void setHttpInfo(HttpInfo httpInfo)
    {
        this.httpInfo = httpInfo;
    }
    
    public HttpInfo getHttpInfo()
    {
        return httpInfo;
    }
    
    @ManagedAttribute(description = "Agent identifier")
    public String getAgentIdentifier()
    {
        return agentIdentifier;
    }
    
    @ManagedAttribute(description = "Configuration node address")
    public String getConfigurationAddress()
    {
        return configurationAddress;
    }
    
    public void setConfigurationAddress(String configurationAddress)
    {
        this.configurationAddress = configurationAddress;
    }
    
    @ManagedAttribute(description = "Configuration node port")
    public int getConfigurationPort()
    {
        return configurationPort;
    }
    
    public void setConfigurationPort(int configurationPort)
    {
        this.configurationPort = configurationPort;
    }
    
    @ManagedAttribute(description = "Transaction node address")
    public String getTransactionAddress()
    {
        return transactionAddress;
    }
    
    public void setTransactionAddress(String transactionAddress)
    {
        this.transactionAddress = transactionAddress;
    }
    
    @ManagedAttribute(description = "Transaction node port")
    public int getTransactionPort()
    {
        return transactionPort;
    }
    
    public void setTransactionPort(int transactionPort)
    {
        this.transactionPort = transactionPort;
    }

    @ManagedAttribute(description = "Runtime node address")
    public String getRuntimeAddress()
    {
        return runtimeAddress;
    }
    
    public void setRuntimeAddress(String runtimeAddress)
    {
        this.runtimeAddress = runtimeAddress;
    }

    @ManagedAttribute(description = "Runtime node port")
    public int getRuntimePort()
    {
        return runtimePort;
    }
    
    public void setRuntimePort(int runtimePort)
    {
        this.runtimePort = runtimePort;
    }

    public void setClusterEnabled(boolean clusterEnabled)
    {
        this.clusterEnabled = clusterEnabled;
    }

    public void setClusterName(String clusterName)
    {
        this.clusterName = clusterName;
    }

    public int getClusterPort()
    {
        return clusterPort;
    }

    public void setClusterPort(int clusterPort)
    {
        this.clusterPort = clusterPort;
    }

    public boolean isClusterEnabled()
    {
        return clusterEnabled;
    }

    public void setClusterSeeds(String seedsString)
    {
        // Splits on commas and trims each entry, so " a, b ,c" becomes [a, b, c]. Null gives a new
        // empty list, while an empty string gives one empty entry, because split returns the whole
        // input when no comma is present.
        String[] seeds = seedsString!=null ? seedsString.split("[,]") : new String[]{};
        clusterSeeds = new ArrayList<String>();
        for(String seed : seeds)
        {
            clusterSeeds.add(seed!=null ? seed.trim() : null);
        }
    }

    public List<String> getClusterSeeds()
    {
        return clusterSeeds;
    }

    @ManagedAttribute(description = "Cluster Seeds IPs")
    public List<String> getClusterSeedsIP()
    {
        // Resolves every seed on each call instead of caching. The first seed that cannot be
        // resolved aborts the whole call with a RuntimeException, and no partial list is returned.
        List<String> seedsIP = new ArrayList<>();
        for(String seed : clusterSeeds)
        {
            try
            {
                InetAddress host = InetAddress.getByName(seed);
                seedsIP.add(host.getHostAddress());
            } catch (Exception e)
            {
                throw new RuntimeException("Could not resolve IP for this host name : " + seed);
            }
        }

        return seedsIP;
    }

    public void setClusterAddress(String clusterAddress)
    {
        this.clusterAddress = clusterAddress;
    }

    public String getClusterAddress()
    {
        return clusterAddress;
    }

    private int findPort(int port)
    {
        // Example: 8080 stays 8080, while 0 or -1 becomes the HttpInfo default port.
        return port>0 ? port : httpInfo.getDefaultPort();
    }

    public String getNonLocalNodeOfTheCluster()
    {
        // Returns the first seed, in the order given to setClusterSeeds, that InetUtil does not
        // report as local. Returns null when the list is empty or every seed is local.
        for(String node : clusterSeeds)
        {
            if(!InetUtil.isLocal(node))
            {
                return node;
            }
        }

        return null;
    }
}
