/*
 * Tracks whether the bundled Message.db has been copied into the app's database folder, and starts
 * the copy the first time the state is requested. getState moves from not installed to either
 * installed or installing. DatabaseSetupTask later sets the final state, clears installing and
 * calls the registered listeners.
 */
package com.dalvevio.msegatey.database;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public final class DatabaseSetupManager {
    public static interface SetupListener {
        void onSetupFinished(boolean success, Exception setupException);
    }

    public static final class SetupState {
        /**
         * The states are the consecutive ints 1, 2 and 3, held in the state field.
         */
        public final static int STATE_NOT_INSTALLED = 1;
        public final static int STATE_INSTALLING = STATE_NOT_INSTALLED + 1;
        public final static int STATE_INSTALLED = STATE_INSTALLING + 1;

        private static final int[] STATES =
                { STATE_NOT_INSTALLED, STATE_INSTALLING, STATE_INSTALLED };

        protected SetupState() { }

    }

    /**
     * Keyed by tag, so adding a listener under an existing tag replaces the earlier one; nothing
     * shown here removes listeners.
     */
    HashMap<String, SetupListener> listeners = new HashMap<>();
    final File databaseFile;
    private final Context context;

    /**
     * Both installing and state are also written by DatabaseSetupTask.notifyListeners.
     */
    boolean installing;
    int state = SetupState.STATE_NOT_INSTALLED;

    DatabaseSetupManager(final Context context) {
        this.databaseFile = context.getDatabasePath("Message.db");
        this.context = context;
    }


    public final synchronized void addListener(final SetupListener listener, final String tag) {
        this.listeners.put(tag, listener);
    }

    /**
     * Returns false from the start of a copy until its listeners have been notified.
     */
    public final synchronized boolean isIdle() {
        return !this.installing;
    }

    /**
     * If the file exists, the state jumps straight to STATE_INSTALLED. Otherwise the background
     * copy starts and STATE_INSTALLING is returned. Each copy runs in a new AsyncTask, since Android
     * allows a task to execute only once.
     */
    public final synchronized int getState() {
        if (this.state == SetupState.STATE_NOT_INSTALLED) {
            if (this.databaseFile.exists()) {
                this.state = SetupState.STATE_INSTALLED;
            } else {
                this.installing = true;
                this.state = SetupState.STATE_INSTALLING;
                new DatabaseSetupTask(this.context, this.databaseFile, "Message.db", this).execute((Void[])null);
            }
        }
        return this.state;
    }
}
