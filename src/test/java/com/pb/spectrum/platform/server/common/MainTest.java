/*
 * Starts the common server context through Main.createContext and checks the system properties it
 * publishes, the MBeans it registers, and that an extra context file given by an absolute path is
 * loaded. Each test closes its context with try-with-resources.
 */
package com.pb.spectrum.platform.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class MainTest {

  @Test
  void startPublishesServerDirectoriesAndRegistersMBeans() throws Exception {
    try (ConfigurableApplicationContext context = Main.createContext()) {
      // The expected directories are built from the canonical form of server.root.dir, so a
      // relative or symlinked root still compares equal.
      String root = new File(System.getProperty("server.root.dir")).getCanonicalPath();
      assertEquals(root + File.separator + "conf", System.getProperty("g1.server.conf.dir"));
      assertEquals(root + File.separator + "logs", System.getProperty("g1.server.log.dir"));
      assertEquals(System.getProperty("java.io.tmpdir"), System.getProperty("g1.server.tmp.dir"));
      assertEquals("1.0.0", System.getProperty("g1.server.version"));

      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      // Each name must be registered by the time createContext returns.
      for (String name : new String[] {"com.pb.spectrum.platform.common:manager=ClusterInfo",
          "com.pb.spectrum.platform.runtime:manager=JDKRegistry", "com.pb.spectrum.platform.common:manager=DebugManager"}) {
        assertTrue(server.isRegistered(new ObjectName(name)), name);
      }
    }
  }

  @Test
  void loadsAContextFileGivenByItsAbsolutePath() {
    // Loads because the override in Main.createContext maps the path straight to a
    // FileSystemResource.
    String path = new File("src/test/resources/module-context.xml").getAbsolutePath();
    try (ConfigurableApplicationContext context = Main.createContext(path)) {
      // initialize ran once during refresh; deinitialize has not yet run because the context is
      // still open here.
      assertEquals(List.of("initialize"), context.getBean(ModuleComponent.class).calls);
    }
  }
}
