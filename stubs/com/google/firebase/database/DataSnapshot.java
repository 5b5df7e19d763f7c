// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a value of the document.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public DataSnapshot child(String path) {
        Object child = value;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                child = child instanceof JSONObject ? ((JSONObject) child).opt(key) : null;
            }
        }
        return new DataSnapshot(child);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                children.add(new DataSnapshot(((JSONObject) value).opt(keys.next())));
            }
        }
        return children;
    }

    /**
     * Only a cast: a parsed Integer fails for Long.class, and no JSON object is mapped to a custom
     * class.
     */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
