package com.dalvevio.msegatey;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** Waits on the main looper, reads the screen, and talks to the local Parse backend with the master key. */
public final class TestSupport {
    public static final String SERVER = "http://localhost:1337/parse/";

    /** Idles the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) break;
            if (System.nanoTime() > deadline) fail("condition not met within " + timeoutMs + " ms");
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity and waits until the database is installed and the tabs show. */
    public static MainActivity startMain(android.content.Intent intent) throws Exception {
        // Robolectric grants no install-time permission by itself; Parse's saveEventually needs this one.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        final MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.findViewById(R.id.SmsCat) != null, 10000);
        return activity;
    }

    /** Runs the main looper's tasks due within the given time, as the clock moves on. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Texts of the TextViews with the given id in the list's laid-out rows. */
    public static List<String> rowTexts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    public static List<View> descendants(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(descendants(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    /** The backend's objects of a class that match a where clause (JSON), read with the master key. */
    public static org.json.JSONArray find(String className, String where) throws Exception {
        return rest("GET", "classes/" + className + "?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
    }

    /** Waits, running the main looper, until the backend holds count objects of the class that match. */
    public static org.json.JSONArray waitForRemote(String className, String where, int count) throws Exception {
        final org.json.JSONArray[] found = new org.json.JSONArray[1];
        waitFor(() -> (found[0] = find(className, where)).length() >= count, 20000);
        return found[0];
    }

    /** Logs in a new anonymous user and waits for it. */
    public static com.parse.ParseUser anonymousUser() throws Exception {
        com.parse.ParseUser.logOut();
        final com.parse.ParseUser[] user = new com.parse.ParseUser[1];
        com.parse.ParseAnonymousUtils.logIn((u, e) -> user[0] = u);
        waitFor(() -> user[0] != null, 20000);
        return user[0];
    }

    /** Makes a user on the backend with the given fields and logs the app in as that user. */
    public static com.parse.ParseUser userWith(JSONObject fields) throws Exception {
        com.parse.ParseUser.logOut();
        String name = "u" + System.nanoTime();
        rest("POST", "users", fields.put("username", name).put("password", "secret"));
        final com.parse.ParseUser[] user = new com.parse.ParseUser[1];
        com.parse.ParseUser.logInInBackground(name, "secret", (u, e) -> user[0] = u);
        waitFor(() -> user[0] != null, 20000);
        return user[0];
    }

    /** A REST call to the backend with the master key; returns the answer's JSON. */
    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "testAppId");
        c.setRequestProperty("X-Parse-Master-Key", "testMasterKey");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }
}
