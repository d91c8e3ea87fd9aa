/*
 * Shows one page of the item pager: the food item at a given position in ExpireFood's order list.
 * The position arrives through the newInstance arguments and is read in onCreate. onCreateView
 * inflates and binds the views, and onActivityCreated then takes the shared ImageLoader from
 * ViewItemActivity and runs initInfomation, so the views exist before they are filled. The status
 * text and label colour follow the RemainDateUtils result: done items get grey, a null unit gets
 * red status text, and otherwise the number of days picks red, yellow or green.
 */
package th.co.fenmeren.bestbefore.customfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.activity.ViewItemActivity;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.content.RemainDate;
import th.co.fenmeren.bestbefore.customlist.ImageLoader;
import th.co.fenmeren.bestbefore.preference.DisplayPreference;
import th.co.fenmeren.bestbefore.util.RemainDateUtils;

public class DetailFragment extends Fragment {
	private static final String POSITION = "position";

	private Context context;

	private int position;

	ImageView item_img;
	ImageView item_done_frame;
	ImageView upload_frame;
	private TextView item_name;
	private TextView item_location;

	private TextView expdateTitle;
	private TextView remainTitle;
	private TextView item_exp_unit;
	private TextView item_expdate;

	private TextView item_day;
	private TextView item_month;
	private TextView item_year;

	private TextView item_status;

	LinearLayout item_reminder_label;

	private ImageLoader imageLoader;

	/**
	 * These are colour categories kept in color; the end of initInfomation maps each one to a
	 * colour resource.
	 */
	private final int red = 0;
	private final int yellow = 1;
	private final int green = 2;
	private final int grey = 3;

	private int color = 0;

	public static Fragment newInstance(int position) {
		DetailFragment f = new DetailFragment();

		Bundle args = new Bundle();
		args.putInt(POSITION, position);
		f.setArguments(args);

		return f;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private void InitializeUI(View view) {
		item_img = (ImageView) view.findViewById(R.id.item_img);
		item_done_frame = (ImageView) view.findViewById(R.id.item_done_frame);
		upload_frame = (ImageView) view.findViewById(R.id.upload_frame);
		item_name = (TextView) view.findViewById(R.id.item_name);
		item_location = (TextView) view.findViewById(R.id.item_location);

		expdateTitle = (TextView) view.findViewById(R.id.expdateTitle);
		remainTitle = (TextView) view.findViewById(R.id.remainTitle);
		item_exp_unit = (TextView) view.findViewById(R.id.item_exp_unit);
		item_expdate = (TextView) view.findViewById(R.id.item_expdate);

		item_day = (TextView) view.findViewById(R.id.item_day);
		item_month = (TextView) view.findViewById(R.id.item_month);
		item_year = (TextView) view.findViewById(R.id.item_year);

		item_status = (TextView) view.findViewById(R.id.item_status);

		item_reminder_label = (LinearLayout) view
				.findViewById(R.id.item_reminder_label);

		// set animation for text
		RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.rotate_anim);
		// One RotateAnimation object is shared by all three title views.
		expdateTitle.setAnimation(rotate);
		remainTitle.setAnimation(rotate);
		item_exp_unit.setAnimation(rotate);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Falls back to -1 when the fragment carries no arguments.
		position = getArguments() != null ? getArguments().getInt(POSITION)
				: -1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader is shared from ViewItemActivity, so clearImgCache empties it for every page. It is
		// read here, once the activity has made it, as a page restored with the screen is created
		// before that.
		imageLoader = ((ViewItemActivity) getActivity()).imageLoader;
		initInfomation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_item_pager, container,
				false);
		InitializeUI(view);
		return view;
	}

	private void initInfomation() {
		SparseArray<FoodItem> FoodMap = ExpireFood.getInstance().getAll();
		// The position indexes the display-order list, and the id found there is the key into the
		// map.
		FoodItem item = FoodMap.get(ExpireFood.getInstance().getFoodMapIndex()
				.get(position));
		RemainDate remainDate = RemainDateUtils.getRemainDate(item.getExpDate());
		String value = remainDate.getValue();
		String unit = remainDate.getUnit();

		// The formatted date is split on spaces. Token 0 is used as the month with its comma
		// removed, token 1 as the day and token 2 as the year, so at least three tokens are
		// expected.
		String[] date = remainDate.getDate().split(" ");

		imageLoader.DisplayImage(item.getId(), item_img);

		item_day.setText(date[1].trim());
		item_month.setText(date[0].trim().replace(",", ""));
		item_year.setText(date[2].trim());

		item_name.setText(item.getName());
		item_location.setText(item.getLocation());
		
		
		// Texts, visibility and status colour are reset first, and the branches below then hide
		// what does not apply to this item.
		item_expdate.setText(value);
		item_exp_unit.setText(unit);
		item_expdate.setVisibility(View.VISIBLE);
		item_exp_unit.setVisibility(View.VISIBLE);
		item_status.setVisibility(View.VISIBLE);
		item_done_frame.setVisibility(View.VISIBLE);
		item_status.setTextColor(context.getResources().getColor(
				R.color.brown_text));

		// The frame height is the screen length from DisplayPreference minus 40 dp converted to
		// pixels.
		item_done_frame.getLayoutParams().height = DisplayPreference
				.getInstance().compareScreenLength() - getPixelInDPI(40);

		if (item.isDone()) {
			color = grey;
			item_status.setText("DONE");
			item_expdate.setVisibility(View.GONE);
			item_exp_unit.setVisibility(View.GONE);
			item_status.setTextColor(context.getResources().getColor(
					R.color.grey_text));
		} else if (unit == null) {
			color = red;
			item_status.setText(value);
			item_status.setTextColor(context.getResources().getColor(
					R.color.red_text));
			item_expdate.setVisibility(View.GONE);
			item_exp_unit.setVisibility(View.GONE);
			item_done_frame.setVisibility(View.GONE);
		} else {
			item_expdate.setText(value);
			item_exp_unit.setText(unit);
			item_status.setVisibility(View.GONE);
			item_done_frame.setVisibility(View.GONE);
			// When the unit contains "Day" (case-sensitive), value must parse as an integer. For
			// example, 3 days gives red, 5 days gives yellow and 7 days gives green, and any unit
			// without "Day" gives green.
			if (unit.contains("Day") && Integer.parseInt(value) < 4) {
				color = red;
			} else if (unit.contains("Day") && Integer.parseInt(value) >= 4
					&& Integer.parseInt(value) <= 6) {
				color = yellow;
			} else {
				color = green;
			}
		}

		// The category chosen above becomes the reminder label's background; any category other
		// than red, yellow or grey falls to green.
		int color_res;
		if (color == red) {
			color_res = context.getResources().getColor(R.color.red_layout);
		} else if (color == yellow) {
			color_res = context.getResources().getColor(R.color.orange_layout);
		} else if (color == grey) {
			color_res = context.getResources().getColor(R.color.grey_text);
		} else {
			color_res = context.getResources().getColor(R.color.green_layout);
		}
		item_reminder_label.setBackgroundColor(color_res);
		setPositionExpUnit(unit);
	}

	private void setPositionExpUnit(String unit) {
		if (unit != null) {
			// The margins depend on the unit's length. "Days" (4 characters) gives a top of 10 dp
			// and a right of 45 dp, and "Day" (3) gives 5 dp and 55 dp. A null unit leaves the
			// layout untouched.
			int top = (unit.length() * 5) - 10;
			int right = 85 - (unit.length() * 10);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(0, getPixelInDPI(top), getPixelInDPI(right), 0);

			item_exp_unit.setLayoutParams(lp);
		}
	}

	private int getPixelInDPI(int dpi) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager winManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		winManager.getDefaultDisplay().getMetrics(metrics);
		float scale = metrics.density;
		// Converts dp to pixels by multiplying by the display density and rounding half up. For
		// example, 40 dp at density 1.5 is 60 + 0.5, which truncates to 60.
		int pixel = (int) ((dpi * scale) + 0.5f);
		return pixel;
	}

	public void clearImgCache() {
		imageLoader.clearCache();
	}
}
