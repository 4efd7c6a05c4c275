/*
 * Builds an insertion-ordered map keyed by each value's position as text; createMap("x","y") gives
 * {"0"="x","1"="y"}.
 */
package com.pb.spectrum.platform.server.common.validation;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidationUtil
{
	public static Map<String, String> createMap(String...values)
	{
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		int i = 0;
		for (String value : values)
		{
			paramMap.put(String.valueOf(i++), value);
		}
		return paramMap;
	}
}
