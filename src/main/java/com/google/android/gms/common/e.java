/*
 * Pairs an integer code with a message and intent passed to the superclass; the code is read back
 * unchanged through a().
 */
package com.google.android.gms.common;

import android.content.Intent;

public class e extends h {
    private final int a;

    e(int code, String message, Intent intent) {
        super(message, intent);
        this.a = code;
    }

    public int a() {
        return this.a;
    }
}
