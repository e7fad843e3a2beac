/*
 * Declares a sample with a byte size, a computed offset, a parent chunk, and content written to an
 * IsoOutputStream.
 */
package com.coremedia.iso.mdta;

import com.coremedia.iso.IsoOutputStream;

import java.io.IOException;

public interface Sample {
    long getSize();

    long calculateOffset();

    void getContent(IsoOutputStream isos) throws IOException;

    Chunk getParent();

}
