package com.talvavia.compress.io;

import java.util.ArrayDeque;

/**
 * The process-wide pool of reusable byte arrays.
 */
public final class ArrayPoolProvide {

    private static final ArrayPoolProvide INSTANCE = new ArrayPoolProvide();

    private final ArrayDeque<byte[]> pool = new ArrayDeque<byte[]>();

    private ArrayPoolProvide() {}

    public static ArrayPoolProvide getInstance() {
        return INSTANCE;
    }

    /** Drops every pooled array. */
    public synchronized void clearMemory() {
        pool.clear();
    }
}
