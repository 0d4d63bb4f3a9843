/*
 * A process-wide static map of string maps by key, and a default type set to "quote".
 */
package com.android.stock;

import java.util.HashMap;
import java.util.Map;

public class SharedCache {
	
    public final static Map<String, Map<String, String>> cache = new HashMap<String, Map<String, String>>();
    public static String defaultType = "quote"; 
}
