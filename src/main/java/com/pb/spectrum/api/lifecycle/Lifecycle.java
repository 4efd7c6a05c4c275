package com.pb.spectrum.api.lifecycle;

/**
 * A component that is initialized when the server starts and deinitialized when it stops.
 */
public interface Lifecycle
{
    /**
     * Both may throw any exception; LifecycleManager wraps a failing initialize in
     * SpectrumRuntimeException.
     */
    void initialize() throws Exception;

    void deinitialize() throws Exception;
}
