package com.pb.spectrum.api.debug;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A component whose debug information goes into the server's debug dump.
 */
public interface DebugInfoProvider
{
    /**
     * @return the name of this provider's entry in the dump
     */
    String getName();

    /**
     * Writes the debug information to the stream, without closing it.
     */
    void writeDebugInfo(OutputStream out) throws IOException;
}
