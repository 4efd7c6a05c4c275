package com.pb.spectrum.platform.server.common;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides whether a host names this machine, and picks a concrete address when no specific one is
 * configured. isLocal(String) resolves the name and defers to isLocal(InetAddress), which compares
 * it with the local host and loopback addresses. resolveAddress scans the network interfaces for
 * the first usable non-loopback address.
 */
public class InetUtil {
  private static final Logger logger = LoggerFactory.getLogger(InetUtil.class);
  public static final String PREFER_IP4_STACK = "java.net.preferIPv4Stack";
  public static final String BIND_ALL = "0.0.0.0";

  public static boolean isLocal(InetAddress testInetAddress){
    if (testInetAddress==null){
      // A null address counts as local, matching the blank-host case in isLocal(String).
      return true;
    } else {
      try {
        // getByName(null) yields a loopback address and getLocalHost yields this machine's
        // host-name address. If resolution fails, the address is treated as not local.
        InetAddress localInetAddress = InetAddress.getByName(null);
        InetAddress thisInetAddress = InetAddress.getLocalHost();
        return testInetAddress.equals(thisInetAddress) || testInetAddress.equals(localInetAddress);
      } catch (UnknownHostException e) {
        return false;
      }
    }
  }

  public static boolean isLocal(String testHost){
    if (StringUtils.isBlank(testHost)){
      return true;
    } else {
      try {
        InetAddress testInetAddress = InetAddress.getByName(testHost);
        return isLocal(testInetAddress);
      } catch (UnknownHostException e) {
        return false;
      }
    }
  }

  public static String resolveAddress(String address) throws IOException {
    // This is true only when the system property is set to "true", ignoring case.
    boolean preferIpv4Stack = Boolean.getBoolean(PREFER_IP4_STACK);

    if (StringUtils.isEmpty(address) || address.startsWith("${") || address.equals(BIND_ALL)) {
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      while (networkInterfaces.hasMoreElements()) {
        NetworkInterface networkInterface = networkInterfaces.nextElement();
        if (!networkInterface.isLoopback() && networkInterface.getInterfaceAddresses().size() > 0) {
          List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
          Set<InetAddress> foundAddresses = new LinkedHashSet<>();
          for(InterfaceAddress interfaceAddress : interfaceAddresses){
            if(!preferIpv4Stack || interfaceAddress.getAddress() instanceof Inet4Address){
              foundAddresses.add(interfaceAddress.getAddress());
            }
          }

          // return the first one found
          if(foundAddresses.size() > 0) {
            if(foundAddresses.size() > 1) {
              logger.warn("Found multiple addresses on network interface. Defaulting to use first one.");
            }
            return foundAddresses.iterator().next().getHostAddress();
          }
        }
      }
      return InetAddress.getLoopbackAddress().getHostAddress();
    } else {
      return address;
    }
  }
}
