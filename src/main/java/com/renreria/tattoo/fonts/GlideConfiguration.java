package com.renreria.tattoo.fonts;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Glide configuration. Sets the preferred decode format to ARGB_8888.
 */
public class GlideConfiguration implements a {

    @Override
    public void a(f_2 builder) {
        // Requests ARGB_8888, which keeps alpha and full 8-bit color channels.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
