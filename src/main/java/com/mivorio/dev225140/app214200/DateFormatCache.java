/*
 * Gives each thread its own UTC SimpleDateFormat per pattern, kept in a map behind a SoftReference
 * that the collector may clear, after which the map is rebuilt.
 */
package com.mivorio.dev225140.app214200;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache
{
	final private static ThreadLocal threadCache  = new SoftMapThreadLocal();
	
    public static SimpleDateFormat getFormat(String s, boolean libLogging)
    {
        Map map = (Map)((SoftReference)threadCache.get()).get();
        if(map == null)
        {
            map = new HashMap();
            threadCache.set(new SoftReference(map));
        }
        // The key is the pattern only, so on one thread the locale choice from the first request
        // for a pattern sticks.
        SimpleDateFormat formatter = (SimpleDateFormat)map.get(s);
        if(formatter == null)
        {
        	if( libLogging )
        	{
        		formatter = new SimpleDateFormat(s, Locale.getDefault());
        	}
        	else
        	{
        		formatter = new SimpleDateFormat(s, Locale.US);
        	}
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            map.put(s, formatter);
        }
        return formatter;
    }
}
