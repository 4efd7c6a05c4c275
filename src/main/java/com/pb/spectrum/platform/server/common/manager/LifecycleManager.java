/*
 * Runs configured Spectrum lifecycle components through Spring's context lifecycle. The
 * initializes list runs in list order when start is called, either by Spring directly or from the
 * context-refreshed event. The deinitializes list runs in its own order when stop is called. The
 * running flag is the only shared state, and it changes only after every component in the list
 * being run has finished without throwing.
 */
package com.pb.spectrum.platform.server.common.manager;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

import java.util.Collections;
import java.util.List;

import org.springframework.context.ApplicationListener;
import org.springframework.context.Lifecycle;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;

/**
 * A class that makes spectrum lifecycle management possible.
 */
public class LifecycleManager implements ApplicationListener<ContextRefreshedEvent>, org.springframework.context.Lifecycle, Ordered {

    /**
     * Components that implement {@link com.pb.spectrum.api.lifecycle.Lifecycle}.
     */
    private List<com.pb.spectrum.api.lifecycle.Lifecycle> initializes = Collections.emptyList();
    /**
     * Kept apart from initializes, so stop can tear down a different set or order of components.
     * Both lists default to empty, so an unconfigured manager only toggles running.
     */
    private List<com.pb.spectrum.api.lifecycle.Lifecycle> deinitializes = Collections.emptyList();

    /**
     * Volatile because isRunning may be read on a thread other than the one that ran start or
     * stop.
     */
    private volatile boolean running;


    /**
     * Use (@Ref) on list items (of type com.pb.spectrum.api.lifecycle.Lifecycle)
     * in XML to initialize services.
     */
    public void setInitializes(List<com.pb.spectrum.api.lifecycle.Lifecycle> initializes) {
        this.initializes = initializes;
    }

    /**
     * Use (@Ref) on list items (of type com.pb.spectrum.api.lifecycle.Lifecycle)
     * in XML to deinitialize services when stopping.
     */
    public void setDeinitializes(List<com.pb.spectrum.api.lifecycle.Lifecycle> deinitializes) {
        this.deinitializes = deinitializes;
    }

    /**
     * If any initialize throws, the components after it are not run, running stays false, and the
     * cause is rethrown wrapped in SpectrumRuntimeException.
     */
    @Override
    public void start() {
        try {
            for (final com.pb.spectrum.api.lifecycle.Lifecycle initialize : this.initializes) {
                initialize.initialize();
            }
            this.running = true;
        }
        catch (final Exception e) {
            throw new SpectrumRuntimeException(e);
        }
    }

    @Override
    public void stop() {
        try {
            for (final com.pb.spectrum.api.lifecycle.Lifecycle deinitialize : this.deinitializes) {
                deinitialize.deinitialize();
            }
            this.running = false;
        }
        catch (final Exception e) {
            throw new SpectrumRuntimeException(e);
        }
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        this.start();
    }

    /**
     * Lowest precedence places this listener after any ordered listeners that have a higher
     * precedence.
     */
    @Override
    public int getOrder() {
        return Ordered.LOWEST_PRECEDENCE;
    }
}
