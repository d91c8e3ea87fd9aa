/*
 * Covers the Settings screen's backup, restore and outgoing links. openSettings seeds two items
 * and a red photo for id 1, launches the list and opens Settings through its button. backUp checks
 * a storage entry in the chooser, confirms it and waits until the progress dialog closes, so the
 * file checks that follow see a finished copy. Free space comes from ShadowStatFs, and a storage
 * with no registered stats is treated as full. A memory card directory made by a test is removed
 * after it.
 */
package th.co.fenmeren.bestbefore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import th.co.fenmeren.bestbefore.activity.AboutActivity;
import th.co.fenmeren.bestbefore.activity.ListItemActivity;
import th.co.fenmeren.bestbefore.activity.SettingActivity;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.util.FileUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 13 and 14: backup, restore and the links on the Settings screen. */
public class SettingActivityTest extends AppTest {

    /**
     * The environment must define SECONDARY_STORAGE, since new File(null) throws
     * NullPointerException when the test class is created.
     */
    private final File card = new File(System.getenv("SECONDARY_STORAGE"));

    /**
     * Runs after every test, so a card directory left by one test cannot make a later test offer
     * two storages.
     */
    @After
    public void ejectCard() {
        deleteAll(card);
    }

    /**
     * Depth first: listFiles gives null for plain files and missing paths, which ends the
     * recursion. Delete results are ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    private SettingActivity openSettings() throws Exception {
        storeItems("Milk", 3, false, "Jam", 30, false);
        writePicture(FileUtils.getImageFile(1), 10, 10, Color.RED);
        ListItemActivity list = startAppPastTutorials().get();
        click(list.findViewById(R.id.settingButton));
        return open(SettingActivity.class).get();
    }

    private static String restoreLabel(SettingActivity setting) {
        return ((TextView) setting.findViewById(R.id.restoreTv)).getText().toString();
    }

    /** Settings > Backup, then the storage at that place in the list, then OK. */
    private static AlertDialog backUp(SettingActivity setting, int storage) throws Exception {
        // The chooser is returned so callers can inspect the storages it offered.
        click(setting.findViewById(R.id.backupButton));
        AlertDialog choose = latestDialog();
        choose.getListView().setItemChecked(storage, true);
        clickButton(choose, AlertDialog.BUTTON_POSITIVE);
        // The newest dialog after OK is taken as the progress dialog, and waitFor polls until it
        // is hidden.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return choose;
    }

    /**
     * Reads the centre pixel of the row's photo, so the colour check does not depend on how the
     * image was scaled.
     */
    private static int photoCentre(ListItemActivity list, int position) {
        ImageView photo = list.myListView.getAdapter().getView(position, null, list.myListView).findViewById(R.id.item_img);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /**
     * Uses the same "MMM, d yyyy" pattern and default locale that the restore label is expected to
     * show.
     */
    private static String today() {
        return new SimpleDateFormat("MMM, d yyyy").format(new Date());
    }

    @Test
    public void backupOnThePhoneCopiesDataAndPhotosAndTheRestoreLabelShowsItsDate() throws Exception {
        // Registers room on the phone storage; without it, picking the phone reports no space, as
        // the card test shows.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        SettingActivity setting = openSettings();
        // Before any backup the label is the bare restore text, and afterwards it gains " (date of
        // backup)".
        assertEquals(app.getString(R.string.setting_restore), restoreLabel(setting));

        AlertDialog choose = backUp(setting, 0);
        // With no card directory present, the chooser offers only the phone.
        assertArrayEquals(new CharSequence[] { "Phone" }, ((ShadowAlertDialog) shadowOf(choose)).getItems());
        File backup = new File(Environment.getExternalStorageDirectory(), "BestBeforeBackup");
        assertTrue(new File(backup, "bestbefore.json").exists());
        assertTrue(new File(backup, "image/1").exists());
        assertEquals(app.getString(R.string.setting_restore) + " (" + today() + ")", restoreLabel(setting));
    }

    @Test
    public void withACardBothAreOfferedTheCardIsRememberedAndWithNoRoomNothingIsCopied() throws Exception {
        assertTrue(card.mkdirs());
        ShadowStatFs.registerStats(card, 1000, 1000, 1000);
        SettingActivity setting = openSettings();

        AlertDialog choose = backUp(setting, 1);
        // Entries appear as the app spells them, "Memmory card" included.
        assertEquals(Arrays.asList("Phone", "Memmory card"),
                Arrays.asList(((ShadowAlertDialog) shadowOf(choose)).getItems()));
        assertTrue(new File(card, "BestBeforeBackup/image/1").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BestBeforeBackup").exists());
        assertTrue(restoreLabel(setting).endsWith("(" + today() + ")"));

        // Reopening the chooser preselects the card at position 1, so the last choice is stored.
        // Picking the phone, which has no registered space, brings up the no-space dialog and
        // writes nothing.
        click(setting.findViewById(R.id.backupButton));
        assertEquals(1, latestDialog().getListView().getCheckedItemPosition());
        latestDialog().getListView().setItemChecked(0, true);
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No space available on this device", ((ShadowAlertDialog) shadowOf(latestDialog())).getTitle());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BestBeforeBackup").exists());
    }

    @Test
    public void restoreBringsTheBackupBackAndReopensTheList() throws Exception {
        // The backup holds the red photo. Overwriting it with blue and clearing the image cache
        // makes the row show blue, and one item is deleted. Restore must bring back both items and
        // the red photo, finishing Settings on the way.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        SettingActivity setting = openSettings();
        backUp(setting, 0);
        writePicture(FileUtils.getImageFile(1), 10, 10, Color.BLUE);
        ListItemActivity.getInstance().clearImageCache();
        // The row at position 1 shows the photo stored for id 1, and a blue channel above 240
        // confirms the blue file was loaded.
        assertTrue(Color.blue(photoCentre(ListItemActivity.getInstance(), 1)) > 240);
        ExpireFood.getInstance().deleteFoodItem(ExpireFood.getInstance().getAll().get(0));

        click(setting.findViewById(R.id.restoreButton));
        AlertDialog ask = latestDialog();
        assertEquals("Do you want to restore?", ((ShadowAlertDialog) shadowOf(ask)).getTitle());
        clickButton(ask, AlertDialog.BUTTON_POSITIVE);
        waitFor(setting::isFinishing);

        ListItemActivity list = open(ListItemActivity.class).get();
        assertEquals(2, list.myListView.getAdapter().getCount());
        assertTrue(Color.red(photoCentre(list, 1)) > 240);
    }

    @Test
    public void rateFanPageContactAndAboutOpenTheirPages() throws Exception {
        SettingActivity setting = openSettings();
        click(setting.findViewById(R.id.rateButton));
        assertNull(shadowOf(setting).getNextStartedActivity());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=th.co.fenmeren.bestbefore"));
        handle(store);
        click(setting.findViewById(R.id.rateButton));
        assertEquals(store.getData(), shadowOf(setting).getNextStartedActivity().getData());

        // With checkActivities on, Robolectric throws when an activity start resolves to nothing,
        // so the fan page click must match the registered browser intent; the check is switched
        // off again afterwards.
        shadowOf(app).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + app.getString(R.string.app_fanpage)));
        handle(browser);
        click(setting.findViewById(R.id.fanpageButton));
        assertEquals(browser.getData(), shadowOf(setting).getNextStartedActivity().getData());
        shadowOf(app).checkActivities(false);

        click(setting.findViewById(R.id.contactButton));
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { app.getString(R.string.app_contact_us) },
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        click(setting.findViewById(R.id.aboutButton));
        AboutActivity about = open(AboutActivity.class).get();
        assertEquals(app.getString(R.string.app_version),
                ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
    }
}
