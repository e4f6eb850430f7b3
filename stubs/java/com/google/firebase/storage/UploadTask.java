// Stand-in for Firebase Storage (not served): holds the snapshot type a finished upload reports.
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    /** What a finished upload reports (callers only wait for it). */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
