package com.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsMenuRestoresSettingsAndChecksForUpdates() throws Exception {
        HelloWorld hw = Phone.start();
        hw.gv.setRecordS("***folder", "c/Saved/");
        hw.gv.setRecordS("***abbylogin", "reader");
        Phone.requests.clear();

        Phone.launch();

        assertEquals("c/Saved/", HelloWorld.hw.workfolder.getString());
        assertEquals("reader", HelloWorld.hw.abbylogin.getString());
        Phone.waitFor(() -> Phone.requests.contains("updates.example/GoogleTranslate.jad"));
    }
}
