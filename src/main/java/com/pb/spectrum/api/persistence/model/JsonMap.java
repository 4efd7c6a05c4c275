package com.pb.spectrum.api.persistence.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that is stored as JSON.
 */
public class JsonMap extends LinkedHashMap<String, Object>
{
    public JsonMap()
    {
        super();
    }

    /**
     * LinkedHashMap keeps the source map's iteration order in the copy.
     */
    public JsonMap(Map<String, Object> map)
    {
        super(map);
    }
}
