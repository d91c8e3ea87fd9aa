/*
 * Checks the app's start-up and exit paths through the list screen, using Robolectric's shadows to
 * read what the platform recorded: the display size and store flag saved in preferences, the
 * background service that was started, the exit dialog, the FlurryAgent log lines, and the banner
 * layout's children. The last test adds an item through the add screen and then starts the app
 * again to show that the item is still listed afterwards.
 */
package th.co.fenmeren.bestbefore;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import th.co.fenmeren.bestbefore.activity.AddItemActivity;
import th.co.fenmeren.bestbefore.activity.ListItemActivity;
import th.co.fenmeren.bestbefore.activity.SettingActivity;
import th.co.fenmeren.bestbefore.notification.BestBeforeService;
import th.co.fenmeren.bestbefore.preference.BestBeforePreference;
import th.co.fenmeren.bestbefore.preference.DisplayPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 17, 18 and 19: start, exit, the banner and analytics, items kept across starts. */
public class StartAndExitTest extends AppTest {

    @Test
    public void splashRecordsTheScreenStartsTheServiceAndOpensTheList() throws Exception {
        ListItemActivity list = startApp().get();

        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, DisplayPreference.getInstance().getScreenWidth());
        assertEquals(metrics.heightPixels, DisplayPreference.getInstance().getScreenHeight());
        assertEquals(app.getResources().getBoolean(R.bool.isAmazonApp),
                BestBeforePreference.getInstance().isAmazonApp());
        // getNextStartedService takes the earliest recorded service intent off the shadow's queue,
        // so the service must be the first one started during launch.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BestBeforeService.class.getName(), service.getComponent().getClassName());
        assertTrue(list.findViewById(R.id.newButton).isShown());
    }

    @Test
    public void backAsksBeforeExitAndYesClosesEveryScreen() throws Exception {
        ListItemActivity list = startApp().get();
        // The first back press only closes the overlay, so no dialog exists yet. The exit question
        // comes from the second press.
        list.onBackPressed();
        assertFalse(list.findViewById(R.id.firstLayout).isShown());
        assertNull(latestDialog());
        // The settings screen is opened on top of the list so that exit can be shown to finish
        // more than the screen that asked.
        click(list.findViewById(R.id.settingButton));
        SettingActivity setting = open(SettingActivity.class).get();

        list.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage());
        // Nothing finishes before an answer; only the positive button closes the list and the
        // settings screen.
        assertFalse(list.isFinishing());
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);

        assertTrue(list.isFinishing());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void bannerShowsUnlessHelpIsUpOrTheAppIsAmazonsAndAnalyticsRunWhileStarted() throws Exception {
        storeItems("Milk", 3, false);
        ActivityController<ListItemActivity> first = startApp();
        LinearLayout ads = first.get().findViewById(R.id.AdsLayout);
        // While the help overlay is up, the banner layout stays empty.
        assertEquals(0, ads.getChildCount());
        // The FlurryAgent session start logs "onStartSession " followed by its key, so the first
        // log line ending in the Play key shows which key was chosen.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.endsWith(
                app.getString(R.string.flurry_aid_play)));

        // Tapping the overlay dismisses it, and the single AdView is added only then.
        click(first.get().findViewById(R.id.firstListLayout));
        ads = first.get().findViewById(R.id.AdsLayout);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(1, ads.getChildCount());
        // Stopping the activity ends the session, which is the second FlurryAgent line.
        first.stop();
        assertEquals("onEndSession", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);

        // Once the Amazon flag is set, a fresh list screen adds no banner and starts its session
        // with the Amazon key, which is the third log line.
        BestBeforePreference.getInstance().setAmazonApp(true);
        ListItemActivity amazon = Robolectric.buildActivity(ListItemActivity.class).setup().get();
        assertEquals(0, ((LinearLayout) amazon.findViewById(R.id.AdsLayout)).getChildCount());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(2).msg.endsWith(
                app.getString(R.string.flurry_aid_amazon)));
    }

    @Test
    public void itemsAddedOnTheAddScreenAreThereAfterARestart() throws Exception {
        ListItemActivity list = startApp().get();
        click(list.findViewById(R.id.newButton));
        addItem(open(AddItemActivity.class).get(), "Yoghurt", "Door shelf");

        // startAppPastTutorials runs a second launch over the stored data, so the single row
        // proves the add screen saved "Yoghurt".
        ListItemActivity again = startAppPastTutorials().get();
        assertEquals(1, again.myListView.getAdapter().getCount());
        TextView name = again.myListView.getAdapter().getView(0, null, again.myListView)
                .findViewById(R.id.item_name);
        assertEquals("Yoghurt", name.getText().toString());
    }
}
