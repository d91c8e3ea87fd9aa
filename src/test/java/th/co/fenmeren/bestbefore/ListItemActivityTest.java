/*
 * Drives the list screen under Robolectric. Each test seeds stored items through the base class,
 * starts the activity and taps views, then reads rows and tiles straight from the list and grid
 * adapters. The helpers row, text, background and color turn an adapter position into an inflated
 * view and pull out its label text or background colour. Row colours are compared against app
 * resources, while grid ribbons are compared as raw pixel values. longPress opens the context menu
 * for a visible child and clicks the entry whose label matches. Whether help overlays appear
 * depends on launching with startApp or with startAppPastTutorials.
 */
package th.co.fenmeren.bestbefore;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import th.co.fenmeren.bestbefore.activity.AddItemActivity;
import th.co.fenmeren.bestbefore.activity.ListItemActivity;
import th.co.fenmeren.bestbefore.activity.SettingActivity;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.customlist.MyListAdapter;
import th.co.fenmeren.bestbefore.customlist.SampleGridAdapter;
import th.co.fenmeren.bestbefore.customlist.SampleListAdapter;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.JSONUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 5, 6, 7, 8 and 9: the list screen. */
public class ListItemActivityTest extends AppTest {

    /**
     * Passes no recycled view, so every call inflates a fresh row that reflects the adapter's
     * current data and display mode rather than whatever the ListView last laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The id must name a TextView in the row layout, or the cast throws ClassCastException and the
     * test errors out instead of failing an assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Works only where the view's background is a plain ColorDrawable; any other drawable kind
     * fails the cast.
     */
    private int background(View row, int id) {
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    /**
     * Expected colours are looked up from the app's colour resources, so changing a resource value
     * does not break these checks.
     */
    private int color(int id) {
        return app.getResources().getColor(id);
    }

    @Test
    public void emptyListShowsHelpUntilTappedThenNewAndSettingOpenTheirScreens() throws Exception {
        ListItemActivity list = startApp().get();
        View help = list.findViewById(R.id.firstLayout);
        assertTrue(help.isShown());
        click(help);
        assertFalse(help.isShown());
        // A fresh launch after the tap must not show the help again, which proves the dismissal
        // outlives the activity.
        assertFalse(startApp().get().findViewById(R.id.firstLayout).isShown());

        list = startApp().get();
        click(list.findViewById(R.id.newButton));
        assertEquals(AddItemActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        click(list.findViewById(R.id.settingButton));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        ActivityController<ListItemActivity> past = startAppPastTutorials();
        View newButton = past.get().findViewById(R.id.newButton);
        past.pause().resume();
        // assertSame checks identity, so resuming must not re-inflate the content view.
        assertSame(newButton, past.get().findViewById(R.id.newButton));
    }

    @Test
    public void rowsGoByExpiryWithDoneLastShowingTimeLeftInItsColour() throws Exception {
        // Arguments come in triples of name, days left and done flag, as the expectations below
        // read them; they are stored out of expiry order with the done item first, so the adapter
        // order comes from sorting.
        storeItems("Done", 1, true, "Years", 400, false, "Months", 100, false, "Weeks", 20, false,
                "Five", 5, false, "Two", 2, false, "Today", 0, false, "Expired", -2, false);
        ListView list = startAppPastTutorials().get().myListView;

        // Each entry is name, shown value and unit. An empty unit means the value sits in the
        // status label instead of the date field. Worked examples: 20 days shows 2 Weeks, 100 days
        // shows 3 Months (100/28 truncated) and 400 days shows 1 Year (400/336 truncated).
        String[][] expected = { { "Expired", "EXPIRED", "" }, { "Today", "TODAY", "" },
                { "Two", "2", "Days" }, { "Five", "5", "Days" }, { "Weeks", "2", "Weeks" },
                { "Months", "3", "Months" }, { "Years", "1", "Year" }, { "Done", "DONE", "" } };
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.item_name));
            String shown = expected[i][2].isEmpty() ? text(row, R.id.item_status) : text(row, R.id.item_expdate);
            assertEquals(expected[i][1], shown);
            if (!expected[i][2].isEmpty()) {
                assertEquals(expected[i][2], text(row, R.id.item_exp_unit));
            }
        }
        // Rows 0 to 2 (expired, today, 2 days) share the red date background. Row 3 (5 days) has a
        // grey date background and an orange reminder label, and row 4 (20 days) has a green
        // reminder label.
        assertEquals(color(R.color.red_layout), background(row(list, 0), R.id.item_exp_layout));
        assertEquals(color(R.color.red_layout), background(row(list, 1), R.id.item_exp_layout));
        assertEquals(color(R.color.red_layout), background(row(list, 2), R.id.item_exp_layout));
        assertEquals(color(R.color.grey_layout), background(row(list, 3), R.id.item_exp_layout));
        assertEquals(color(R.color.orange_layout), background(row(list, 3), R.id.item_reminder_label));
        assertEquals(color(R.color.green_layout), background(row(list, 4), R.id.item_reminder_label));
        // The done row, sorted last at position 7, has grey name text and a visible done frame.
        assertEquals(color(R.color.grey_text), ((TextView) row(list, 7).findViewById(R.id.item_name)).getCurrentTextColor());
        assertTrue(row(list, 7).findViewById(R.id.item_done_frame).getVisibility() == View.VISIBLE);
        // With no photo file for this item, the row falls back to the list_default drawable;
        // getCreatedFromResId reports which resource built the drawable.
        ImageView noPhoto = row(list, 0).findViewById(R.id.item_img);
        assertEquals(R.drawable.list_default, shadowOf(noPhoto.getDrawable()).getCreatedFromResId());
    }

    /**
     * Reads pixel (1,1) of the left ribbon, so the ribbon must be a BitmapDrawable at least 2 by 2
     * pixels; the result is a raw ARGB int.
     */
    private static int ribbonColour(GridView grid, int position) {
        View tile = grid.getAdapter().getView(position, null, grid);
        return ((BitmapDrawable) tile.findViewById(R.id.labelLeft).getBackground()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void gridIsRememberedAndItsRibbonsAreColouredLikeTheRows() throws Exception {
        storeItems("Expired", -1, false, "Five", 5, false, "Weeks", 20, false, "Done", 1, true);
        ListItemActivity list = startAppPastTutorials().get();
        click(list.findViewById(R.id.gridButton));
        assertTrue(list.findViewById(R.id.GridItemLayout).isShown());
        assertFalse(list.findViewById(R.id.ListItemLayout).isShown());

        // Relaunching with plain startApp still opens in grid mode, so the choice made with the
        // grid button is stored, not kept in the activity.
        list = startApp().get();
        assertTrue(list.findViewById(R.id.GridItemLayout).isShown());
        GridView grid = list.myGridView;
        // Opaque ARGB values in tile order: red for expired, orange at 5 days, green at 20 days,
        // grey for done.
        assertEquals(0xFFE53935, ribbonColour(grid, 0));
        assertEquals(0xFFFB8C00, ribbonColour(grid, 1));
        assertEquals(0xFF43A047, ribbonColour(grid, 2));
        assertEquals(0xFF757575, ribbonColour(grid, 3));
        assertEquals("DONE", ((TextView) grid.getAdapter().getView(3, null, grid)
                .findViewById(R.id.item_status)).getText().toString());
    }

    @Test
    public void helpOverSampleItemsGoesOnTapOrBackAndTheTutorialSettingBringsItBack() throws Exception {
        storeItems("Milk", 3, false);
        ActivityController<ListItemActivity> controller = startApp();
        ListItemActivity list = controller.get();
        assertTrue(list.findViewById(R.id.firstListLayout).isShown());
        assertTrue(list.myListView.getAdapter() instanceof SampleListAdapter);
        assertEquals(6, list.myListView.getAdapter().getCount());

        click(list.findViewById(R.id.firstListLayout));
        assertFalse(list.findViewById(R.id.firstListLayout).isShown());
        assertEquals("Milk", text(row(list.myListView, 0), R.id.item_name));

        click(list.findViewById(R.id.gridButton));
        assertTrue(list.findViewById(R.id.firstGridLayout).isShown());
        assertTrue(list.myGridView.getAdapter() instanceof SampleGridAdapter);
        Adapter samples = list.myGridView.getAdapter();
        // Position 0 is built into a view first made for position 2, so the adapter must reset the
        // status label's visibility and resize the middle label when it reuses a view. The label
        // bitmap's width must equal the measured width of "EXPIRED", truncated to int.
        View expired = samples.getView(0, samples.getView(2, null, list.myGridView), list.myGridView);
        TextView status = expired.findViewById(R.id.item_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals((int) status.getPaint().measureText("EXPIRED"),
                ((BitmapDrawable) expired.findViewById(R.id.labelMid).getBackground()).getBitmap().getWidth());
        // Back closes the grid overlay instead of leaving the screen, and the grid then holds the
        // one real item.
        list.onBackPressed();
        assertFalse(list.findViewById(R.id.firstGridLayout).isShown());
        assertEquals(1, list.myGridView.getAdapter().getCount());

        click(list.findViewById(R.id.settingButton));
        // The list is paused while Settings runs, and its resume is where the re-enabled tutorial
        // must be picked up again.
        controller.pause();
        SettingActivity setting = open(SettingActivity.class).get();
        click(setting.findViewById(R.id.tutorialButton));
        assertTrue(setting.isFinishing());
        controller.resume();
        assertTrue(list.findViewById(R.id.firstListLayout).isShown());
        assertTrue(list.myListView.getAdapter() instanceof SampleListAdapter);
    }

    @Test
    public void tappingTheHeaderLabelOrATileLabelSwitchesDaysLeftAndDates() throws Exception {
        storeItems("Milk", 10, false);
        ListItemActivity list = startAppPastTutorials().get();
        TextView label = list.findViewById(R.id.remainLabel);
        assertEquals(app.getString(R.string.list_day_left), label.getText().toString());
        assertFalse(row(list.myListView, 0).findViewById(R.id.item_date).getVisibility() == View.VISIBLE);

        click(label);
        assertEquals(app.getString(R.string.list_exp_date), label.getText().toString());
        View row = row(list.myListView, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_date).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_date_label).getVisibility());
        // Matches a word, a comma, the day and a four-digit year, the same shape as the "Mar, 9
        // 2027" checked in RulesTest.
        assertTrue(text(row, R.id.item_date).matches("\\w+, \\d+ \\d{4}"));

        // A grid tile built after the toggle already shows its date label, so list and grid share
        // one mode even while the grid is hidden.
        View tile = list.myGridView.getAdapter().getView(0, null, list.myGridView);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.labelDate).getVisibility());
        click(tile.findViewById(R.id.switchModeLabel));
        assertFalse(list.getExpMode());
        assertEquals(app.getString(R.string.list_day_left), label.getText().toString());
    }

    /**
     * The position is an index among laid-out child views, not an adapter position; the two
     * coincide here because every row fits on screen.
     */
    private void longPress(AbsListView view, int position, String action) {
        // Advances the main looper clock by one second and runs what comes due, before the child
        // view is fetched for its context menu.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(view.showContextMenuForChild(view.getChildAt(position)));
        // Lets the menu dialog show before latestDialog reads it. The entry is matched by its
        // label text, the looper is idled again so the chosen action completes, and a label
        // missing from the menu raises an AssertionError naming it.
        ShadowLooper.idleMainLooper();
        AlertDialog menu = latestDialog();
        Adapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(action)) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + action);
    }

    @Test
    public void longPressMenuMarksDoneUndoesAndDeletesWithThePhoto() throws Exception {
        storeItems("Milk", 3, false, "Jam", 30, false);
        // The photo file for id 1 is expected to vanish when Jam, the item at index 1 after the
        // undo, is deleted.
        File photo = FileUtils.getImageFile(1);
        assertTrue(photo.createNewFile());
        ListItemActivity list = startAppPastTutorials().get();

        longPress(list.myListView, 0, "Done");
        assertEquals("Jam", ((MyListAdapter) list.myListView.getAdapter()).getItem(0).getName());
        assertTrue(ExpireFood.getInstance().getAll().get(0).isDone());
        longPress(list.myListView, 1, "Undo");
        assertEquals("Milk", ((MyListAdapter) list.myListView.getAdapter()).getItem(0).getName());

        longPress(list.myListView, 1, "Delete");
        assertEquals(1, list.myListView.getAdapter().getCount());
        assertFalse(photo.exists());
        // Dropping the singleton and reloading from the data file proves the delete was written
        // out, not only applied in memory.
        ExpireFood.instance = null;
        JSONUtils.initExpireFood();
        assertEquals(1, ExpireFood.getInstance().getAll().size());
        assertEquals("Milk", ExpireFood.getInstance().getAll().get(0).getName());
    }

    @Test
    public void deleteFromTheGridWhileTheListStillShowsItsSamplesRemovesThePressedItem() throws Exception {
        storeItems("Milk", 3, false, "Jam", 30, false);
        ListItemActivity list = startApp().get();
        click(list.findViewById(R.id.gridButton));
        click(list.findViewById(R.id.firstGridLayout));
        assertTrue(list.myListView.getAdapter() instanceof SampleListAdapter);

        longPress(list.myGridView, 1, "Delete");
        assertEquals(1, list.myGridView.getAdapter().getCount());
        assertEquals(1, ExpireFood.getInstance().getAll().size());
        assertEquals("Milk", ExpireFood.getInstance().getAll().get(0).getName());
    }
}
