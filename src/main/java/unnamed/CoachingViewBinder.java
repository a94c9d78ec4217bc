package unnamed;

import android.view.View;

/**
 * Fills a tooltip's coaching content once it is inflated.
 */
public interface CoachingViewBinder {
    void bind(View contentView);
}
