package com.alrebex.hiopennet.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.alrebex.hiopennet.R;

public class ImageLoaderSetup {
    // Initialises the image loader singleton with default display options.
    public static void init(Context context){

        com.b.a.b.c_2.a_2 builder = new com.b.a.b.c_2.a_2();

        builder.a(Bitmap.Config.RGB_565);
        builder.a(true);
        builder.b(true);
        builder.a(com.b.a.b.a.d_2.IN_SAMPLE_INT);
        builder.c(true);
        builder.a(R.color.white);
        builder.b(R.color.white);
        com.b.a.b.c_2 mDefaultOptions = builder.a();

        // Configuration built on this context and passed to the singleton; every later display
        // without its own options falls back to the defaults built above.
        com.b.a.b.e_2.a_2 imageLoaderConf = new com.b.a.b.e_2.a_2(context);
        imageLoaderConf.a(mDefaultOptions);
        imageLoaderConf.a(3);
        imageLoaderConf.a();
        imageLoaderConf.a(com.b.a.b.a.g.LIFO);
        // ApiCall is handed the context and two values of 100000; their meaning is defined in
        // ApiCall.
        imageLoaderConf.a(new ApiCall(context, 100000, 100000));
        imageLoaderConf.a(new com.b.a.a.b.a.c_2());
        com.b.a.b.e_2 mImageLoaderConfig = imageLoaderConf.b();
        // Singleton setup runs once here; later image loads depend on init having been called
        // first.
        com.b.a.b.d_2.a().a(mImageLoaderConfig);
    }
}
