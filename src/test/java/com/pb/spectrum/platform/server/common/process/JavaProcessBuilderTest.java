/*
 * Launches this class's main in a child JVM through JavaProcessBuilder. It expects one output line
 * showing that the classpath, the program parameter, the arg file's system property and the output
 * redirect all took effect.
 */
package com.pb.spectrum.platform.server.common.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.platform.server.common.ClassPath;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaProcessBuilderTest {

  /**
   * The child JVM's main: prints its parameter and a system property given in the arg file.
   */
  public static void main(String[] args) {
    System.out.println("param=" + args[0] + " fromArgFile=" + System.getProperty("fromArgFile"));
  }

  @Test
  void startsAChildJvmWithItsClasspathArgumentsAndRedirectedOutput(@TempDir Path dir) throws Exception {
    Path argFile = dir.resolve("vm.args");
    // Exit code 0 and the single expected line need the comment and blank lines to be skipped
    // rather than handed to the JVM.
    Files.write(argFile, List.of("# a comment", "", "-DfromArgFile=yes"));
    // The logs subdirectory does not exist yet in the fresh temp directory.
    File output = dir.resolve("logs/child.log").toFile();
    ClassPath classPath = new ClassPath();
    classPath.add(JavaProcessBuilderTest.class);

    Process process = new JavaProcessBuilder("child.test")
      .javaClass(JavaProcessBuilderTest.class.getName())
      .classpathEntry(classPath.toString())
      .argFile(argFile.toString())
      .addParam("hello")
      .redirectOutput(output)
      .start();

    assertEquals(0, process.waitFor());
    assertEquals(List.of("param=hello fromArgFile=yes"), Files.readAllLines(output.toPath()));
  }
}
