/*
 * Any Context can be passed, since Picasso.with builds its instance once from the application
 * context and reuses it.
 */
package com.quavito.conference.helperclasses;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Hands out the one Picasso instance the adapters and screens load their images with.
 */
public class PicassoImageHandler {
    public static Picasso getSharedInstance(Context context) {
        return Picasso.with(context);
    }
}
