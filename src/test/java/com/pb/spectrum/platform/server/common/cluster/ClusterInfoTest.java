/*
 * Checks the address and port values of the ClusterInfo bean and the factory beans that resolve
 * the node address and seed list. All tests share one context started before the first test and
 * closed after the last, so changes to the ClusterInfo bean, such as the seeds set in the first
 * test, stay visible to later tests.
 */
package com.pb.spectrum.platform.server.common.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.common.InetUtil;
import com.pb.spectrum.platform.server.common.Main;
import com.pb.spectrum.platform.server.common.network.IpAddressFactoryBean;
import com.pb.spectrum.platform.server.common.network.SeedAddressFactoryBean;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class ClusterInfoTest {
  private static ConfigurableApplicationContext context;

  @BeforeAll
  static void start() {
    context = Main.createContext();
  }

  @AfterAll
  static void stop() {
    context.close();
  }

  @Test
  void clusterInfoResolvesAddressesAndFallsBackToTheHttpPort() throws Exception {
    ClusterInfo clusterInfo = context.getBean(ClusterInfo.class);
    String address = clusterInfo.getClusterAddress();
    assertFalse(address.isEmpty());
    // Runtime and configuration addresses fall back to the cluster address when not set.
    assertEquals(address, clusterInfo.getRuntimeAddress());
    assertEquals(address, clusterInfo.getConfigurationAddress());
    assertEquals(8080, clusterInfo.getRuntimePort());
    // Both ports fall back to 8080, the HTTP port from the context.
    assertEquals(8080, clusterInfo.getTransactionPort());
    // The agent identifier is the cluster address joined to 5701 by an underscore.
    assertEquals(address + "_5701", clusterInfo.getAgentIdentifier());
    assertEquals(List.of("localhost"), clusterInfo.getClusterSeeds());
    // null because the only seed, localhost, is the local node.
    assertNull(clusterInfo.getNonLocalNodeOfTheCluster());

    // Spaces around each comma-separated seed are trimmed.
    clusterInfo.setClusterSeeds(" localhost , 127.0.0.2 ");
    assertEquals(List.of("localhost", "127.0.0.2"), clusterInfo.getClusterSeeds());
    // Each seed is resolved to its IP address, in the same order.
    assertEquals(List.of(InetAddress.getByName("localhost").getHostAddress(), "127.0.0.2"), clusterInfo.getClusterSeedsIP());
    assertEquals("127.0.0.2", clusterInfo.getNonLocalNodeOfTheCluster());
  }

  @Test
  void ipAddressIsKeptWhenConfiguredAndResolvedWhenEmpty() throws Exception {
    // The clusterAddress bean equals what an empty configured address resolves to.
    assertEquals(InetUtil.resolveAddress(""), context.getBean("clusterAddress"));
    IpAddressFactoryBean configured = new IpAddressFactoryBean();
    configured.setAddress("node1");
    // A configured address is returned as given, without a lookup.
    assertEquals("node1", configured.getObject());

    // without -Djava.net.preferIPv4Stack=true an interface address is still found where there is one
    boolean hasInterfaceAddress = false;
    for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      hasInterfaceAddress |= !networkInterface.isLoopback() && !networkInterface.getInterfaceAddresses().isEmpty();
    }
    // The wildcard address resolves to a non-loopback address exactly when a non-loopback
    // interface has an address.
    assertEquals(hasInterfaceAddress, !InetAddress.getByName(InetUtil.resolveAddress("0.0.0.0")).isLoopbackAddress());

    assertTrue(InetUtil.isLocal("localhost"));
    // A blank address counts as local.
    assertTrue(InetUtil.isLocal(" "));
  }

  @Test
  void seedAddressesGetTheDefaultPortWhereTheyHaveNone() {
    SeedAddressFactoryBean seeds = new SeedAddressFactoryBean();
    seeds.setAddresses("a, b:9");
    seeds.setDefaultPort(7);
    // A seed without a port gets the default: a becomes a:7, b:9 keeps its own, and the list is
    // joined without spaces.
    assertEquals("a:7,b:9", seeds.getObject());

    seeds.setAddresses("${cluster.seeds}");
    // An unresolved property placeholder is rejected rather than used as a host name.
    assertThrows(IllegalArgumentException.class, seeds::getObject);
  }
}
