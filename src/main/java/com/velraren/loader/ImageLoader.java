package com.velraren.loader;

import android.content.Context;

/**
 * Holds the context images would be loaded with; screens and adapters create one, and the images
 * themselves are loaded with Picasso.
 */
public class ImageLoader {

    private final Context context;

    /**
     * Construction only stores the context, and nothing is loaded here.
     */
    public ImageLoader(Context context) {
        this.context = context;
    }
}
