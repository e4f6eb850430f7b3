package com.galdevan.ihp.helper;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of the app's Glide API (GlideRequests stores its options as this type).
 */
public final class GlideOptions extends RequestOptions {
}
