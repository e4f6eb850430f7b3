// Stand-in for Firebase Storage (not served): a path in the bucket, its upload and download.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * The bytes are kept in this process's memory and the returned task is already complete;
     * Firebase returns an UploadTask that finishes once the bytes reach the bucket.
     */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        synchronized (storage) {
            storage.objects.put(path, bytes.clone());
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.objects.get(path);
        }
        if (bytes == null) {
            return Tasks.forException(new FileNotFoundException("no object at " + path));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException(path + " is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        return Tasks.forResult(bytes.clone());
    }

    // Glide keys its caches on the model: two references to one path are the same image.
    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // The bucket name is fixed here; Firebase shows the app's configured bucket.
        return "gs://default/" + path;
    }
}
