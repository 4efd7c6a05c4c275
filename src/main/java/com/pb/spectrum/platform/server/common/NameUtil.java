/*
 * Checks names against naming rules and rewrites arbitrary strings into Java identifiers or XML
 * element names. Both validateName overloads run the same three checks: the first character must
 * be a letter, the name must contain no character from INVALID_CHARS, and it must not start with
 * "XML" in any case. One overload returns plain messages; the other records typed errors with
 * message keys. The encode methods reject no characters; they replace the bad ones with
 * underscores. The keyword set is filled once in the static block and is only read after that.
 */
package com.pb.spectrum.platform.server.common;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationMessageConstants;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NameUtil {
  private static final String XML = "XML";
  /**
   * Each character from this string found in a name produces its own error, reported in this
   * string's order.
   */
  private static String INVALID_CHARS = " <>{}[]();:,=&\\/#";
  /**
   * Holds Java reserved words plus the literals null, true and false. encodeName prefixes an
   * underscore to an exact match.
   */
  private static Set<String> keyWords = new HashSet<>();
  private static final String REPLACEMENT_CHARACTER = "_";
  private static final String VALID_CHARACTERS = "._-";
  private static final char REPLACEMENT_CHAR = '_';

  static {
    keyWords.add("abstract");    keyWords.add("default");     keyWords.add("if");
    keyWords.add("private");     keyWords.add("this");        keyWords.add("boolean");
    keyWords.add("do");          keyWords.add("implements");  keyWords.add("protected");
    keyWords.add("throw");       keyWords.add("break");       keyWords.add("double");
    keyWords.add("import");      keyWords.add("public");      keyWords.add("throws");
    keyWords.add("byte");        keyWords.add("else");        keyWords.add("instanceof");
    keyWords.add("return");      keyWords.add("transient");   keyWords.add("case");
    keyWords.add("extends");     keyWords.add("int");         keyWords.add("short");
    keyWords.add("try");         keyWords.add("catch");       keyWords.add("final");
    keyWords.add("interface");   keyWords.add("static");      keyWords.add("void");
    keyWords.add("char");        keyWords.add("finally");     keyWords.add("long");
    keyWords.add("strictfp");    keyWords.add("volatile");    keyWords.add("class");
    keyWords.add("float");       keyWords.add("native");      keyWords.add("super");
    keyWords.add("while");       keyWords.add("const");       keyWords.add("for");
    keyWords.add("new");         keyWords.add("switch");      keyWords.add("continue");
    keyWords.add("goto");        keyWords.add("package");     keyWords.add("synchronized");
    keyWords.add("null");        keyWords.add("true");        keyWords.add("false");
  }

  public static List<String> validateName(String name, String description) {
    List<String> results = new ArrayList<>();
    // Null or empty input becomes a generated name that starts with a letter and contains only
    // letters and digits. charAt(0) then cannot fail, and no errors are reported.
    if (name == null || name.isEmpty()) {
      name = createTempName();
    }
    Character startingChar = name.charAt(0);
    if (!Character.isLetter(startingChar)) {
      results.add(description + " must start with an alpha character: '" +
        startingChar + "'");
    }
    // One message is added per distinct invalid character, however often it repeats. For example,
    // "a b<c" yields two messages, one for the space and one for '<'.
    for (Character character : INVALID_CHARS.toCharArray()) {
      if (name.indexOf(character) >= 0) {
        results.add(description + " cannot contain character (" +
          character + "): " + name);
      }
    }
    // The length guard keeps substring in range. "xml" and "XmlData" are rejected, while "XM" is
    // not.
    if (name.length() >= 3) {
      String start = name.substring(0, 3);
      if (start.equalsIgnoreCase(XML)) {
        results.add(description + " cannot start with the letters 'XML'");
      }
    }
    return results;
  }


  /**
   * validateName -
   *
   * @param name name to be validated
   */
  public static ValidationResults validateName(String name, String description, ValidationErrorType type,
                                               String label) {

    ValidationResults results = new ValidationResults();

    if (name == null || name.isEmpty()) {
      name = createTempName();
    }
    Character startingChar = name.charAt(0);
    if (!Character.isLetter(startingChar)) {
      String error = description + " must start with an alpha character: '" + startingChar + "'";
      // Besides the readable text, the error records a message key and arguments built from the
      // description and the offending character.
      results.addError(type, label, error,
              ValidationMessageConstants.NameUtil_INVALID_START_CHARACTER,
              ValidationUtil.createMap(description, String.valueOf(startingChar)));
    }
    for (Character character : INVALID_CHARS.toCharArray()) {
      if (name.indexOf(character) >= 0) {
        String error = description + " cannot contain character (" + character + "): " + name;
        results.addError(type, label, error,
                ValidationMessageConstants.NameUtil_INVALID_CHARACTER,
                ValidationUtil.createMap(description, String.valueOf(character), name));
      }
    }

    if (name.length() >= 3) {
      String start = name.substring(0, 3);
      if (start.equalsIgnoreCase(XML)) {
        String error = description + " cannot start with the letters 'XML'";
        results.addError(type, label, error,
                ValidationMessageConstants.NameUtil_INVALID_START_IN_DESCRIPTION_OF_XML,
                ValidationUtil.createMap(description));
      }
    }
    return results;
  }

  public static String encodeName(String name) {
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException("Unable to encode empty or null name");
    }

    // The match is exact and case-sensitive: "class" returns "_class" immediately, while "Class"
    // goes on to the character rules.
    if ( keyWords.contains(name) ) {
      return REPLACEMENT_CHAR + name;
    }
    try {
      // Any string Double accepts, such as "12" or "1e5", is prefixed first. For example, "12.5"
      // becomes "_12.5", and the loop then turns the dot into "_", giving "_12_5".
      Double.parseDouble(name);
      name = REPLACEMENT_CHAR + name;
    } catch (NumberFormatException e) {
    }

    StringBuilder buffer = new StringBuilder(name.length());

    char[] chars = name.toCharArray();
    // A first character that cannot start an identifier but can continue one, such as a digit, is
    // kept behind an underscore; otherwise only the underscore is written. For example, "9lives"
    // becomes "_9lives" and "-x" becomes "_x".
    if (!Character.isJavaIdentifierStart(chars[0])) {
      buffer.append(REPLACEMENT_CHAR);
      if (Character.isJavaIdentifierPart(chars[0])) {
        buffer.append(chars[0]);
      }
    } else {
      buffer.append(chars[0]);
    }
    for (int i = 1; i < chars.length; i++) {
      char c = chars[i];
      // Each invalid character is replaced one for one, so the length changes only through a
      // leading underscore.
      if (Character.isJavaIdentifierPart(c)) {
        buffer.append(c);
      } else {
        buffer.append(REPLACEMENT_CHAR);
      }
    }
    // '$' passes isJavaIdentifierPart, so it survives the loop and is swapped out next; for
    // example, "a$b" becomes "a_b".
    String newName = buffer.toString();

    // replace '$' with '_'
    newName = newName.replace('$', '_');

    return newName;
  }

  public static String encodeXmlElementName(String name) {
    if(name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }

    StringBuilder builder = new StringBuilder();
    char[] chars = name.toCharArray();
    builder.append(encodeXmlStart(chars[0]));
    for (int i = 1; i < name.length(); i++) {
      builder.append(encodeXmlPart(chars[i]));
    }
    return builder.toString();
  }

  private static String encodeXmlStart(Character c) {
    // A leading digit is kept behind an underscore ("1st" becomes "_1st"). Any other non-letter,
    // including '_' itself, becomes one underscore ("-a" becomes "_a").
    if (!Character.isLetter(c)) {
      if (Character.isDigit(c)) {
        return REPLACEMENT_CHARACTER + c;
      } else {
        return REPLACEMENT_CHARACTER;
      }
    }
    return c.toString();
  }

  private static String encodeXmlPart(Character c) {
    // Letters, digits, '.', '_' and '-' pass through; anything else becomes one underscore, so "a
    // b:c" becomes "a_b_c".
    if (!Character.isLetterOrDigit(c) && VALID_CHARACTERS.indexOf(c) < 0) {
      return REPLACEMENT_CHARACTER;
    }
    return c.toString();
  }

  private static String createTempName() {
    // The name uses the current epoch milliseconds, so it begins with a letter and otherwise holds
    // only digits.
    return "TempName" + new Date().getTime();
  }
}
