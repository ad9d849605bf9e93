package com.talvavia.appsigning;

public final class R {
    private R() {
    }
}
