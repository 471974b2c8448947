/*
 * A list preference whose dialog opens only while ads are disabled; otherwise the request goes to
 * dialogListener instead. That listener is called without a null check, so it must be set before
 * the preference is clicked while ads are on.
 */
package com.dalvevio.msegatey.Utlise;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.dalvevio.msegatey.database.DatabaseManager;

public class ListPreferenceDialogControle extends ListPreference
{
    public DialogShowListener dialogListener;

    public ListPreferenceDialogControle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListPreferenceDialogControle(Context context)
    {
        super(context);
    }

    @Override
    protected void showDialog(Bundle state)
    {
        if (DatabaseManager.getInstance().ads.disabled)
        {
            super.showDialog(state);
        }
        else
        {
            dialogListener.onDialogRequested();
        }

    }

    public interface DialogShowListener
    {
        public void onDialogRequested();
    }
}
