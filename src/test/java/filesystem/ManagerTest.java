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

        file.open("c/manager/note.txt", Connector.READ);
        assertEquals(12, file.fileSize());
        InputStream is = file.openInputStream();
        assertEquals("привет", new String(is.readAllBytes(), "UTF-8"));
        is.close();
        file.close();
        file.open("c/manager/", Connector.READ);
        assertArrayEquals(new String[] {"note.txt"}, file.list("*", false));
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
}
