package com.coremedia.iso;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream that samples write their content to (CLDC has no FilterOutputStream).
 */
public class IsoOutputStream extends OutputStream {

    private final OutputStream out;

    public IsoOutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }
}
