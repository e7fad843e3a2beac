/*
 * Stand-in (compile-only): the older Motorola FileConnection, which exists on those phones only.
 * The members that filesystem.* calls, without checked exceptions, as its callers catch none.
 * It is never on the run or test class path, so that filesystem.Manager.create() picks JsrFile.
 */
package com.motorola.io;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {

    String[] list();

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

    void setWriteable(boolean writable);

    void setHidden(boolean hidden);
}
