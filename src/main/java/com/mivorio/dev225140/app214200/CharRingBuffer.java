/*
 * Circular char buffer with power-of-two capacity, so indexes wrap with a bit mask. Chars are
 * added or removed at the front and appended at the back; when full, an add at one end drops the
 * char at the other. The startsWith methods compare the buffer's last chars.
 */
package com.mivorio.dev225140.app214200;

import java.util.NoSuchElementException;

public final class CharRingBuffer
{
    /**
     * mask is the length minus 1, so i & mask wraps both i = length and i = -1 to valid slots.
     */
    int head;
    final char[] buffer;
    int size;
    int mask;
    
    public CharRingBuffer( int capacity )
    {
        // Below 4 becomes 4; otherwise it rounds up to a power of two: 5 decrements to 4, spreads
        // to 7, then becomes 8, while 8 stays 8; values above 2^30 overflow to a negative size and
        // the allocation throws.
        if( capacity < 4 )
            capacity = 4;
        else
        {
            capacity--;
            capacity |= capacity >>> 1;
            capacity |= capacity >>> 2;
            capacity |= capacity >>> 4;
            capacity |= capacity >>> 8;
            capacity |= capacity >>> 16;
            capacity++;
        }
        buffer = new char[capacity];
        mask = buffer.length - 1;
    }
    
    public final int remaining()
    {
        return buffer.length - size;
    }
    
    public final void addFirst( char c )
    {
        head = ( head - 1 ) & mask;
        buffer[head] = c;
        if( size != buffer.length )
            size++;
    }
    
    public final boolean startsWith( CharSequence chars )
    {
        if( size >= chars.length() )
        {
            int count = chars.length();
            int index = head;
            // Starts at the n-th char from the end: with capacity 8, head 6, size 5 and n 2 it
            // checks slots 1 and 2, the last two chars; empty input gives true.
            for( int i = index + ( size - chars.length() ); i < index + ( size - chars.length() ) + count; i++ )
            {
                if( buffer[i & mask] != chars.charAt( i - ( index + ( size - chars.length() ) ) ) )
                    return false;
            }
            return true;
        }
        return false;
    }
    
    public final boolean startsWith( char[] chars )
    {
        if( size >= chars.length )
        {
            int count = chars.length;
            int index = head;
            for( int i = index + ( size - chars.length ); i < index + ( size - chars.length ) + count; i++ )
            {
                if( buffer[i & mask] != chars[i - ( index + ( size - chars.length ) )] )
                    return false;
            }
            return true;
        }
        return false;
    }
    
    public final char removeFirst()
    {
        if( size == 0 )
            throw new NoSuchElementException();
        char result = buffer[head];
        head = ( head + 1 ) & mask;
        size--;
        return result;
    }
    
    /**
     * When full, the new char overwrites the first one and head moves on, so order stays first to
     * last.
     */
    public final boolean addLast( char c )
    {
        int index = ( head + size ) & mask;
        buffer[index] = c;
        if( size == buffer.length )
            head = ( head + 1 ) & mask;
        else
            size++;
        return true;
    }
    
    public final char peekFirst()
    {
        if( size == 0 )
            return (char)0;
        return buffer[head];
    }
    
    public final char peekLast()
    {
        if( size == 0 )
            return (char)0;
        return buffer[( ( head + size ) - 1 ) & mask];
    }
    
    @Override
    public final String toString()
    {
        char[] chars = new char[size];
        if( size > 0 )
        {
            int lo = head;
            int hi = ( head + size ) & mask;
            // lo < hi means no wrap; a full buffer at head 0 has hi 0 and is copied whole;
            // otherwise copy from head to the end, then from 0 up to hi, e.g. head 6, size 5:
            // slots 6-7, then 0-2.
            if( lo < hi )
            {
                System.arraycopy( buffer, lo, chars, 0, size );
            }
            else if( lo == 0 )
            {
                System.arraycopy( buffer, 0, chars, 0, size );
            }
            else if( lo >= hi )
            {
                int lolen = buffer.length - head;
                int hilen = hi;
                System.arraycopy( buffer, lo, chars, 0, lolen );
                System.arraycopy( buffer, 0, chars, lolen, hilen );
            }
        }
        return new String( chars );
    }
}
