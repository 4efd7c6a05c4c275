/*
 * Checks that a CompositeClassLoader with a null parent finds classes and resources only while the
 * loader holding them is added.
 */
package com.pb.spectrum.platform.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class CompositeClassLoaderTest {
  private static final String RESOURCE = "platform-common-context.xml";

  @Test
  void reachesClassesAndResourcesOnlyThroughItsAddedLoaders() throws Exception {
    ClassLoader added = CompositeClassLoaderTest.class.getClassLoader();
    // With a null parent, nothing reaches this loader except through add.
    CompositeClassLoader loader = new CompositeClassLoader(null, "com.pb.spectrum.test");

    loader.add(added);
    assertSame(CompositeClassLoaderTest.class, loader.loadClass(CompositeClassLoaderTest.class.getName()));
    assertNotNull(loader.getResource(RESOURCE));
    // Exactly one URL, so the resource is not found twice through different routes.
    assertEquals(1, Collections.list(loader.getResources(RESOURCE)).size());

    loader.removeClassLoader(added);
    // After removal the same lookups fail, showing no copy of the class was kept.
    assertThrows(ClassNotFoundException.class, () -> loader.loadClass(CompositeClassLoaderTest.class.getName()));
    assertNull(loader.getResource(RESOURCE));
  }
}
