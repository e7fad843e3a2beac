package com.coremedia.iso.mdta;

import com.coremedia.iso.IsoOutputStream;

import java.io.IOException;

/**
 * A sample of a file held in memory: its size (stsz) and place in its chunk.
 */
public class SampleImpl implements Sample {

    private final byte[] file;
    private final long size;
    private final Chunk parent;

    public SampleImpl(byte[] file, long size, Chunk parent) {
        this.file = file;
        this.size = size;
        this.parent = parent;
    }

    public long getSize() {
        return size;
    }

    /** The chunk's offset plus the sizes of the samples before this one in it */
    public long calculateOffset() {
        long offset = parent.calculateOffset();
        for (int i = 0; parent.getSamples().elementAt(i) != this; i++) {
            offset += ((Sample) parent.getSamples().elementAt(i)).getSize();
        }
        return offset;
    }

    public void getContent(IsoOutputStream isos) throws IOException {
        isos.write(file, (int) calculateOffset(), (int) size);
    }

    public Chunk getParent() {
        return parent;
    }
}
