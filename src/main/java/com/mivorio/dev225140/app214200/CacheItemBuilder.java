/*
 * Mutable builder for CacheItem: the copy constructor loads all four fields from an item; the
 * empty one leaves state null and path empty.
 */
package com.mivorio.dev225140.app214200;

public final class CacheItemBuilder
{
    int size;
    CacheState state;
    boolean complete;
    String path;
    
    public CacheItemBuilder()
    {
        path = "";
    }
    
    public CacheItemBuilder( CacheItem item )
    {
        super();
        size = item.size;
        state = item.state;
        complete = item.complete;
        path = item.path;
    }
    
    public final CacheItem build()
    {
        return new CacheItem( this );
    }
}
