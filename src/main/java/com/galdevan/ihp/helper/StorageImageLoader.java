/*
 * Lets Glide take a Firebase StorageReference as a model and turn it into an InputStream. Factory
 * builds the loader, buildLoadData pairs a cache key with a Fetcher, and the Fetcher downloads the
 * whole stored object into memory with getBytes. It then hands Glide a ByteArrayInputStream over
 * those bytes, or reports the failure through the same callback.
 */
package com.galdevan.ihp.helper;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Lets Glide load a StorageReference (ChatAdapter's photos): the stored bytes are downloaded and
 * decoded like any image stream. Registered at app start.
 */
public class StorageImageLoader implements ModelLoader<StorageReference, InputStream> {
    /**
     * Upper bound passed to getBytes: 10 * 1024 * 1024 = 10,485,760 bytes, and a larger stored
     * object makes the download fail instead of loading.
     */
    private static final long MAX_PHOTO_BYTES = 10 * 1024 * 1024;

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height, @NonNull Options options) {
        // The ObjectKey wraps the reference itself, so Glide's cache key follows the reference's
        // equality; width and height are ignored because the full bytes are always fetched.
        return new LoadData<>(new ObjectKey(reference), new Fetcher(reference));
    }

    @Override
    public boolean handles(@NonNull StorageReference reference) {
        // Every reference is accepted.
        return true;
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;

        Fetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // Both outcomes go back through the callback: success wraps the downloaded bytes in a
            // stream, failure passes the exception to onLoadFailed.
            reference.getBytes(MAX_PHOTO_BYTES)
                    .addOnSuccessListener(bytes -> callback.onDataReady(new ByteArrayInputStream(bytes)))
                    .addOnFailureListener(callback::onLoadFailed);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new StorageImageLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
