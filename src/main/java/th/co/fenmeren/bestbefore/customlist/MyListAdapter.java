/*
 * Binds food items to rows of a list. getCount and getItem read a list of integer keys and a
 * SparseArray of FoodItem taken from ExpireFood when the adapter is built, so row order follows
 * the key list. For each row, getView inflates or reuses the row layout and looks up its child
 * views into adapter fields. It then sizes the row from the screen width, starts the item's image
 * load, and picks colours, texts and visible labels from the item's done flag and its remaining
 * value and unit. The view fields hold only the row being bound, and each getView call overwrites
 * them before use.
 */
package th.co.fenmeren.bestbefore.customlist;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import th.co.fenmeren.bestbefore.util.RemainDateUtils;

public class MyListAdapter extends BaseAdapter {

    private Context context;
    private SparseArray<FoodItem> FoodMap;
    private ArrayList<Integer> foodMapIndex;
    private ImageLoader imageLoader;

    /**
     * Child views of the row being bound, filled by InitializeUI on each getView call and read by
     * setItemHeight, setTitleTextSize and setVisibility, so those must run after it.
     */
    LinearLayout item_date_label;
    TextView item_expdate;
    TextView item_exp_unit;
    TextView item_name;
    TextView item_date;
    TextView item_status;
    ImageView item_img;
    ImageView item_done_frame;
    LinearLayout item_reminder_label;
    LinearLayout itemListLayout;
    RelativeLayout item_exp_layout;

    public MyListAdapter (Context c) {
        this.context = c;
        FoodMap = ExpireFood.getInstance().getAll();
        foodMapIndex = ExpireFood.getInstance().getFoodMapIndex();
        // Loader whose cache clearImgCache empties; getView hands it each item's id and image
        // view.
        imageLoader = new ImageLoader(0, null, BestBeforePreference.getInstance().getListMemCache());
    }

    @Override
    public int getCount() {
        // Row count is the size of the key list, so an item held in FoodMap but absent from the
        // index is never shown.
        return foodMapIndex.size();
    }

    @Override
    public FoodItem getItem(int position) {
        // Maps position to key through foodMapIndex, then key to item; e.g. with foodMapIndex [7,
        // 3], position 1 returns the item stored under key 3.
        return FoodMap.get(foodMapIndex.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not the item key, so it follows row order rather than the
        // item.
        return position;
    }

    private void InitializeUI(View convertView) {
        item_img = (ImageView)convertView.findViewById(R.id.item_img);
        item_done_frame = (ImageView)convertView.findViewById(R.id.item_done_frame);
        item_date_label = (LinearLayout)convertView.findViewById(R.id.item_date_label);
        item_reminder_label = (LinearLayout)convertView.findViewById(R.id.item_reminder_label);
        itemListLayout = (LinearLayout)convertView.findViewById(R.id.itemListLayout);
        item_exp_layout = (RelativeLayout)convertView.findViewById(R.id.item_exp_layout);
        item_date = (TextView)convertView.findViewById(R.id.item_date);
        item_name = (TextView)convertView.findViewById(R.id.item_name);
        item_status = (TextView)convertView.findViewById(R.id.item_status);
        item_expdate = (TextView)convertView.findViewById(R.id.item_expdate);
        item_exp_unit = (TextView)convertView.findViewById(R.id.item_exp_unit);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_for_list, null);
        }

        // Must come first, because every later step writes to the fields it fills from this row.
        InitializeUI(convertView);
        setItemHeight();

        FoodItem item = getItem(position);

        imageLoader.DisplayImage(item.getId(), item_img);

        item_name.setText(item.getName());
        // Supplies the value, unit and date text that setVisibility turns into labels and colours.
        RemainDate remainDate = RemainDateUtils.getRemainDate(item.getExpDate());

        setVisibility(remainDate, position);

        return convertView;
    }

    private void setItemHeight(){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        ViewGroup.LayoutParams lp = itemListLayout.getLayoutParams();
        // Row height is a quarter of the screen width in pixels; on a 1080-pixel-wide screen each
        // row is 270 pixels tall.
        lp.height = width/4;
        itemListLayout.setLayoutParams(lp);
    }

    private void setTitleTextSize(){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int defaultSceenSize = 720;
        int txtInPixel, defaultTxtSize;

        defaultTxtSize = 35; // item_name
        // Each size scales with screen width against a 720-pixel baseline using integer division;
        // at width 1080, 35 becomes 1080*35/720 = 52 px (52.5 truncated), and item_expdate's 80
        // becomes 120 px.
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

        defaultTxtSize = 38; // item_status
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

        defaultTxtSize = 35; // item_exp_unit
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_exp_unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

        defaultTxtSize = 80; // item_expdate
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_expdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

        defaultTxtSize = 40; // item_date
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);
    }

    private void setVisibility(RemainDate remainDate, int position){
        String value = remainDate.getValue();
        String unit = remainDate.getUnit();
        String date = remainDate.getDate();
        FoodItem item = getItem(position);

        // A recycled row keeps the colours and visibilities of its last item, so every label is
        // first reset to the default before the item-specific branches below.
        item_date.setText(date);
        item_date.setVisibility(View.VISIBLE);
        item_done_frame.setVisibility(View.VISIBLE);
        item_reminder_label.setVisibility(View.VISIBLE);
        item_date_label.setVisibility(View.VISIBLE);
        item_status.setVisibility(View.VISIBLE);
        item_exp_layout.setBackgroundColor(context.getResources().getColor(R.color.grey_layout));
        item_name.setTextColor(context.getResources().getColor(R.color.brown_text));
        setTitleTextSize();

        // Done items keep the grey background and show a grey DONE status in place of the
        // countdown.
        if(item.isDone()){
            item_date_label.setVisibility(View.GONE);
            item_reminder_label.setVisibility(View.GONE);
            item_status.setTextColor(context.getResources().getColor(R.color.grey_text));
            item_name.setTextColor(context.getResources().getColor(R.color.grey_text));
            item_status.setText("DONE");
        }
        else if(unit == null){
            item_done_frame.setVisibility(View.GONE);
            item_reminder_label.setVisibility(View.GONE);
            item_date_label.setVisibility(View.GONE);
            item_exp_layout.setBackgroundColor(context.getResources().getColor(R.color.red_layout));
            item_status.setTextColor(context.getResources().getColor(R.color.white));
            item_date.setTextColor(context.getResources().getColor(R.color.white));
            item_status.setText(value);
        }
        else{
            // Countdown branch: the number and unit replace the status, in brown by default.
            item_done_frame.setVisibility(View.GONE);
            item_status.setVisibility(View.GONE);
            item_expdate.setTextColor(context.getResources().getColor(R.color.brown_text));
            item_exp_unit.setTextColor(context.getResources().getColor(R.color.brown_text));
            item_date.setTextColor(context.getResources().getColor(R.color.brown_text));

            // Fewer than four days left turns the countdown red with white text; e.g. value "3"
            // with unit "Days" takes this path, while "4" does not.
            if(unit.contains("Day") && Integer.parseInt(value) < 4){
                item_exp_layout.setBackgroundColor(context.getResources().getColor(R.color.red_layout));
                item_expdate.setTextColor(context.getResources().getColor(R.color.white));
                item_exp_unit.setTextColor(context.getResources().getColor(R.color.white));
                item_date.setTextColor(context.getResources().getColor(R.color.white));
            }

            item_expdate.setText(value);
            item_exp_unit.setText(unit);
        }

        // The reminder label is hidden for a null unit or under four days, orange for 4 to 6 days,
        // and green otherwise, e.g. for any unit without "Day". For done items this block only
        // recolours or hides a label that is already hidden.
        if(unit == null || (unit.contains("Day") && Integer.parseInt(value) < 4)){
            item_reminder_label.setVisibility(View.GONE);
        }
        else if (unit.contains("Day") && Integer.parseInt(value) >= 4 && Integer.parseInt(value) <= 6) {
            item_reminder_label.setBackgroundColor(context.getResources().getColor(R.color.orange_layout));
        }
        else{
            item_reminder_label.setBackgroundColor(context.getResources().getColor(R.color.green_layout));
        }

        // In expiry-date mode, rows that are not done show the date text instead of the date label
        // and status. Done rows, and every row outside that mode, hide the date text.
        if(!item.isDone() && ListItemActivity.getInstance().getExpMode()){
            item_date_label.setVisibility(View.GONE);
            item_status.setVisibility(View.GONE);
        }
        else{
            item_date.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the loader; the adapter holds no other image state.
     */
    public void clearImgCache(){
        imageLoader.clearCache();
    }
}
