// Stand-in for Firebase Realtime Database (not served): why a listener was cancelled. The
// in-process tree never cancels one, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
