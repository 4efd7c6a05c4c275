/*
 * Checks that JDKRegistry, taken from a Spring context built by Main, registers the running JVM
 * plus each JDK listed in conf/jdks.properties. It also checks that lookups by jdk.id or
 * jdk.arch.data.model work, that unknown ids fall back to the running JVM, and that the list is
 * exposed over JMX. A second test runs this class's main in a child JVM, where a registry built by
 * hand reports which data model find(null) picks.
 */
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
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

class JDKRegistryTest {

  @Test
  void registersTheRunningJvmAndTheJdksOfTheConfDirectory() throws Exception {
    // server.root.dir must be set for the test JVM; the file is written before createContext so
    // the context's registry can read it.
    File jdksFile = new File(System.getProperty("server.root.dir"), "conf/jdks.properties");
    jdksFile.getParentFile().mkdirs();
    // One entry with id 32; its vm.args value is expected to be split on spaces into two
    // arguments.
    Files.write(jdksFile.toPath(), List.of("jdk.java.exe.32=/opt/jdk32/bin/java", "jdk.vm.args.32=-Xmx256m -Xss1m"));
    try (ConfigurableApplicationContext context = Main.createContext()) {
      JDKRegistry registry = context.getBean(JDKRegistry.class);

      JDKInfo running = registry.find(null);
      assertEquals(new File(System.getProperty("java.home"), "bin/java"), running.getJavaExecutable());
      JDKInfo jdk32 = registry.find(properties("jdk.id", "32"));
      assertNotSame(running, jdk32);
      assertEquals(List.of("-Xmx256m", "-Xss1m"), jdk32.getVmArgs());
      assertSame(jdk32, registry.find(properties("jdk.arch.data.model", "32")));
      // An id with no entry is expected to return the running JVM, not null.
      assertSame(running, registry.find(properties("jdk.id", "unknown")));

      // a JMX console reads the JDKs attribute in serialized form
      Object jdks = ManagementFactory.getPlatformMBeanServer().getAttribute(
          new ObjectName("com.pb.spectrum.platform.runtime:manager=JDKRegistry"), "JDKs");
      // Throws NotSerializableException if any part of the attribute value cannot be serialized,
      // which fails the test.
      new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(jdks);
      // Two: the running JVM and the id 32 entry.
      assertEquals(2, ((Collection<?>) jdks).size());

      registry.stop();
      assertTrue(registry.getJDKs().isEmpty());
    } finally {
      // Deleted even when an assertion fails, so later contexts in this JVM don't pick up the
      // extra JDK; the conf directory stays.
      Files.delete(jdksFile.toPath());
    }
  }

  /**
   * The child JVM's main: prints the data model of the JDK that find(null) resolves to.
   */
  public static void main(String[] args) throws Exception {
    JDKRegistry registry = new JDKRegistry();
    // Built without Spring, so the conf directory must be set before start.
    registry.setConfDir(args[0]);
    registry.start();
    System.out.println("default=" + registry.find(null).getArchDataModel());
  }

  @Test
  void aJvmOf32BitsIsTheDefaultJdk(@TempDir Path dir) throws Exception {
    File output = dir.resolve("child.log").toFile();
    Process process = new JavaProcessBuilder("jdk.test")
      .javaClass(JDKRegistryTest.class.getName())
      .classpathEntry(System.getProperty("java.class.path"))
      .addArg("-Dsun.arch.data.model=32")
      .addParam(dir.toString())
      .redirectOutput(output)
      .start();

    process.waitFor();
    List<String> lines = Files.readAllLines(output.toPath());
    // Uses contains rather than equals, so other lines from the child don't fail the test; the
    // exit code is not checked.
    assertTrue(lines.contains("default=32"), lines.toString());
  }

  private static Properties properties(String key, String value) {
    Properties properties = new Properties();
    properties.setProperty(key, value);
    return properties;
  }
}
