/*
 * Lets the user attach a typed try count to one recorded sensor log. On creation it lists the
 * files in the detector's log directory in a spinner. Each label is prefixed with a timestamp read
 * from the first line of its file. Choosing an entry remembers that file name and shows it in a
 * hint. Saving first rejects empty input, then asks for confirmation. On Confirm it stores the
 * text in SharedPreferences under the file name, shows a toast with the outcome and closes the
 * screen either way. Clean only empties the input field.
 */
package com.example.sensortest.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sensortest.R;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InputTapTimesActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener
{
    
    /**
     * SharedPreferences file name. Each key is a log file name and each value is the text typed
     * for it.
     */
    private static final String TRY_TIMES_FILE = "try_times";

    private static final String LOG_FILE_FOLDER_NAME = "SensorLog";

    /**
     * Bare file names from File.list(), in the same order as the spinner entries. This array stays
     * null when no file was found.
     */
    private String mAllPositionFilePath[];
    /**
     * Null until an entry is selected, and saveTryTimesToFile refuses to save while it is null.
     */
    private String mCurrentSelectFilePath;

    private Spinner mSpinner;

    private Button mCleanInputButton;

    private Button mSaveInputButton;

    private EditText mInputEditText;

    private TextView mHintTextView;

    private ArrayAdapter<String> mSpinnerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_times_layout);
        ActionBar actionBar = getActionBar();
        // The home arrow is handled in onOptionsItemSelected, which finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        mSpinner = (Spinner) findViewById(R.id.file_select_spinner);
        mInputEditText = (EditText) findViewById(R.id.edit_times);
        mCleanInputButton = (Button) findViewById(R.id.clean_input);
        mSaveInputButton = (Button) findViewById(R.id.save_input);
        mHintTextView = (TextView) findViewById(R.id.tv_file_hint);
        mCleanInputButton.setOnClickListener(this);
        mSaveInputButton.setOnClickListener(this);
        mSpinner.setOnItemSelectedListener(this);
        initFileList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(menuItem);
        }
    }

    private void updateHintTextView(final String msg)
    {
        // Posting runs setText on the view's UI thread, so this can be called from any thread.
        mHintTextView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mHintTextView.setText(msg);
            }
        });
    }

    private void initFileList()
    {
        // The recorded logs, whose names AnalyzeLogActivity looks up in "try_times".
        String sensorDataPositionLogFolder = DoubleTapConstants.LOG_FILES_DIR;
        File folder = new File(sensorDataPositionLogFolder);
        String spinnerArray[];
        // An empty or missing folder leaves mAllPositionFilePath null and shows a single
        // placeholder entry.
        if (folder.exists() && folder.list().length != 0)
        {
            mAllPositionFilePath = folder.list();
            spinnerArray = new String[mAllPositionFilePath.length];
            for (int i = 0; i < mAllPositionFilePath.length; i++)
            {
                // parseFileTime may return null. That entry's label then starts with "null" but
                // still lists the file.
                String temp = parseFileTime(mAllPositionFilePath[i]);
                spinnerArray[i] = temp + " " + mAllPositionFilePath[i];
            }
            mSpinnerAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, spinnerArray);
        } else
        {
            mSpinnerAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,
                    new String[] {"No Position File found"});
        }
        mSpinner.setAdapter(mSpinnerAdapter);
    }

    private String parseFileTime(String path)
    {
        // Reads only the first line of the file and formats its first comma-separated field as
        // epoch milliseconds. For example, the line "12345,0.1,0.2" gives the date 12345 ms after
        // the epoch.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        BufferedReader bread = null;
        try
        {
            // The bare name is appended directly to LOG_FILES_DIR, so that constant must end with
            // a path separator.
            FileReader fread = new FileReader(DoubleTapConstants.LOG_FILES_DIR + path);
            bread = new BufferedReader(fread);
            String str = bread.readLine();
            if (str == null)
            {
                // An empty file yields null; the finally block still closes the reader.
                return null;
            }
            String[] inPosnString = str.split(",");
            Date date = new Date(Long.valueOf(inPosnString[0])); // accuracy to
                                                                 // ms
            String convertDate = formatter.format(date);
            bread.close();
            fread.close();
            return convertDate;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        } finally
        {
            if (bread != null)
            {
                try
                {
                    bread.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns false without writing when no file is selected or the field is empty. Otherwise it
     * returns the outcome of commit, which writes synchronously.
     */
    private boolean saveTryTimesToFile()
    {
        boolean result = false;
        if (mCurrentSelectFilePath != null
                && !TextUtils.isEmpty(mInputEditText.getText().toString()))
        {
            SharedPreferences shared = getSharedPreferences(TRY_TIMES_FILE,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            // The typed text is stored exactly as typed, and a second save for the same file
            // replaces the earlier value.
            editor.putString(mCurrentSelectFilePath, mInputEditText.getText()
                    .toString());
            result = editor.commit();
        }
        return result;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
        case R.id.clean_input:
            mInputEditText.setText("");
            break;
        case R.id.save_input:
            boolean isInputCorrect = true;
            // Checked here too so the user gets a toast instead of a dialog that would only fail.
            if (TextUtils.isEmpty(mInputEditText.getText().toString()))
            {
                isInputCorrect = false;
            }
            if (!isInputCorrect)
            {
                Toast.makeText(this, "Please input try times first!",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Save\ufffd\ufffd")
                    .setMessage("Are you sure to save\ufffd\ufffd")
                    .setPositiveButton("Confirm",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    // Inside the anonymous listener "this" is the listener, hence
                                    // InputTapTimesActivity.this for the toast context.
                                    boolean result = saveTryTimesToFile();
                                    String toastText = null;
                                    if (result)
                                    {
                                        toastText = "Save successful";
                                    } else
                                    {
                                        toastText = "Save failed, try again\ufffd\ufffd";
                                    }
                                    Toast.makeText(InputTapTimesActivity.this,
                                            toastText, Toast.LENGTH_SHORT)
                                            .show();
                                    // Closes the screen on success and failure alike, so a failed
                                    // save means reopening it.
                                    finish();
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener()
                            {
                                // Cancel only dismisses the dialog and keeps the screen and input
                                // as they were.
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                }
                            }).create();
            alertDialog.show();

            break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
            int position, long id)
    {
        // Only the placeholder entry is shown when no position file exists
        if (mAllPositionFilePath == null)
        {
            return;
        }
        // Spinner positions line up with this array because both were built in one pass over the
        // same listing.
        mCurrentSelectFilePath = mAllPositionFilePath[position];
        updateHintTextView("You selected:" +
                mCurrentSelectFilePath);
    }

    /**
     * Keeps the previous selection unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

}
