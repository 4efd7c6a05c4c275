/*
 * Copies an Iterable into a new List in iteration order, and returns null for null input.
 */
package com.pb.spectrum.platform.server.common;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class IterableUtil {
  public static <T> List<T> asList(Iterable<T> iterables) {
    if(iterables == null) {
      return null;
    }

    return StreamSupport
      .stream(iterables.spliterator(), false)
      .collect(Collectors.toList());
  }
}
