package com.pb.spectrum.api.persistence.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that is stored as JSON.
 */
public class JsonList extends ArrayList<Object>
{
    public JsonList()
    {
        super();
    }

    /**
     * Shallow copy: nested lists and maps stay shared with the source list.
     */
    public JsonList(List<Object> list)
    {
        super(list);
    }
}
