// Stand-in for the Places SDK's Place (not usable here): a place as autocomplete answers it.
package com.google.android.libraries.places.api.model;

public final class Place {

    private final String id;
    private final String name;

    public Place(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
