package com.coremedia.iso.mdta;

import java.util.Vector;

/**
 * A chunk of a track: samples stored one after another from an offset in the file (stco).
 */
public class Chunk {

    private final long offset;
    private final Vector samples = new Vector();

    public Chunk(long offset) {
        this.offset = offset;
    }

    public void addSample(Sample sample) {
        samples.addElement(sample);
    }

    public Vector getSamples() {
        return samples;
    }

    public long calculateOffset() {
        return offset;
    }
}
