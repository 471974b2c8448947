/*
 * Background task that installs the bundled Message.db asset. On a worker thread it empties the
 * database folder, copies the asset to a .tmp file and renames it into place; it then reports the
 * outcome on the main thread through notifyListeners. Exceptions are returned as the task result
 * instead of being thrown, so onPostExecute receives either null or the exception.
 */
package com.dalvevio.msegatey.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DatabaseSetupTask extends AsyncTask<Void, Integer, Exception> {
    private final String assetName;
    private final File databaseFile;
    private final DatabaseSetupManager manager;

    private final AssetManager assets;

    public DatabaseSetupTask(final Context context, final File databaseFile, final String assetName,
            final DatabaseSetupManager manager) {
        this.assetName = assetName;
        this.databaseFile = databaseFile;
        this.manager = manager;
        this.assets = context.getAssets();
    }

    /**
     * Deletes every file directly inside the database folder, not only Message.db.
     */
    private synchronized void clearDatabaseFolder() {
        final File parentFolder = this.databaseFile.getParentFile();
        if (parentFolder.exists()) {
            for (final File file : parentFolder.listFiles()) {
                file.delete();
            }
        }
    }

    private synchronized void copyAssetTo(final File destination) throws IOException {
        final File parentFolder = this.databaseFile.getParentFile();
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        final InputStream input = this.assets.open(this.assetName);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(destination);

            // Copies in 4096-byte chunks until read returns 0 or -1.
            final byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }

            this.publishProgress(5);
        } finally {
            // The asset stream is closed even when opening or writing the destination fails.
            input.close();
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Failure deletes the file and resets state to STATE_NOT_INSTALLED, so the next getState()
     * starts over. State changes whether or not a listener is registered. installing is cleared in
     * every case.
     */
    private synchronized void notifyListeners(final Exception exception) {
        if (exception != null) {
            this.manager.databaseFile.delete();
            this.manager.state = DatabaseSetupManager.SetupState.STATE_NOT_INSTALLED;
            for (final DatabaseSetupManager.SetupListener listener : this.manager.listeners.values()) {
                listener.onSetupFinished(false, exception);
            }
        } else {
            this.manager.state = DatabaseSetupManager.SetupState.STATE_INSTALLED;
            for (final DatabaseSetupManager.SetupListener listener : this.manager.listeners.values()) {
                listener.onSetupFinished(true, null);
            }
        }
        // Cleared after the listeners run, so isIdle still returns false inside their callbacks.
        this.manager.installing = false;
    }

    /**
     * Runs on a worker thread; the returned exception, or null, is passed to onPostExecute on the
     * main thread.
     */
    @Override
    protected final Exception doInBackground(final Void... params) {
        return installDatabase();
    }

    private synchronized Exception installDatabase() {
        try {
            clearDatabaseFolder();
            // Copying under a .tmp name means Message.db appears only once the copy is complete,
            // so the exists() check in getState does not see a partial file.
            final File tempDatabaseFile = new File(this.databaseFile.getAbsolutePath() + ".tmp");
            copyAssetTo(tempDatabaseFile);
            tempDatabaseFile.renameTo(this.databaseFile);
        } catch (final Exception exception) {
            return exception;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(final Exception exception) {
        notifyListeners(exception);
    }

}
