/*
 * Pages through a prepared set of LightPowerButton views, one per LightDeviceItem. The page count
 * comes from items while the views come from buttons at the same index, so the two lists must stay
 * in step, with at least as many buttons as items. Each page's key object is the button itself.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.synefen.smartmeasure.utils.customviews.LightPowerButton;

import java.util.ArrayList;
import java.util.List;

public class PowerButtonPagerAdapter extends PagerAdapter {

    private static final String TAG = "awa";

    public List<LightDeviceItem> items;

    public Context context;
    public List<LightPowerButton> buttons;
    public View.OnClickListener clickListener;

    public PowerButtonPagerAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.buttons = new ArrayList<>();
        this.clickListener = clickListener;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LightPowerButton button = buttons.get(position);
        // Removing the button from the container first lets addView succeed even if the pager
        // already has it attached, since a view may have only one parent.
        destroyItem(container, position, button);

        container.addView(button);
        return button;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public final LightPowerButton getButton(int position) {

        // Positions at or past the item count return null instead of a button.
        if (position >= items.size()) {
            return null;
        }
        return buttons.get(position);
    }

    public final LightDeviceItem getItem(int index) {
        return items.get(index);
    }
}
