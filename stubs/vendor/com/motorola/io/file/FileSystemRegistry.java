/*
 * Stand-in (compile-only): the Motorola FileSystemRegistry, which exists on those phones only.
 */
package com.motorola.io.file;

public class FileSystemRegistry {

    public static java.util.Enumeration listRoots() {
        throw new RuntimeException("Stand-in for compiling only");
    }
}
