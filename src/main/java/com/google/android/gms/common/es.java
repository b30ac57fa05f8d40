package com.google.android.gms.common;

final class es {
    // Fixed set of byte blobs built from string constants.
    static final k[] a = { new et(k.a("")), new eu(k.a("")) };

}
