/*
 * Glide module whose only setting makes decoding prefer full 32-bit ARGB_8888 pixels;
 * registerComponents is left empty, so Glide's standard loaders stay as they are.
 */
package com.renreria.tattoo.fonts;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide configuration. Sets the preferred decode format to ARGB_8888.
 */
public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
