/*
 * Writes one timestamped zip file per dump call into the configured folder, with an entry for each
 * registered DebugInfoProvider, then prunes the folder to the newest dump files. Providers are
 * added and removed through register and unregister at any time, and a running dump iterates them
 * as a snapshot. The synchronized dump moves the volatile state through DUMPING to IDLE, or to
 * FAILED when an IOException or RuntimeException escapes and is rethrown. The dump folder must be
 * set before dump is called.
 */
package com.pb.spectrum.platform.server.common.dump;

import com.pb.spectrum.api.debug.DebugInfoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the debug information of the registered providers into a zip file, one entry a provider.
 */
public class DebugManager implements DebugRegistrar
{
    private static final Logger logger = LoggerFactory.getLogger(DebugManager.class);
    private static final String DUMP_FILE_PREFIX = "debug-dump-";
    private static final String DUMP_FILE_SUFFIX = ".zip";
    /**
     * Fixed-width, zero-padded fields, so comparing file names as strings orders the dumps by the
     * time they were written.
     */
    private static final String TIMESTAMP_FORMAT = "yyyyMMdd-HHmmss-SSS";

    public enum DumpState
    {
        IDLE, DUMPING, FAILED
    }

    /**
     * Copy-on-write, so register and unregister never disturb a dump in progress; its loop sees
     * the list as it was when the loop began.
     */
    private final List<DebugInfoProvider> providers = new CopyOnWriteArrayList<>();
    private File dumpFileFolder;
    /**
     * How many matching dump files deleteOldDumpFiles leaves in the folder, newest first.
     */
    private int maxDumpFilesToKeep;
    /**
     * Volatile so getState sees the latest value without taking the lock that dump holds.
     */
    private volatile DumpState state = DumpState.IDLE;

    @Override
    public void register(DebugInfoProvider provider)
    {
        providers.add(provider);
    }

    @Override
    public void unregister(DebugInfoProvider provider)
    {
        providers.remove(provider);
    }

    public synchronized void dump()
            throws IOException
    {
        state = DumpState.DUMPING;
        try
        {
            // Creates the folder and any missing parents first, so a new dump location works and
            // the listFiles call in deleteOldDumpFiles finds a directory.
            Files.createDirectories(dumpFileFolder.toPath());
            String timestamp = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
            File dumpFile = new File(dumpFileFolder, DUMP_FILE_PREFIX + timestamp + DUMP_FILE_SUFFIX);
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dumpFile)))
            {
                for (DebugInfoProvider provider : providers)
                {
                    // The provider's name becomes the entry name; ZipOutputStream throws a
                    // ZipException for a name already used in this file, which fails the whole
                    // dump.
                    out.putNextEntry(new ZipEntry(provider.getName()));
                    provider.writeDebugInfo(out);
                    out.closeEntry();
                }
            }
            logger.info("Wrote debug dump {}", dumpFile);
            // Runs only after the zip is closed, so the file just written is counted among those
            // kept.
            deleteOldDumpFiles();
            state = DumpState.IDLE;
        }
        catch (IOException | RuntimeException e)
        {
            state = DumpState.FAILED;
            throw e;
        }
    }

    /*
     * Dump file names start with their timestamp, so sorted by name they are sorted by age
     */
    private void deleteOldDumpFiles()
            throws IOException
    {
        File[] dumpFiles = dumpFileFolder.listFiles(
                (dir, name) -> name.startsWith(DUMP_FILE_PREFIX) && name.endsWith(DUMP_FILE_SUFFIX));
        Arrays.sort(dumpFiles);
        // With 3 matching files and 2 to keep, the loop runs once and deletes index 0, the oldest.
        for (int i = 0; i < dumpFiles.length - maxDumpFilesToKeep; i++)
        {
            Files.delete(dumpFiles[i].toPath());
        }
    }

    public File getDumpFileFolder()
    {
        return dumpFileFolder;
    }

    public void setDumpFileFolder(File dumpFileFolder)
    {
        this.dumpFileFolder = dumpFileFolder;
    }

    public int getMaxDumpFilesToKeep()
    {
        return maxDumpFilesToKeep;
    }

    public void setMaxDumpFilesToKeep(int maxDumpFilesToKeep)
    {
        this.maxDumpFilesToKeep = maxDumpFilesToKeep;
    }

    public DumpState getState()
    {
        return state;
    }
}
