/*
 * Feeds the item pager from ExpireFood's order list: the page count is that list's size at each
 * call, and each page is a DetailFragment built for its position.
 */
package th.co.fenmeren.bestbefore.customfragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.content.ExpireFood;

public class MyViewAdapter extends FragmentPagerAdapter {

	public MyViewAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return ExpireFood.getInstance().getFoodMapIndex().size();
	}

	@Override
	public Fragment getItem(int position) {

		return DetailFragment.newInstance(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Clears the animation on the destroyed page's item_img before the page is torn down.
		ImageView itemImgView = (ImageView) ((Fragment) object).getView()
				.findViewById(R.id.item_img);
		itemImgView.clearAnimation();

		// Runs after the clear, because super.destroyItem detaches the fragment that owns the
		// view.
		super.destroyItem(container, position, object);
	}
}
