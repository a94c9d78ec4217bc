/*
 * Closes itself 500 ms after creation through a delayed Runnable on a Handler. It sets no layout,
 * and exceptions from scheduling or from finish() are swallowed.
 */
package com.synefen.smartmeasure.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class DummyLeaklessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {                     finish();
                    } catch (Exception ex) {}

                }
            },500);
        } catch (Exception ex) {}
    }
}
