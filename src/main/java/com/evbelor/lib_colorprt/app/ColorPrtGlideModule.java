package com.evbelor.lib_colorprt.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's one Glide module; Glide's compiler generates GlideApp from it in this package.
 */
@GlideModule
public final class ColorPrtGlideModule extends AppGlideModule {
}
