/*
 * Picks a File implementation once by testing which file connection classes can be loaded, and
 * stores it in the shared static fs, which later calls return directly.
 */
package filesystem;

public class Manager {
	public static File fs = null;
	
	public static File create() {
		if (fs != null) {
			return fs;
		}
		
		String[] classes = new String[4];
		classes[0] = "javax.microedition.io.file.FileConnection";
		classes[1] = "com.motorola.io.file.FileConnection";
		classes[2] = "com.siemens.mp.io.file.FileConnection";
		classes[3] = "com.motorola.io.FileConnection";
		
		// The loop does not stop at a match, so when several classes load, the one latest in the
		// array decides the type; a class that fails to load just skips its case.
		for (int i=0; i<classes.length; ++i) {
			try {
				Class.forName(classes[i]);
				switch (i) {
				case 0:
					fs = new filesystem.JsrFile();
					break;
					
				case 1:
					fs = new filesystem.MotorolaFileApi();
					break;
					
				case 2:
					fs = new filesystem.FileConnectionFile();
					break;
					
				case 3:
					fs = new filesystem.MotorolaFile();
					break;

				default:
					fs = new filesystem.RecordStoreFile();
				}
			} catch (Exception e) {
			} catch (Throwable e) {
			}
		}
		// none of the file APIs: the record stores
		if (fs == null) {
			fs = new filesystem.RecordStoreFile();
		}
		
		try {
			fs = (File) fs.getClass().newInstance();
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		
		return fs;
	}
}
