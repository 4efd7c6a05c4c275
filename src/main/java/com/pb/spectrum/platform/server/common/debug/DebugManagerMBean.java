/*
 * JMX-managed front for DebugManager: each operation and attribute delegates directly to it. The
 * dump folder is converted between a String path and a File on the way in and out. dump() is
 * exposed as a JMX operation and also carries an Audit annotation.
 */
package com.pb.spectrum.platform.server.common.debug;

import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.platform.server.common.dump.DebugManager;

import java.io.File;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@PersistentManager(persistName = "debugManager")
@ManagedResource(objectName = "com.pb.spectrum.platform.common:manager=DebugManager", description = "Debug Manager")
public class DebugManagerMBean
{
    private DebugManager debugManager;

    public void setDebugManager(DebugManager debugManager)
    {
        this.debugManager = debugManager;
    }

    @ManagedOperation(description = "Dump debug information from server")
    @Audit(module = "Platform", objectType="Dump", level = AuditLogger.Level.INFO, event = "Write", tags = "Configuration")
    public synchronized void dump()
        throws Exception
    {
        debugManager.dump();
    }

    @ManagedAttribute(description = "Location of final dump file")
    public void setDumpFileLocation(String dumpFileLocation)
    {
        // Converts the JMX string path into a File; getDumpFileLocation turns it back with
        // File.toString.
        debugManager.setDumpFileFolder(new File(dumpFileLocation));
    }

    @ManagedAttribute(description = "Location of final dump file")
    public String getDumpFileLocation()
    {
        return debugManager.getDumpFileFolder().toString();
    }

    @ManagedAttribute(description = "Maximum dump files to keep")
    public void setMaxDumpFiles(int maxDumpFiles)
    {
        // The JMX attribute maxDumpFiles maps to DebugManager's maxDumpFilesToKeep setting.
        debugManager.setMaxDumpFilesToKeep(maxDumpFiles);
    }

    @ManagedAttribute(description = "Maximum dump files to keep")
    public int getMaxDumpFiles()
    {
        return debugManager.getMaxDumpFilesToKeep();
    }

    @ManagedAttribute(description = "Current state of debug dump process")
    public DebugManager.DumpState getState()
    {
        // Reports the DumpState value that DebugManager currently holds.
        return debugManager.getState();
    }
}
