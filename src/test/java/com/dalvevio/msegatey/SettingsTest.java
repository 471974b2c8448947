/*
 * Tests the settings screen opened from MainActivity's menu: its preferences, the most-shared push
 * channel, and the remove-ads purchase through Google Play's in-app billing service. openSettings
 * opens the screen and tapRemoveAds starts the purchase. Where a sale is needed, SellingService is
 * bound for Play's billing intent. noBillingServiceLeft runs before each test and clears
 * SettingsActivites' static billingService field, because a static field outlives the activity
 * that set it and would otherwise carry over from an earlier test.
 */
package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.dalvevio.msegatey.PagerAdapter.PostListNews;
import com.dalvevio.msegatey.Utlise.ListPreferenceDialogControle;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A billing service of the test's own that sells: its buy intent is a plain PendingIntent. */
    static final class SellingService extends IInAppBillingService.Stub {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Fills only BUY_INTENT, with an activity PendingIntent for the sku. FLAG_IMMUTABLE is
            // set because recent Android versions refuse a PendingIntent that has no mutability
            // flag.
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    /**
     * Reflection reaches the private static field; passing null as the target works because the
     * field is static.
     */
    @Before
    public void noBillingServiceLeft() throws Exception {
        Field service = SettingsActivites.class.getDeclaredField("billingService");
        service.setAccessible(true);
        service.set(null, null);
    }

    static SettingsActivites openSettings(MainActivity main) throws Exception {
        // The menu entry starts SettingsActivites for a result. Robolectric does not launch it, so
        // the activity is built from the recorded intent.
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivites.class.getName(), intent.getComponent().getClassName());
        SettingsActivites settings = Robolectric.buildActivity(SettingsActivites.class, intent).setup().get();
        // Lets work that the activity posted while starting run before the caller inspects it.
        TestSupport.pass(10);
        return settings;
    }

    static void tapRemoveAds(SettingsActivites settings) {
        ListView list = settings.getListView();
        // The list has no children until it is measured and laid out, so getChildAt(0) would be
        // null. Remove-ads is row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.pass(10);
    }

    /** The settings entry shows the preferences; the most-shared checkbox follows and changes the channel. */
    @Test
    public void mostSharedFollowsChannel() throws Exception {
        MainActivity main = TestSupport.startMain(null);
        final boolean[] subscribed = {false};
        // Subscribing first means the checkbox starts checked and unchecking it has a channel to
        // remove.
        ParsePush.subscribeInBackground("MostShared", e -> subscribed[0] = e == null);
        TestSupport.waitFor(() -> subscribed[0], 20000);
        SettingsActivites settings = openSettings(main);
        assertTrue(settings.findPreference("pref_linke_removed") instanceof ListPreferenceDialogControle);
        assertTrue(settings.findPreference("pref_key_nofication_ring_most_shared") instanceof CheckBoxPreference);
        assertTrue(settings.findPreference("ringtone_most_shared") != null);
        CheckBoxPreference mostShared = (CheckBoxPreference) settings.findPreference("pref_key_nofication_most_shared");
        assertTrue(mostShared.isChecked());

        mostShared.setChecked(false);
        // Polls the backend's _Installation for this install, for up to 20 seconds, until its
        // channels no longer include MostShared.
        String where = "{\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}";
        TestSupport.waitFor(() -> {
            JSONArray found = TestSupport.find("_Installation", where);
            return found.length() == 1 && !found.getJSONObject(0).optJSONArray("channels").toString().contains("MostShared");
        }, 20000);
    }

    /** With no billing service, remove-ads says it is not supported and ads stay on. */
    @Test
    public void removeAdsWithoutStore() throws Exception {
        SettingsActivites settings = openSettings(TestSupport.startMain(null));
        tapRemoveAds(settings);
        boolean shown = false;
        // Walks the whole window looking for a TextView showing the not-supported text, which
        // appears when no billing service is bound.
        for (View v : TestSupport.descendants(settings.getWindow().getDecorView())) {
            shown |= v instanceof TextView && settings.getString(R.string.not_suport_on_this_divice).equals(((TextView) v).getText().toString());
        }
        assertTrue(shown);
        assertFalse(DatabaseManager.getInstance().ads.disabled);
    }

    /** A test's own selling service: a "removead" purchase disables ads, returns 707, and MainActivity drops its ad rows. */
    @Test
    public void purchaseRemovesAds() throws Exception {
        // Makes bindService for Play's billing intent resolve to SellingService.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), new SellingService());
        MainActivity main = TestSupport.startMain(null);
        BrowseTest.fillCategory();
        main.showMessages(2, "Missing you");
        TestSupport.pass(10);
        // With ads on, item 5 of category 2's list is an ad row.
        assertEquals("Adview", ListsTest.list(main).adapter.items.get(5).message);
        SettingsActivites settings = openSettings(main);
        tapRemoveAds(settings);
        // 1001 is the request code the settings screen uses for the purchase; the results below
        // reuse it.
        assertEquals(1001, shadowOf(settings).getLastIntentSenderRequest().requestCode);

        // Three results are sent: a different product, a cancelled remove-ads, and an accepted
        // remove-ads. Only the last, RESULT_OK with productId removead, disables ads.
        settings.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"other\"}"));
        assertFalse(DatabaseManager.getInstance().ads.disabled);
        settings.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"removead\"}"));
        assertFalse(DatabaseManager.getInstance().ads.disabled);
        settings.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"removead\"}"));
        assertTrue(DatabaseManager.getInstance().ads.disabled);
        // After that purchase the settings screen returns result 707, which MainActivity treats as
        // ads removed.
        assertEquals(707, shadowOf(settings).getResultCode());

        // Delivering 707 as MainActivity would receive it makes the shown list drop its ad rows,
        // leaving 38.
        main.onActivityResult(MainActivity.REQUEST_SETTINGS, 707, null);
        assertEquals(38, ListsTest.list(main).adapter.items.size());
        for (PostListNews row : ListsTest.list(main).adapter.items) assertFalse("Adview".equals(row.message));
        // Reloading the category still gives 38 rows, so ads stay off after a reload.
        main.showMessages(2, "Missing you");
        TestSupport.pass(10);
        assertEquals(38, ListsTest.list(main).adapter.items.size());
    }
}
