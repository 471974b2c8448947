/*
 * Relays a share that was launched from outside to MainActivity, copying the incoming action, data
 * and EXTRA_TEXT into a new-task intent. MainActivity starts at once when database setup is idle
 * and installed; otherwise it starts from a setup listener once setup succeeds. The activity
 * always finishes, and it does not start MainActivity if setup failed.
 */
package com.dalvevio.msegatey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.DatabaseSetupManager;

public class SHAREUS extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final Intent intent = new Intent(SHAREUS.this, MainActivity.class);
        intent.setAction(getIntent().getAction());
        intent.setData(getIntent().getData());
        intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        DatabaseSetupManager setupManager = DatabaseManager.getInstance().getDatabaseSetupManager();

        if (setupManager.isIdle()) {
            if (setupManager.getState() == DatabaseSetupManager.SetupState.STATE_INSTALLED) {
                startActivity(intent);
                finish();
            } else {
                openWhenReady(setupManager, intent);
            }
        } else {
            openWhenReady(setupManager, intent);
        }
    }

    /**
     * finish runs after both success and failure, so this activity never stays open past setup.
     */
    private void openWhenReady(DatabaseSetupManager setupManager, final Intent intent) {
        setupManager.addListener(new DatabaseSetupManager.SetupListener() {
            @Override
            public void onSetupFinished(boolean success, Exception ex) {
                if (success) {
                    startActivity(intent);
                }
                finish();
            }
        }, getClass().getName());
    }
}
