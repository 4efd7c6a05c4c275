/*
 * Checks that the lifecycle manager in the common context calls initialize when the context is
 * refreshed and deinitialize when it is closed, and that start wraps a failing initialize in
 * SpectrumRuntimeException keeping the original exception as cause.
 */
package com.pb.spectrum.platform.server.common.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.lifecycle.Lifecycle;
import com.pb.spectrum.platform.server.common.Main;
import com.pb.spectrum.platform.server.common.ModuleComponent;
import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class LifecycleManagerTest {

  @Test
  void initializesOnRefreshAndDeinitializesOnClose() {
    ConfigurableApplicationContext context = Main.createContext("classpath:module-context.xml");
    ModuleComponent component = context.getBean(ModuleComponent.class);
    // initialize already ran once while createContext refreshed the context.
    assertEquals(List.of("initialize"), component.calls);
    context.close();
    // Closing adds deinitialize after initialize, in that order.
    assertEquals(List.of("initialize", "deinitialize"), component.calls);
  }

  @Test
  void wrapsAFailingInitialize() {
    Exception failure = new Exception("cannot initialize");
    // Built outside any context, so start is called by hand below.
    LifecycleManager manager = new LifecycleManager();
    manager.setInitializes(List.of(new Lifecycle() {
      @Override
      public void initialize() throws Exception {
        throw failure;
      }

      @Override
      public void deinitialize() {
      }
    }));
    // assertSame shows the checked exception is wrapped as is, not copied or rewrapped twice.
    assertSame(failure, assertThrows(SpectrumRuntimeException.class, manager::start).getCause());
  }
}
