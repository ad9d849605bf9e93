/*
 * Subclasses supply the stream through openInternal, which open calls directly. close empties the
 * shared array pool rather than closing any stream.
 */
package com.talvavia.compress;

import com.talvavia.compress.io.ArrayPoolProvide;

import java.io.IOException;
import java.io.InputStream;

public abstract  class InputStreamAdapter implements InputStreamProvider{
    @Override
    public InputStream open() throws IOException {  return openInternal();  }

    @Override
    public void close() {  ArrayPoolProvide.getInstance().clearMemory();}

    public abstract InputStream openInternal() throws IOException;
}
