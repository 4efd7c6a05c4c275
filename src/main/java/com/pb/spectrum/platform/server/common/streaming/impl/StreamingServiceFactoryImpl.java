/*
 * Builds a StreamingService for a given host, port and SSL choice, handing each one the
 * SSLContextFactory set through the setter.
 */
package com.pb.spectrum.platform.server.common.streaming.impl;

import com.pb.spectrum.common.spring.web.SSLContextFactory;
import com.pb.spectrum.platform.server.common.streaming.StreamingService;
import com.pb.spectrum.platform.server.common.streaming.StreamingServiceFactory;

public class StreamingServiceFactoryImpl implements
		StreamingServiceFactory {
	private SSLContextFactory sslContextFactory;

	public void setSslContextFactory(SSLContextFactory sslContextFactory) {
		this.sslContextFactory = sslContextFactory;
	}

	@Override
	public StreamingService create(String host, int port, boolean useSSL) {
		// Each call returns a new instance that shares one factory; with useSSL true, a factory
		// left null fails when the first connection is opened.
		return new StreamingServiceImpl(host, port, useSSL,this.sslContextFactory);
	}

}
