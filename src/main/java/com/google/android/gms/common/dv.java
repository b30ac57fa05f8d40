package com.google.android.gms.common;

final class dv extends co {

    dv(byte[] bytes) {
        super(bytes);
    }

    // Bytes derived from a string constant.
    @Override
    protected byte[] b() {
        return k.a("");
    }

}
