// Stand-in for the Spectrum platform runtime's esclient endpoint, which StreamingService streams to and from.
// It is not the platform runtime: it keeps each posted body in memory under its path and returns it on GET.
// Run: java stubs/EsClientServer.java <port> [keystore.p12 password]   (with a PKCS12 keystore it serves HTTPS)

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class EsClientServer {
  static final String ESCLIENT_PATH = "/managers/PlatformRuntime/esclient/v1.0/";

  private final Map<String, byte[]> streams = new ConcurrentHashMap<>();

  public static void main(String[] args) throws Exception {
    HttpServer server = start(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
    System.out.println("esclient stand-in listening on " + server.getAddress() + (args.length > 2 ? " (HTTPS)" : ""));
  }

  /**
   * Starts the server on localhost; port 0 takes a free one. Requests are handled one at a time, in the order they come.
   */
  public static HttpServer start(int port, String keystore, String password) throws Exception {
    InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    HttpServer server;
    if (keystore == null) {
      server = HttpServer.create(address, 0);
    } else {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(keystore)) {
        keyStore.load(in, password.toCharArray());
      }
      KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagerFactory.init(keyStore, password.toCharArray());
      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
      HttpsServer httpsServer = HttpsServer.create(address, 0);
      httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
      server = httpsServer;
    }
    server.createContext(ESCLIENT_PATH, new EsClientServer()::handle);
    server.start();
    return server;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring(ESCLIENT_PATH.length());
    byte[] body = exchange.getRequestBody().readAllBytes();
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization == null || authorization.isBlank()) {
      exchange.sendResponseHeaders(401, -1);
    } else if ("POST".equals(exchange.getRequestMethod())) {
      streams.put(path, body);
      exchange.sendResponseHeaders(200, -1);
    } else if (!streams.containsKey(path)) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      byte[] stream = streams.get(path);
      exchange.sendResponseHeaders(200, stream.length > 0 ? stream.length : -1);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(stream);
      }
    }
    exchange.close();
  }
}
