package com.google.android.gms.common;

final class dw extends co {

    dw(byte[] bytes) {
        super(bytes);
    }

    // Bytes derived from a string constant.
    @Override
    protected byte[] b() {
        return k.a("");
    }

}
