/*
 * Supplies a fixed list of six sample food rows to a list view, each built from the item_for_list
 * layout. getView inflates a row only when no recycled one is given, then InitializeUI binds that
 * row's child views into adapter fields, setItemHeight sizes the row, and initDummyData fills it.
 * Those fields are shared by all rows and hold only the row most recently passed to getView, so
 * the three calls must run in that order for each row.
 */
package th.co.fenmeren.bestbefore.customlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.content.FoodItem;

public class SampleListAdapter extends BaseAdapter {

	private Context context;
	
	public SampleListAdapter(Context c){
		context = c;
	}
	
	/**
	 * Always six rows, one per case in initDummyData's switch; a larger count would leave extra
	 * rows with the reset visibility and colours but no text or image of their own.
	 */
	public int getCount() {
		return 6;
	}

	public FoodItem getItem(int position) {
		return null;
	}

	/**
	 * The position doubles as the id; with a fixed list these stay unique and stable.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views of the row being bound, overwritten on every getView call, so they must not be read
	 * for any other row.
	 */
	LinearLayout itemListLayout ;
	ImageView item_img, item_done_frame;
	LinearLayout item_date_label, item_reminder_label;
	TextView item_date, item_name, item_status, item_expdate, item_exp_unit;
	RelativeLayout item_exp_layout;
	
	/**
	 * Looks up each child by id on the given row; it runs even for recycled rows, because the
	 * fields may still point at another row's views.
	 */
	private void InitializeUI(View convertView) {
		item_img = (ImageView) convertView.findViewById(R.id.item_img);
		item_done_frame = (ImageView) convertView.findViewById(R.id.item_done_frame);
		item_date_label = (LinearLayout) convertView.findViewById(R.id.item_date_label);
		item_reminder_label = (LinearLayout) convertView.findViewById(R.id.item_reminder_label);
		itemListLayout = (LinearLayout) convertView.findViewById(R.id.itemListLayout);
		item_exp_layout = (RelativeLayout) convertView.findViewById(R.id.item_exp_layout);
		item_date = (TextView) convertView.findViewById(R.id.item_date);
		item_name = (TextView) convertView.findViewById(R.id.item_name);
		item_status = (TextView) convertView.findViewById(R.id.item_status);
		item_expdate = (TextView) convertView.findViewById(R.id.item_expdate);
		item_exp_unit = (TextView) convertView.findViewById(R.id.item_exp_unit);
	}

	@SuppressLint({ "InflateParams", "UseValueOf" })
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled convertView is reused as is; only a null one is inflated, with no parent
		// attached.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_for_list, null);
		} 
		InitializeUI(convertView);
		setItemHeight();

		// set item details
		initDummyData(position);
		return convertView;
	}

	/**
	 * Makes each row a quarter of the screen width tall: on a 1080 px wide screen lp.height is
	 * 1080/4 = 270 px, with integer division dropping any remainder.
	 */
	private void setItemHeight(){
		
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		int width = displaymetrics.widthPixels;
		ViewGroup.LayoutParams lp = itemListLayout.getLayoutParams();
        lp.height = width/4;
        itemListLayout.setLayoutParams(lp);
	}
	
	@SuppressLint("UseValueOf")
	private void setTitleTextSize(){

		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		int width = displaymetrics.widthPixels;
		
		// text sizes are scaled relative to a 720px wide screen
		int itemTxtSize = 35;
		int defaultSceenSize = 720;
		// Integer arithmetic truncates: on a 1080 px screen the name size is 35*1080/720 = 52 px,
		// not 52.5; sizes are in raw pixels, so the device's font scale setting is not applied.
		int defaultItemExpTxtSize = itemTxtSize*width/defaultSceenSize;
		item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultItemExpTxtSize);

        itemTxtSize = 38;
		defaultItemExpTxtSize = itemTxtSize*width/defaultSceenSize;
		item_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultItemExpTxtSize);

		itemTxtSize = 35;
		int defaultItemExpUnitTxtSize = itemTxtSize*width/defaultSceenSize;
		item_exp_unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultItemExpUnitTxtSize);
		
		// The day count is the largest text, at 80*1080/720 = 120 px on a 1080 px screen.
		itemTxtSize = 80;
		int defaultItemDayTxtSize = itemTxtSize*width/defaultSceenSize;
		item_expdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultItemDayTxtSize);

		itemTxtSize = 45;
		defaultItemDayTxtSize = itemTxtSize*width/defaultSceenSize;
		item_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultItemDayTxtSize);
		
	}
	
	private void initDummyData(int position){
	
		// Resets every view the cases below may change back to the look of a counting-down row, so
		// a recycled row from another position does not keep hidden labels or the red background.
		item_done_frame.setVisibility(View.GONE);
		item_reminder_label.setVisibility(View.VISIBLE);
		item_status.setVisibility(View.VISIBLE);
		item_date_label.setVisibility(View.VISIBLE);
		item_date.setVisibility(View.GONE);
		item_exp_layout.setBackgroundColor(context.getResources().getColor(R.color.grey_layout));
		item_name.setTextColor(context.getResources().getColor(R.color.brown_text));
		
		setTitleTextSize();
		
		// Positions 0 and 1 show EXPIRED on red with the date labels hidden; 2 to 5 hide the
		// status and show a count and unit, orange for days and green for weeks or months.
		switch(position){
		case 0 :
			item_name.setText("Cupcake");
			item_img.setImageResource(R.drawable.ex_cupcake);
			item_status.setText("EXPIRED");
			item_reminder_label.setVisibility(View.GONE);
			item_date_label.setVisibility(View.GONE);
			item_exp_layout.setBackgroundColor(context.getResources().getColor(R.color.red_layout));
			item_status.setTextColor(context.getResources().getColor(R.color.white));
			break;
		case 1 :
			item_name.setText("Honey");
			item_img.setImageResource(R.drawable.ex_honey);
			item_status.setText("EXPIRED");
			item_reminder_label.setVisibility(View.GONE);
			item_date_label.setVisibility(View.GONE);
			item_exp_layout.setBackgroundColor(context.getResources().getColor(R.color.red_layout));
			item_status.setTextColor(context.getResources().getColor(R.color.white));
			break;
		case 2 :
			item_name.setText("Sandwich");
			item_img.setImageResource(R.drawable.ex_sandwich);
			item_expdate.setText("4");
			item_exp_unit.setText("Days");
			item_status.setVisibility(View.GONE);
			item_reminder_label.setBackgroundResource(R.color.orange_layout);
			item_expdate.setTextColor(context.getResources().getColor(R.color.brown_text));
			item_exp_unit.setTextColor(context.getResources().getColor(R.color.brown_text));
			break;
		case 3 :
			item_name.setText("Fried chicken");			
			item_img.setImageResource(R.drawable.ex_fried_chicken);
			item_expdate.setText("5");
			item_exp_unit.setText("Days");
			item_status.setVisibility(View.GONE);
			item_reminder_label.setBackgroundResource(R.color.orange_layout);
			item_expdate.setTextColor(context.getResources().getColor(R.color.brown_text));
			item_exp_unit.setTextColor(context.getResources().getColor(R.color.brown_text));
			break;
		case 4 :
			item_name.setText("Orange");			
			item_img.setImageResource(R.drawable.ex_orange);
			item_expdate.setText("1");
			item_exp_unit.setText("Week");
			item_status.setVisibility(View.GONE);
			item_reminder_label.setBackgroundResource(R.color.green_layout);
			item_expdate.setTextColor(context.getResources().getColor(R.color.brown_text));
			item_exp_unit.setTextColor(context.getResources().getColor(R.color.brown_text));
			break;
		case 5 :
			item_name.setText("Nutella");			
			item_img.setImageResource(R.drawable.ex_nutella);
			item_expdate.setText("3");
			item_exp_unit.setText("Months");
			item_status.setVisibility(View.GONE);
			item_reminder_label.setBackgroundResource(R.color.green_layout);
			item_expdate.setTextColor(context.getResources().getColor(R.color.brown_text));
			item_exp_unit.setTextColor(context.getResources().getColor(R.color.brown_text));
			break;
		}
		
	}
	
}
