/*
 * Emulates a file system on MIDP record stores. Each file is one RecordStore, named by the opened
 * path with PATH replaced by an empty string through Utils.replace, and its whole content is
 * record 1. Reads copy that record into a byte-array stream, while writes collect in an in-memory
 * buffer that reaches the store only when close runs. The order is therefore open,
 * openOutputStream or openDataOutputStream, write, then close. listRoots offers the single root
 * PATH, list returns every record store name, and mkdir, rename and the attribute setters report
 * false.
 */
package filesystem;

import com.gui.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

final class RecordStoreFile implements File {
	
	/**
	 * Store of the current file; it is null while nothing is open, when the root was opened, and
	 * after close or delete.
	 */
	private RecordStore recordStore;
	private final String PATH = "RMS/";
	private String name;
	/**
	 * Unsaved content from the last output stream; when it is non-null, close writes it into
	 * record 1.
	 */
	private ByteArrayOutputStream buffer;
	private DataOutputStream dataOutput;
	
	/**
	 * Конструктор.
	 */
	public RecordStoreFile() {
		name = "";
		buffer = null;
		dataOutput = null;
	}
	
	// ------------------------------------------------------------------------
	//  ИНТЕРФЕЙС File
	
	public final boolean close() {
		boolean bRet = true;
		if (recordStore != null) {
			try {
				// The inner finally closes the store and drops the buffer even when saving fails,
				// and the outer catch turns either failure into false.
				try {
					if (buffer != null) {
						byte[] b = buffer.toByteArray();
						// a file is its record 1: written again, it is replaced
						if (recordStore.getNumRecords() > 0) recordStore.setRecord(1, b, 0, b.length);
						else recordStore.addRecord(b, 0, b.length);
					}
				} finally {
					buffer = null;
					recordStore.closeRecordStore();
					recordStore = null;
				}
			} catch(Exception e) {
				System.err.println("Close connection failed: " + e.getMessage());
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * mode is not used; the store is opened the same way as in the one-argument open.
	 */
	public final boolean open(String path, int mode) {
		boolean bRet = true;
		name = path;
		try {
			name = Utils.replace(name, PATH, "");
			// The root opens successfully without a store, so recordStore stays null and the
			// stream and size calls return their fallbacks.
			if (name.equals("")) return true;
			// Opened with createIfNecessary false, so a missing store fails here; create must be
			// called to make it.
			recordStore = RecordStore.openRecordStore(name, false);
		} catch(Exception e) {
			recordStore = null;
			System.err.println("Open connection '" + path + "' failed: " + e.getMessage());
			bRet = false;
		}
		return bRet;
	}

	public final boolean open(String path) {
		boolean bRet = true;
		name = path;
		try {
			name = Utils.replace(name, PATH, "");
			if (name.equals("")) return true;
			recordStore = RecordStore.openRecordStore(name, false);
		} catch(Exception e) {
			recordStore = null;
			System.err.println("Open connection '" + path + "' failed: " + e.getMessage());
			bRet = false;
		}
		return bRet;
	}

	public final String[] list(String filter, boolean includeHidden) {
		// filter and includeHidden are ignored, and this array is kept only when listing throws.
		String[] result = {""};
		
		try {
			result = RecordStore.listRecordStores();
		} catch(Exception e) {
			System.err.println("Can't list the directory: " + e.getMessage());
		}
		
		// Отсортировать список.
		result = Utils.quickSort(result, false, true, true);
		
		return result;
	}

	public final String[] listRoots() {
		return new String[] { PATH };
	}

	public final boolean isDirectory() {
		// the root "RMS/" is opened as the name "", without a store
		return name.equals("");
	}

	public final InputStream openInputStream() {
		InputStream result = null;
		if (recordStore != null) {
			try {
				// RMS record IDs start at 1, so record 1 is the first record close adds; a store
				// with no records makes getRecord throw and the result null.
				result = new ByteArrayInputStream(recordStore.getRecord(1));
			} catch(Exception e) {
				result = null;
				System.out.println("openInputStream from '" + name + "' failed: " + e.getMessage());
			}
		}
		return result;
	}

	public final OutputStream openOutputStream() {
		if (recordStore != null) {
			try {
				// Each call starts a fresh, empty buffer and drops any unsaved earlier writes; the
				// buffer itself is returned as the stream.
				buffer = new ByteArrayOutputStream();
			} catch (Exception e) {
				buffer = null;
				System.out.println("openOutputStream from '" + name + "' failed: " + e.getMessage());
			}
		}
		return buffer;
	}

	public final DataInputStream openDataInputStream() {
		DataInputStream result = null;
		if (recordStore != null) {
			try {
				result = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
			} catch(Exception e) {
				result = null;
				System.out.println("openInputStream from '" + name + "' failed: " + e.getMessage());
			}
		}
		return result;
	}

	public final DataOutputStream openDataOutputStream() {
		if (recordStore != null) {
			try {
				buffer = new ByteArrayOutputStream();
				// The data stream writes into the same buffer that close saves.
				dataOutput = new DataOutputStream(buffer);
			} catch(Exception e) {
				dataOutput = null;
				System.out.println("openOutputStream from '" + name + "' failed: " + e.getMessage());
			}
		}
		return dataOutput;
	}

	public final boolean create() {
		boolean result = false;
		// exists() opens the store by name on its own, so the check does not depend on the
		// recordStore field; the store created here stays open as the current file.
		if (!exists()) {
			try {
				recordStore = RecordStore.openRecordStore(name, true);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	public final boolean mkdir() {
		return false;
	}

	public final boolean delete() {
		if (recordStore != null) {
			try {
				// an open store can't be deleted
				recordStore.closeRecordStore();
				recordStore = null;
				RecordStore.deleteRecordStore(name);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public final boolean exists() {
		try {
			// The store is probed without creating it, and the temporary handle is closed at once
			// so it does not stay open.
			RecordStore.openRecordStore(name, false).closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final long fileSize() {
		long result = -1;
		if (recordStore != null) {
			try {
				result = recordStore.getRecordSize(1);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public final long usedSize() {
		long result = -1;
		if (recordStore != null) {
			// TODO: Это просто размер всей базы
			try {
				result = recordStore.getSize();
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public final long availableSize() {
		long result = -1;
		if (recordStore != null) {
			try {
				result = recordStore.getSizeAvailable();
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public final long totalSize() {
		long result = -1;
		if (recordStore != null) {
			try {
				// Both sizes are int, so the first is cast to long before adding; e.g. 2000 used
				// plus 30000 free gives 32000.
				result = (long) recordStore.getSize() + recordStore.getSizeAvailable();
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public final long directorySize(boolean includeSubdirs) {
		long result = -1;
		if (recordStore != null) {
			// TODO: Сомневаюсь, вроде бы это должна быть сумма всех записей (но размеры нет...)
			try {
				result = recordStore.getSize();
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public final long lastModified() {
		long result = -1;
		if (recordStore != null) {
			try {
				result = recordStore.getLastModified();
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * These are fixed answers, since record stores carry no read, write or hidden flags here.
	 */
	public final boolean canRead() {
		return true;
	}
	
	public final boolean canWrite() {
		return true;
	}
	
	public final boolean isHidden() {
		return false;
	}
	
	/**
	 * Attribute changes, mkdir and rename are not supported and always report false.
	 */
	public final boolean setReadable(boolean readable) {
		return false;
	}
	
	public final boolean setWritable(boolean writable) {
		return false;
	}
	
	public final boolean setHidden(boolean hidden) {
		return false;
	}
	
	public final boolean rename(String newName) {
		return false;
	}
	
}
