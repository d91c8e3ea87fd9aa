/*
 * Fills a grid with six fixed sample tiles that need no food data: getItem returns null and
 * getView picks an image, texts and a colour from the position alone. Each call looks up the
 * tile's child views into adapter fields, sizes the tile and its label bar from the screen width,
 * sets text sizes, resets label visibility, then applies the sample for that position. Last it
 * builds the ribbon label: head and tail pieces set as backgrounds around a middle piece that
 * initTileBackground renders at the measured width of the label text. So texts and text sizes must
 * be in place before the ribbon is built. The colour chosen in the switch is kept in a field
 * shared by these steps.
 */
package th.co.fenmeren.bestbefore.customlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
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

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.activity.ListItemActivity;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.util.ImageUtils;

public class SampleGridAdapter extends BaseAdapter{
    private Context context;

    /**
     * Child views of the tile being bound, refilled by InitializeUI on every getView call and read
     * by the sizing and ribbon methods.
     */
    RelativeLayout labelStatus;
    RelativeLayout labelRemain;
    RelativeLayout labelDate;
    RelativeLayout itemLayout;

    TextView item_status, item_expdate, item_exp_unit;
    TextView item_day, item_month, item_year;

    LinearLayout labelLeft, labelRight, switchModeLabel;
    FrameLayout labelMid;

    ImageView item_img;
    ImageView item_done_frame;

    /**
     * Ribbon colour codes; getView and initTileBackground compare the color field against them to
     * pick drawables.
     */
    private final int red=0;
    private final int yellow=1;
    private final int green=2;
    private final int grey=3;
    /**
     * Colour of the current tile, set by the switch in getView for positions 0 to 5, the only
     * positions getCount allows.
     */
    private int color =0;
    boolean showExpDate = true;

    public SampleGridAdapter(Context c) {
        this.context = c;
    }

    @Override
    public int getCount() {
        // Always six tiles, one for each case in getView's switch.
        return 6;
    }

    @Override
    public FoodItem getItem(int position) {
        // No backing data; tile contents come from the position in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void InitializeUI(View convertView) {
        item_img = (ImageView)convertView.findViewById(R.id.item_img);
        item_done_frame = (ImageView)convertView.findViewById(R.id.item_done_frame);

        labelStatus = (RelativeLayout)convertView.findViewById(R.id.labelStatus);
        labelRemain = (RelativeLayout)convertView.findViewById(R.id.labelRemain);
        labelDate = (RelativeLayout)convertView.findViewById(R.id.labelDate);

        item_status = (TextView)convertView.findViewById(R.id.item_status);
        item_expdate = (TextView)convertView.findViewById(R.id.item_expdate);
        item_exp_unit = (TextView)convertView.findViewById(R.id.item_exp_unit);

        item_day = (TextView)convertView.findViewById(R.id.item_day);
        item_month = (TextView)convertView.findViewById(R.id.item_month);
        item_year = (TextView)convertView.findViewById(R.id.item_year);

        labelLeft = (LinearLayout)convertView.findViewById(R.id.labelLeft);
        labelMid = (FrameLayout)convertView.findViewById(R.id.labelMid);
        labelRight = (LinearLayout)convertView.findViewById(R.id.labelRight);
        switchModeLabel = (LinearLayout)convertView.findViewById(R.id.switchModeLabel);

        itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_for_grid, null);
        }

        // Must run first, since every later step writes to the fields it fills.
        InitializeUI(convertView);
        setItemHeight();
        // The image fills its FrameLayout parent in both directions.
        item_img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Text sizes are set before the ribbon is measured, so its width uses the final sizes.
        setTitleTextSize();
        // A recycled view keeps the visibilities of its previous sample, so the defaults are
        // restored here and each case hides what it does not use.
        labelStatus.setVisibility(View.VISIBLE);
        item_status.setVisibility(View.VISIBLE);
        labelRemain.setVisibility(View.VISIBLE);
        labelDate.setVisibility(View.GONE);
        item_done_frame.setVisibility(View.VISIBLE);

        // Positions 0 and 1 show an EXPIRED status on red, 2 and 3 a day countdown on yellow, 4
        // and 5 a week or month countdown on green.
        switch (position) {
            case 0:
                color=red;
                item_img.setImageResource(R.drawable.ex_cupcake);
                // After setText(null) the TextView holds empty text, so getText().toString() below
                // gives "" and the ribbon is measured from the status text.
                item_exp_unit.setText(null);
                item_status.setText("EXPIRED");
                labelRemain.setVisibility(View.GONE);
                item_done_frame.setVisibility(View.GONE);
                break;
            case 1:
                color=red;
                item_img.setImageResource(R.drawable.ex_honey);
                item_exp_unit.setText(null);
                item_status.setText("EXPIRED");
                labelRemain.setVisibility(View.GONE);
                item_done_frame.setVisibility(View.GONE);
                break;
            case 2:
                color=yellow;
                item_img.setImageResource(R.drawable.ex_sandwich);
                // Countdown samples hide the status; their unit is non-empty, so
                // initTileBackground measures number plus unit.
                item_expdate.setText("4");
                item_exp_unit.setText("Days");
                item_status.setVisibility(View.GONE);
                break;
            case 3:
                color=yellow;
                item_img.setImageResource(R.drawable.ex_fried_chicken);
                item_expdate.setText("5");
                item_exp_unit.setText("Days");
                item_status.setVisibility(View.GONE);
                break;
            case 4:
                color=green;
                item_img.setImageResource(R.drawable.ex_orange);
                item_expdate.setText("1");
                item_exp_unit.setText("Week");
                item_status.setVisibility(View.GONE);
                break;
            case 5:
                color=green;
                item_img.setImageResource(R.drawable.ex_nutella);
                item_expdate.setText("3");
                item_exp_unit.setText("Months");
                item_status.setVisibility(View.GONE);
                break;
            default:
        }

        Drawable head_ribbon;
        Drawable tail_ribbon;

        // Each colour pairs a tiled middle piece, sized from the unit text just set, with matching
        // head and tail ends; any value other than red, yellow or grey falls to green.
        if(color==red){
            labelMid = (FrameLayout)initTileBackground(labelMid, red, item_exp_unit.getText().toString(), false);
            head_ribbon = context.getResources().getDrawable(R.drawable.ribbon_red01);
            tail_ribbon = context.getResources().getDrawable(R.drawable.ribbon_red03);
        }
        else if(color==yellow){
            labelMid = (FrameLayout)initTileBackground(labelMid, yellow, item_exp_unit.getText().toString(), false);
            head_ribbon = context.getResources().getDrawable(R.drawable.ribbon_yellow01);
            tail_ribbon = context.getResources().getDrawable(R.drawable.ribbon_yellow03);
        }
        else if(color==grey){
            labelMid = (FrameLayout)initTileBackground(labelMid, grey, item_exp_unit.getText().toString(), false);
            head_ribbon = context.getResources().getDrawable(R.drawable.ribbon_grey01);
            tail_ribbon = context.getResources().getDrawable(R.drawable.ribbon_grey03);
        }
        else{
            labelMid = (FrameLayout)initTileBackground(labelMid, green, item_exp_unit.getText().toString(), false);
            head_ribbon = context.getResources().getDrawable(R.drawable.ribbon_green01);
            tail_ribbon = context.getResources().getDrawable(R.drawable.ribbon_green03);
        }
        // Head and tail go on the side containers, framing the middle piece in labelMid.
        labelLeft.setBackgroundDrawable(head_ribbon);
        labelRight.setBackgroundDrawable(tail_ribbon);

        return convertView;
    }

    private void setItemHeight(){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int heightPixel, defaultHeightPixel;

        int defaultSceenSize = 720;
        ViewGroup.LayoutParams lp = itemLayout.getLayoutParams();
        // Tile height is half the screen width less the pixel value ImageUtils gives for 15 dp; if
        // that is 45 px on a 1080-pixel-wide screen, the tile is 540 - 45 = 495 px.
        lp.height = width/2-(int)ImageUtils.convertDpToPixel(15.0F, context);
        itemLayout.setLayoutParams(lp);

        defaultHeightPixel = 72;
        // The label bar scales 72 px from a 720-pixel baseline; at 1080 px wide it is 1080*72/720
        // = 108 px.
        heightPixel = (width*defaultHeightPixel)/defaultSceenSize;
        ViewGroup.LayoutParams lp2 = switchModeLabel.getLayoutParams();
        lp2.height = heightPixel;
        switchModeLabel.setLayoutParams(lp2);
    }

    private void setTitleTextSize(){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int defaultSceenSize = 720;
        int txtInPixel, defaultTxtSize;

        defaultTxtSize = 40; // item_status
        // Same width scaling as the bar: at 1080 px wide, status 40 becomes 60 px, the 60 of
        // item_expdate and item_day becomes 90 px, and the 26 of month and year becomes 39 px.
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

        defaultTxtSize = 30; // item_exp_unit
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_exp_unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

        defaultTxtSize = 60; // item_expDate
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_expdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

        defaultTxtSize = 60; // item_day
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

        defaultTxtSize = 26; // item_month
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_month.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);

        defaultTxtSize = 26; // item_year
        txtInPixel = (width*defaultTxtSize)/defaultSceenSize;
        item_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInPixel);
    }

    /**
     * Builds a middle ribbon bitmap exactly as wide as the text it sits under. The width covers
     * day plus year in expiry-date mode, number plus a non-empty unit for a countdown, and
     * otherwise the status text. The width is fixed when built, so a later text change needs a
     * rebuild.
     */
    private View initTileBackground(View view, int color , String unit, boolean isDone) {
        int currentWidth;
        // The mode is read from ListItemActivity when the tile is drawn; since the bitmap is fixed
        // at that moment, a mode change affects only tiles drawn afterwards.
        if (ListItemActivity.getInstance().getExpMode()) {
            int day_length = (int) item_day.getPaint().measureText(item_day.getText().toString());
            int year_length = (int) item_year.getPaint().measureText(item_year.getText().toString());
            // Each width is truncated to whole pixels before adding; e.g. 30.6 and 89.7 give 30 +
            // 89 = 119.
            currentWidth = day_length + year_length;
        } else if (!isDone && unit != null && unit.length() > 0) {
            int exp_length = (int) item_expdate.getPaint().measureText(item_expdate.getText().toString());
            int unit_length = (int) item_exp_unit.getPaint().measureText(item_exp_unit.getText().toString());
            currentWidth = exp_length + unit_length;
        } else {
            int status_length = (int) item_status.getPaint().measureText(item_status.getText().toString());
            currentWidth = status_length;
        }

        BitmapDrawable bd;
        // The cast expects bitmap drawables, whose bitmap config is reused below for the rendered
        // copy.
        if (color == red) {
            bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ribbon_red02);
        } else if (color == yellow) {
            bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ribbon_yellow02);
        } else if (color == grey) {
            bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ribbon_grey02);
        } else {
            bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ribbon_green02);
        }

        // The strip keeps the piece's own height and stretches only in width. REPEAT tiles the
        // piece horizontally instead of scaling it, e.g. a 20-pixel-wide piece fills 119 pixels
        // with six copies, the last one cut off.
        int intrinsicHeight = bd.getIntrinsicHeight();
        Rect bounds = new Rect(0, 0, currentWidth, intrinsicHeight);

        bd.setTileModeX(Shader.TileMode.REPEAT);
        bd.setBounds(bounds);

        // Drawing into a new bitmap exactly the size of the bounds freezes the tiled strip at that
        // width; Bitmap.createBitmap needs a width above zero, so the measured text must not be
        // empty.
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                bd.getBitmap().getConfig());
        Canvas canvas = new Canvas(bitmap);
        bd.draw(canvas);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),
                bitmap);

        // The result becomes the background of the given view, which is returned so getView can
        // reassign labelMid.
        view.setBackgroundDrawable(bitmapDrawable);

        return view;
    }

}
