package br.com.welvilio.intoyou.model;

import android.content.Context;

import com.squareup.a.s;
import com.squareup.a.t;

public class ImageLoader {

    private static t picasso;

    /**
     * Used only for its side effect of filling the static field.
     */
    private ImageLoader(Context context) {

        t.a builder = new t.a(context);
        builder.a(new s(context, (long) Integer.MAX_VALUE));

        picasso = builder.a();
    }

    public static t getPicasso(Context context) {
        if (picasso == null) new ImageLoader(context);
        return t.a(context);
    }
}
