package com.pb.spectrum.platform.server.common.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.common.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class JDKRegistryTest {

  @Test
  void registersTheRunningJvmAndTheJdksOfTheConfDirectory() throws Exception {
    File jdksFile = new File(System.getProperty("server.root.dir"), "conf/jdks.properties");
    jdksFile.getParentFile().mkdirs();
    Files.write(jdksFile.toPath(), List.of("jdk.java.exe.32=/opt/jdk32/bin/java", "jdk.vm.args.32=-Xmx256m -Xss1m"));
    try (ConfigurableApplicationContext context = Main.createContext()) {
      JDKRegistry registry = context.getBean(JDKRegistry.class);

      JDKInfo running = registry.find(null);
      assertEquals(new File(System.getProperty("java.home"), "bin/java"), running.getJavaExecutable());
      JDKInfo jdk32 = registry.find(properties("jdk.id", "32"));
      assertNotSame(running, jdk32);
      assertEquals(List.of("-Xmx256m", "-Xss1m"), jdk32.getVmArgs());
      assertSame(jdk32, registry.find(properties("jdk.arch.data.model", "32")));
      assertSame(running, registry.find(properties("jdk.id", "unknown")));

      // a JMX console reads the JDKs attribute in serialized form
      Object jdks = ManagementFactory.getPlatformMBeanServer().getAttribute(
          new ObjectName("com.pb.spectrum.platform.runtime:manager=JDKRegistry"), "JDKs");
      new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(jdks);
      assertEquals(2, ((Collection<?>) jdks).size());

      registry.stop();
      assertTrue(registry.getJDKs().isEmpty());
    } finally {
      Files.delete(jdksFile.toPath());
    }
  }

  private static Properties properties(String key, String value) {
    Properties properties = new Properties();
    properties.setProperty(key, value);
    return properties;
  }
}
