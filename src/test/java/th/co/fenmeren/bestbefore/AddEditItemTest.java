/*
 * Drives the add, photo, edit and delete flows from the list screen as a user would, then checks
 * both what the screens show and what is stored. stored rebuilds the item store before reading, so
 * each check sees what was saved rather than the objects the screens changed. Photo tests supply
 * pictures through a gallery row set on the content resolver, or through installed camera and crop
 * apps. The shown bitmaps are then compared against the edit, list and detail sizes from
 * DisplayPreference.
 */
package th.co.fenmeren.bestbefore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import th.co.fenmeren.bestbefore.activity.AddItemActivity;
import th.co.fenmeren.bestbefore.activity.EditItemActivity;
import th.co.fenmeren.bestbefore.activity.ListItemActivity;
import th.co.fenmeren.bestbefore.activity.ViewItemActivity;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.preference.DisplayPreference;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.JSONUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 11: adding, the photo, editing. */
public class AddEditItemTest extends AppTest {

    /**
     * Nulling the instance first makes initExpireFood build the store again, as after a restart.
     */
    private static FoodItem stored(int id) {
        ExpireFood.instance = null;
        JSONUtils.initExpireFood();
        return ExpireFood.getInstance().getAll().get(id);
    }

    @Test
    public void addSavesNameLocationPickedDateAndAlertAndTheListShowsIt() throws Exception {
        ListItemActivity list = startApp().get();
        click(list.findViewById(R.id.newButton));
        AddItemActivity add = open(AddItemActivity.class).get();
        // The bottom bar is hidden when adding; the edit test expects it shown.
        assertFalse(add.findViewById(R.id.ButtomLayout).isShown());
        ((EditText) add.findViewById(R.id.nameInput)).setText("Cheese");
        EditText location = add.findViewById(R.id.locationInput);
        location.setText("Fridge");

        // Pressing Done on the keyboard in the location field is what opens the date picker.
        location.onEditorAction(EditorInfo.IME_ACTION_DONE);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        assertTrue(picker.isShowing());
        // Calendar months count from zero, so MARCH is passed as a constant rather than as 3.
        picker.updateDate(2027, Calendar.MARCH, 9);
        clickButton(picker, AlertDialog.BUTTON_POSITIVE);
        // The picked date shows with a two-digit day, as in "Mar 09, 2027".
        assertTrue(((TextView) add.findViewById(R.id.expDateInput)).getText().toString().contains("Mar 09, 2027"));
        // Alert starts unchecked on Add, so this one click leaves it on, as isAlert checks below.
        click(add.findViewById(R.id.alertInput));
        click(add.findViewById(R.id.doneButton));
        assertTrue(add.isFinishing());

        // In an empty store the first item added gets id 0.
        FoodItem item = stored(0);
        assertEquals("Cheese", item.getName());
        assertEquals("Fridge", item.getLocation());
        assertTrue(item.isAlert());
        assertFalse(item.isDone());
        assertEquals(2027, item.getExpDate().get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, item.getExpDate().get(Calendar.MONTH));
        assertEquals(9, item.getExpDate().get(Calendar.DAY_OF_MONTH));

        // The list is relaunched so that row 0 is read from the saved store.
        ListItemActivity shown = startAppPastTutorials().get();
        assertEquals("Cheese", ((TextView) shown.myListView.getAdapter().getView(0, null, shown.myListView)
                .findViewById(R.id.item_name)).getText().toString());
    }

    /** Picks a gallery entry on an Add or Edit screen that has no crop app beside it. */
    private static void pick(Activity screen, Uri picked) {
        // With no camera app installed, tapping the frame goes straight to the gallery pick. The
        // camera test instead gets a choice dialog first.
        click(screen.findViewById(R.id.upload_frame));
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery answers RESULT_OK with the picked entry's uri as the intent data.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The gallery's one row for a picked entry, with a single column. */
    private static BaseCursor galleryRow(String column, String value) {
        // A single row whose only column is at index 0. getColumnIndexOrThrow throws for any other
        // name, so the screen finds a value only under the column given here.
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String name) {
                return name.equals(column) ? 0 : -1;
            }

            @Override
            public int getColumnIndexOrThrow(String name) {
                if (!name.equals(column)) {
                    throw new IllegalArgumentException("no column " + name);
                }
                return 0;
            }

            @Override
            public String getString(int index) {
                return value;
            }

            @Override
            public void close() {
            }
        };
    }

    /**
     * The picture is 400 by 200, so the screen has to make it square before the round preview.
     */
    private static void pickPhoto(Activity screen, int colour) throws Exception {
        File picture = new File(screen.getCacheDir(), "picked.jpg");
        writePicture(picture, 400, 200, colour);
        Uri picked = Uri.parse("content://picked/images/7");
        // Queries on this uri now return the row holding the picture's file path under DATA.
        shadowOf(screen.getContentResolver()).setCursor(picked, galleryRow(MediaStore.Images.Media.DATA, picture.getPath()));
        pick(screen, picked);
    }

    /**
     * This cast fails unless the view shows a BitmapDrawable.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Only the width is checked against size. The corner pixel lies outside the oval, so it must
     * be fully transparent. The centre must be within 8 of the colour in red and blue, which
     * leaves room for JPEG rounding.
     */
    private static void assertRoundPhoto(Bitmap photo, int size, int colour) {
        assertEquals(size, photo.getWidth());
        assertEquals(0, Color.alpha(photo.getPixel(0, 0)));
        assertEquals(Color.blue(colour), Color.blue(photo.getPixel(size / 2, size / 2)), 8);
        assertEquals(Color.red(colour), Color.red(photo.getPixel(size / 2, size / 2)), 8);
    }

    @Test
    public void galleryPhotoIsCroppedShownRoundSavedUnderTheIdAndShownInListGridAndDetail() throws Exception {
        ListItemActivity list = startApp().get();
        click(list.findViewById(R.id.newButton));
        ActivityController<AddItemActivity> adding = open(AddItemActivity.class);
        pickPhoto(adding.get(), Color.BLUE);
        // The preview is checked on the screen after it is built again.
        AddItemActivity add = adding.recreate().get();
        DisplayPreference display = DisplayPreference.getInstance();
        assertRoundPhoto(shown((ImageView) add.findViewById(R.id.upload_photo)), display.getRequireEditSize(), Color.BLUE);
        addItem(add, "Pie", "Oven");
        // Saving moves the photo to id 0's file and removes the temp photo.
        assertTrue(FileUtils.getImageFile(0).exists());
        assertFalse(FileUtils.getTempFile().exists());

        list = startAppPastTutorials().get();
        ImageView row = list.myListView.getAdapter().getView(0, null, list.myListView).findViewById(R.id.item_img);
        assertRoundPhoto(shown(row), display.getRequireListSize(), Color.BLUE);
        ImageView tile = list.myGridView.getAdapter().getView(0, null, list.myGridView).findViewById(R.id.item_img);
        // The grid tile is expected at the list size, not a separate grid size.
        assertRoundPhoto(shown(tile), display.getRequireListSize(), Color.BLUE);

        list.myListView.performItemClick(null, 0, 0);
        ViewItemActivity view = open(ViewItemActivity.class).get();
        ImageView detail = view.findViewById(R.id.item_img);
        // The detail view shows the same photo at the detail size.
        assertRoundPhoto(shown(detail), display.getRequireDetailSize(), Color.BLUE);
    }

    /** The device's media scanner, which the camera intent asks for the picture's place. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Returns the picture's place for a given path as a file uri under EXTRA_STREAM. The other
         * provider methods answer nothing.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPictureGoesThroughTheCropAppAndIsResizedForThePreview() throws Exception {
        // Registering under MediaStore.AUTHORITY and installing apps for capture and crop lets
        // both intents resolve.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        handle(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        handle(new Intent("com.android.camera.action.CROP").setType("image/*"));
        ListItemActivity list = startApp().get();
        click(list.findViewById(R.id.newButton));
        AddItemActivity add = open(AddItemActivity.class).get();

        click(add.findViewById(R.id.upload_frame));
        AlertDialog from = latestDialog();
        // With a camera app installed, the frame first offers a choice whose first item is taking
        // a picture.
        assertEquals(app.getString(R.string.add_takepic), ((ShadowAlertDialog) shadowOf(from)).getItems()[0]);
        ((ShadowAlertDialog) shadowOf(from)).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told where to write. The test writes an 800 by 600 green picture there and
        // returns RESULT_OK with no data.
        Uri temp = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(temp.getPath()), 800, 600, Color.GREEN);
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop app is asked to work on that same temp uri. A 600 square picture is written
        // there as its result.
        assertEquals(temp, crop.intent.getData());
        writePicture(new File(temp.getPath()), 600, 600, Color.GREEN);
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, null);

        DisplayPreference display = DisplayPreference.getInstance();
        assertRoundPhoto(shown((ImageView) add.findViewById(R.id.upload_photo)), display.getRequireEditSize(), Color.GREEN);
        // After the crop, the temp file on disk is expected to be the detail size wide.
        assertEquals(display.getRequireDetailSize(), BitmapFactory.decodeFile(temp.getPath()).getWidth());
    }

    @Test
    public void editShowsTheItemAndSavesChangesUnderItsIdKeepingDoneAndANewPhoto() throws Exception {
        // Milk expires in 3 days and is done; Jam expires in 30 days and is not. Id 0's photo file
        // gets a single byte, so a later replacement changes its length.
        storeItems("Milk", 3, true, "Jam", 30, false);
        FileOutputStream old = new FileOutputStream(FileUtils.getImageFile(0));
        old.write(1);
        old.close();
        ListItemActivity list = startAppPastTutorials().get();
        // Row 1 holds Milk, as the name check below shows.
        list.myListView.performItemClick(null, 1, 1);
        ViewItemActivity view = open(ViewItemActivity.class).get();
        click(view.findViewById(R.id.editButton));
        ActivityController<EditItemActivity> editing = open(EditItemActivity.class);
        EditItemActivity edit = editing.get();

        EditText name = edit.findViewById(R.id.nameInput);
        assertEquals("Milk", name.getText().toString());
        assertEquals("Fridge", ((EditText) edit.findViewById(R.id.locationInput)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.alertInput)).isChecked());
        assertTrue(edit.findViewById(R.id.ButtomLayout).isShown());
        long length = FileUtils.getImageFile(0).length();

        Uri shared = Uri.parse("content://shared/images/8");
        // This entry has only a display name and no DATA column. The next uri has no row at all.
        // Neither pick may leave a temp photo.
        shadowOf(edit.getContentResolver()).setCursor(shared, galleryRow(MediaStore.Images.Media.DISPLAY_NAME, "shared.jpg"));
        pick(edit, shared);
        pick(edit, Uri.parse("content://gone/images/9"));
        assertFalse(FileUtils.getTempFile().exists());

        pickPhoto(edit, Color.RED);
        // The edit screen is built again before the preview check, as in the add test.
        edit = editing.recreate().get();
        assertRoundPhoto(shown((ImageView) edit.findViewById(R.id.upload_photo)),
                DisplayPreference.getInstance().getRequireEditSize(), Color.RED);
        name = edit.findViewById(R.id.nameInput);
        name.setText("Goat milk");
        click(edit.findViewById(R.id.doneButton));
        assertTrue(edit.isFinishing());
        // Done on Edit also closes the View screen it was opened from.
        assertTrue(view.isFinishing());

        // The edit keeps id 0 and the done flag, adds no item, and replaces the one-byte photo.
        FoodItem item = stored(0);
        assertEquals("Goat milk", item.getName());
        assertTrue(item.isDone());
        assertEquals(2, ExpireFood.getInstance().getAll().size());
        assertNotEquals(length, FileUtils.getImageFile(0).length());
    }

    @Test
    public void deleteOnTheEditScreenAsksThenRemovesTheItem() throws Exception {
        storeItems("Milk", 3, false, "Jam", 30, false);
        ListItemActivity list = startAppPastTutorials().get();
        list.myListView.performItemClick(null, 0, 0);
        click(open(ViewItemActivity.class).get().findViewById(R.id.editButton));
        EditItemActivity edit = open(EditItemActivity.class).get();

        click(edit.findViewById(R.id.deleteButton));
        AlertDialog ask = latestDialog();
        // Delete asks for confirmation first; only the positive button removes the item.
        assertEquals("Do you want to delete item?", shadowOf(ask).getMessage());
        clickButton(ask, AlertDialog.BUTTON_POSITIVE);

        assertTrue(edit.isFinishing());
        // The open list drops the row without being relaunched.
        assertEquals(1, list.myListView.getAdapter().getCount());
        ExpireFood.instance = null;
        JSONUtils.initExpireFood();
        // After a reload, Jam is the only stored item left.
        assertEquals("Jam", ExpireFood.getInstance().getAll().valueAt(0).getName());
    }
}
