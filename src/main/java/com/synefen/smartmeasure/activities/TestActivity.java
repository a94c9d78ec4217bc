/*
 * Shows the activity_test layout; onAlert opens an AddItemDialog whose callback returns false from
 * both validate and save.
 */
package com.synefen.smartmeasure.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AllProjectModel;

import unnamed.AddItemDialog;
import unnamed.ProjectSaveCallback;

public class TestActivity extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    public void onClick(View v) {
    }

    public void onAlert(View v){
        // Opens the dialog with "file name" as both text arguments and null for the two middle
        // arguments. The callback reports false from validate and from save on every call,
        // whatever view, activity or parent item it receives.
        AddItemDialog.newInstance("file name","file name",null,null, new ProjectSaveCallback() {
            @Override
            public boolean validate(View view) {
                return false;
            }

            @Override
            public boolean save(View view, Activity activity, AllProjectModel parentItem) {
                return false;
            }
        }).show(getSupportFragmentManager(), "TAG");
    }

}
