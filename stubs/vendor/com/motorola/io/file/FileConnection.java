/*
 * Stand-in (compile-only): the Motorola FileConnection, which exists on those phones only.
 * The members that filesystem.* calls, without checked exceptions, as its callers catch none.
 * It is never on the run or test class path, so that filesystem.Manager.create() picks JsrFile.
 */
package com.motorola.io.file;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {

    java.util.Enumeration list(String filter, boolean includeHidden);

    boolean isDirectory();

    boolean exists();

    void create();

    void mkdir();

    void delete();

    void rename(String newName);

    long fileSize();

    long usedSize();

    long availableSize();

    long totalSize();

    long directorySize(boolean includeSubDirs);

    long lastModified();

    boolean canRead();

    boolean canWrite();

    boolean isHidden();

    void setReadable(boolean readable);

    void setWritable(boolean writable);

    void setHidden(boolean hidden);
}
