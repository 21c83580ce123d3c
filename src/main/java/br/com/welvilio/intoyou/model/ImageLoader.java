/*
 * Lazily builds one process-wide Picasso whose OkHttp downloader gets Integer.MAX_VALUE bytes as
 * its cache limit. The private constructor only assigns that static field.
 */
package br.com.welvilio.intoyou.model;

import android.content.Context;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class ImageLoader {

    private static Picasso picasso;

    private ImageLoader(Context context) {

        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new OkHttpDownloader(context, (long) Integer.MAX_VALUE));

        picasso = builder.build();
    }

    public static Picasso getPicasso(Context context) {
        if (picasso == null) new ImageLoader(context);
        return picasso;
    }
}
