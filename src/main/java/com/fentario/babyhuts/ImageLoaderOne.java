package com.fentario.babyhuts;

import android.content.Context;

/**
 * The same loader as ImageLoader, under the name the list adapters and the reviews screen use.
 */
public class ImageLoaderOne extends ImageLoader {

    public ImageLoaderOne(Context context) {
        super(context);
    }
}
