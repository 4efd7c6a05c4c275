package com.pb.spectrum.platform.server.common;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Starts the platform common server: its own context plus the Spring XML files given as arguments.
 */
public class Main {
  private static final Logger logger = LoggerFactory.getLogger(Main.class);
  /**
   * Loaded first, ahead of the files given on the command line.
   */
  private static final String CONTEXT = "classpath:platform-common-context.xml";

  public static void main(String[] args) throws InterruptedException {
    ConfigurableApplicationContext context = createContext(args);
    context.registerShutdownHook();
    logger.info("Platform common server started");
    // Joins itself, so main never returns; the shutdown hook closes the context when the JVM
    // exits.
    Thread.currentThread().join();
  }

  /**
   * @param contextFiles further Spring XML files: file paths, or classpath: locations
   */
  public static ConfigurableApplicationContext createContext(String... contextFiles) {
    return new FileSystemXmlApplicationContext(ArrayUtils.insert(0, contextFiles, CONTEXT)) {
      @Override
      protected Resource getResourceByPath(String path) {
        return new FileSystemResource(path);
      }
    };
  }
}
