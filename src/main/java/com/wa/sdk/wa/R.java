package com.wa.sdk.wa;

public final class R {
    public R() {
    }
}
