package com.syvonix.finochat.rest;

public final class ClientKt {

    // T is reified: the service is only created where Kotlin inlines this function, a plain call always throws
    public static final <T> T api() {
        RetrofitUtil.retrofit();
        throw null;
    }
}
