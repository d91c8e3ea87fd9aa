/*
 * Base for the app's Robolectric tests, with native graphics so that decoded and drawn bitmaps
 * carry real pixels. Before each test, and again on each launch, it nulls the static instance
 * field of the app's singleton holders. startApp runs SplashScreen from the launcher intent. open
 * then takes started intents from the application's queue until one names the wanted screen, so
 * screens are reached through the app's own navigation. storeItems fills the same store the app
 * uses. click and waitFor run the main looper so posted work settles before the next assertion.
 */
package th.co.fenmeren.bestbefore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import th.co.fenmeren.bestbefore.activity.AddItemActivity;
import th.co.fenmeren.bestbefore.activity.EditItemActivity;
import th.co.fenmeren.bestbefore.activity.ListItemActivity;
import th.co.fenmeren.bestbefore.activity.SettingActivity;
import th.co.fenmeren.bestbefore.activity.SplashScreen;
import th.co.fenmeren.bestbefore.activity.ViewItemActivity;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.notification.BestBeforeService;
import th.co.fenmeren.bestbefore.preference.BestBeforePreference;
import th.co.fenmeren.bestbefore.preference.DisplayPreference;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.JSONUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, with the singletons of an earlier run cleared, as in a
 * new process; the files on the device stay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected Application app;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Class<?>[] holders = { ExpireFood.class, BestBeforePreference.class, DisplayPreference.class,
                ListItemActivity.class, AddItemActivity.class, EditItemActivity.class,
                ViewItemActivity.class, SettingActivity.class, BestBeforeService.class };
        for (Class<?> holder : holders) {
            // setAccessible lets the same loop clear fields that are not public. A holder with no
            // field called instance throws and fails the test.
            Field field = holder.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Launches SplashScreen by its launcher intent and opens the screen it hands over to. */
    protected ActivityController<ListItemActivity> startApp() throws Exception {
        // Clearing again here matters when a test launches twice: the second launch must reload
        // what the first saved.
        newProcess();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest no longer names SplashScreen as the launcher entry.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        // setup runs SplashScreen's onCreate, which records the screen size, starts the service
        // and the list, and finishes.
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        return open(ListItemActivity.class);
    }

    /** Opens the screen that the app asked for last, as the system would. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent;
        // Skips intents for other screens. If the queue empties first, getNextStartedActivity
        // returns null and the test fails on getComponent.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // Building from the app's own intent keeps whatever extras the app put in it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Stores items as the app does, with expiry in whole days from now. */
    protected static void storeItems(Object... nameDaysDone) {
        // The folder and the loaded store must exist before items are added. getNewestId gives
        // each item the next id; in these tests the first item stored gets id 0.
        FileUtils.initFolder();
        JSONUtils.initExpireFood();
        // Arguments come in threes: name, days, done. A count that is not a multiple of three runs
        // past the end, and a wrong type fails its cast.
        for (int i = 0; i < nameDaysDone.length; i += 3) {
            FoodItem item = new FoodItem();
            item.setId(ExpireFood.getInstance().getNewestId());
            item.setName((String) nameDaysDone[i]);
            item.setExpDate(daysFromNow((Integer) nameDaysDone[i + 1]));
            item.setLocation("Fridge");
            item.setAlert(true);
            item.setDone((Boolean) nameDaysDone[i + 2]);
            item.setNotifyDay(-1);
            ExpireFood.getInstance().addFoodItem(item);
        }
    }

    protected static long daysFromNow(int days) {
        Calendar cal = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls into the next year when needed and keeps the time of day.
        // For example, 3 gives the same clock time three days ahead.
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTimeInMillis();
    }

    /** Opens the list with its first-time help already seen. */
    protected ActivityController<ListItemActivity> startAppPastTutorials() throws Exception {
        // The first launch creates the preferences. The flags are saved through that list, which
        // is then closed; the second launch starts the list that reads the saved flags.
        ActivityController<ListItemActivity> list = startApp();
        BestBeforePreference pref = BestBeforePreference.getInstance();
        pref.setFirstTimeList(false);
        pref.setFirstTimeGrid(false);
        pref.setFirstTimeAdd(false);
        pref.savePreference(list.get());
        list.pause().stop().destroy();
        return startApp();
    }

    /** Types a name and a location on the Add screen and presses Done. */
    protected static void addItem(AddItemActivity add, String name, String location) {
        ((EditText) add.findViewById(R.id.nameInput)).setText(name);
        ((EditText) add.findViewById(R.id.locationInput)).setText(location);
        // The date and alert stay as the Add screen set them.
        click(add.findViewById(R.id.doneButton));
    }

    protected static void writePicture(File file, int width, int height, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        // Each picture is one solid colour, so any pixel decoded from it is near that colour even
        // after JPEG compression.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /** Installs an app that answers the intent. */
    protected void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        // A ResolveInfo with only a package and class name is enough for a query on this intent to
        // find an app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    protected static void click(View view) {
        view.performClick();
        // performClick runs the listener at once. Idling the main looper then runs what it posted,
        // such as showing a dialog.
        ShadowLooper.idleMainLooper();
    }

    protected static AlertDialog latestDialog() {
        // DatePickerDialog is an AlertDialog, so the date picker also comes back through this
        // cast.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void clickButton(AlertDialog dialog, int which) {
        click(dialog.getButton(which));
    }

    /** Lets the app's worker threads finish, running what they hand back to the screen. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, running the main looper between checks.
        // The assert fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
