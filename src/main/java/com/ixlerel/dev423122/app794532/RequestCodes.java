package com.ixlerel.dev423122.app794532;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out request codes that differ from each other, so no PendingIntent replaces another. */
public final class RequestCodes {

    private static final AtomicInteger last = new AtomicInteger(1000);

    private RequestCodes() {
    }

    public static int next() {
        return last.incrementAndGet();
    }
}
