/*
 * Runs the app's main screen, which shows the stored food items as a list or a grid, or shows a
 * separate no-item layout when there are none. onCreate loads preferences and takes FoodMap and
 * foodMapIndex from ExpireFood. InitializeUI then picks a layout, wires the click handlers, and
 * attaches sample adapters while the first-time tutorials are pending. Positions from the list,
 * the grid and the context menu are turned into items through foodMapIndex into FoodMap, so the
 * two must stay in step. refreshView rebuilds the layout when the screen moves between empty and
 * non-empty or a tutorial is pending; otherwise it only notifies the adapters.
 */
package th.co.fenmeren.bestbefore.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.customlist.MyGridAdapter;
import th.co.fenmeren.bestbefore.customlist.MyListAdapter;
import th.co.fenmeren.bestbefore.customlist.SampleGridAdapter;
import th.co.fenmeren.bestbefore.customlist.SampleListAdapter;
import th.co.fenmeren.bestbefore.preference.BestBeforePreference;
import th.co.fenmeren.bestbefore.preference.DisplayPreference;
import th.co.fenmeren.bestbefore.util.AppUtils;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.ImageUtils;

public class ListItemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set to the live activity in onCreate; getInstance returns it and builds a new object only
	 * while it is still null.
	 */
	private static ListItemActivity instance = null;

	private RelativeLayout firstLayout, ListItemLayout, GridItemLayout;
	private RelativeLayout firstListLayout, firstGridLayout;
	public ListView myListView;
	public GridView myGridView;

	private ImageButton  addButton, settingButton;
	private Button listButton, gridButton;
	private ImageView toggleButton, help_grid_photo, help_grid_date, help_list_switch, help_list_date, help_list_img, help_list_hold;
	private TextView  remainLabel;

	private BestBeforePreference pref;
	/**
	 * FoodMap holds the items by key, and foodMapIndex holds those keys in display order, so view
	 * position p maps to FoodMap.get(foodMapIndex.get(p)).
	 */
	private SparseArray<FoodItem> FoodMap;
	private ArrayList<Integer> foodMapIndex;
	private AdView adView;

	private Adapter myListAdapter;
	private Adapter myGridAdapter;
	private Adapter SampleListAdapter;
	private Adapter SampleGridAdapter;

	private final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private String FLURRY_APP_ID = "";
	/**
	 * False shows the day_left header text and true shows the exp_date text; switchExpMode flips
	 * it and getExpMode exposes it.
	 */
	private boolean expMode = false;

	/**
	 * Records which layout is inflated now, so refreshView can tell when the item count has
	 * crossed between zero and non-zero.
	 */
	private boolean isNoItem = true;

	public static ListItemActivity getInstance() {
		if (instance == null) {
			instance = new ListItemActivity();
		}
		return instance;
	}

	/**
	 * Each call replaces the content view and rebinds the view fields. The list, grid, tutorial
	 * and help fields are bound only in the non-empty branch, and showGridView, showListView and
	 * setHelpMargin depend on them.
	 */
	private void InitializeUI() {

		if (foodMapIndex != null && foodMapIndex.size() > 0) {

			isNoItem = false;
			setContentView(R.layout.activity_list_item);
			focusOnDummy();
			findViewById(R.id.greyLayout).setBackgroundColor(getResources().getColor(R.color.grey_background));

			myListView = (ListView) findViewById(R.id.myListView);
			myGridView = (GridView) findViewById(R.id.myGridView);
			addButton = (ImageButton) findViewById(R.id.addButton);
			settingButton = (ImageButton) findViewById(R.id.settingButton);
			toggleButton = (ImageView) findViewById(R.id.toggleButton);
			help_grid_date = (ImageView) findViewById(R.id.help_grid_date);
			help_grid_photo = (ImageView) findViewById(R.id.help_grid_photo);
			help_list_switch = (ImageView) findViewById(R.id.help_list_switch);
			help_list_date = (ImageView) findViewById(R.id.help_list_date);
			help_list_img = (ImageView) findViewById(R.id.help_list_img);
			help_list_hold = (ImageView) findViewById(R.id.help_list_hold);

			listButton = (Button) findViewById(R.id.listButton);
			gridButton = (Button) findViewById(R.id.gridButton);

			GridItemLayout = (RelativeLayout) findViewById(R.id.GridItemLayout);
			ListItemLayout = (RelativeLayout) findViewById(R.id.ListItemLayout);
			firstGridLayout = (RelativeLayout) findViewById(R.id.firstGridLayout);
			firstListLayout = (RelativeLayout) findViewById(R.id.firstListLayout);

			remainLabel = (TextView) findViewById(R.id.remainLabel);

			addButton.setOnClickListener(this);
			settingButton.setOnClickListener(this);
			remainLabel.setOnClickListener(this);

			listButton.setOnClickListener(this);
			gridButton.setOnClickListener(this);

			firstGridLayout.setOnClickListener(this);
			firstListLayout.setOnClickListener(this);

			// While a tutorial flag is set, that view shows a sample adapter; doneGridTutorial and
			// doneListTutorial later swap in the real one.
			if (pref.isFirstTimeGrid()) {
				myGridView.setAdapter((ListAdapter) getSampleGridAdapter());
			} else {
				myGridView.setAdapter((ListAdapter) getGridAdapter());
			}
			if (pref.isFirstTimeList()) {
				myListView.setAdapter((ListAdapter) getSampleListAdapter());
			} else {
				myListView.setAdapter((ListAdapter) getListAdapter());
			}
			// Long-pressing either view opens the menu built in onCreateContextMenu; a tap goes to
			// onItemClick.
			registerForContextMenu(myGridView);
			registerForContextMenu(myListView);
			myGridView.setOnItemClickListener(this);
			myListView.setOnItemClickListener(this);

			// The saved mode decides the starting view, and this call also settles the tutorial
			// overlay and the banner for that mode.
			if (pref.isGrid()) {
				showGridView();
			} else {
				showListView();
			}

			// Must run after the help ImageViews are bound, because it copies their current layout
			// params.
			setHelpMargin();
		} else {

			isNoItem = true;
			setContentView(R.layout.no_item);
			firstLayout = (RelativeLayout) findViewById(R.id.firstLayout);
			// In this layout the add action is the newButton view, stored in addButton so onClick
			// handles both layouts the same way.
			addButton = (ImageButton) findViewById(R.id.newButton);
			settingButton = (ImageButton) findViewById(R.id.settingButton);
			firstLayout.setOnClickListener(this);
			addButton.setOnClickListener(this);
			settingButton.setOnClickListener(this);
			if (pref.isFirstTimeAdd()) {
				firstLayout.setVisibility(View.VISIBLE);
			} else {
				firstLayout.setVisibility(View.GONE);
			}

		}

		// Runs for both layouts, so each layout must contain header_label.
		initTileHeader();
	}

	private void setHelpMargin() {
		//set help text margins
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// Building RelativeLayout params from MarginLayoutParams keeps only the size and margins,
		// so any alignment rule has to be added again, as with ALIGN_PARENT_RIGHT below.
		ViewGroup.MarginLayoutParams gParam = new ViewGroup.MarginLayoutParams( help_grid_date.getLayoutParams() );
		// The grid hints are placed from the screen width: at 720 px wide, this top margin is 360
		// plus 55 dp, and help_grid_photo below gets 180 left and 180 plus 50 dp top.
		gParam.setMargins( 0 , (width/2)+(int) ImageUtils.convertDpToPixel(55f, ListItemActivity.this)  , (int) ImageUtils.convertDpToPixel(30f, ListItemActivity.this)  , 0 );
		RelativeLayout.LayoutParams reParam = new RelativeLayout.LayoutParams(gParam);
		reParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		help_grid_date.setLayoutParams( reParam );

		gParam = new ViewGroup.MarginLayoutParams( help_grid_photo.getLayoutParams() );
		gParam.setMargins( (width/4) , (width/4)+(int) ImageUtils.convertDpToPixel(50f, ListItemActivity.this) , 0 , 0 );
		reParam = new RelativeLayout.LayoutParams(gParam);
		help_grid_photo.setLayoutParams( reParam );

		gParam = new ViewGroup.MarginLayoutParams( help_list_switch.getLayoutParams() );
		// The list hints use getScalePixel values, so their offsets grow in proportion to the
		// screen length rather than its width.
		gParam.setMargins( 0 , getScalePixel(40) , 0 , 0 );
		reParam = new RelativeLayout.LayoutParams(gParam);
		reParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		reParam.height = getScalePixel(160);
		help_list_switch.setLayoutParams( reParam );

		gParam = new ViewGroup.MarginLayoutParams( help_list_date.getLayoutParams() );
		gParam.setMargins( 0 , getScalePixel(130) , getScalePixel(40) , 0 );
		reParam = new RelativeLayout.LayoutParams(gParam);
		reParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		reParam.width = getScalePixel(300);
		help_list_date.setLayoutParams( reParam );


		gParam = new ViewGroup.MarginLayoutParams( help_list_img.getLayoutParams() );
		gParam.setMargins( getScalePixel(100) , getScalePixel(580) , 0 , 0 );
		reParam = new RelativeLayout.LayoutParams(gParam);
		reParam.width = getScalePixel(340);
		help_list_img.setLayoutParams( reParam );

		gParam = new ViewGroup.MarginLayoutParams( help_list_hold.getLayoutParams() );
		gParam.setMargins( 0 , getScalePixel(780) , getScalePixel(80) , 0 );
		reParam = new RelativeLayout.LayoutParams(gParam);
		reParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		reParam.width = getScalePixel(240);
		help_list_hold.setLayoutParams( reParam );

	}

	// scales a pixel value laid out for a 720px screen length
	private int getScalePixel(int px){
		int lengthLonger = DisplayPreference.getInstance().compareScreenLength();
		// Integer arithmetic truncates: with a length of 1280 and px 160, 1280*160 = 204800 and
		// 204800/720 = 284.
		return (lengthLonger * px) / 720;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// instance is set before the UI is built, and loadPreference and initStoreData must run
		// before InitializeUI, which reads pref flags and foodMapIndex.
		instance = ListItemActivity.this;
		loadPreference();
		initStoreData();

		InitializeUI();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// cancel previous noti.
		CancelBestBeforeNotification();

		// refresh view
		refreshView();

	}

	private void loadPreference() {
		pref = BestBeforePreference.getInstance();
		pref.loadPreference(ListItemActivity.this);
	}

	private void initStoreData() {
		// Both fields are fetched only here; later code reads these same references and never
		// fetches them again.
		FoodMap = ExpireFood.getInstance().getAll();
		foodMapIndex = ExpireFood.getInstance().getFoodMapIndex();
	}

	/**
	 * Created once and kept, so every InitializeUI call reattaches the same adapter instance to
	 * the newly inflated view.
	 */
	private Adapter getListAdapter() {
		if (myListAdapter == null) {
			myListAdapter = new MyListAdapter(ListItemActivity.this);
		}
		return myListAdapter;
	}

	private Adapter getGridAdapter() {
		if (myGridAdapter == null) {
			myGridAdapter = new MyGridAdapter(ListItemActivity.this);
		}
		return myGridAdapter;
	}

	private void focusOnDummy() {
		findViewById(R.id.mainLayout).requestFocus();
	}

	private void initialGoogleAds() {

		if (!BestBeforePreference.getInstance().isAmazonApp()) {

			LinearLayout layout = (LinearLayout) findViewById(R.id.AdsLayout);
			// check if admob has been add to wrapper before. if not proceed..
			ViewGroup wrapper = layout;
			// If adView is null or belongs to a layout that has been replaced, indexOfChild
			// returns -1 and a new banner is built. Repeated calls from showGridView and
			// showListView therefore add only one banner.
			if (wrapper.indexOfChild(adView) == -1) {
				adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
				layout.addView(adView);
				AdRequest request = new AdRequest();
				adView.loadAd(request);
			}

		}
	}

	private void stopGoogleAds() {
		if (adView != null) {
			adView.stopLoading();
			LinearLayout layout = (LinearLayout) findViewById(R.id.AdsLayout);
			layout.removeView(adView);
			// Clearing the field makes the next initialGoogleAds build a fresh banner.
			adView = null;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (view.getId() == myListView.getId() || view.getId() == myGridView.getId()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int position = info.position;
			menu.setHeaderTitle("Select an action");

			// The menu item id carries the view position, and onContextItemSelected reads it back
			// to find the same item. Delete gets order 1, so it sits below Done or Undo.
			FoodItem food = FoodMap.get(foodMapIndex.get(position));
			if (food.isDone()) {
				menu.add(0, position, 0, "Undo");
			} else {
				menu.add(0, position, 0, "Done");
			}
			menu.add(0, position, 1, "Delete");
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int position = item.getItemId();

		if (item.getTitle() == "Done" || item.getTitle() == "Undo") {
			FoodItem food = FoodMap.get(foodMapIndex.get(position));
			// Done and Undo take the same path: the item goes to setDoneFoodItem and the store is
			// then re-sorted.
			ExpireFood.getInstance().setDoneFoodItem(food);
			ExpireFood.getInstance().sortFoodMap();

			scrollToCurrentPosition();
		} else if (item.getTitle() == "Delete") {
			FoodItem food = FoodMap.get(foodMapIndex.get(position));
			ExpireFood.getInstance().deleteFoodItem(food);
			// The key is also taken out of foodMapIndex at the same view position after the item
			// is deleted from the store.
			foodMapIndex.remove(position);

			// When the last item is gone, scrollToCurrentPosition falls through to refreshView,
			// which switches to the no-item layout.
			scrollToCurrentPosition();
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {

		// Views are matched by identity against the fields bound in the current layout.
		if (v == addButton) {
			Intent intent = new Intent(ListItemActivity.this, AddItemActivity.class);
			startActivity(intent);
		}

		else if (v == settingButton) {
			Intent intent = new Intent(ListItemActivity.this, SettingActivity.class);
			startActivity(intent);
		}

		else if (v == remainLabel) {
			switchExpMode(0);
		}

		else if (v == listButton) {
			showListView();
		}

		else if (v == gridButton) {
			showGridView();
		}

		else if (v == firstLayout) {
			// Clearing and saving the flag stops InitializeUI from showing this overlay again.
			pref.setFirstTimeAdd(false);
			pref.savePreference(ListItemActivity.this);
			firstLayout.setVisibility(View.GONE);
		}

		else if (v == firstGridLayout) {
			doneGridTutorial();
		}

		else if (v == firstListLayout) {
			doneListTutorial();
		}

	}

	private void refreshView() {

		// The layout is rebuilt when the list was empty and now has items, when it had items and
		// is now empty, or while either tutorial flag is still set.
		if (isNoItem && foodMapIndex != null && foodMapIndex.size() > 0) {
			InitializeUI();
		} else if (!isNoItem && (foodMapIndex == null || foodMapIndex.size() == 0)) {
			InitializeUI();
		} else if (pref.isFirstTimeGrid() || pref.isFirstTimeList()) {
			InitializeUI();
		}

		// getListAdapter and getGridAdapter create the real adapters on first use, so both exist
		// after this even while sample adapters are attached.
		if (getListAdapter() != null) {
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		}
		if (getGridAdapter() != null) {
			((BaseAdapter) getGridAdapter()).notifyDataSetChanged();
		}

	}

	private void showGridView() {

		toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.button_grid));

		GridItemLayout.setVisibility(View.VISIBLE);
		ListItemLayout.setVisibility(View.GONE);

		// Saving the mode lets the next InitializeUI restore the same view.
		pref.setGrid(true);
		pref.savePreference(ListItemActivity.this);

		// While the overlay for this mode shows, the banner is removed, and it is loaded only
		// after the overlay is hidden.
		if (pref.isFirstTimeGrid()) {
			stopGoogleAds();
			firstGridLayout.setVisibility(View.VISIBLE);
		} else {
			initialGoogleAds();
			firstGridLayout.setVisibility(View.GONE);
		}

	}

	private void showListView() {

		toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.button_list));
		ListItemLayout.setVisibility(View.VISIBLE);
		GridItemLayout.setVisibility(View.GONE);

		pref.setGrid(false);
		pref.savePreference(ListItemActivity.this);

		if (pref.isFirstTimeList()) {
			stopGoogleAds();
			firstListLayout.setVisibility(View.VISIBLE);
		} else {
			initialGoogleAds();
			firstListLayout.setVisibility(View.GONE);
		}

	}

	private void doneGridTutorial() {
		// The flag is cleared before refreshView so that any rebuild picks the real grid adapter.
		// Nulling the sample adapter lets getSampleGridAdapter build a new one if it is asked for
		// again.
		pref.setFirstTimeGrid(false);
		pref.savePreference(ListItemActivity.this);
		firstGridLayout.setVisibility(View.GONE);

		// set normal adapter
		myGridView.setAdapter((ListAdapter) getGridAdapter());
		SampleGridAdapter = null;

		refreshView();
		initialGoogleAds();
	}

	private void doneListTutorial() {
		// Same order as doneGridTutorial: clear the flag, attach MyListAdapter, then refresh and
		// start ads.
		pref.setFirstTimeList(false);
		pref.savePreference(ListItemActivity.this);
		firstListLayout.setVisibility(View.GONE);

		// set normal adapter
		myListView.setAdapter((ListAdapter) getListAdapter());
		SampleListAdapter = null;

		refreshView();
		initialGoogleAds();
	}

	@Override
	public void onBackPressed() {

		pref.savePreference(ListItemActivity.this);

		// Back first dismisses the add overlay, then the tutorial overlay for the current mode;
		// only when none of them is visible does it ask to exit.
		if (firstLayout != null && firstLayout.getVisibility() == View.VISIBLE) {
			pref.setFirstTimeAdd(false);
			pref.savePreference(ListItemActivity.this);
			firstLayout.setVisibility(View.GONE);
		} else if (pref.isGrid() && firstGridLayout != null && firstGridLayout.getVisibility() == View.VISIBLE) {
			doneGridTutorial();
		} else if (!pref.isGrid() && firstListLayout != null && firstListLayout.getVisibility() == View.VISIBLE) {
			doneListTutorial();
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Exiting finishes this activity, clears the list adapter's image
							// cache, then broadcasts ACTION and finishes ViewItemActivity.
							finish();
							clearImageCache();
							closeAllActivity();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();

			alert.setCancelable(true);
			// Pressing Back while the dialog is open exits the same way as Yes; the listener
			// returns false, so the key event is not consumed.
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						alert.dismiss();

						finish();
						clearImageCache();
						closeAllActivity();
					}
					return false;
				}
			});

			alert.show();

		}

	}

	public boolean getExpMode() {
		return expMode;
	}

	/**
	 * After the header text is switched, the adapters are notified so their rows are drawn again.
	 */
	public void switchExpMode(int pos) {
		if (!expMode) {
			expMode = true;
			remainLabel.setText(getResources().getText(R.string.list_exp_date));
		} else {
			expMode = false;
			remainLabel.setText(getResources().getText(R.string.list_day_left));
		}
		scrollToCurrentPosition();
	}

	private void scrollToCurrentPosition() {
		// Only adapters that already exist are notified; unlike refreshView, this does not create
		// them. With no items left it rebuilds through refreshView.
		if (foodMapIndex != null && foodMapIndex.size() > 0) {
			if (myListAdapter != null) {
				((BaseAdapter) myListAdapter).notifyDataSetChanged();
			}
			if (myGridAdapter != null) {
				((BaseAdapter) myGridAdapter).notifyDataSetChanged();
			}
		} else {
			refreshView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Finishes the activity returned by ViewItemActivity.getInstance() before a new one is
		// started, passing the tapped view position as the position extra.
		ViewItemActivity.getInstance().finish();
		Intent intent = new Intent(ListItemActivity.this, ViewItemActivity.class);
		intent.putExtra("position", pos);
		startActivity(intent);
	}

	/**
	 * Sample adapters are created lazily and discarded by the tutorial-done methods.
	 */
	private Adapter getSampleListAdapter() {
		if (SampleListAdapter == null) {
			SampleListAdapter = new SampleListAdapter(ListItemActivity.this);
		}
		return SampleListAdapter;
	}

	private Adapter getSampleGridAdapter() {
		if (SampleGridAdapter == null) {
			SampleGridAdapter = new SampleGridAdapter(ListItemActivity.this);
		}
		return SampleGridAdapter;
	}

	private void closeAllActivity() {
		Intent intent = new Intent();
		intent.setAction(ACTION);
		sendBroadcast(intent);
		ViewItemActivity.getInstance().finish();
	}

	/**
	 * Only the list adapter's image cache is cleared here; the grid adapter is not touched.
	 */
	public void clearImageCache() {
		((MyListAdapter) myListAdapter).clearImgCache();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The Flurry id is read from one of two string resources, chosen by isAmazonApp(); the
		// session started here ends in onStop.
		if (!BestBeforePreference.getInstance().isAmazonApp()) {
			FLURRY_APP_ID = getResources().getString(R.string.flurry_aid_play);
		} else {
			FLURRY_APP_ID = getResources().getString(R.string.flurry_aid_amazon);
		}

		FlurryAgent.onStartSession(this, FLURRY_APP_ID);
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		Log.d("BestBefore", "BestBeforeListView onDestroy()");

		// Temp files are deleted only when AppUtils.isAlwayFinishActivity(this) returns true.
		if (AppUtils.isAlwayFinishActivity(this)) {
			// try to delete all temp file.
			FileUtils.deleteTempFile();
		}
		super.onDestroy();
	}
	
	private void initTileHeader() {
		// The status_bar_67 bitmap is repeated along both axes to fill the header_label image.
		BitmapDrawable bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.status_bar_67));
		bd.setTileModeX(Shader.TileMode.REPEAT);
		bd.setTileModeY(Shader.TileMode.REPEAT);
		((ImageView) findViewById(R.id.header_label)).setImageDrawable(bd);
	}

}
