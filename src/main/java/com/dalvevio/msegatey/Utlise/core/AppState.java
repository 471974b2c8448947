/*
 * Holds process-wide state, a thread-safe request counter and an active flag, in one instance
 * created lazily when InstanceHolder is first used.
 */
package com.dalvevio.msegatey.Utlise.core;

import java.util.concurrent.atomic.AtomicInteger;

public final class AppState {

    public final AtomicInteger requestCount = new AtomicInteger(0);
    public volatile boolean active = true;

    public static final class InstanceHolder {

        private final static AppState instance = new AppState();

        public final static AppState getInstance() {
            return instance;
        }
    }
}
