/*
 * Hosts a LightDetailFragment for one record chosen by the "_id" intent extra, under a toolbar
 * with a custom-font title and an up arrow. The fragment replaces whatever is in
 * fragment_container and is tagged with TAG.
 */
package com.synefen.smartmeasure.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

import unnamed.LightDetailFragment;
import unnamed.FontCache;

public class LightDetailActivity extends BaseActivity {
    public LightDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_light_detail);
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView)this.findViewById(R.id.toolbar_title);
        title.setText(R.string.light_toolbar_title);
        title.setTypeface(FontCache.getOpenSansRegular());
        // Stays -1 when the intent carries no extras at all; if extras exist but lack "_id",
        // Bundle.getInt returns 0 instead.
        int dataId = -1;
        if(this.getIntent().getExtras() != null) {
            dataId = this.getIntent().getExtras().getInt("_id");
        }

        LightDetailFragment fragment = LightDetailFragment.newInstance(dataId);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, TAG).commit();
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }

    private static final String TAG = "LightDetailActivity";
}
