package com.zendabex.view;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zendabex.model.UserModel;

/**
 * The application object: app-wide state (signed-in user, image options, last opened hotel) and
 * start-up initialisation of the image loader and the map SDK.
 */
public class Global extends Application {

    private static Global instance;

    /** Told to reload when the network comes back (see MainActivity). */
    public static ConnectionListener connectionListeners;

    /** Starts logged out (flag 0). */
    public UserModel userModel = new UserModel();
    public DisplayImageOptions options;
    /** Id of the last hotel opened in DetailActivity. */
    public String detailId;

    public static Global getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SDKInitializer.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loading)
                .showImageOnFail(R.mipmap.error)
                .showImageForEmptyUri(R.mipmap.error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
