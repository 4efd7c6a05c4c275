/*
 * Exercises DebugManager both through its JMX MBean and directly: one zip entry per registered
 * provider, pruning to the newest dump files, and the FAILED state when a provider throws. Dump
 * files are found by their .zip suffix and sorted by name, which sorts them by age.
 */
package com.pb.spectrum.platform.server.common.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.debug.DebugInfoProvider;
import com.pb.spectrum.platform.server.common.Main;
import com.pb.spectrum.platform.server.common.dump.DebugManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

class DebugManagerMBeanTest {

  @Test
  void dumpWritesAZipEntryForEachRegisteredProvider(@TempDir File dir) throws Exception {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    ObjectName name = new ObjectName("com.pb.spectrum.platform.common:manager=DebugManager");
    // module-context.xml adds ModuleComponent, the only provider registered in this context.
    ConfigurableApplicationContext context = Main.createContext("classpath:module-context.xml");
    DebugManager debugManager = context.getBean(DebugManager.class);
    // Points dumps at the temporary folder through the MBean attribute; the same bean is used
    // directly after the context is closed.
    server.setAttribute(name, new Attribute("DumpFileLocation", dir.getPath()));
    server.invoke(name, "dump", null, null);

    try (ZipFile zip = new ZipFile(dumpFiles(dir).get(0))) {
      // One entry, so the common context itself registers no providers.
      assertEquals(1, zip.size());
      assertEquals("calls=[initialize]", new String(zip.getInputStream(zip.getEntry("module.txt")).readAllBytes()));
    }

    context.close();
    // Removes the first dump so get(0) below is the new one.
    for (File dump : dumpFiles(dir)) {
      Files.delete(dump.toPath());
    }
    debugManager.dump();
    try (ZipFile zip = new ZipFile(dumpFiles(dir).get(0))) {
      // No entries: closing the context removed ModuleComponent from the providers.
      assertEquals(0, zip.size());
    }
  }

  @Test
  void keepsOnlyTheNewestDumpFiles(@TempDir File dir) throws Exception {
    // Names follow the dump pattern, with timestamps that sort before any file written now.
    File older = new File(dir, "debug-dump-20000101-000000-000.zip");
    File old = new File(dir, "debug-dump-20000102-000000-000.zip");
    File other = new File(dir, "notes.txt");
    for (File file : List.of(older, old, other)) {
      Files.createFile(file.toPath());
    }
    DebugManager debugManager = new DebugManager();
    debugManager.setDumpFileFolder(dir);
    debugManager.setMaxDumpFilesToKeep(2);
    debugManager.dump();

    List<File> dumps = dumpFiles(dir);
    // Three matching files with 2 kept, so only older, the oldest, is deleted.
    assertEquals(2, dumps.size());
    assertEquals(old, dumps.get(0));
    // notes.txt does not match the dump prefix and suffix, so it is left alone.
    assertEquals(List.of(dumps.get(0), dumps.get(1), other), Arrays.asList(sorted(dir.listFiles())));
    assertEquals(DebugManager.DumpState.IDLE, debugManager.getState());
  }

  @Test
  void aFailingProviderLeavesTheStateFailed(@TempDir File dir) {
    DebugManager debugManager = new DebugManager();
    debugManager.setDumpFileFolder(dir);
    debugManager.register(new DebugInfoProvider() {
      @Override
      public String getName() {
        return "failing.txt";
      }

      @Override
      public void writeDebugInfo(OutputStream out) throws IOException {
        throw new IOException("cannot write");
      }
    });
    // The provider's IOException reaches the caller unchanged.
    assertThrows(IOException.class, debugManager::dump);
    // Deletion of old files is never reached, so the unset keep count plays no part.
    assertEquals(DebugManager.DumpState.FAILED, debugManager.getState());
  }

  private static List<File> dumpFiles(File dir) {
    return Arrays.asList(sorted(dir.listFiles((d, name) -> name.endsWith(".zip"))));
  }

  /**
   * Sorts in place and returns the same array.
   */
  private static File[] sorted(File[] files) {
    Arrays.sort(files);
    return files;
  }
}
