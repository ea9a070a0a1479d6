/*
 * Stand-in for where an image of the loader com.c.a.ac came from (Picasso's LoadedFrom under
 * obfuscated names), handed to av.a(Bitmap, ag).
 */
package com.c.a;

public enum ag {
    MEMORY, DISK, NETWORK
}
