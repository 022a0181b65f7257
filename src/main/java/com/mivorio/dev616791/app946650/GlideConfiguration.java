/*
 * Configures Glide through its module hook so images are decoded preferring 32-bit ARGB_8888
 * pixels.
 */
package com.mivorio.dev616791.app946650;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Empty, so no loaders or decoders are added beyond what Glide already registers.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
