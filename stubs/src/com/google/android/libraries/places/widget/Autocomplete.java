// Stand-in for the Places SDK's Autocomplete (not usable here): reads the answer that
// AutocompleteActivity puts in its result intent.
package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public final class Autocomplete {

    static final String EXTRA_PLACE_NAME = "places/place_name";
    static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    /** The place named by what was typed; the typed text is its id as well. */
    public static Place getPlaceFromIntent(Intent intent) {
        String name = intent.getStringExtra(EXTRA_PLACE_NAME);
        return new Place(name, name);
    }

    public static Status getStatusFromIntent(Intent intent) {
        Status status = intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(CommonStatusCodes.ERROR, "No autocomplete result");
    }
}
