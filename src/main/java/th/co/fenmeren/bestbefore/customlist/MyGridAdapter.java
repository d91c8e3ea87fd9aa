/*
 * Grid adapter that shows each food item as a tile with its image, how long it has left or its
 * expiry date, and a coloured ribbon behind the label. Positions map through foodMapIndex to keys
 * in the FoodMap SparseArray, which both come from the ExpireFood singleton. getView reuses
 * recycled views through ViewHolder and then runs the steps in a fixed order: size the views, fill
 * in the texts, choose visibility and colour, measure the shown text, build the tiled middle
 * ribbon, and set the head and tail pieces. Each later step reads what the step before it stored
 * in the holder, so the order cannot change.
 */
package th.co.fenmeren.bestbefore.customlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.activity.ListItemActivity;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.content.RemainDate;
import th.co.fenmeren.bestbefore.preference.BestBeforePreference;
import th.co.fenmeren.bestbefore.util.ImageUtils;
import th.co.fenmeren.bestbefore.util.RemainDateUtils;

public class MyGridAdapter extends BaseAdapter {

	private Context context;

	// --------------- My Array ---------------//
	private ArrayList<Integer> foodMapIndex;
	/**
	 * Keyed by item id; foodMapIndex holds the id shown at each grid position.
	 */
	private SparseArray<FoodItem> FoodMap;

	/**
	 * Colour codes stored in ViewHolder.color and compared by the two ribbon methods to choose the
	 * red, yellow, grey or green drawables.
	 */
	private final int red = 0;
	private final int yellow = 1;
	private final int green = 2;
	private final int grey = 3;

	boolean showExpDate = true;

	private ImageLoader imageLoader;

	/**
	 * Caches child views so a recycled tile skips the findViewById calls, and carries per-tile
	 * values (colour, unit, value, done flag, measured width) from one step of getView to the
	 * next.
	 */
	static class ViewHolder {
		RelativeLayout labelDate;
		RelativeLayout labelStatus;
		RelativeLayout labelRemain;
		FrameLayout labelMid;
		LinearLayout labelLeft;
		LinearLayout labelRight;
		LinearLayout switchModeLabel;
		RelativeLayout itemLayout;
		ImageView item_img;
		ImageView item_done_frame;
		TextView item_expdate;
		TextView item_exp_unit;
		TextView item_day;
		TextView item_month;
		TextView item_year;
		TextView item_status;
		int color;
		String unit;
		String value;
		int id;
		Boolean isDone;
		int width;
	}

	public MyGridAdapter(Context c) {
		context = c;
		FoodMap = ExpireFood.getInstance().getAll();
		foodMapIndex = ExpireFood.getInstance().getFoodMapIndex();
		// Images are loaded through the list memory cache held in BestBeforePreference.
		this.imageLoader = new ImageLoader(0, null, BestBeforePreference.getInstance().getListMemCache());
	}

	public int getCount() {
		return foodMapIndex.size();
	}

	public FoodItem getItem(int position) {
		// Two-step lookup: position to id through foodMapIndex, then id to item through FoodMap.
		// An id with no entry in FoodMap gives null.
		return FoodMap.get(foodMapIndex.get(position));
	}

	public long getItemId(int position) {
		// The id is the position itself, not the food id.
		return position;
	}

	private ViewHolder InitializeUI(View convertView, ViewHolder h) {
		h.item_img = (ImageView) convertView.findViewById(R.id.item_img);
		h.item_done_frame = (ImageView) convertView.findViewById(R.id.item_done_frame);
		h.labelStatus = (RelativeLayout) convertView.findViewById(R.id.labelStatus);
		h.labelRemain = (RelativeLayout) convertView.findViewById(R.id.labelRemain);
		h.labelDate = (RelativeLayout) convertView.findViewById(R.id.labelDate);
		h.item_status = (TextView) convertView.findViewById(R.id.item_status);
		h.item_expdate = (TextView) convertView.findViewById(R.id.item_expdate);
		h.item_exp_unit = (TextView) convertView.findViewById(R.id.item_exp_unit);
		h.item_day = (TextView) convertView.findViewById(R.id.item_day);
		h.item_month = (TextView) convertView.findViewById(R.id.item_month);
		h.item_year = (TextView) convertView.findViewById(R.id.item_year);
		h.labelLeft = (LinearLayout) convertView.findViewById(R.id.labelLeft);
		h.labelMid = (FrameLayout) convertView.findViewById(R.id.labelMid);
		h.labelRight = (LinearLayout) convertView.findViewById(R.id.labelRight);
		h.switchModeLabel = (LinearLayout) convertView.findViewById(R.id.switchModeLabel);

		h.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
		return h;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = new ViewHolder();

		// Inflates and binds the holder only for a new view; a recycled view already carries its
		// holder as its tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_for_grid, null);
			holder = InitializeUI(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// --------- adjust item_height ---------//
		setItemHeight(holder);

		// --------- switchModeLabel ---------//
		holder.switchModeLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set again on every bind because the listener captures this call's position, and
				// a recycled view would otherwise switch the wrong item.
				ListItemActivity.getInstance().switchExpMode(position);
			}
		});

		// --------- UI Set ---------//
		FoodItem item = getItem(position);
		holder.id = item.getId();

		imageLoader.DisplayImage(holder.id, holder.item_img);
		// Replaces the image's layout params so it fills the tile's FrameLayout.
		holder.item_img.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		RemainDate remainDate = RemainDateUtils.getRemainDate(item.getExpDate());

		String value = remainDate.getValue();
		String unit = remainDate.getUnit();

		// getDate is split on spaces and needs at least three parts: the first is the month with
		// its comma removed, the second the day, the third the year. Fewer parts throw
		// ArrayIndexOutOfBoundsException.
		String[] date = remainDate.getDate().split(" ");
		holder.item_day.setText(date[1].trim());
		holder.item_month.setText(date[0].trim().replace(",", ""));
		holder.item_year.setText(date[2].trim());

		// // --------- Text Size ---------//
		setTitleTextSize(holder);

		// --------- UI data ---------//
		holder.unit = unit;
		holder.value = value;
		holder.isDone = item.isDone();

		// Sets holder.color and the shown texts; both ribbon steps below read them, so this call
		// has to come first.
		holder = setVisibility(holder);

		// --------- Ribbon ---------//
		holder = getRibbonWidth(holder);
		// The middle ribbon is a bitmap built to the measured text width; head and tail are fixed
		// drawables on the left and right.
		holder.labelMid.setBackgroundDrawable(getRibbonTileBackground(holder));
		setRibbonBackground(holder);

		return convertView;
	}

	private ViewHolder setVisibility(ViewHolder holder) {
		holder.labelStatus.setVisibility(View.VISIBLE);
		holder.labelRemain.setVisibility(View.VISIBLE);
		holder.labelDate.setVisibility(View.VISIBLE);
		holder.item_done_frame.setVisibility(View.VISIBLE);

		// --------- Set UI data ---------//
		// --------- label remain ---------//
		if (holder.isDone) {
			holder.color = grey;
			holder.item_status.setText("DONE");
			holder.labelRemain.setVisibility(View.GONE);
			holder.labelDate.setVisibility(View.GONE);
		} else if (holder.unit == null) {
			holder.color = red;
			holder.item_status.setText(holder.value);
			holder.labelRemain.setVisibility(View.GONE);
			holder.labelDate.setVisibility(View.GONE);
			holder.item_done_frame.setVisibility(View.GONE);
		} else {
			holder.item_expdate.setText(holder.value);
			holder.item_exp_unit.setText(holder.unit);
			holder.labelStatus.setVisibility(View.GONE);
			holder.labelDate.setVisibility(View.GONE);
			holder.item_done_frame.setVisibility(View.GONE);
			// Only units containing "Day" can be red or yellow. For example, 3 Days is red, 5 Days
			// is yellow, 7 Days is green, and any count of another unit is green. A non-numeric
			// value with a Day unit throws NumberFormatException.
			if (holder.unit.contains("Day") && Integer.parseInt(holder.value) < 4) {
				holder.color = red;
			} else if (holder.unit.contains("Day") && Integer.parseInt(holder.value) >= 4
					&& Integer.parseInt(holder.value) <= 6) {
				holder.color = yellow;
			} else {
				holder.color = green;
			}
		}
		// --------- label date ---------//
		if (ListItemActivity.getInstance().getExpMode()) {
			holder.labelStatus.setVisibility(View.GONE);
			holder.labelRemain.setVisibility(View.GONE);
			holder.labelDate.setVisibility(View.VISIBLE);
		} else {
			holder.labelDate.setVisibility(View.GONE);
		}
		return holder;
	}

	private void setItemHeight(ViewHolder holder) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int defaultSceenSize = 720; // based on Screen width 720 Pixel
		ViewGroup.LayoutParams lp = holder.itemLayout.getLayoutParams();
		// Tiles are about half the screen width, less 15 dp. At 1080 px wide that is 540 px minus
		// the pixel value of 15 dp.
		lp.height = width / 2 - (int) ImageUtils.convertDpToPixel(15, context);
		holder.itemLayout.setLayoutParams(lp);
		int defaultHeightPixel = 72;
		// Scaled from 72 px at a 720 px screen; at 1080 px this is 72 * 1080 / 720 = 108 px.
		// Integer division truncates.
		int heightPixel = (defaultHeightPixel * width) / defaultSceenSize;
		lp = holder.switchModeLabel.getLayoutParams();
		lp.height = heightPixel;
		holder.switchModeLabel.setLayoutParams(lp);
	}

	private void setTitleTextSize(ViewHolder holder) {
		// Hard code font size based on Screen width (720 Pixcel)
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int defaultSceenSize = 720; 
		int defaultTxtSize = 40;
		// Each size is scaled linearly from its size on a 720 px screen and set in raw pixels. At
		// 1080 px, 40 becomes 60, 30 becomes 45, 60 becomes 90 and 26 becomes 39. At 480 px, 26 *
		// 480 / 720 truncates to 17.
		int txtInPixel = (defaultTxtSize * width) / defaultSceenSize;
		holder.item_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

		defaultTxtSize = 30;
		txtInPixel = (defaultTxtSize * width) / defaultSceenSize;
		holder.item_exp_unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

		defaultTxtSize = 60;
		txtInPixel = (defaultTxtSize * width) / defaultSceenSize;
		holder.item_expdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

		defaultTxtSize = 60;
		txtInPixel = (defaultTxtSize * width) / defaultSceenSize;
		holder.item_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

		defaultTxtSize = 26;
		txtInPixel = (defaultTxtSize * width) / defaultSceenSize;
		holder.item_month.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

		defaultTxtSize = 26;
		txtInPixel = (defaultTxtSize * width) / defaultSceenSize;
		holder.item_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);
	}

	private ViewHolder getRibbonWidth(ViewHolder holder) {
		int currentWidth = 0;
		if (holder.isDone) {
			// Measures whichever text setVisibility left visible. The case order matches it: done
			// first, then date mode, then status or count.
			int status_length = (int) holder.item_status.getPaint().measureText(holder.item_status.getText().toString());
			currentWidth = status_length;
		} else if (ListItemActivity.getInstance().getExpMode()) {
			int day_length = (int) holder.item_day.getPaint().measureText(holder.item_day.getText().toString());
			int year_length = (int) holder.item_year.getPaint().measureText(holder.item_year.getText().toString());

			// Only day and year are measured; the month text is not counted in the width.
			currentWidth = day_length + year_length;
		} else {

			if (holder.unit == null) {
				int status_length = (int) holder.item_status.getPaint().measureText(holder.item_status.getText().toString());
				currentWidth = status_length;
			} else {

				int exp_length = (int) holder.item_expdate.getPaint().measureText(holder.item_expdate.getText().toString());
				int unit_length = (int) holder.item_exp_unit.getPaint().measureText(holder.item_exp_unit.getText().toString());

				// The ribbon spans the count plus its unit, for example "5" and "Days" measured
				// one after the other.
				currentWidth = exp_length + unit_length;
			}
		}

		// ------- find ribbon width
		holder.width = currentWidth;
		return holder;
	}

	private BitmapDrawable getRibbonTileBackground(ViewHolder holder) {
		BitmapDrawable tileDrawable;
		if (holder.color == red) {
			tileDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ribbon_red02);
		} else if (holder.color == yellow) {
			tileDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ribbon_yellow02);
		} else if (holder.color == grey) {
			tileDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ribbon_grey02);
		} else {
			tileDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ribbon_green02);
		}

		int intrinsicHeight = tileDrawable.getIntrinsicHeight();
		// Width is the measured text width and height is the tile image's own height. A width of
		// 0, such as with empty text, makes Bitmap.createBitmap throw IllegalArgumentException.
		Rect bounds = new Rect(0, 0, holder.width, intrinsicHeight);

		// Repeats the tile image horizontally so it fills a width of any size without stretching.
		tileDrawable.setTileModeX(Shader.TileMode.REPEAT);
		tileDrawable.setBounds(bounds);

		Bitmap bitmap = Bitmap.createBitmap(bounds.width(), intrinsicHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// Draws the repeated tile into a new bitmap so the view gets a drawable of exactly that
		// size.
		tileDrawable.draw(canvas);

		BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);

		return bitmapDrawable;
	}

	private void setRibbonBackground(ViewHolder holder) {
		Drawable head_ribbon;
		Drawable tail_ribbon;
		if (holder.color == red) {
			head_ribbon = context.getResources().getDrawable(R.drawable.ribbon_red01);
			tail_ribbon = context.getResources().getDrawable(R.drawable.ribbon_red03);
		} else if (holder.color == yellow) {
			head_ribbon = context.getResources().getDrawable(R.drawable.ribbon_yellow01);
			tail_ribbon = context.getResources().getDrawable(R.drawable.ribbon_yellow03);
		} else if (holder.color == grey) {
			head_ribbon = context.getResources().getDrawable(R.drawable.ribbon_grey01);
			tail_ribbon = context.getResources().getDrawable(R.drawable.ribbon_grey03);
		} else {
			head_ribbon = context.getResources().getDrawable(R.drawable.ribbon_green01);
			tail_ribbon = context.getResources().getDrawable(R.drawable.ribbon_green03);
		}

		// Head and tail pieces match the colour chosen for the middle tile, so the three parts
		// form one ribbon.
		holder.labelLeft.setBackgroundDrawable(head_ribbon);
		holder.labelRight.setBackgroundDrawable(tail_ribbon);
	}

	
	public void clearImgCache(){
		// Passes the clear on to the ImageLoader that getView uses.
		imageLoader.clearCache();
	}
	// --------- Use Async Task ---------//
	class DrawRibbonTask extends AsyncTask<ViewHolder, Void, Drawable> {

		/**
		 * Kept in a field so onPostExecute can reach the holder passed to doInBackground.
		 */
		ViewHolder holder;

		@Override
		protected Drawable doInBackground(ViewHolder... params) {
			holder = params[0];
			// Builds the tiled bitmap off the main thread; it reads holder.color and holder.width,
			// which must already be set.
			return getRibbonTileBackground(holder);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// Runs on the UI thread, where the view backgrounds can be set.
			holder.labelMid.setBackgroundDrawable(result);
			setRibbonBackground(holder);
		}
	}

}
