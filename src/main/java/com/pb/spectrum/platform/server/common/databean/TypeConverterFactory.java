/*
 * Keeps a registry from Java type to a converter that turns values of that type into strings and
 * back. The constructor fills the registry with converters for String, the boxed numbers and
 * Boolean, BigDecimal, the datetime Date, Time and DateTime types, and for Map and List, which go
 * through JSON. get() looks up a converter by the exact class given. Every converter passes null
 * through unchanged in both directions. The Map and List converters use the ObjectMapper given to
 * setJsonObjectMapper, reading it when they run rather than at construction.
 */
package com.pb.spectrum.platform.server.common.databean;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.datetime.Date;
import com.pb.spectrum.api.datetime.DateTime;
import com.pb.spectrum.api.datetime.Time;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.model.JsonList;
import com.pb.spectrum.api.persistence.model.JsonMap;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeConverterFactory
{
    /**
     * Read by the Map and List converters only when they run, so it may be set after construction
     * but must be set before either converter is used.
     */
    private ObjectMapper                jsonObjectMapper;
    /**
     * Keyed by the exact Class object; filled once by initialize and not changed afterwards by
     * this class.
     */
    private Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();

    public void setJsonObjectMapper(ObjectMapper jsonObjectMapper)
    {
        this.jsonObjectMapper = jsonObjectMapper;
    }

    /**
     * Registration happens here, before any setter can run; this works because the JSON converters
     * read jsonObjectMapper lazily.
     */
    public TypeConverterFactory()
    {
        initialize();
    }

    /**
     * Lookup uses the exact class, so asking for HashMap.class or ArrayList.class fails even
     * though Map and List converters exist, and callers must pass the interface type. An
     * unregistered type raises PersistenceException rather than returning null.
     */
    public TypeConverter get(Class<?> type)
    {
        TypeConverter typeConverter = typeConverters.get(type);
        if (typeConverter == null)
            throw new PersistenceException("Unable to find type converter to convert [" + type + "] to/from a string");
        return typeConverter;
    }

    private void initialize()
    {
        // String is the identity mapping in both directions.
        typeConverters.put(String.class, new TypeConverter<String>()
        {
            @Override
            public String marshal(String value)
            {
                return value;
            }

            @Override
            public String unmarshal(String value)
            {
                return value;
            }
        });
        // Numbers use toString and the matching parse method, so 42 becomes "42" and back. Text
        // that does not parse throws NumberFormatException.
        typeConverters.put(Integer.class, new TypeConverter<Integer>()
        {
            @Override
            public String marshal(Integer value)
            {
                return value != null ? value.toString() : null;
            }

            @Override
            public Integer unmarshal(String value)
            {
                return value != null ? Integer.parseInt(value) : null;
            }
        });
        typeConverters.put(Long.class, new TypeConverter<Long>()
        {
            @Override
            public String marshal(Long value)
            {
                return value != null ? value.toString() : null;
            }

            @Override
            public Long unmarshal(String value)
            {
                return value != null ? Long.parseLong(value) : null;
            }
        });
        typeConverters.put(Float.class, new TypeConverter<Float>()
        {
            @Override
            public String marshal(Float value)
            {
                return value != null ? value.toString() : null;
            }

            @Override
            public Float unmarshal(String value)
            {
                return value != null ? Float.parseFloat(value) : null;
            }
        });
        typeConverters.put(Double.class, new TypeConverter<Double>()
        {
            @Override
            public String marshal(Double value)
            {
                return value != null ? value.toString() : null;
            }

            @Override
            public Double unmarshal(String value)
            {
                return value != null ? Double.parseDouble(value) : null;
            }
        });
        typeConverters.put(Boolean.class, new TypeConverter<Boolean>()
        {
            @Override
            public String marshal(Boolean value)
            {
                return value != null ? value.toString() : null;
            }

            @Override
            public Boolean unmarshal(String value)
            {
                // Boolean.parseBoolean is lenient: only "true" in any letter case gives true, so
                // "yes" or "1" unmarshal to false without an error.
                return value != null ? Boolean.parseBoolean(value) : null;
            }
        });
        typeConverters.put(BigDecimal.class, new TypeConverter<BigDecimal>()
        {
            @Override
            public String marshal(BigDecimal value)
            {
                return value != null ? value.toString() : null;
            }

            @Override
            public BigDecimal unmarshal(String value)
            {
                return value != null ? new BigDecimal(value) : null;
            }
        });
        // Stored as the millisecond count from getTimeInMilliSeconds in decimal, so 1500 becomes
        // "1500", and rebuilt with the long constructor.
        typeConverters.put(Date.class, new TypeConverter<Date>()
        {
            @Override
            public String marshal(Date value)
            {
                if (value == null)
                    return null;
                long time = value.getTimeInMilliSeconds();
                return String.valueOf(time);
            }

            @Override
            public Date unmarshal(String value)
            {
                if (value == null)
                    return null;
                long time = Long.valueOf(value);
                return new Date(time);
            }
        });
        // Unlike Date and DateTime, this round-trips the value of getMillisOfDay, rebuilding it
        // through Time(long).
        typeConverters.put(Time.class, new TypeConverter<Time>()
        {
            @Override
            public String marshal(Time value)
            {
                if (value == null)
                    return null;
                long time = value.getMillisOfDay();
                return String.valueOf(time);
            }

            @Override
            public Time unmarshal(String value)
            {
                if (value == null)
                    return null;
                long time = Long.valueOf(value);
                return new Time(time);
            }
        });
        typeConverters.put(DateTime.class, new TypeConverter<DateTime>()
        {
            @Override
            public String marshal(DateTime value)
            {
                if (value == null)
                    return null;
                long time = value.getTimeInMilliSeconds();
                return String.valueOf(time);
            }

            @Override
            public DateTime unmarshal(String value)
            {
                if (value == null)
                    return null;
                long time = Long.valueOf(value);
                return new DateTime(time);
            }
        });
        // Raw type because the value can be any Map; it is wrapped in a JsonMap before writing, so
        // the mapper serializes that type.
        typeConverters.put(Map.class, new TypeConverter()
        {
            @Override
            public String marshal(Object value)
            {
                if (value == null)
                    return null;
                try
                {
                    Map map = new JsonMap((Map) value);
                    Writer writer = new StringWriter();
                    jsonObjectMapper.writeValue(writer, map);
                    return writer.toString();
                }
                catch (IOException e)
                {
                    // IOException from the mapper is rethrown unchecked as
                    // IllegalArgumentException, since these overrides declare no checked
                    // exceptions.
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public Object unmarshal(String value)
            {
                if (value == null)
                    return null;
                try
                {
                    Reader reader = new StringReader(value);
                    // Always reads into JsonMap, so the result is a JsonMap whatever Map
                    // implementation was marshalled.
                    return jsonObjectMapper.readValue(reader, JsonMap.class);
                }
                catch (IOException e)
                {
                    throw new IllegalArgumentException(e);
                }

            }
        });
        // Same scheme as Map: wrapped in JsonList for writing, read back as JsonList, with IO
        // failures rethrown as IllegalArgumentException.
        typeConverters.put(List.class, new TypeConverter()
        {
            @Override
            public String marshal(Object value)
            {
                if (value == null)
                    return null;
                try
                {
                    JsonList list = new JsonList((List) value);
                    Writer writer = new StringWriter();
                    jsonObjectMapper.writeValue(writer, list);
                    return writer.toString();
                }
                catch (IOException e)
                {
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public Object unmarshal(String value)
            {
                if (value == null)
                    return null;
                try
                {
                    Reader reader = new StringReader(value);
                    return jsonObjectMapper.readValue(reader, JsonList.class);
                }
                catch (IOException e)
                {
                    throw new IllegalArgumentException(e);
                }
            }
        });
    }
}
