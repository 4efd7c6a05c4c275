package com.pb.spectrum.platform.server.common.databean;

/**
 * Converts a value to and from a string.
 */
public interface TypeConverter<T>
{
    String marshal(T value);

    /**
     * unmarshal(marshal(v)) must give back a value equal to v.
     */
    T unmarshal(String value);
}
