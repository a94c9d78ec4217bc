package com.synefen.smartmeasure.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.synefen.smartmeasure.R;

/**
 * Shown when the installed version is older than the minimum the backend accepts. It cannot be
 * left with back; its button opens the store page of APP_ID.
 */
public class ForcedUpgradeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forced_upgrade);
        final String appId = getIntent().getStringExtra("APP_ID");
        findViewById(R.id.forced_upgrade_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
