package com.talvavia.location;

public final class R {
    private R() {}
}
