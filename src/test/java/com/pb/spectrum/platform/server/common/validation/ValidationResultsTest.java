/*
 * Exercises ValidationResults: adding, deduplicating and merging errors, copying, and JAXB
 * marshalling with message keys and numbered placeholders. It also checks how
 * ValidationUtil.createMap keys its values.
 */
package com.pb.spectrum.platform.server.common.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

class ValidationResultsTest {

  @Test
  void addsAndMergesErrorsOnce() {
    ValidationResults results = new ValidationResults();
    assertTrue(results.isSuccess());
    // A fresh result is a success and returns null for its errors, not an empty list.
    assertNull(results.getValidationErrors());

    results.addError(ValidationErrorType.ERROR, "stage", "flow", "bad", "key", ValidationUtil.createMap("a"));
    // The identical second error is dropped, leaving one entry.
    results.addError(ValidationErrorType.ERROR, "stage", "flow", "bad", "key", ValidationUtil.createMap("a"));
    assertFalse(results.isSuccess());
    assertEquals(1, results.getValidationErrors().size());

    results.mergeResults(new ValidationResults(ValidationErrorType.WARNING, null, "warned"));
    results.mergeResults(ValidationErrorType.ERROR, "stage", null, List.of("bad", "worse"));
    assertEquals(Set.of("bad", "warned", "worse"), Set.copyOf(results.getErrors()));
    // Four entries: the first bad, warned, and bad and worse from the list merge. The merged bad
    // is kept as its own entry although its text repeats; Set.copyOf above hides that repeat.
    assertEquals(4, new ValidationResults(results).getValidationErrors().size());
  }

  @Test
  void marshalsToXmlWithMessageKeysAndPlaceholders() throws Exception {
    ValidationResults results = new ValidationResults();
    results.addError(ValidationErrorType.ERROR, "stage", "bad", "key.bad", ValidationUtil.createMap("a"));

    StringWriter xml = new StringWriter();
    // The JAXBElement supplies the root element name, results.
    JAXBContext.newInstance(ValidationResults.class).createMarshaller().marshal(
        new JAXBElement<>(new QName("results"), ValidationResults.class, results), xml);
    String text = xml.toString();
    assertTrue(text.contains("<success>false</success>"), text);
    assertTrue(text.contains("<errors><error>bad</error></errors>"), text);
    assertTrue(text.contains("<type>ERROR</type><label>stage</label><error>bad</error><messageKey>key.bad</messageKey>"), text);
    // createMap("a") yields key "0"; the fragments above also fix the element order type, label,
    // error, messageKey.
    assertTrue(text.contains("<placeHolderMap><entry><key>0</key><value>a</value></entry></placeHolderMap>"), text);
  }

  @Test
  void createMapKeysValuesByPosition() {
    // Keys are positions as strings starting at "0"; comparing as a list also expects insertion
    // order to be kept.
    assertEquals(List.of(Map.entry("0", "x"), Map.entry("1", "y")), List.copyOf(ValidationUtil.createMap("x", "y").entrySet()));
  }
}
