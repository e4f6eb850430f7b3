// Stand-in for Firebase Realtime Database (not served): a location in the in-process tree, with
// an optional order (by a child's value) and limit (the last n children), and its listeners.
package com.google.firebase.database;

public class Query {
    final String path;
    final String orderBy;
    final int limit;

    Query(String path, String orderBy, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, limit);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderBy, limit);
    }

    /** Called now with the current data and again after every change to it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.listen(this, listener);
        return listener;
    }

    /** Called now for each child, then for each child added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.unlisten(this, listener);
    }
}
