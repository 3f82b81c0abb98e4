// Stand-in for the Places SDK's AutocompleteActivity (not usable here): a text field whose text,
// once entered, is the answer; an empty entry answers RESULT_ERROR.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Unlike the Places SDK, which suggests places as the user types and returns a full Place, this
 * stub returns only the trimmed text under EXTRA_PLACE_NAME.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText query = new EditText(this);
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_DONE);
        query.setOnEditorActionListener((view, actionId, event) -> {
            String typed = query.getText().toString().trim();
            Intent answer = new Intent();
            if (typed.isEmpty()) {
                answer.putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.ERROR, "Nothing was typed"));
                setResult(RESULT_ERROR, answer);
            } else {
                answer.putExtra(Autocomplete.EXTRA_PLACE_NAME, typed);
                setResult(RESULT_OK, answer);
            }
            finish();
            return true;
        });
        setContentView(query);
    }
}
