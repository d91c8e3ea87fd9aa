/*
 * Detail screen that pages through stored food items with a ViewPager and acts on the item shown:
 * marking it done or undoing that, editing it, or deleting it. It reads the shared item map and
 * its ordered index list from ExpireFood, loading them from storage first if nothing is in memory
 * yet. currentPosition comes from the "position" extra and is updated on every page change. It
 * indexes foodMapIndex, whose entries are keys into FoodMap. The check button image follows the
 * done state of the current item, and the image loader's cache is cleared when the activity is
 * destroyed.
 */
package th.co.fenmeren.bestbefore.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.customfragment.MyViewAdapter;
import th.co.fenmeren.bestbefore.customlist.ImageLoader;
import th.co.fenmeren.bestbefore.preference.BestBeforePreference;
import th.co.fenmeren.bestbefore.util.AppUtils;
import th.co.fenmeren.bestbefore.util.JSONUtils;

public class ViewItemActivity extends FragmentActivity implements View.OnClickListener {
	private static ViewItemActivity instance = null;
	private SparseArray<FoodItem> FoodMap;
	private ArrayList<Integer> foodMapIndex;
	private ViewPager mPager;
	private MyViewAdapter mAdapter;
	private ImageButton deleteButton;
	private ImageButton editButton;
	private ImageButton checkButton;
	private int currentPosition = 0;
	public ImageLoader imageLoader;
	/**
	 * Set to true when the edit screen is launched.
	 */
	public Boolean isAvailable = false;

	public static ViewItemActivity getInstance() {
		if (instance == null)
			instance = new ViewItemActivity();
		return instance;
	}

	private void InitializeUI() {
		// Uses the detail memory cache from preferences; onDestroy clears it through
		// clearImageCache.
		imageLoader = new ImageLoader(2,null,BestBeforePreference.getInstance().getDetailMemCache());
		mAdapter = new MyViewAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new MyPageChangeListener());
		deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		editButton = (ImageButton) findViewById(R.id.editButton);
		checkButton = (ImageButton) findViewById(R.id.checkButton);
		deleteButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		checkButton.setOnClickListener(this);
		initTileHeader();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_view_item);
		InitializeUI();
		// Must run before switchCheckButtonState, which reads FoodMap and foodMapIndex.
		initStoreData();
		// The launching intent must carry extras; the position defaults to 0 only when the key is
		// missing.
		currentPosition = getIntent().getExtras().getInt("position", 0);
		mPager.setCurrentItem(currentPosition);
		// Update title button check
		switchCheckButtonState();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initStoreData() {
		// After a process restart nothing has read the stored items yet.
		if (ExpireFood.getInstance().getAll() == null) {
			JSONUtils.initExpireFood();
		}
		FoodMap = ExpireFood.getInstance().getAll();
		foodMapIndex = ExpireFood.getInstance().getFoodMapIndex();
	}

	@Override
	public void onClick(View v) {
		if (v == checkButton) {
			// Marks the current item done, or undoes a done one, re-sorts the list, then closes this
			// screen.
			FoodItem foodItem = FoodMap.get(foodMapIndex.get(currentPosition));
			ExpireFood.getInstance().setDoneFoodItem(foodItem);
			// Re-sorts the stored items so the changed done state is reflected in their order.
			ExpireFood.getInstance().sortFoodMap();
			finish();
		} else if (v == editButton) {
			isAvailable = true;
			FoodItem foodItem = FoodMap.get(foodMapIndex.get(currentPosition));
			Intent intent = new Intent(this, EditItemActivity.class);
			intent.putExtra("contentId", foodItem.getId());
			startActivity(intent);
		} else if (v == deleteButton) {
			showDeleteDialog();
		}
	}

	// Switch the check button image between check and undo

	private void switchCheckButtonState() {
		FoodItem item = FoodMap.get(foodMapIndex.get(currentPosition));
		if (item.isDone()) { // show button undo
			checkButton.setImageResource(R.drawable.btn_undo_state);
		} else { // show button check
			checkButton.setImageResource(R.drawable.btn_check_state);
		}

	}

	// Show delete dialog
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to delete item?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				FoodItem foodItem = FoodMap.get(foodMapIndex.get(currentPosition));
				ExpireFood.getInstance().deleteFoodItem(foodItem);
				// remove(int) drops the entry at that position, not the value; with [5, 9, 3] and
				// position 1 it removes 9.
				foodMapIndex.remove(currentPosition);
				finish();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		// This later call overrides the builder's setCancelable(false), so the back key dismisses
		// the dialog.
		alert.setCancelable(true);
		alert.show();
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Keeps currentPosition in step with the visible page so the buttons act on the item
			// shown.
			currentPosition = position;
			switchCheckButtonState();

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishes on stop only when AppUtils.isAlwayFinishActivity returns true.
		if (AppUtils.isAlwayFinishActivity(this)) {
			getInstance().finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearImageCache();
	}
	
	public void clearImageCache(){
		imageLoader.clearCache();
	}
	
	private void initTileHeader() {
		// Repeats the status bar bitmap horizontally across the header.
		BitmapDrawable bd = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.status_bar_67));
		bd.setTileModeX(Shader.TileMode.REPEAT);
		((ImageView)findViewById(R.id.header_label)).setImageDrawable(bd);
	}

}
