/*
 * Sends and receives byte streams over HttpURLConnection to a fixed esclient base path on one host
 * and port, optionally over HTTPS. Every request passes through connect, which builds the URL and
 * sets the headers; createGETConnection or createPOSTConnection then set the method and open the
 * connection. The GET and POST calls that take a stream copy the data themselves, then disconnect
 * reads the reply and closes the connection. The single-argument ones return the open stream and
 * leave reading, closing and the reply to the caller.
 */
package com.pb.spectrum.platform.server.common.streaming.impl;

import com.pb.spectrum.common.spring.web.SSLContextFactory;
import com.pb.spectrum.platform.server.common.streaming.StreamingService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamingServiceImpl implements StreamingService {
	private static final Logger logger = LoggerFactory.getLogger(StreamingService.class);

	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
	/**
	 * Used as both the copy buffer size and the chunk size when the caller gives none.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	private static final String ESCLIENT_PATH = "/managers/PlatformRuntime/esclient/v1.0/";
	private static final String GET_METHOD = "GET";
	private static final String POST_METHOD = "POST";

	private String host;
	private int port;
	private boolean useSSL;
	private SSLContextFactory sslContextFactory;
	/**
	 * Sent as Content-Type on every request, GET included; nothing here changes it.
	 */
	private String contentType = DEFAULT_CONTENT_TYPE;
	/**
	 * Null until setAuthString is called, and sent as the Authorization header on each later
	 * request.
	 */
	private String authString;
	
	 StreamingServiceImpl(String host, int port, boolean useSSL,SSLContextFactory sslContextFactory) {
		this.host = host;
		this.port = port;
		this.useSSL = useSSL;
		this.sslContextFactory = sslContextFactory;
	}

	@Override
	public void setAuthString(String value) {
		this.authString = value;
	}

	@Override
	public InputStreamResponse getStream(String path) throws IOException {
		HttpURLConnection connection = createGETConnection(path);
		// The connection is not disconnected here, so the caller must read and close this stream.
		return new InputStreamResponse(connection.getInputStream());
	}

	@Override
	public Response getStream(String path, OutputStream outputStream) throws IOException {
		HttpURLConnection connection = createGETConnection(path);
		Response response;
		try {
			InputStream inputStream = connection.getInputStream();
			// copyStream closes both streams, including the caller's outputStream.
			copyStream(inputStream, outputStream, DEFAULT_BUFFER_SIZE);
		} finally {
			// Runs even when the copy fails; an exception thrown by disconnect here replaces any
			// from the copy.
			response = disconnect(connection);
		}
		return response;
	}

	@Override
	public Response postStream(String path, InputStream inputStream) throws IOException {
		return postStream(path, inputStream, DEFAULT_BUFFER_SIZE);
	}

	@Override
	public Response postStream(String path, InputStream inputStream, int bufferSize) throws IOException {
		// bufferSize sets both the HTTP chunk length and the copy buffer length.
		HttpURLConnection connection = createPOSTConnection(path, bufferSize);
		Response response;
		try {
			// copyStream closes this stream, which ends the chunked request body before disconnect
			// reads the reply.
			BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
			copyStream(inputStream, outputStream, bufferSize);
		} finally {
			response = disconnect(connection);
		}
		return response;
	}

	@Override
	public OutputStreamResponse postStream(String path) throws IOException {
		// The caller writes and closes the returned stream, and the reply is never read here.
		HttpURLConnection connection = createPOSTConnection(path, DEFAULT_BUFFER_SIZE);
		return new OutputStreamResponse(connection.getOutputStream());
	}

	@Override
	public String toString() {
		return "StreamingService [host=" + host + ", port=" + port + ", useSSL=" + useSSL + ", contentType=" + contentType
				+ "]";
	}

	private HttpURLConnection createGETConnection(String path) throws IOException {
		HttpURLConnection connection = connect(path);
		connection.setRequestMethod(GET_METHOD);
		connection.connect();
		return connection;
	}

	private HttpURLConnection createPOSTConnection(String path, int bufferSize) throws IOException {
		HttpURLConnection connection = connect(path);
		connection.setRequestMethod(POST_METHOD);
		// This must be set before connect below, because the connection rejects streaming-mode
		// changes once it is open.
		connection.setChunkedStreamingMode(bufferSize);
		connection.connect();
		return connection;
	}

	private Response disconnect(HttpURLConnection connection) throws IOException {
		try {
			// Reading the reply completes the request; for an error status, getInputStream throws,
			// which leads to the status check below.
			InputStream connectionInput = connection.getInputStream();	
			BufferedReader in = new BufferedReader(new InputStreamReader(connectionInput));	
			String line;
			while ((line = in.readLine()) != null) {
			    // Each line of the reply body goes to standard output, not to the logger.
			    System.out.println(line);
			}
		
		} catch (IOException e) { 
			// a failure while draining an accepted response is not reported, an error status is
			if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw e;
			}
			return new Response();
		}  
		finally {
			// Runs on every path, including a rethrow, so the socket is released after each call.
			connection.disconnect();
		}


		return new Response();
	}

	private void copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
		try {
			byte[] buffer = new byte[bufferSize];
			int n;
			// read returns -1 only at end of stream, so the loop continues through any zero-length
			// reads.
			while ((n = input.read(buffer)) >= 0) {
				output.write(buffer, 0, n);
			}
			output.flush();
		} finally {
			// Both streams are closed even after a failed read or write, and errors from close are
			// swallowed.
			closeQuietly(input);
			closeQuietly(output);
		}
	}

	private HttpURLConnection connect(String path) throws IOException {
		try {
			logger.debug("Connecting to {}", path);

			String urlString = (useSSL ? "https" : "http") + "://" + host + ":" + port + ESCLIENT_PATH + path;
			URL url = new URL(urlString);

			HttpURLConnection connection;
			if (useSSL) {
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
				// A new SSLContext is built for each connection; its GeneralSecurityException is
				// rethrown below as an IOException.
				SSLContext sslContext = sslContextFactory.create();
				httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				if (sslContextFactory.isTrustAllHosts()) {
					// Hostname checking is dropped only when the factory reports trust-all-hosts.
					httpsURLConnection.setHostnameVerifier(new NoopHostnameVerifier());
				}
				connection = httpsURLConnection;
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			connection.setRequestProperty("Content-Type", this.contentType);

			// Asks the server to close the connection after each reply, so no connection is
			// reused.
			connection.setRequestProperty("Connection","Close");
			
			connection.setRequestProperty("Authorization",this.authString);

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			return connection;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * A null argument is ignored.
	 */
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}
}
