/*
 * Declares operations that fetch or send data by path as byte streams. The stream-bearing
 * responses hand an open InputStream or OutputStream to the caller, while a bare Response is
 * returned when the transfer has already been done.
 */
package com.pb.spectrum.platform.server.common.streaming;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamingService {

	/**
	 * The base Response holds no state; only its subclasses carry a stream.
	 */
	static class Response {
		public Response() throws IOException {

		}
	}

	static class InputStreamResponse extends Response {
		private InputStream inputStream;

		public InputStreamResponse(InputStream inputStream) throws IOException {
			this.inputStream = inputStream;
		}

		public InputStream getInputStream() {
			return inputStream;
		}
	}

	static class OutputStreamResponse extends Response {
		private OutputStream outputStream;

		public OutputStreamResponse(OutputStream outputStream) throws IOException {
			this.outputStream = outputStream;
		}

		public OutputStream getOutputStream() {
			return outputStream;
		}
	}

	void setAuthString(String string);
	InputStreamResponse getStream(String path) throws IOException;
	Response getStream(String path, OutputStream outputStream) throws IOException;
	Response postStream(String path, InputStream inputStream) throws IOException;
	Response postStream(String path, InputStream inputStream, int bufferSize) throws IOException;
	OutputStreamResponse postStream(String path) throws IOException;
}
