/*
 * Builds one set of default display options and a loader configuration, then installs them in the
 * Universal Image Loader singleton; init must run before images are displayed through
 * ImageLoader.getInstance().
 */
package com.alrebex.hiopennet.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.alrebex.hiopennet.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImageLoaderSetup {
    // Initialises the image loader singleton with default display options.
    public static void init(Context context){

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        // RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses, which halves bitmap
        // memory but drops alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // IN_SAMPLE_INT scales an image down while decoding by a whole-number sample size so it
        // fits the target view.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        // EXIF orientation is honoured, so rotated photos display upright.
        builder.considerExifParams(true);
        // The same white colour fills the view while an image loads and when loading fails.
        builder.showImageOnLoading(R.color.white);
        builder.showImageOnFail(R.color.white);
        DisplayImageOptions defaultOptions = builder.build();

        ImageLoaderConfiguration.Builder imageLoaderConf = new ImageLoaderConfiguration.Builder(context);
        imageLoaderConf.defaultDisplayImageOptions(defaultOptions);
        // Priority 3 is below the normal thread priority of 5.
        imageLoaderConf.threadPriority(3);
        // Only one decoded size of each image URI is kept in the memory cache.
        imageLoaderConf.denyCacheImageMultipleSizesInMemory();
        // LIFO loads the most recently requested images first.
        imageLoaderConf.tasksProcessingOrder(QueueProcessingType.LIFO);
        // BaseImageDownloader is handed the context and two values of 100000: its connect and read
        // time-outs in ms.
        imageLoaderConf.imageDownloader(new BaseImageDownloader(context, 100000, 100000));
        // Disk cache file names are the MD5 hash of the image URI.
        imageLoaderConf.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        ImageLoaderConfiguration imageLoaderConfig = imageLoaderConf.build();
        ImageLoader.getInstance().init(imageLoaderConfig);
    }
}
