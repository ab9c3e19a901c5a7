package com.selderel.y3distribution_ng;

import java.util.concurrent.atomic.AtomicInteger;

public class AppManager {
    private static final AtomicInteger lastRequestCode = new AtomicInteger();

    // A request code that no earlier call returned
    public static int generateUniqueRequestCode() {
        return lastRequestCode.incrementAndGet();
    }
}
