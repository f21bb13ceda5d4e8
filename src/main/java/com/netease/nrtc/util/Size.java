/*
 * Immutable width-and-height pair with value equality, usable as a map key.
 */
package com.netease.nrtc.util;

public final class Size
{
    /**
     * Declared height first, but the constructor takes width first.
     */
    public final int height;
    public final int width;

    public Size(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(this == obj)
            return true;
        if(obj instanceof Size)
        {
            Size size = (Size)obj;
            if(width == size.width && height == size.height)
                return true;
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // Example: Size(640, 480) hashes to 31*640+480 = 20320, matching equals on both fields.
        return 31 * width + height;
    }

    @Override
    public final String toString()
    {
        // Prints as 640x480, width first.
        return (new StringBuilder()).append(width).append("x").append(height).toString();
    }
}
