/*
 * Stand-in (compile-only): the Siemens FileSystemRegistry, which exists on those phones only.
 */
package com.siemens.mp.io.file;

public class FileSystemRegistry {

    public static java.util.Enumeration listRoots() {
        throw new RuntimeException("Stand-in for compiling only");
    }
}
