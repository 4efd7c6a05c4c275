/*
 * Captures what creating and closing the Spring context writes to System.err. It expects the
 * self-signed and trust-all warnings only when encryption.enabled is true as well.
 */
package com.pb.spectrum.platform.server.common.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.common.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EncryptionInfoTest {
  private static final String SELF_SIGNED_WARNING = "Self Signed Certificates flag is enabled";
  private static final String TRUST_ALL_WARNING = "Trust All Hosts flag is enabled";

  @Test
  void warnsOfInsecureFlagsOnlyWithEncryptionEnabled() {
    System.setProperty("encryption.self.signed.cert", "true");
    System.setProperty("encryption.trust.all.hosts", "true");
    try {
      String log = startLog();
      assertFalse(log.contains(SELF_SIGNED_WARNING) || log.contains(TRUST_ALL_WARNING), log);

      // Both flags are still set from above, so this property is the only difference between the
      // two captures.
      System.setProperty("encryption.enabled", "true");
      log = startLog();
      assertTrue(log.contains(SELF_SIGNED_WARNING) && log.contains(TRUST_ALL_WARNING), log);
    } finally {
      // Cleared in finally so these flags don't leak into other tests that share this JVM.
      System.clearProperty("encryption.self.signed.cert");
      System.clearProperty("encryption.trust.all.hosts");
      System.clearProperty("encryption.enabled");
    }
  }

  /**
   * @return what the start of the context logs (slf4j-simple writes to System.err)
   */
  private static String startLog() {
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try {
      Main.createContext().close();
    } finally {
      // Restored even if building or closing the context throws, so later output isn't swallowed.
      System.setErr(err);
    }
    return log.toString();
  }
}
