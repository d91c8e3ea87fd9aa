/*
 * Builds the About screen from its layout and gives the header image a bitmap drawable that
 * repeats the status bar picture sideways.
 */
package th.co.fenmeren.bestbefore.activity;

import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import th.co.fenmeren.bestbefore.R;

/**
 * Shows the app's name, version and website.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTileHeader();
	}

	/**
	 * Only the X tile mode is set, so the picture repeats across the header's width.
	 */
	private void initTileHeader() {
		BitmapDrawable bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.status_bar_67));
		bd.setTileModeX(Shader.TileMode.REPEAT);
		((ImageView) findViewById(R.id.header_label)).setImageDrawable(bd);
	}
}
