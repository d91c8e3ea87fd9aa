/*
 * Collects a new food entry's name, location, expiry date, alert flag and an optional photo, then
 * stores it in ExpireFood under the id read at creation. The photo passes through one shared temp
 * file: a camera capture is written there directly, a gallery pick is copied there, and a crop
 * step (an external crop activity, or an in-process center crop when none exists) rewrites it
 * before setTempImageView shows it. The expiry date lives in myCalendar, which the date dialog
 * updates and setCurrentDateOnView formats. The done button saves the item and its image under
 * that id, deletes the temp file and finishes.
 */
package th.co.fenmeren.bestbefore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.util.AppUtils;
import th.co.fenmeren.bestbefore.util.CacheUtils;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.ImageUtils;

public class AddItemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the live activity in onCreate, so getInstance hands out the on-screen instance.
     */
    private static AddItemActivity instance = null;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the three
     * values must stay distinct.
     */
    private final int CAMERA_PICTURE = 1;
    private final int GALLERY_PICTURE = 2;
    private final int CROP_PICTURE = 3;

    private ImageView upload_photo, upload_frame;
    private EditText nameInput, locationInput;
    private TextView expDateInput;
    private CheckBox alertInput;
    private ImageButton doneButton;
    private LinearLayout ButtomLayout;

    private Calendar myCalendar;
    private ExpireFood exFood;
    /**
     * Read once in onCreate and used in doDoneProgress both as the item id and as the key for the
     * saved image.
     */
    private int content_id;
    /**
     * Key for the managed date dialog; showDialog with this id reaches onCreateDialog.
     */
    private static final int DATE_DIALOG_ID = 999;

    /**
     * Returns the instance registered by onCreate; only when none has been registered does it
     * construct one with new.
     */
    public static AddItemActivity getInstance() {
        if (instance == null) {
            instance = new AddItemActivity();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private void InitializeUI() {
        upload_photo = (ImageView) findViewById(R.id.upload_photo);
        upload_frame = (ImageView) findViewById(R.id.upload_frame);
        nameInput = (EditText) findViewById(R.id.nameInput);
        locationInput = (EditText) findViewById(R.id.locationInput);
        expDateInput = (TextView) findViewById(R.id.expDateInput);
        alertInput = (CheckBox) findViewById(R.id.alertInput);
        doneButton = (ImageButton) findViewById(R.id.doneButton);
        ButtomLayout = (LinearLayout) findViewById(R.id.ButtomLayout);
        ButtomLayout.setVisibility(View.GONE);

        upload_frame.setOnClickListener(this);
        expDateInput.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        
        // Enter, Done or Search on the location field opens the date picker, the next input after
        // location.
        locationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean handled = false;
                // Because && binds tighter than ||, this matches either action id on its own, or
                // an Enter key-down event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                	showDialog(DATE_DIALOG_ID);
                    return true;
                }
                return handled;
            }
        });

        // Starts at the current moment; both the shown date and the picker's initial date come
        // from it.
        myCalendar = Calendar.getInstance();
        
        initTileHeader();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.activity_add_item);
        InitializeUI();

        exFood = ExpireFood.getInstance();
        // The id is fixed here, before any input, so the image file and the item share it.
        content_id = exFood.getNewestId();

        // A saved state means recreation, such as rotation; the temp photo survives because
        // onDestroy keeps it when the activity is not finishing, so it is shown again.
        if (savedInstanceState != null) {
            // rotate screen
            setTempImageView();
        }

        // myCalendar is created fresh in InitializeUI, so this shows the current date on every
        // create, recreation included.
        setCurrentDateOnView();
    }

    private void setTempImageView() {
        CacheUtils.clearMem();
        Bitmap bitmap = ImageUtils.getRoundBitmapFromTemp();
        // A null bitmap leaves whatever image is already shown.
        if (bitmap != null) {
            upload_photo.setImageBitmap(bitmap);
        }
    }

    private void setCurrentDateOnView() {
        // Pattern gives short day name, short month name, two-digit day and four-digit year, in
        // the device locale's language.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy",
                Locale.getDefault());
        expDateInput.setText(sdf.format(myCalendar.getTime()));

    }

    private void doDoneProgress() {
        FoodItem item = new FoodItem();

        item.setId(content_id);

        // Name and location are stored as typed; empty text is stored as is.
        item.setName(nameInput.getText().toString());
        // onDateSet only changes year, month and day, so the stored millis keep the time of day at
        // which myCalendar was created.
        item.setExpDate(myCalendar.getTimeInMillis());
        item.setLocation(locationInput.getText().toString());
        item.setAlert(alertInput.isChecked());

        item.setDone(false);

        item.setNotifyDay(-1);

        exFood.addFoodItem(item);

        // The bitmap is saved under content_id before the temp file is deleted.
        FileUtils.saveBitmap(AddItemActivity.this, content_id);
        FileUtils.deleteTempFile();

        // After finishing, the list screen's image cache is cleared so it can pick up the new
        // item's image.
        finish();

        ListItemActivity.getInstance().clearImageCache();
    }

    /**
     * Dispatches by view identity to the photo picker, the date dialog or the save.
     */
    public void onClick(View v) {
        if (v == upload_frame) {
            startPickImageDialog();
        }

        else if (v == expDateInput) {
            showDialog(DATE_DIALOG_ID);
        }

        else if (v == doneButton) {
            doDoneProgress();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the date dialog is known; any other id yields null. The picker opens on
        // myCalendar's values when the dialog is built.
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, datePickerListener,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
        }
        return null;
    }

    // listener
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                int selectedMonth, int selectedDay) {
            // DatePicker months are zero-based like Calendar's, so picking March arrives as 2 and
            // is stored unchanged.
            myCalendar.set(selectedYear, selectedMonth, selectedDay);
            setCurrentDateOnView();
        }
    };

    /**
     * When any activity handles image capture, shows a two-item chooser (camera, gallery);
     * otherwise goes straight to the gallery.
     */
    private void startPickImageDialog() {
        AlertDialog.Builder getImageFrom = new AlertDialog.Builder(this);
        getImageFrom.setTitle(R.string.add_action);
        final CharSequence[] opsChars = { getResources().getString(
                R.string.add_takepic),
                getResources().getString(R.string.add_gallery) };
        final Intent captureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> cameraIntentList = packageManager
                .queryIntentActivities(captureIntent, 0);
        if (cameraIntentList != null && cameraIntentList.size() > 0) {
            getImageFrom.setItems(opsChars,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                android.content.DialogInterface dialog, int item) {
                            if (item == 0) {
                                // "Take Picture" option
                                try {
                                    if (cameraIntentList == null
                                            || cameraIntentList.size() == 0) {
                                        final String errorMessage = "Whoops - your device doesn't support capturing images!";
                                        Toast toast = Toast.makeText(
                                                AddItemActivity.this,
                                                errorMessage,
                                                Toast.LENGTH_SHORT);
                                        toast.show();
                                        return;
                                    }
                                    // The first activity that resolves the capture intent is
                                    // targeted explicitly.
                                    ResolveInfo res = cameraIntentList.get(0);
                                    final Intent cameraIntent = new Intent(
                                            captureIntent);
                                    cameraIntent
                                            .setComponent(new ComponentName(
                                                    res.activityInfo.packageName,
                                                    res.activityInfo.name));
                                    cameraIntent.putExtra("return-data", true);
                                    // EXTRA_OUTPUT points the capture at the temp file, which the
                                    // CAMERA_PICTURE result then crops in place.
                                    cameraIntent.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            FileUtils.getTempUri());
                                    cameraIntent.putExtra("outputFormat",
                                            Bitmap.CompressFormat.JPEG
                                                    .toString());
                                    startActivityForResult(cameraIntent,
                                            CAMERA_PICTURE);
                                } catch (final ActivityNotFoundException e) {
                                    final String errorMessage = "Whoops - your device doesn't support capturing images!";
                                    Log.e("Tle", "errorMessage "
                                            + errorMessage);
                                }

                            } else if (item == 1) {
                                // "Select from Library" option
                                try {

                                    // Gallery pick by content URI, limited to image types; the
                                    // result is copied into the temp file in onActivityResult.
                                    Intent galleryIntent = new Intent(
                                            Intent.ACTION_PICK,
                                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    galleryIntent.setType("image/*");
                                    galleryIntent
                                            .putExtra("return-data", true);
                                    startActivityForResult(galleryIntent,
                                            GALLERY_PICTURE);
                                } catch (final ActivityNotFoundException e) {
                                    final String errorMessage = "Whoops - your device doesn't support capturing images!";
                                    Log.e("Tle", "errorMessage "
                                            + errorMessage);
                                }
                            }
                            // Runs after either choice, including when the launch failed.
                            dialog.dismiss();
                        }
                    });
            getImageFrom.show();
        } else { // cameraIntentList == 0

            try {

                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                galleryIntent.putExtra("return-data", true);
                startActivityForResult(galleryIntent, GALLERY_PICTURE);
            } catch (final ActivityNotFoundException e) {
                final String errorMessage = "Whoops - your device doesn't support capturing images!";
                Log.e("Tle", "errorMessage " + errorMessage);
            }

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the temp image and the shown photo stay as
        // they were.
        if (resultCode == RESULT_OK) {

            if (requestCode == GALLERY_PICTURE) {
                Uri selectedImageUri = data.getData();
                // Returns null when the query finds no file path for the picked URI.
                String path = getRealPathFromURI(selectedImageUri);

                // The gallery pick is copied into the temp file, so every later step works on that
                // one file. A pick with no path is ignored like a failed result.
                if (path != null) {
                    FileUtils.saveTempFile(AddItemActivity.this, path);
                    doCrop();
                }
            }

            else if (requestCode == CAMERA_PICTURE) {
                // The camera already wrote into the temp file, so it goes straight to cropping.
                doCrop();

            }

            else if (requestCode == CROP_PICTURE) {

                // The crop result sits in the temp file; it is resized, written back there and
                // shown.
                Bitmap img = ImageUtils.resizeTempImage();

                FileUtils.saveImagefromBitmap(img);
                setTempImageView();

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The temp photo is kept when AppUtils.isAlwayFinishActivity is true for this activity, and
        // while the screen is only recreated, as on rotation.
        if (!AppUtils.isAlwayFinishActivity(this) && isFinishing()) {
            FileUtils.deleteTempFile();
        }
    }

    private void doCrop() {
        // Resolving this action with an image type tells whether any crop activity is installed.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        // Memory cache is cleared before the temp image is cropped and decoded again.
        CacheUtils.clearMem();

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                intent, 0);

        int size = list.size();

        // With no crop activity, the temp image is center-cropped in process and shown at once, so
        // no CROP_PICTURE result ever arrives.
        if (size == 0) {

            Bitmap img = ImageUtils.cropCenterTemp();

            FileUtils.saveImagefromBitmap(img);
            setTempImageView();

        } else {
            // The crop reads from and writes to the same temp URI, so the result replaces the
            // source.
            Uri imgUri = FileUtils.getTempUri();
            intent.setDataAndType(imgUri, "image/*");

            final Intent i = new Intent(intent);
            // The first resolved crop activity is targeted explicitly.
            ResolveInfo res = list.get(0);
            i.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));

            i.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getTempUri());

            i.putExtra("crop", "true");
            // Asks for a square crop, one unit wide by one unit high.
            i.putExtra("aspectX", 1);
            i.putExtra("aspectY", 1);

            i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            startActivityForResult(i, CROP_PICTURE);
        }
    }

    private void initTileHeader() {
        BitmapDrawable bd = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.status_bar_67));
        // Only the horizontal tile mode is set, so the header bitmap repeats across the width.
        bd.setTileModeX(Shader.TileMode.REPEAT);

        ((ImageView) findViewById(R.id.header_label)).setImageDrawable(bd);
    }

    /**
     * Returns the DATA column of the first row, or null when the query returns no cursor, no rows
     * or no DATA column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null,
                null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0 && cursor.moveToFirst()) {
            res = cursor.getString(column_index);
        }
        // Once a cursor exists, it is closed on both paths, found or not.
        cursor.close();
        return res;
    }
}
