package com.iflytek.cyber.car;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide generate GlideApp in this package.
 */
@GlideModule
public class CarGlideModule extends AppGlideModule {
}
