package filesystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementations wrap one connection at a time, and open replaces it. While none is open, most
 * queries return false, -1, null or an empty array.
 */
public interface File {
    /*
     * Open file specified with URL.
     */
    public abstract boolean open(String url, int mode);
    
    public abstract boolean open(String url);
    
    /*
     * Close connection.
     */
    public abstract boolean close();

    /*
     * Lists the contents of a directory.
     */
    public String[] list(String filter, boolean includeHidden);
    
    /*
     * Returns the file system roots that are available to this Java application.
     */
    public String[] listRoots();

    /*
     * Checks whether the opened URL points to a directory.
     */
    public boolean isDirectory();

    /* 
     * Opens and returns an input stream for a file or device connection.
     */
    public InputStream openInputStream();

    /*
     * Opens and returns an output stream for a file or device connection.
     */
    public OutputStream openOutputStream();

    /* 
     * Opens and returns an input stream for a file or device connection.
     */
    public DataInputStream openDataInputStream();

    /*
     * Opens and returns a data output stream for a file or device connection.
     */
    public DataOutputStream openDataOutputStream();

    /*
     * Creates a new, empty file with the file name specified in the URL used to open this connection.
     */
    public boolean create();

    public boolean mkdir();
    
    /*
     * Deletes the directory, file or device being represented by the URL this connection was opened upon.
     */
    public abstract boolean delete();

    /*
     * Indicates if the URL this connection represents is accessible within the file system.
     */
    public abstract boolean exists();

    /*
     * Returns the size of the file content.
     */
    public long fileSize();
    
    /**
     * Size and time queries return -1 when no connection is open.
     */
    public long usedSize();
    
    public long availableSize();
    
    public long totalSize();

    public long lastModified();
    
    public long directorySize(boolean includeSubDir);

    /**
     * Setters and rename return false if the call fails, including when nothing is open.
     */
    public boolean setReadable(boolean readable);

    public boolean setHidden(boolean hidden);

    public boolean setWritable(boolean writable);

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public boolean isHidden();

    public boolean rename(String newURL);
}
