/*
 * Settings screen that routes taps on seven rows to actions: replaying the tutorial, backing up or
 * restoring saved data, opening the store rating page, the fan page, an email chooser and the
 * about screen. Backup first shows a storage choice dialog and saves the pick as a preference. It
 * then copies data on a background thread and refreshes the restore label on the UI thread.
 * Restore asks for confirmation, reloads data from the chosen storage and rebuilds the item list
 * screen. The isExternal flag, loaded from preferences on each resume, is shared by the storage
 * dialog, backup, restore and the last-restore label.
 */
package th.co.fenmeren.bestbefore.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.preference.BestBeforePreference;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.JSONUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private static SettingActivity instance = null;
	private RelativeLayout tutorialButton;
	private RelativeLayout backupButton;
	private RelativeLayout restoreButton;
	private RelativeLayout rateButton;
	private RelativeLayout fanpageButton;
	private RelativeLayout contactButton;
	private RelativeLayout aboutButton;
	private TextView restoreTv;
	/**
	 * True selects the memory card and false the phone, matching item positions 1 and 0 in
	 * chooseStorage; onResume replaces the default with the saved choice.
	 */
	private Boolean isExternal = true;
	private CharSequence[] items;
	/**
	 * Shared by backup and restore; each path dismisses it once its work ends.
	 */
	ProgressDialog progress;

	/**
	 * Returns the activity recorded by onCreate; if none was recorded yet, it constructs one
	 * directly, and that object has not gone through onCreate.
	 */
	public static SettingActivity getInstance() {
		if (instance == null)
			instance = new SettingActivity();
		return instance;
	}

	private void InitializeUI() {
		tutorialButton = (RelativeLayout) findViewById(R.id.tutorialButton);
		backupButton = (RelativeLayout) findViewById(R.id.backupButton);
		restoreButton = (RelativeLayout) findViewById(R.id.restoreButton);
		rateButton = (RelativeLayout) findViewById(R.id.rateButton);
		fanpageButton = (RelativeLayout) findViewById(R.id.fanpageButton);
		contactButton = (RelativeLayout) findViewById(R.id.contactButton);
		aboutButton = (RelativeLayout) findViewById(R.id.aboutButton);
		restoreTv = (TextView) findViewById(R.id.restoreTv);
		tutorialButton.setOnClickListener(this);
		backupButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		fanpageButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);

		initTileHeader();
	}

	/**
	 * Looks up the last restore date for the current storage and shows it after the label only
	 * when parseDate managed to reformat it.
	 */
	private void setRestoreTxt() {
		String statDate = FileUtils.getLastRestore(isExternal);
		statDate = parseDate(statDate);
		// parseDate returns an empty string on unparsable input, which leaves the label text from
		// the layout unchanged.
		if (statDate.length() > 0) {
			String result = String.format("%s (%s)", getResources().getString(R.string.setting_restore), statDate);
			restoreTv.setText(result);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites any earlier instance so background work that calls getInstance reaches this
		// live screen.
		instance = this;
		setContentView(R.layout.activity_setting);
		InitializeUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must run before setRestoreTxt, because the date lookup depends on which storage
		// isExternal selects.
		loadBackupChecked();
		setRestoreTxt();
	}

	private void loadBackupChecked() {
		isExternal = BestBeforePreference.getInstance().loadBackupChecked(this);
	}

	private void saveBackupChecked() {
		BestBeforePreference.getInstance().saveBackupChecked(this, isExternal);
	}

	@Override
	public void onClick(View v) {
		if (v == tutorialButton) {
			BestBeforePreference.getInstance().resetAllFirstTime();
			// The reset flags are saved before the screen closes so the reset outlasts this
			// activity.
			BestBeforePreference.getInstance().savePreference(this);
			finish();

		} else if (v == backupButton) {
			chooseStorage();

		} else if (v == restoreButton) {
			restore();

		} else if (v == rateButton) {
			rateThisApp();
		} else if (v == fanpageButton) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_fanpage_id)));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				String url = getResources().getString(R.string.app_fanpage);
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		} else if (v == contactButton) {
			contactUs();
		} else if (v == aboutButton) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}
	}

	private void contactUs() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// EXTRA_EMAIL expects an array of recipient addresses, even for a single one.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.app_contact_us) });
		startActivity(Intent.createChooser(intent, "Send Email"));
	}

	private void rateThisApp() {
		String urlPath = "";
		if (!BestBeforePreference.getInstance().isAmazonApp()) {
			urlPath = "market://details?id=" + getApplicationContext().getPackageName();
		} else {
			urlPath = "amzn://apps/android?p=" + getApplicationContext().getPackageName();
		}
		Uri uri = Uri.parse(urlPath);
		final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		// Starts the store only if some activity can handle the URI; otherwise the tap does
		// nothing instead of throwing ActivityNotFoundException.
		if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
			startActivity(rateAppIntent);
		}
	}

	private void backup(final Boolean inExternal) {

		// Shown before the space check so both branches have a dialog to dismiss.
		progress = ProgressDialog.show(this, "", "Please wait...", true);
		final Boolean status = FileUtils.getSDCardSpace(inExternal);
		if (status) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// getDate stamps the backup as yyyy-MM-dd, the same pattern parseDate later
					// reads back.
					FileUtils.doBackup(SettingActivity.this.getInstance(), getDate(), inExternal); // long
																									// running
																									// operation/call
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setRestoreTxt();
							progress.dismiss();
						}
					});
				}
			}).start();
		} else {
			storageAlert();
			progress.dismiss();
		}

	}

	/**
	 * If no removable storage path is found, the card option is dropped and isExternal is forced
	 * to false, so the preselected item is always a valid position.
	 */
	private void chooseStorage() {
		String path = FileUtils.getAvailableStorage();
		int checkedItem = 0;
		if (path.length() == 0) {
			isExternal = false;
			items = new CharSequence[] { "Phone" };
		} else {
			items = new CharSequence[] { "Phone", "Memmory card" };
		}
		checkedItem = (isExternal) ? 1 : 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Storage").setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// In single-choice mode only one position is checked; the choice is saved before
				// the backup so later restores and the label use the same storage.
				SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
				if (checked.get(0)) {
					isExternal = false;
				}

				if (checked.get(1)) {
					isExternal = true;
				}
				saveBackupChecked();
				backup(isExternal);

			}
		});
		AlertDialog alert = builder.create();
		// Cancelling closes the dialog without saving a choice or backing up.
		alert.setCancelable(true);
		alert.show();
	}

	private void storageAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("No space available on this device").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		// Not cancelable, so only OK closes it.
		alert.setCancelable(false);
		alert.show();
	}

	private void restore() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Do you want to restore?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			
				
				progress = ProgressDialog.show(SettingActivity.this, "", "Please wait...", true);
				new Thread(new Runnable() {
					@Override
					public void run() {

						// Reads the backup from the storage isExternal names, then reloads the
						// items into memory so the new list screen shows restored data.
						FileUtils.doRestore(SettingActivity.this.getInstance(), isExternal);
						JSONUtils.initExpireFood(); // long running
													// operation/call
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Finishes the existing list screen and this one, then starts a
								// fresh list screen that builds itself from the reloaded data.
								ListItemActivity.getInstance().finish();
								finish();
								Intent intent = new Intent(SettingActivity.this, ListItemActivity.class);
								startActivity(intent);
								progress.dismiss();
							}
						});
					}
				}).start();
				

			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
	}

	private String getDate() {
		String fDate;
		Date cDate = new Date();
		fDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);
		return fDate;
	}

	/**
	 * Turns a yyyy-MM-dd string into the MMM, d yyyy form; on a ParseException it returns an empty
	 * string, and the initial current date is never used.
	 */
	private String parseDate(String date) {
		String fDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date cDate = new Date();

		try {
			cDate = dateFormat.parse(date);
			fDate = new SimpleDateFormat("MMM, d yyyy").format(cDate);
		} catch (ParseException e) {
		}
		return fDate;
	}

	private void initTileHeader() {
		// Repeats the status bar bitmap horizontally so it fills the header width.
		BitmapDrawable bd = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.status_bar_67));
		bd.setTileModeX(Shader.TileMode.REPEAT);
		((ImageView) findViewById(R.id.header_label)).setImageDrawable(bd);
	}

}
