/*
 * Shows a list screen with two legal entries, privacy policy and terms of use, under a custom
 * title bar. onCreate replaces the action bar's content with an inflated title view, then fills
 * the LegalAdapter's items list directly and tells the adapter to redraw. onResume records the
 * class name as the session token before the base class resumes.
 */
package com.synefen.smartmeasure.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;

import java.util.ArrayList;
import java.util.List;

import unnamed.LegalAdapter;

public class LegalActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_legal);
        ActionBar ab = this.getSupportActionBar();
        // Replaces all display options at once with the value 16; the individual toggles below
        // then adjust the title and home settings.
        ab.setDisplayOptions(16);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(false);

        // The title view is inflated with no parent and attached to the action bar through
        // setCustomView just below.
        View view = this.getLayoutInflater().inflate(R.layout.title_bar, (ViewGroup)null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(-1, -1);
        ab.setCustomView(view, params);
        ab.setElevation(0.0F);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.legalRecyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new LegalAdapter();
        this.recyclerView.setAdapter(this.adapter);
        List<String> items = new ArrayList<>();
        items.add(this.getString(R.string.privacy_policy_label));
        items.add(this.getString(R.string.terms_of_use_label));
        // The list is assigned straight to the adapter's field, so notifyDataSetChanged is needed
        // for the two rows to appear.
        this.adapter.items = items;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The token is set before super.onResume, so base-class resume code already sees this
        // activity's name.
        SMApp.setSessionToken(LegalActivity.class.getName());
        super.onResume();
    }

    private RecyclerView recyclerView;
    private LegalAdapter adapter;
}
