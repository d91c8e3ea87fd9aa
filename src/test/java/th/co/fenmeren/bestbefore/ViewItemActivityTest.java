/*
 * Drives the detail pager opened from a list tap. It reads each page's text through the pager's
 * fragments and the check button's icon through its drawable resource id. It then checks that
 * edit, check and delete act on the page currently shown, and that the shown page survives a saved
 * state and a process restart.
 */
package th.co.fenmeren.bestbefore;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import th.co.fenmeren.bestbefore.activity.EditItemActivity;
import th.co.fenmeren.bestbefore.activity.ListItemActivity;
import th.co.fenmeren.bestbefore.activity.ViewItemActivity;
import th.co.fenmeren.bestbefore.content.ExpireFood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the detail pager. */
public class ViewItemActivityTest extends AppTest {

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The lookup
     * only finds pages that the pager has created, which are the current page and its neighbours,
     * so a far page returns null and this throws.
     */
    private static String page(ViewItemActivity view, int position, int id) {
        View page = view.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int checkIcon(ViewItemActivity view) {
        // getCreatedFromResId gives the resource the drawable was inflated from, which tells the
        // check icon apart from the undo icon.
        return shadowOf(((ImageButton) view.findViewById(R.id.checkButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappedItemOpensAtItsPageAndSwipingChecksEditsAndDeletes() throws Exception {
        storeItems("Milk", 3, false, "Jam", 20, false, "Tea", 5, true);
        ListItemActivity list = startAppPastTutorials().get();
        // Position 1 of the three stored items is "Jam", so the pager must open there rather than
        // at 0.
        list.myListView.performItemClick(null, 1, 1);
        ViewItemActivity view = open(ViewItemActivity.class).get();
        ViewPager pager = view.findViewById(R.id.pager);

        assertEquals(1, pager.getCurrentItem());
        assertEquals("Jam", page(view, 1, R.id.item_name));
        // No location was passed to storeItems, yet the page reads "Fridge". The stored 20 shows
        // as "2" with the unit "Weeks".
        assertEquals("Fridge", page(view, 1, R.id.item_location));
        assertEquals("2", page(view, 1, R.id.item_expdate));
        assertEquals("Weeks", page(view, 1, R.id.item_exp_unit));
        assertEquals(R.drawable.btn_check_state, checkIcon(view));

        // Tea was stored as done, so its page shows DONE and the button changes to undo.
        pager.setCurrentItem(2);
        assertEquals("DONE", page(view, 2, R.id.item_status));
        assertEquals(R.drawable.btn_undo_state, checkIcon(view));
        pager.setCurrentItem(0);
        assertEquals("Milk", page(view, 0, R.id.item_name));

        click(view.findViewById(R.id.editButton));
        // peek leaves the intent queued, so the next line's getNextStartedActivity still returns
        // the same edit intent; the reverse order would fail.
        assertEquals(EditItemActivity.class.getName(),
                shadowOf(view).peekNextStartedActivity().getComponent().getClassName());
        // contentId matches the page shown, which is 0 for Milk.
        assertEquals(0, shadowOf(view).getNextStartedActivity().getIntExtra("contentId", -1));

        click(view.findViewById(R.id.checkButton));
        assertTrue(view.isFinishing());
        assertTrue(ExpireFood.getInstance().getAll().get(0).isDone());
        // After Milk is checked, entry 1 (Jam) moves to the front of the map index, so list
        // position 0 now opens Jam.
        assertEquals(0, ExpireFood.getInstance().getFoodMapIndex().indexOf(1));

        list.myListView.performItemClick(null, 0, 0);
        view = open(ViewItemActivity.class).get();
        click(view.findViewById(R.id.deleteButton));
        AlertDialog ask = latestDialog();
        assertEquals("Do you want to delete item?", shadowOf(ask).getMessage());
        clickButton(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(view.isFinishing());
        // Deleting removes entry 1 from the index and leaves 2 of the 3 items.
        assertFalse(ExpireFood.getInstance().getFoodMapIndex().contains(1));
        assertEquals(2, ExpireFood.getInstance().getAll().size());
    }

    @Test
    public void pageComesBackAfterTheProcessIsRestarted() throws Exception {
        storeItems("Milk", 3, false, "Jam", 20, false);
        startAppPastTutorials().get().myListView.performItemClick(null, 1, 1);
        ActivityController<ViewItemActivity> shown = open(ViewItemActivity.class);
        Bundle saved = new Bundle();
        // Pause and stop come before saveInstanceState, the order a backgrounded activity goes
        // through.
        shown.pause().stop().saveInstanceState(saved);

        newProcess();
        // The same intent and the saved bundle rebuild the screen after newProcess, and page 1
        // still shows "Jam".
        ViewItemActivity view = Robolectric.buildActivity(ViewItemActivity.class, shown.getIntent()).setup(saved).get();
        assertEquals("Jam", page(view, 1, R.id.item_name));
    }
}
