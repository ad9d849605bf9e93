/*
 * Checks that InputStreamAdapter.open returns the very stream that openInternal gives, and that
 * close leaves that stream readable.
 */
package com.talvavia.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class InputStreamAdapterTest {

    @Test
    public void openGivesOpenInternalsStreamAndCloseLeavesItOpen() throws IOException {
        File file = File.createTempFile("source", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {42});
        final InputStream stream = new FileInputStream(file);
        InputStreamAdapter adapter = new InputStreamAdapter() {
            @Override public InputStream openInternal() { return stream; }
            @Override public String getPath() { return file.getPath(); }
            @Override public int getIndex() { return 0; }
        };

        assertSame(stream, adapter.open());
        // Reading the byte 42 after close shows the adapter did not close the stream, so the test
        // closes it itself.
        adapter.close();
        assertEquals(42, stream.read());
        stream.close();
    }
}
