/*
 * Gives each thread an empty HashMap behind a SoftReference; DateFormatCache rebuilds the map if
 * the reference is cleared.
 */
package com.mivorio.dev225140.app214200;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal
{
    @Override
    protected final Object initialValue()
    {
        return new SoftReference(new HashMap());
    }
}
