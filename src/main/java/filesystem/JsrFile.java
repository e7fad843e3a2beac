package filesystem;

import com.gui.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class JsrFile implements File {
    /**
     * Null until an open succeeds, and again after close or a failed open; most methods check it
     * before use.
     */
    private FileConnection connection = null;
    private String path = "/";
    /**
     * Maps listing keys such as "E:/docs/|*.txt|false", and the key "roots", to sorted name
     * arrays; list keys always contain "|", so they cannot clash with "roots".
     */
    private Hashtable cache = new Hashtable();
  
    /*
     * Close connection.
     */
    public final boolean close() {
      boolean ok = true;
      try {
          // With no open connection this throws a NullPointerException, which is caught here, so
          // close then logs and returns false.
          connection.close();
          connection = null;
        }catch (Exception e) {
          System.err.println("Close connection failed: " + e.getMessage());
          ok = false;
        }
      return ok;
    }
    
    /*
     * Open file specified with URL.
     */
    public final boolean open(String url, int mode) {
      boolean ok = true;
      try {
          connection = (FileConnection) Connector.open("file:///" + url, mode);
          path = url;
        }catch (Exception e) {
          connection = null;
          System.err.println("Open connection '" + url + "' failed: " + e.getMessage());
          ok = false;
        }
      return ok;
    }

    /*
     * Open file specified with URL.
     */
    public final boolean open(String url) {
      boolean ok = true;
      try {
          connection = (FileConnection) Connector.open("file:///" + url);
          path = url;
        }catch (Exception e) {
          connection = null;
          System.err.println("Open connection '" + url + "' failed: " + e.getMessage());
          ok = false;
        }
      return ok;
    }
    
    /*
     * Lists the contents of a directory; results are cached per path and filter, failed listings are not.
     */
    public final String[] list(String filter, boolean includeHidden) {
      String[] array = new String[0];
      // A null filter becomes the text "null" in the key, so listings with and without a filter
      // are cached apart.
      String key = path + "|" + filter + "|" + includeHidden;
      boolean listed = false;
      
      // A hit returns the stored array itself, skipping both the connection and the sort.
      if (cache.containsKey(key)) {
          return (String[]) cache.get(key);
      }
      
      if (connection != null) {
        Vector list = new Vector();
        
        try {
          Enumeration enuma = connection.list(filter, includeHidden);
          while (enuma.hasMoreElements()) {
            list.addElement(enuma.nextElement());
          }
          // Set only once the whole enumeration is read; if it throws partway, the names gathered
          // so far are still returned, but they are not cached.
          listed = true;
        } catch (Exception e) {
          System.err.println("Can't list the directory: " + e.getMessage());
        }
        
        array = new String[list.size()];
        list.copyInto(array);
        list.removeAllElements();
      }else{
          System.err.println("List failed: connection is null ");
      }
      
      // Even an empty or partial result goes through the same sort, so callers always get the
      // ordering Utils.quickSort gives.
      array = Utils.quickSort(array,false,true,true);
      if (listed && !cache.containsKey(key)) {
          cache.put(key, array);
      }

      return array;
    }
    
    /*
     * Returns the sorted file system roots that are available to this Java application; the result is cached, unless listing failed.
     */
    public final String[] listRoots() {
      String[] array = null;
      boolean listed = false;
      
      // The roots entry does not depend on path, so one listing serves every directory until the
      // cache is cleared.
      if (cache.containsKey("roots")) {
          return (String[]) cache.get("roots");
      }
      
      Vector list = new Vector();
      
      try{
        // Enumerates the roots registered with the platform; it does not need an open connection.
        Enumeration enuma = FileSystemRegistry.listRoots();
        while (enuma.hasMoreElements()) {
          list.addElement(enuma.nextElement());
        }
        listed = true;
      }catch(Exception e){
          System.err.println("Can't list the roots: " + e.getMessage());
      }
      
      array = new String[list.size()];
      list.copyInto(array);
      list.removeAllElements();
      array = Utils.quickSort(array,false,true,true);

      if (listed && !cache.containsKey("roots")) {
          cache.put("roots", array);
      }
      
      return array;
    }
    
    /*
     * Checks whether the opened URL points to a directory.
     */
    public final boolean isDirectory() {
      boolean ok = false;

      if (connection != null) {
          ok = connection.isDirectory();
      }
      
      return ok;
    }
    
    /* 
     * Opens and returns an input stream for a file or device connection.
     */
    public final InputStream openInputStream() {
      // Returns null both without a connection and when opening fails; these stream failures are
      // logged to System.out, unlike open and close, which log to System.err.
      InputStream is = null;
      if (connection != null) {
        try {
          is = connection.openInputStream();
        } catch (Exception e) {
          is = null;
          System.out.println("openInputStream from '" + path + "' failed: " + e.getMessage());
        }
      }
      return is;
    }
    
    /*
     * Opens and returns an output stream for a file or device connection.
     */
    public final OutputStream openOutputStream() {
      OutputStream os = null;
      if (connection != null) {
        try {
          os = connection.openOutputStream();
        } catch (Exception e) {
          os = null;
          System.out.println("openOutputStream from '" + path + "' failed: " + e.getMessage());
        }
      }
      return os;
    }

    /* 
     * Opens and returns an input stream for a file or device connection.
     */
    public final DataInputStream openDataInputStream() {
      DataInputStream is = null;
      if (connection != null) {
        try {
          is = connection.openDataInputStream();
        } catch (Exception e) {
          is = null;
          System.out.println("openInputStream from '" + path + "' failed: " + e.getMessage());
        }
      }
      return is;
    }
    
    /*
     * Opens and returns a data output stream for a file or device connection.
     */
    public final DataOutputStream openDataOutputStream() {
      DataOutputStream os = null;
      if (connection != null) {
        try {
          os = connection.openDataOutputStream();
        } catch (Exception e) {
          os = null;
          System.out.println("openOutputStream from '" + path + "' failed: " + e.getMessage());
        }
      }
      return os;
    }
    
    /*
     * Creates a new, empty file with the file name specified in the URL used to open this connection.
     */
    public final boolean create() {
      // Returns false when there is no connection, when the target already exists, or when create
      // throws; on success the cache is cleared because a cached listing of the parent may now be
      // stale.
      boolean ok = false;
      if (connection != null) {
        if (!connection.exists()) {
          try {
            connection.create();

            cache.clear();
            ok = true;
          } catch (Exception e) {
          }
        }
      }
      return ok;
    }

    /**
     * Follows the same rules as create, but makes a directory at the opened URL.
     */
    public final boolean mkdir() {
        boolean ok = false;
        if (connection != null) {
          if (!connection.exists()) {
            try {
              connection.mkdir();

              cache.clear();
              ok = true;
            } catch (Exception e) {
            }
          }
        }
        return ok;
      }

    /*
     * Deletes the directory, file or device being represented by the URL this connection was opened upon.
     */
    public final boolean delete() {
      // Returns true only if the target existed and the delete call did not throw; the cache is
      // then cleared.
      boolean ok = false;
      if (connection != null) {
        if (connection.exists()) {
          try {
            connection.delete();

            cache.clear();
            ok = true;
          } catch (Exception e) {
          }
        }
      }
      return ok;
    }
    
    /*
     * Indicates if the URL this connection represents is accessible within the file system.
     */
    public final boolean exists() {
      boolean ok = false;
      if (connection != null) {
        ok = connection.exists();
      }
      return ok;
    }
    
    /*
     * Returns the size of the file content, or -1 without a connection.
     */
    public final long fileSize() {
        // Returns -1 both without a connection and when fileSize throws, so callers cannot tell
        // these cases apart.
        long size = -1;
        if (connection != null) {
          try {
            size = connection.fileSize();
          } catch (Exception e) {
          }
        }
        return size;
    }
    
    /**
     * Unlike fileSize, this has no try block, so any exception from the connection reaches the
     * caller; the same holds for availableSize, totalSize, lastModified, canRead, canWrite and
     * isHidden.
     */
    public final long usedSize() {
        long size = -1;
        if (connection != null) {
          size = connection.usedSize();
        }
        return size;
    }

    public final long availableSize() {
        long size = -1;
        if (connection != null) {
          size = connection.availableSize();
        }
        return size;
    }
    
    public final long totalSize() {
        long size = -1;
        if (connection != null) {
          size = connection.totalSize();
        }
        return size;
    }
    
    /**
     * Returns -1 without a connection or when the call throws; the flag is passed on to the
     * connection unchanged.
     */
    public final long directorySize(boolean includeSubDirs) {
        long size = -1;
        if (connection != null) {
          try {
            size = connection.directorySize(includeSubDirs);
          } catch (Exception e) {
          }
        }
        return size;
    }
    
    public final long lastModified() {
        long time = -1;
        if (connection != null) {
          time = connection.lastModified();
        }
        return time;
    }
    
    public final boolean canRead() {
        boolean ok = false;
        if (connection != null) {
          ok = connection.canRead();
        }
        return ok;
    }
    
    public final boolean canWrite() {
        boolean ok = false;
        if (connection != null) {
          ok = connection.canWrite();
        }
        return ok;
    }

    public final boolean isHidden() {
        boolean ok = false;
        if (connection != null) {
          ok = connection.isHidden();
        }
        return ok;
    }

	/**
	 * Has no null check: with no open connection, the resulting NullPointerException is caught and
	 * the method returns false, as do setHidden and setWritable.
	 */
	public final boolean setReadable(boolean readable) {
		boolean ok = true;
		try{
			connection.setReadable(readable);
		}catch(Exception e){
			ok = false;
		}
		return ok;
	}

	public final boolean setHidden(boolean hidden) {
		boolean ok = true;
		try{
			connection.setHidden(hidden);
		}catch(Exception e){
			ok = false;
		}
		return ok;
	}

	public final boolean setWritable(boolean writable) {
		boolean ok = true;
		try{
			connection.setWritable(writable);
		}catch(Exception e){
			ok = false;
		}
		return ok;
	}

	/**
	 * newURL is passed to FileConnection.rename as given; the cache is cleared only if the rename
	 * did not throw.
	 */
	public final boolean rename(String newURL) {
		boolean ok = true;
		try{
			connection.rename(newURL);
	        cache.clear();
		}catch(Exception e){
			ok = false;
		}
		return ok;
	}
}
