// Stand-in for Firebase Realtime Database (not served): a path in the in-process tree and the
// writes to it. Writes apply at once; their tasks are already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, 0);
    }

    /** A path under this one ("a/b" goes two levels down). */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(Tree.pushId());
    }

    public String getKey() {
        return key();
    }

    /** Replaces the data here: a plain value, a map or a bean; null removes it. */
    public Task<Void> setValue(Object value) {
        Tree.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Sets each given child path (relative to this one) in one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(child(e.getKey()).path, e.getValue());
        }
        Tree.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
