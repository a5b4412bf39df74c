/*
 * A base activity that hands the instance-state Bundle to the EditorialApplication singleton each
 * time it is saved and restored. Each call runs after the superclass call, so app-wide state
 * travels in the same Bundle as the activity's own.
 */
package com.dratezo.editorialesframework.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratezo.editorialesframework.EditorialApplication;

public class EditorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EditorialApplication.getInstance().saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        EditorialApplication.getInstance().restoreState(savedInstanceState);
    }
}
