/*
 * Starts two EsClientServer instances, plain HTTP and HTTPS with a freshly made keystore, and one
 * Spring context shared by all tests. The context's factory builds StreamingService objects aimed
 * at either server's port. Each server keeps posted bodies in memory per path, answers 401 when
 * the Authorization header is missing and 404 for unposted paths.
 */
package com.pb.spectrum.platform.server.common.streaming;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.common.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Random;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs against the stand-in for the platform runtime's esclient endpoint, stubs/EsClientServer.java.
 */
class StreamingServiceTest {
  /**
   * Serves as both the store and key password, and the HTTPS server loads the keystore with it.
   */
  private static final String PASSWORD = "changeit";
  private static HttpServer http;
  private static HttpServer https;
  private static ConfigurableApplicationContext context;

  @BeforeAll
  static void start(@TempDir Path dir) throws Exception {
    String keystore = dir.resolve("esclient.p12").toString();
    // Generates a self-signed RSA key for CN=localhost, valid one day, into a PKCS12 file, using
    // the running JDK's keytool.
    Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
        "-genkeypair", "-alias", "esclient", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1",
        "-storetype", "PKCS12", "-keystore", keystore, "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
    // The HTTPS server below loads this keystore, so keytool must have finished and succeeded
    // first.
    assertEquals(0, keytool.waitFor());
    http = startEsClientServer(null);
    https = startEsClientServer(keystore);

    // The flags are in force only while the context is built and are cleared in finally so other
    // tests in this JVM don't see them.
    System.setProperty("encryption.self.signed.cert", "true");
    System.setProperty("encryption.trust.all.hosts", "true");
    try {
      context = Main.createContext();
    } finally {
      System.clearProperty("encryption.self.signed.cert");
      System.clearProperty("encryption.trust.all.hosts");
    }
  }

  private static HttpServer startEsClientServer(String keystore) throws Exception {
    // EsClientServer sits in the unnamed package, which a named package cannot import, so its
    // static start is called by reflection. Port 0 lets the system pick a free port, and a null
    // keystore gives plain HTTP.
    return (HttpServer) Class.forName("EsClientServer").getMethod("start", int.class, String.class, String.class)
        .invoke(null, 0, keystore, PASSWORD);
  }

  @AfterAll
  static void stop() {
    context.close();
    http.stop(0);
    https.stop(0);
  }

  private static StreamingService create(boolean useSSL) {
    HttpServer server = useSSL ? https : http;
    return context.getBean(StreamingServiceFactory.class).create("localhost", server.getAddress().getPort(), useSSL);
  }

  @ParameterizedTest(name = "useSSL={0}")
  @ValueSource(booleans = {false, true})
  void postedStreamsComeBackByteForByte(boolean useSSL) throws Exception {
    StreamingService service = create(useSSL);
    service.setAuthString("Basic dXNlcjpwYXNzd29yZA==");
    byte[] first = new byte[100_000];
    byte[] second = new byte[10_000];
    new Random(useSSL ? 1 : 2).nextBytes(first);
    new Random(useSSL ? 3 : 4).nextBytes(second);

    service.postStream("files/first.bin", new ByteArrayInputStream(first));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    service.getStream("files/first.bin", out);
    assertArrayEquals(first, out.toByteArray());

    try (OutputStream post = service.postStream("files/second.bin").getOutputStream()) {
      post.write(second);
    }
    try (InputStream in = service.getStream("files/second.bin").getInputStream()) {
      assertArrayEquals(second, in.readAllBytes());
    }

    // EsClientServer answers 404 for a path never posted; the service is expected to turn that
    // into an IOException.
    assertThrows(IOException.class, () -> service.getStream("files/never-posted.bin", new ByteArrayOutputStream()));
  }

  @Test
  void aRequestWithoutAuthStringIsRefused() {
    IOException refused = assertThrows(IOException.class, () -> create(false).getStream("files/first.bin"));
    // EsClientServer checks the Authorization header before the path, so this is 401 whether or
    // not another test has already posted first.bin.
    assertTrue(refused.getMessage().contains("401"), refused.getMessage());
    assertThrows(IOException.class, () -> create(false).postStream("files/refused.bin", new ByteArrayInputStream(new byte[10])));
  }
}
