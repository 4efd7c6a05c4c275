/*
 * Unchecked wrapper that carries another throwable as its cause.
 */
package com.pb.spectrum.platform.server.common.api;

public class SpectrumRuntimeException extends RuntimeException {

    public SpectrumRuntimeException(Throwable cause) {
        super(cause);
    }
}
