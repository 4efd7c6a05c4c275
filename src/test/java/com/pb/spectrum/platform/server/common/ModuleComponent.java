/*
 * Test component that records each lifecycle call in a list and writes that list as its debug
 * information.
 */
package com.pb.spectrum.platform.server.common;

import com.pb.spectrum.api.debug.DebugInfoProvider;
import com.pb.spectrum.api.lifecycle.Lifecycle;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A component of another module, handed in by module-context.xml: records its lifecycle calls.
 */
public class ModuleComponent implements Lifecycle, DebugInfoProvider {
  /**
   * Public and unsynchronized; tests read it directly after the context calls initialize or
   * deinitialize.
   */
  public final List<String> calls = new ArrayList<>();

  @Override
  public void initialize() {
    calls.add("initialize");
  }

  @Override
  public void deinitialize() {
    calls.add("deinitialize");
  }

  @Override
  public String getName() {
    // Used as the zip entry name in a debug dump.
    return "module.txt";
  }

  @Override
  public void writeDebugInfo(OutputStream out) throws IOException {
    // Writes, for example, calls=[initialize]; the stream is left open for the dump to close the
    // entry.
    out.write(("calls=" + calls).getBytes(StandardCharsets.UTF_8));
  }
}
