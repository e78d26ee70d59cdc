/*
 * Edits the values kept in the "REVIVE" shared preferences: six text fields and two radio-button
 * pairs are filled from stored strings when the screen is created, and the save button writes them
 * back and closes the screen. The click listener reads the views and the preferences that onCreate
 * assigns, so it works only after onCreate has run.
 */
package org.eldaza.revive;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

public class activity_set extends Activity {
	private static final String PREF = "REVIVE"; //shared preferences name, as BleActivity reads it
    // size, high1, low1, high2, low2 and id, with the defaults of BleActivity.restorePrefs
    private static final String[] INPUT_DATA = {"size", "high1", "low1", "high2", "low2", "id"};
    /**
     * INPUT_DATA, DEFAULT and FIELD are parallel: index i names one key, its fallback text and its
     * view, so all three must keep the same length and order.
     */
    private static final String[] DEFAULT = {"50", "180", "130", "110", "100", ""};
    private static final int[] FIELD = {R.id.size, R.id.high1, R.id.low1, R.id.high2, R.id.low2, R.id.id};
    private EditText[] field = new EditText[FIELD.length];
    private RadioButton lang1, mg1; //traditional Chinese, mmol/L
    private SharedPreferences addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        addr = getSharedPreferences(PREF, MODE_PRIVATE);
        for (int i = 0; i < FIELD.length; i++) {
            field[i] = findViewById(FIELD[i]);
            // A missing key shows its default, so a fresh install shows "50" in the size field.
            field[i].setText(addr.getString(INPUT_DATA[i], DEFAULT[i]));
        }
        lang1 = findViewById(R.id.lang1);
        mg1 = findViewById(R.id.mg1);
        // Only a stored "1" checks lang1. Any other value, including the "0" fallback, checks
        // lang0 instead, so exactly one button of the pair is checked.
        lang1.setChecked(addr.getString("lang", "0").equals("1"));
        ((RadioButton) findViewById(R.id.lang0)).setChecked(!lang1.isChecked());
        mg1.setChecked(addr.getString("mg", "0").equals("1"));
        ((RadioButton) findViewById(R.id.mg0)).setChecked(!mg1.isChecked());
        findViewById(R.id.save).setOnClickListener(sele_save);
    }

    private View.OnClickListener sele_save = new View.OnClickListener(){ //save and close this page
        public void onClick(View v){
            SharedPreferences.Editor editor = addr.edit();
            for (int i = 0; i < FIELD.length; i++) {
                String value = field[i].getText().toString();
                // An empty number keeps its stored value; an empty ID is saved as empty.
                if (!value.equals("") || FIELD[i] == R.id.id) editor.putString(INPUT_DATA[i], value);
            }
            // Both choices are stored as "1" or "0", the strings that onCreate compares against.
            editor.putString("lang", lang1.isChecked() ? "1" : "0");
            editor.putString("mg", mg1.isChecked() ? "1" : "0");
            // commit writes synchronously, so the new values are stored before finish() returns
            // control to the previous screen.
            editor.commit();
            finish();
        }
    };
}
