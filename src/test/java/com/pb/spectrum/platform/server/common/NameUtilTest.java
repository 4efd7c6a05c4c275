/*
 * Pins down NameUtil's name validation and encoding rules, and the small helpers Namespace and
 * IterableUtil, through worked inputs and outputs.
 */
package com.pb.spectrum.platform.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class NameUtilTest {

  @Test
  void validateNameReportsTheSameErrorsInBothForms() {
    // 1a<b breaks two rules at once: it starts with a digit and contains a less-than sign.
    List<String> errors = List.of("Stage must start with an alpha character: '1'",
        "Stage cannot contain character (<): 1a<b");
    assertEquals(errors, NameUtil.validateName("1a<b", "Stage"));
    ValidationResults results = NameUtil.validateName("1a<b", "Stage", ValidationErrorType.ERROR, "label");
    // Compared as sets, so the order of the two errors in ValidationResults does not matter.
    assertEquals(new TreeSet<>(errors), new TreeSet<>(results.getErrors()));

    // The XML prefix check ignores case: xmlName is rejected.
    assertEquals(List.of("Field cannot start with the letters 'XML'"), NameUtil.validateName("xmlName", "Field"));
    // A null name yields no errors rather than an exception.
    assertTrue(NameUtil.validateName(null, "Field").isEmpty());
    assertTrue(NameUtil.validateName("Good_name", "Field", ValidationErrorType.ERROR, "label").isSuccess());
  }

  @Test
  void encodesJavaAndXmlNames() {
    assertEquals("_class", NameUtil.encodeName("class"));
    // A leading digit gets an underscore in front: 12 becomes _12.
    assertEquals("_12", NameUtil.encodeName("12"));
    // Characters not allowed in a name, such as space and dollar, each become an underscore.
    assertEquals("a_b_c", NameUtil.encodeName("a b$c"));
    assertThrows(IllegalArgumentException.class, () -> NameUtil.encodeName(""));

    assertEquals("_1ab_c", NameUtil.encodeXmlElementName("1ab c"));
    // A leading hyphen is replaced, not prefixed, while inner dots and hyphens stay: -x.y-z
    // becomes _x.y-z.
    assertEquals("_x.y-z", NameUtil.encodeXmlElementName("-x.y-z"));
  }

  @Test
  void namespaceAppendsPackagesAndIterableUtilListsIterables() {
    Namespace namespace = new Namespace().append("com").append("pb");
    assertEquals("com.pb", namespace.getNamespace());
    // toString ends with a dot, ready for a class name to follow, while getNamespace does not.
    assertEquals("com.pb.", namespace.toString());
    assertEquals("", new Namespace().toString());
    assertThrows(IllegalArgumentException.class, () -> namespace.append(""));

    assertEquals(List.of("a"), IterableUtil.asList(Set.of("a")));
    // A null iterable gives null, not an empty list.
    assertNull(IterableUtil.asList(null));
  }
}
