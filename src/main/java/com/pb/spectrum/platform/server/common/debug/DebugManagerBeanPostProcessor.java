/*
 * Spring post-processor that, after each bean is initialized, registers it with the DebugRegistrar
 * if it implements DebugInfoProvider. It unregisters such beans just before they are destroyed.
 * Every bean is returned as given, so other beans pass through untouched.
 */
package com.pb.spectrum.platform.server.common.debug;

import com.pb.spectrum.api.debug.DebugInfoProvider;
import com.pb.spectrum.platform.server.common.dump.DebugRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.DestructionAwareBeanPostProcessor;

public class DebugManagerBeanPostProcessor implements DestructionAwareBeanPostProcessor
{
    private static final Logger logger = LoggerFactory.getLogger(DebugManagerBeanPostProcessor.class);
    /**
     * Must be injected before any DebugInfoProvider bean finishes initialization, since both
     * callbacks dereference it for such beans.
     */
    private DebugRegistrar debugRegistrar;

    public void setDebugRegistrar(DebugRegistrar debugRegistrar)
    {
        this.debugRegistrar = debugRegistrar;
    }
    
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName)
            throws BeansException
    {
        // No work happens before initialization; registration waits until the bean's init
        // callbacks have run.
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName)
            throws BeansException
    {
        if (bean instanceof DebugInfoProvider)
        {
            logger.debug("Registering DebugInfoProvider: {}", bean);
            debugRegistrar.register((DebugInfoProvider) bean);
        }
        return bean;
    }

    @Override
    public void postProcessBeforeDestruction(Object bean, String beanName)
            throws BeansException
    {
        if (bean instanceof DebugInfoProvider)
        {
            logger.debug("Unregistering DebugInfoProvider: {}", bean);
            debugRegistrar.unregister((DebugInfoProvider) bean);
        }
    }
}
