/*
 * Checks that each type registered in the context's TypeConverterFactory turns a value into a
 * string and back into an equal value, that Map and List go through JSON and pass null through,
 * and that an unregistered type is refused.
 */
package com.pb.spectrum.platform.server.common.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.datetime.Date;
import com.pb.spectrum.api.datetime.DateTime;
import com.pb.spectrum.api.datetime.Time;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.platform.server.common.Main;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * TypeConverter is used raw below, since the converter's type is only known at run time.
 */
@SuppressWarnings("unchecked")
class TypeConverterFactoryTest {

  @Test
  void everyRegisteredTypeRoundTrips() {
    try (ConfigurableApplicationContext context = Main.createContext()) {
      TypeConverterFactory factory = context.getBean(TypeConverterFactory.class);
      // BigDecimal.equals compares scale too, so 12.340 must come back with its trailing zero.
      for (Object value : List.of("text", 42, 7L, 1.5f, 2.5d, true, new BigDecimal("12.340"))) {
        // Looked up by the value's runtime class, for example Integer for 42.
        TypeConverter converter = factory.get(value.getClass());
        assertEquals(value, converter.unmarshal(converter.marshal(value)));
      }
      assertEquals(123L, ((Date) roundTrip(factory, Date.class, new Date(123))).getTimeInMilliSeconds());
      assertEquals(456L, ((DateTime) roundTrip(factory, DateTime.class, new DateTime(456))).getTimeInMilliSeconds());
      assertEquals(789L, ((Time) roundTrip(factory, Time.class, new Time(789))).getMillisOfDay());

      Map<String, Object> map = Map.of("name", "a", "values", List.of(1, 2));
      // Maps are written as compact JSON with no spaces.
      assertEquals("{\"name\":\"a\"}", factory.get(Map.class).marshal(Map.of("name", "a")));
      // Map and List equality compare elements with equals, so the nested 1 and 2 must come back
      // as Integer.
      assertEquals(map, roundTrip(factory, Map.class, map));
      List<Object> list = List.of("a", 1, Map.of("b", true));
      assertEquals(list, roundTrip(factory, List.class, list));

      for (Class<?> type : List.of(Map.class, List.class)) {
        assertNull(factory.get(type).marshal(null), type.getName());
        assertNull(factory.get(type).unmarshal(null), type.getName());
      }

      // get itself throws for a type with no converter, before any marshalling.
      assertThrows(PersistenceException.class, () -> factory.get(Character.class));
    }
  }

  /**
   * Marshals then unmarshals with the converter registered for type.
   */
  private static Object roundTrip(TypeConverterFactory factory, Class<?> type, Object value) {
    TypeConverter converter = factory.get(type);
    return converter.unmarshal(converter.marshal(value));
  }
}
