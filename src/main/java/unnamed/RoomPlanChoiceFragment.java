/*
 * Screen that offers a choice between a rectangular and a freeform room plan. The back arrow and
 * the exit entry both finish the host activity. The two choice entries call rectangularCallback or
 * freeformCallback, which the creator of the fragment sets, and a null callback makes the tap do
 * nothing. Views are looked up through findCachedView, which keeps them in a map keyed by id until
 * onDestroyView clears it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

import java.util.HashMap;

import kotlin.Unit;

public final class RoomPlanChoiceFragment extends BlueBaseFragment {
    
    /**
     * Holds no state; the byte constructor only delegates to the private one.
     */
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Map from Integer view id to View, created on the first lookup and emptied when the view is
     * destroyed.
     */
    private HashMap viewCache;
    public ActionCallback<Unit> rectangularCallback;
    public ActionCallback<Unit> freeformCallback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            // Inflating needs a context, so a fragment that is not attached fails here with
            // NullPointerException.
            throw new NullPointerException();
        }
        return LayoutInflater.from(context).inflate(R.layout.fragment_roomplan_choice, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment's view is already set when onViewCreated runs, so these lookups find real
        // views and fill the cache.
        TextView textView = (TextView) findCachedView(R.id.floorplan_choice_title);
        textView.setTypeface(FontCache.getOpenSansBold());
        ((ImageView) findCachedView(R.id.floorplan_choice_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FragmentActivity activity = RoomPlanChoiceFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        TextView textView2 = (TextView) findCachedView(R.id.floorplan_choice_dialog_title);
        textView2.setTypeface(FontCache.getOpenSansBold());
        TextView textView3 = (TextView) findCachedView(R.id.floorplan_choice_dialog_rectangular);
        textView3.setTypeface(FontCache.getOpenSansRegular());
        ((TextView) findCachedView(R.id.floorplan_choice_dialog_rectangular)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ActionCallback<Unit> callback = RoomPlanChoiceFragment.this.rectangularCallback;
                if (callback != null) {
                    callback.invoke();
                }
            }
        });
        TextView textView4 = (TextView) findCachedView(R.id.floorplan_choice_dialog_freeform);
        textView4.setTypeface(FontCache.getOpenSansRegular());
        ((TextView) findCachedView(R.id.floorplan_choice_dialog_freeform)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ActionCallback<Unit> callback = RoomPlanChoiceFragment.this.freeformCallback;
                if (callback != null) {
                    callback.invoke();
                }
            }
        });
        TextView textView5 = (TextView) findCachedView(R.id.floorplan_choice_dialog_exit);
        textView5.setTypeface(FontCache.getOpenSansRegular());
        ((TextView) findCachedView(R.id.floorplan_choice_dialog_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FragmentActivity activity = RoomPlanChoiceFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the map stops a later view from being handed views that belonged to the
        // destroyed one.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Returns the cached view for the id when there is one. Otherwise it searches the fragment's
     * view, returning null if there is no view yet, and stores the result. A missed id is stored
     * as null, and since null counts as a miss it is searched again on the next call.
     */
    private View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        view = view2.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), view);
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }
}
