/*
 * Creates a StreamingService for a host, port and SSL flag.
 */
package com.pb.spectrum.platform.server.common.streaming;

public interface StreamingServiceFactory {
	StreamingService create(String host, int port, boolean useSSL);
}
