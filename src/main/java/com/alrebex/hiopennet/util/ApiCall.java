package com.alrebex.hiopennet.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/** The image loader's downloader, with the connect and read time-outs (ms) the app gives it. */
public class ApiCall extends BaseImageDownloader {

    public ApiCall(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }
}
