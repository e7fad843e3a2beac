package filesystem;

import com.gui.Utils;
import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

final class FileConnectionFile implements File {

	/**
	 * The open connection; it is null before open, after a failed open and after close.
	 */
	private FileConnection connection;
	/**
	 * Path from the last successful open, used only in the stream error messages.
	 */
	private String path;

	/**
	 * Конструктор.
	 */
	public FileConnectionFile() {
	}

	// ------------------------------------------------------------------------
	//  ИНТЕРФЕЙС File

	public final boolean close() {
		boolean result = true;

		// Called without an open connection, connection.close() throws a NullPointerException that
		// is caught here, so close returns false.
		try {
			connection.close();
			// Clearing the field makes the later query methods return their fallback values
			// instead of using a closed connection.
			connection = null;

		} catch (Exception e) {
			System.err.println("Close connection failed: " + e.getMessage());
			result = false;
		}

		return result;
	}

	public final boolean open(final String path, final int mode) {
		boolean result = true;

		try {
			connection = (FileConnection) Connector.open("file:///" + path, mode);
			this.path = path;

		} catch (Exception e) {
			// After a failed open the object acts as unopened, even if an earlier open had
			// succeeded.
			connection = null;
			System.err.println("Open connection '" + path + "' failed: " + e.getMessage());
			result = false;
		}

		return result;
	}

	public final boolean open(String path) {
		boolean result = true;

		try {
			// Same steps as the two-argument open, leaving the access mode to Connector's default.
			connection = (FileConnection) Connector.open("file:///" + path);
			this.path = path;

		} catch (Exception e) {
			connection = null;
			System.err.println("Open connection '" + path + "' failed: " + e.getMessage());
			result = false;
		}

		return result;
	}

	public final String[] list(String filter, boolean includeHidden) {
		// This empty array is what gets sorted and returned when no connection is open or listing
		// throws.
		String[] result = new String[0];

		if (connection != null) {
			Vector dataList = new Vector();

			try {
				// filter and includeHidden go straight to FileConnection.list, and the entries are
				// copied into a String array through a Vector.
				Enumeration files = connection.list(filter, includeHidden);

				while (files.hasMoreElements()) {
					dataList.addElement(files.nextElement());
				}

				result = new String[dataList.size()];
				dataList.copyInto(result);
				dataList.removeAllElements();

			} catch (Exception e) {
				System.err.println("Can't list the directory: " + e.getMessage());
			}

		} else {
			System.err.println("List failed: connection is null ");
		}

		return Utils.quickSort(result, false, true, true);
	}

	public final String[] listRoots() {
		Vector data = new Vector();

		try {
			// Volumes come from the static registry, so this works with or without an open
			// connection; if enumeration fails, the roots gathered so far are still returned.
			Enumeration volumes = FileSystemRegistry.listRoots();

			while (volumes.hasMoreElements()) {
				data.addElement(volumes.nextElement());
			}

		} catch (Exception ignored) {
			// nothing
		}

		String[] result = new String[data.size()];
		data.copyInto(result);
		data.removeAllElements();

		return result;
	}

	public final boolean isDirectory() {
		boolean result = false;

		if (connection != null) {
			result = connection.isDirectory();
		}

		return result;
	}

	public final InputStream openInputStream() {
		InputStream result = null;

		if (connection != null) {
			try {
				result = connection.openInputStream();

			} catch (Exception e) {
				result = null;
				System.out.println("openInputStream from '" + path + "' failed: " + e.getMessage());
			}
		}

		return result;
	}

	public final OutputStream openOutputStream() {
		OutputStream result = null;

		if (connection != null) {
			try {
				result = connection.openOutputStream();

			} catch (Exception e) {
				result = null;
				System.out.println("openOutputStream from '" + path + "' failed: " + e.getMessage());
			}
		}

		return result;
	}

	public final DataInputStream openDataInputStream() {
		DataInputStream result = null;

		if (connection != null) {
			try {
				result = connection.openDataInputStream();

			} catch (Exception e) {
				result = null;
				System.out.println("openInputStream from '" + path + "' failed: " + e.getMessage());
			}
		}

		return result;
	}

	public final DataOutputStream openDataOutputStream() {
		DataOutputStream result = null;

		if (connection != null) {
			try {
				result = connection.openDataOutputStream();

			} catch (Exception e) {
				result = null;
				System.out.println("openOutputStream from '" + path + "' failed: " + e.getMessage());
			}
		}

		return result;
	}

	public final boolean create() {
		boolean result = false;

		// Returns false without touching the file when it already exists or nothing is open;
		// exceptions from create itself are not caught here, and mkdir below works the same way.
		if (connection != null && !connection.exists()) {
			connection.create();
			result = true;
		}

		return result;
	}

	public final boolean mkdir() {
		boolean result = false;

		if (connection != null && !connection.exists()) {
			connection.mkdir();
			result = true;
		}

		return result;
	}

	public final boolean delete() {
		boolean result = false;

		if (connection != null && connection.exists()) {
			connection.delete();
			result = true;
		}

		return result;
	}

	public final boolean exists() {
		boolean result = false;

		if (connection != null) {
			result = connection.exists();
		}

		return result;
	}

	public final long fileSize() {
		// -1 means no connection, which keeps it apart from a real size of 0; the other size and
		// time getters below use the same value.
		long result = -1;

		if (connection != null) {
			result = connection.fileSize();
		}

		return result;
	}

	public final long usedSize() {
		long result = -1;

		if (connection != null) {
			result = connection.usedSize();
		}

		return result;
	}

	public final long availableSize() {
		long result = -1;

		if (connection != null) {
			result = connection.availableSize();
		}

		return result;
	}

	public final long totalSize() {
		long result = -1;

		if (connection != null) {
			result = connection.totalSize();
		}

		return result;
	}

	public final long directorySize(boolean includeSubdirs) {
		long result = -1;

		if (connection != null) {
			result = connection.directorySize(includeSubdirs);
		}

		return result;
	}

	public final long lastModified() {
		long result = -1;

		if (connection != null) {
			result = connection.lastModified();
		}

		return result;
	}

	public final boolean canRead() {
		boolean result = false;

		if (connection != null) {
			result = connection.canRead();
		}

		return result;
	}

	public final boolean canWrite() {
		boolean result = false;

		if (connection != null) {
			result = connection.canWrite();
		}

		return result;
	}

	public final boolean isHidden() {
		boolean result = false;

		if (connection != null) {
			result = connection.isHidden();
		}

		return result;
	}

	public final boolean setReadable(boolean readable) {
		boolean result = true;

		try {
			// Without an open connection this throws a NullPointerException, which, like any other
			// failure, becomes false; setWritable, setHidden and rename behave the same way.
			connection.setReadable(readable);

		} catch (Exception ignored) {
			result = false;
		}

		return result;
	}

	public final boolean setWritable(boolean writable) {
		boolean result = true;

		try {
			connection.setWritable(writable);

		} catch (Exception ignored) {
			result = false;
		}

		return result;
	}

	public final boolean setHidden(boolean hidden) {
		boolean result = true;

		try {
			connection.setHidden(hidden);

		} catch (Exception ignored) {
			result = false;
		}

		return result;
	}

	public final boolean rename(String newName) {
		boolean result = true;

		try {
			connection.rename(newName);

		} catch (Exception ignored) {
			result = false;
		}

		return result;
	}

}
