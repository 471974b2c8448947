/*
 * Launches the activity named by the entry system property, optionally with shared text or a link
 * taken from input. It lets the app settle, prints the screen's visible texts, and saves a 1080 by
 * 1920 PNG, drawing any showing dialog on top. It runs as a Robolectric test so the app has the
 * simulated framework, and NATIVE graphics mode makes drawing on the canvas produce real pixels.
 */
package com.dalvevio.msegatey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The start command's runner (scripts/start.sh): not part of the test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // entry is a class name within the app's package and defaults to MainActivity. With an
        // empty input the activity starts with no action.
        String entry = System.getProperty("entry", "MainActivity");
        String input = System.getProperty("input", "");
        Class<? extends Activity> type = Class.forName("com.dalvevio.msegatey." + entry).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (!input.isEmpty()) {
            // Input that starts with the app's post link prefix becomes ACTION_VIEW with that URI;
            // any other input becomes plain-text ACTION_SEND, as a share would.
            boolean link = input.startsWith(RuntimeEnvironment.getApplication().getString(R.string.postlink));
            intent.setAction(link ? Intent.ACTION_VIEW : Intent.ACTION_SEND);
            if (link) intent.setData(Uri.parse(input));
            else intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, input);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // SHAREUS hands on to MainActivity once the database is ready.
        for (int i = 0; i < 300 && activity.isFinishing(); i++) {
            // Each pass lets 10 ms of queued work run, for up to 300 passes. Once the finishing
            // activity has started another, that intent is rebuilt as MainActivity.
            TestSupport.waitFor(() -> true, 10);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        }
        // Three more seconds of real time let background loads reach the screen.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) TestSupport.waitFor(() -> true, 10);

        // Measuring and laying out at the bitmap's exact size places the texts where they are read
        // and drawn.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("=== " + entry + " screen:");
        for (View v : TestSupport.descendants(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                System.out.println(((TextView) v).getText());
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog is measured 900 wide and at most 1600 high, then drawn at offset 90,300,
        // which centres it horizontally: (1080 − 900) / 2 = 90.
        if (dialog != null && dialog.isShowing()) {
            // a dialog on top, such as the category chooser of a shared text
            View window = dialog.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, 900, window.getMeasuredHeight());
            System.out.println("=== dialog:");
            for (View v : TestSupport.descendants(window)) {
                if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
            }
            canvas.translate(90, 300);
            window.draw(canvas);
        }
        // The file name includes the entry, so each entry keeps its own image under target.
        File png = new File("target/screen-" + entry + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }
}
