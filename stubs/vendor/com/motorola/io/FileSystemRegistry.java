/*
 * Stand-in (compile-only): the older Motorola FileSystemRegistry, which exists on those phones only.
 */
package com.motorola.io;

public class FileSystemRegistry {

    public static String[] listRoots() {
        throw new RuntimeException("Stand-in for compiling only");
    }
}
