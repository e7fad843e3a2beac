package filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.microedition.io.Connector;

import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

public class ManagerTest {

    @Test
    public void picksJsrFileAndReadsAndWritesThroughIt() throws Exception {
        new FileSystem().registerImplementation(new HashMap());
        File file = Manager.create();
        assertEquals(JsrFile.class, file.getClass());

        assertTrue(file.open("c/manager/", Connector.READ_WRITE));
        file.mkdir();
        file.close();
        file.open("c/manager/note.txt", Connector.READ_WRITE);
        assertTrue(file.create());
        assertFalse(file.create());
        OutputStream os = file.openOutputStream();
        os.write("привет".getBytes("UTF-8"));
        os.close();
        file.close();
        file.open("c/manager/.hidden", Connector.READ_WRITE);
        file.create();
        file.close();

        file.open("c/manager/note.txt", Connector.READ);
        assertEquals(12, file.fileSize());
        InputStream is = file.openInputStream();
        assertEquals("привет", new String(is.readAllBytes(), "UTF-8"));
        is.close();
        file.close();
        file.open("c/manager/", Connector.READ);
        assertArrayEquals(new String[] {"note.txt"}, file.list("*", false));
        assertArrayEquals(new String[] {".hidden", "note.txt"}, file.list("*", true));
        file.close();
        assertEquals("c/", file.listRoots()[0]);

        file.open("c/manager/note.txt", Connector.READ_WRITE);
        assertTrue(file.delete());
        assertFalse(file.exists());
        file.close();
        file.open("c/missing/note.txt", Connector.READ_WRITE);
        assertFalse(file.create());
        file.close();
    }

    @Test
    public void fallsBackToTheRecordStoresWithoutAFileApi() throws Exception {
        // a phone with neither JSR-75 nor Motorola's or Siemens' file API
        ClassLoader phone = new ClassLoader(getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("javax.microedition.io.file.") || name.startsWith("com.motorola.") || name.startsWith("com.siemens.")) {
                    throw new ClassNotFoundException(name);
                }
                if (!name.startsWith("filesystem.")) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    if (findLoadedClass(name) != null) {
                        return findLoadedClass(name);
                    }
                    try {
                        byte[] code = getParent().getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
                        return defineClass(name, code, 0, code.length);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        Object file = phone.loadClass("filesystem.Manager").getMethod("create").invoke(null);
        assertEquals("filesystem.RecordStoreFile", file.getClass().getName());
    }

    @Test
    public void recordStoresSaveReplaceAndDeleteFiles() throws Exception {
        com.hello.Phone.start();
        File file = new RecordStoreFile();
        assertTrue(file.open("RMS/"));
        assertTrue(file.isDirectory());
        save(file, "RMS/note", "one");
        save(file, "RMS/note", "two");

        // written again without deleting it first
        file.open("RMS/note", Connector.READ_WRITE);
        OutputStream os = file.openOutputStream();
        os.write("three".getBytes("UTF-8"));
        os.close();
        assertTrue(file.close());
        file.open("RMS/note");
        assertFalse(file.isDirectory());
        assertEquals("three", new String(file.openInputStream().readAllBytes(), "UTF-8"));
        assertTrue(file.delete());
        assertFalse(file.exists());
    }

    /** As FileBrowser saves a file */
    private static void save(File file, String path, String text) throws Exception {
        file.open(path, Connector.READ_WRITE);
        if (file.exists()) {
            assertTrue(file.delete());
        }
        assertTrue(file.create());
        OutputStream os = file.openOutputStream();
        os.write(text.getBytes("UTF-8"));
        os.close();
        assertTrue(file.close());
    }
}
