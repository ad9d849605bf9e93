package com.talvavia.customactivity;

public final class R {
    private R() {}
}
