/*
 * Edits one stored food item: onCreate reads the "contentId" extra, or the newest id when it is
 * absent, loads that item from the shared ExpireFood store and fills the form. A new photo goes
 * through camera or gallery, then crop, then display, and each step passes the image on through
 * the temp file in FileUtils. Done builds a replacement FoodItem and stores it, saves the image
 * under the same id and deletes the temp file. Done then closes this screen and the item view.
 * Delete asks first, then removes the item and its index entry. myCalendar and foodItem are the
 * state that the form, the dialogs and the save share.
 */
package th.co.fenmeren.bestbefore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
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
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.util.AppUtils;
import th.co.fenmeren.bestbefore.util.CacheUtils;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.ImageUtils;

public class EditItemActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * onCreate sets this to the running activity, so other screens can reach it through
	 * getInstance.
	 */
	private static EditItemActivity instance = null;

	private ImageView upload_photo, upload_frame;
	private ImageView additem_label;
	private EditText nameInput;
	private EditText locationInput;
	private TextView expDateInput;
	private CheckBox alertInput;
	private ImageButton doneButton, deleteButton;
	private RelativeLayout mainLayout;

	/**
	 * showDialog passes this id and onCreateDialog matches it; it only has to differ from this
	 * activity's other dialog ids.
	 */
	private static final int DATE_DIALOG_ID = 999;

	/**
	 * Holds the chosen expiry date. initData takes it from the item, the date picker changes it in
	 * place, and doDoneProgress reads its millis.
	 */
	private Calendar myCalendar;

	private ExpireFood exFood;

	/**
	 * The key used to look up the item in exFood.getAll(). It is also the id of the saved item and
	 * of its image.
	 */
	private int content_id;
	private FoodItem foodItem;

	/**
	 * These three request codes tell the results apart in onActivityResult, where the camera or
	 * gallery result leads to a crop, and the crop result is shown.
	 */
	private final int CAMERA_PICTURE = 1;
	private final int GALLERY_PICTURE = 2;
	private final int CROP_PICTURE = 3;
	/**
	 * Set once Done has saved, so onBackPressed does not reopen the item view.
	 */
	private Boolean isDone = false;

	public static EditItemActivity getInstance() {
		if (instance == null)
			instance = new EditItemActivity();

		return instance;
	}

	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout.
	 */
	private void InitializeUI() {
		upload_photo = (ImageView) findViewById(R.id.upload_photo);
		upload_frame = (ImageView) findViewById(R.id.upload_frame);
		additem_label = (ImageView) findViewById(R.id.additem_label);
		nameInput = (EditText) findViewById(R.id.nameInput);
		locationInput = (EditText) findViewById(R.id.locationInput);
		expDateInput = (TextView) findViewById(R.id.expDateInput);
		alertInput = (CheckBox) findViewById(R.id.alertInput);
		doneButton = (ImageButton) findViewById(R.id.doneButton);
		deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		upload_frame.setOnClickListener(this);
		expDateInput.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		upload_photo.setImageResource(R.drawable.addphoto_default);

		additem_label.setImageResource(R.drawable.edit);

		locationInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Enter, Done or Search on the location field opens the date picker. The
						// event is null for plain IME actions, so it is checked before use.
						// Returning true consumes the action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| event != null
								&& event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							showDialog(DATE_DIALOG_ID);
							handled = true;
						}
						return handled;
					}
				});

		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// When the soft keyboard shrinks the layout, the difference grows. For
						// example, a root of 1920 and a layout of 1200 gives 720, which is over
						// 100, so the bottom bar is hidden while typing.
						int heightDiff = mainLayout.getRootView().getHeight()
								- mainLayout.getHeight();
						if (heightDiff > 100) { // if more than 100 pixels, its
												// probably a keyboard...
							findViewById(R.id.ButtomLayout).setVisibility(View.GONE);
						} else {
							findViewById(R.id.ButtomLayout).setVisibility(View.VISIBLE);
						}
					}
				});

		// Moves the first focus to the main layout rather than a text field.
		focusOnDummy();
		initTileHeader();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_add_item);
		InitializeUI();

		exFood = ExpireFood.getInstance();
		// A missing "contentId" extra falls back to the newest id in the store.
		this.content_id = getIntent()
				.getExtras()
				.getInt("contentId", exFood.getNewestId());
		foodItem = exFood.getAll().get(content_id);
		initData();

		// On recreation, such as rotation, the preview shows the temp image instead of the stored
		// one, so a photo that was picked but not saved stays visible.
		if (savedInstanceState != null) {
			setTempImageView();
		}

	}

	private void focusOnDummy() {
		mainLayout.requestFocus();
	}

	private void initData() {
		nameInput.setText(foodItem.getName());
		locationInput.setText(foodItem.getLocation());
		alertInput.setChecked(foodItem.isAlert());

		setImageViewFromID(foodItem.getId());

		myCalendar = foodItem.getExpDate();
		setCurrentDateOnView();
	}

	/**
	 * Clears the memory cache before reading, then shows the rounded temp image. A null bitmap
	 * leaves the current image in place.
	 */
	private void setTempImageView() {
		CacheUtils.clearMem();
		Bitmap bitmap = ImageUtils.getRoundBitmapFromTemp();
		if (bitmap != null)
			upload_photo.setImageBitmap(bitmap);
	}

	/**
	 * When no bitmap comes back for the id, the add-photo default set in InitializeUI stays.
	 */
	private void setImageViewFromID(int id) {
		CacheUtils.clearMem();
		Bitmap bitmap = ImageUtils.getRoundedBitmapFromID(id, 2);
		if (bitmap != null)
			upload_photo.setImageBitmap(bitmap);
	}

	private void setCurrentDateOnView() {

		// Day name, month abbreviation, two-digit day and four-digit year, in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
		expDateInput.setText(sdf.format(myCalendar.getTime()));

	}

	/**
	 * Builds a fresh FoodItem with the same id instead of changing foodItem. Only the done flag is
	 * copied from the original, and the other fields come from the form. The image is saved under
	 * content_id before the temp file is deleted.
	 */
	private void doDoneProgress() {
			FoodItem item = new FoodItem();
			item.setId(this.content_id);
			item.setName(nameInput.getText().toString());
			item.setExpDate(myCalendar.getTimeInMillis());
			item.setLocation(locationInput.getText().toString());
			item.setAlert(alertInput.isChecked());
			item.setDone(foodItem.isDone());
			item.setNotifyDay(-1);

			exFood.setFoodItem(item);
			FileUtils.saveBitmap(EditItemActivity.this, content_id);

			FileUtils.deleteTempFile();

			foodItem = null;
			// isDone is set before finishing, so back handling does not reopen the item view after
			// a save.
			isDone = true;
			finish();

			ViewItemActivity.getInstance().finish();

			// Asks the list screen to drop its cached images.
			ListItemActivity.getInstance().clearImageCache();

	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing the clicked view with the stored widgets.
		if (v == upload_frame) {
			startPickImageDialog();
		} else if (v == expDateInput) {
			showDialog(DATE_DIALOG_ID);
		} else if (v == doneButton) {
			doDoneProgress();
		} else if (v == deleteButton) {
			showDeleteDialog();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Managed dialogs are created once per id and then reused. The picker starts at
		// myCalendar's date as it was when it was first built. Any other id returns null.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, datePickerListener,
					myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH));

		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Month is zero-based, as DatePicker supplies it. Calendar.set keeps the time of day.
			myCalendar.set(selectedYear, selectedMonth, selectedDay);
			setCurrentDateOnView();
		}
	};

	/**
	 * The choice dialog appears only when some activity handles ACTION_IMAGE_CAPTURE; otherwise
	 * the gallery opens at once.
	 */
	private void startPickImageDialog() {

		AlertDialog.Builder getImageFrom = new AlertDialog.Builder(
				EditItemActivity.this);

		getImageFrom.setTitle(R.string.add_action);

		final CharSequence[] opsChars = {
				getResources().getString(R.string.add_takepic),
				getResources().getString(R.string.add_gallery) };

		// Create a new Intent to take a photo with the camera
		final Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> cameraIntentList = packageManager
				.queryIntentActivities(captureIntent, 0);
		if (cameraIntentList != null && cameraIntentList.size() > 0) {
			getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {
				// Add in an onClickListener to handle the choice
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Selected Take Picture
					if (which == 0) {
						try {
							if (cameraIntentList == null
									|| cameraIntentList.size() == 0) {
								String text = "Whoops - your device doesn't support capturing images!";
								Toast toast = Toast.makeText(
										EditItemActivity.this, text,
										Toast.LENGTH_SHORT);
								toast.show();
								return;
							} else {
								// The first matching camera activity is targeted directly.
								// EXTRA_OUTPUT points at the temp file, so the crop step can read
								// the photo from there.
								final ResolveInfo res = cameraIntentList
										.get(0);
								final Intent cameraIntent = new Intent(
										captureIntent);
								cameraIntent
										.setComponent(new ComponentName(
												res.activityInfo.packageName,
												res.activityInfo.name));
								cameraIntent.putExtra("return-data", true);
								cameraIntent.putExtra(
										MediaStore.EXTRA_OUTPUT, FileUtils
												.getTempUri());
								cameraIntent
										.putExtra(
												"outputFormat",
												Bitmap.CompressFormat.JPEG
														.toString());

								// Start Camera Activity
								startActivityForResult(cameraIntent,
										CAMERA_PICTURE);
							}

						} catch (ActivityNotFoundException e) {
							String errorMessage = "Whoops - your device doesn't support capturing images!";
							Log.e("Tle", "errorMessage " + errorMessage);
						}
					}
					// Selected Gallery
					else if (which == 1) {
						try {
							// Starts the system picker for images on external storage; its result
							// comes back as GALLERY_PICTURE.
							Intent galleryIntent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							galleryIntent.setType("image/*");
							galleryIntent.putExtra("return-data", true);

							startActivityForResult(galleryIntent,
									GALLERY_PICTURE);
						} catch (ActivityNotFoundException e) {
							String errorMessage = "Whoops - your device doesn't support capturing images!";
							Log.e("Tle", "errorMessage " + errorMessage);
						}
					}
					// The choice dialog closes after either option.
					dialog.dismiss();
				}
			});
			getImageFrom.show();
		} else {
			try {
				// no camera available, pick from the gallery
				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				galleryIntent.setType("image/*");
				galleryIntent.putExtra("return-data", true);

				startActivityForResult(galleryIntent, GALLERY_PICTURE);
			} catch (ActivityNotFoundException e) {
				String errorMessage = "Whoops - your device doesn't support capturing images!";
				Log.e("Tle", "errorMessage " + errorMessage);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancel, are ignored, which leaves the temp file
		// and the preview as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == GALLERY_PICTURE) {

				Uri selectedImageUri = data.getData();

				String selectedImagePath = getRealPathFromURI(selectedImageUri);

				// A pick with no file path is ignored like a failed result.
				if (selectedImagePath != null) {
					FileUtils.saveTempFile(this, selectedImagePath);

					doCrop();
				}

			}

			else if (requestCode == CAMERA_PICTURE) {

				// The camera has already written to the temp URI, so cropping can start straight
				// away.
				doCrop();

			} else if (requestCode == CROP_PICTURE) {

				// The crop result is resized from the temp file, written back and shown.
				Bitmap img = ImageUtils.resizeTempImage();
				FileUtils.saveImagefromBitmap(img);

				setTempImageView();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The temp file is deleted here only when the always-finish-activities setting is off and
		// the screen is closing, not recreated as on rotation.
		if (!AppUtils.isAlwayFinishActivity(this) && isFinishing()) {
			FileUtils.deleteTempFile();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// reopen the item view when activities are always finished
		if (!isDone && AppUtils.isAlwayFinishActivity(this)) {
			// The position is read from the item view before it is finished, and the new intent
			// passes it on as "position".
			int pos = ViewItemActivity.getInstance().getCurrentPosition();
			ViewItemActivity.getInstance().finish();
			Intent intent = new Intent(EditItemActivity.this,
					ViewItemActivity.class);
			intent.putExtra("position", pos);
			startActivity(intent);

		}
	}

	/**
	 * Builds the confirmation dialog; only "Yes" changes any data.
	 */
	private void showDeleteDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to delete item?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// delete
						ExpireFood.getInstance().deleteFoodItem(foodItem);

						// Removes only the first index entry equal to the item's id, by position,
						// then stops.
						for (int i = 0; i < exFood.getFoodMapIndex().size(); i++) {
							if (exFood.getFoodMapIndex().get(i) == foodItem
									.getId()) {
								exFood.getFoodMapIndex().remove(i);
								break;
							}
						}
						finish();
						ViewItemActivity.getInstance().finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		// This call on the built dialog overrides the builder's setCancelable(false), so the back
		// key can dismiss it.
		alert.setCancelable(true);
		alert.show();
	}

	/**
	 * Asks the package manager for an activity that handles the crop action.
	 */
	private void doCrop() {

		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		CacheUtils.clearMem();
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		int size = list.size();
		// When no crop app exists, the centre of the temp image is cropped here and shown, and no
		// CROP_PICTURE result follows.
		if (size == 0) {
			// no crop app available, crop the center ourselves
			Bitmap img = ImageUtils.cropCenterTemp();
			FileUtils.saveImagefromBitmap(img);
			setTempImageView();
		} else {

			Uri imgUri = FileUtils.getTempUri();
			intent.setDataAndType(imgUri, "image/*");

			Intent i = new Intent(intent);
			// The first crop handler is asked for a square crop (aspect 1:1), written back to the
			// temp URI as JPEG. Its result arrives as CROP_PICTURE.
			ResolveInfo res = list.get(0);

			i.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			i.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getTempUri());
			i.putExtra("crop", "true");
			i.putExtra("aspectX", 1);
			i.putExtra("aspectY", 1);
			i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			startActivityForResult(i, CROP_PICTURE);
		}
	}

	private void initTileHeader() {
		BitmapDrawable bd = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.status_bar_67));
		// Repeats the header bitmap horizontally so it fills the width.
		bd.setTileModeX(Shader.TileMode.REPEAT);
		((ImageView) findViewById(R.id.header_label)).setImageDrawable(bd);
	}

	/**
	 * Reads the DATA column for the URI. A null cursor gives null, and the cursor is closed before
	 * returning.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.MediaColumns.DATA };
		String res = null;
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		// An empty cursor, or one without the DATA column, leaves the path null.
		int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		if (column_index >= 0 && cursor.moveToFirst()) {
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

}
