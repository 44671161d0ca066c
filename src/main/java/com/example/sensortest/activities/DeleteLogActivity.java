/*
 * Shows every file in the log directory as a checked multiple-choice list and deletes the checked
 * files after a yes/no confirmation. The list adapter wraps mLogNames directly, so a list position
 * is also an index into that array. deleteCheckedLogs depends on this when it maps checked
 * positions back to file names. The screen finishes after deleting, or when Home is pressed.
 */
package com.example.sensortest.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.sensortest.R;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapConstants;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the recorded logs, all checked at first, and deletes the checked ones once confirmed.
 */
public class DeleteLogActivity extends Activity {
    private ListView mLogList;
    private String[] mLogNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_log);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.delete_all_logs);

        // File.list() returns null when the directory is missing or can't be read, so that case
        // becomes an empty list instead of a crash.
        String[] names = new File(DoubleTapConstants.LOG_FILES_DIR).list();
        mLogNames = names != null ? names : new String[0];
        // Uses the same order as the analysis screen's comparator, so logs appear in the same
        // sequence on both screens.
        Arrays.sort(mLogNames, new AnalyzeLogActivity.LogComparator());
        mLogList = (ListView) findViewById(R.id.log_list);
        mLogList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mLogList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, mLogNames));
        // Every log starts checked, so confirming right away deletes all of them.
        for (int i = 0; i < mLogNames.length; i++) {
            mLogList.setItemChecked(i, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multi_select_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_delete:
                // The dialog's "no" button has no listener, so it only closes the dialog and
                // nothing is deleted.
                new AlertDialog.Builder(this).setMessage(R.string.conform_to_delete_logs)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCheckedLogs();
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void deleteCheckedLogs() {
        // The array is keyed by list position; positions never checked or unchecked again read as
        // false.
        SparseBooleanArray checked = mLogList.getCheckedItemPositions();
        for (int i = 0; i < mLogNames.length; i++) {
            if (checked.get(i)) {
                // The result of delete() is not checked, and the screen finishes whether or not
                // each file was removed.
                new File(DoubleTapConstants.LOG_FILES_DIR, mLogNames[i]).delete();
            }
        }
        finish();
    }
}
