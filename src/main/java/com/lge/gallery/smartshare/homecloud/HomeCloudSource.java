package com.lge.gallery.smartshare.homecloud;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.smartshare.dmp.SmartshareSource;
import com.lge.gallery.util.CommonDefine;

/**
 * Source of the user's home cloud servers (storage type 32768), the same kind of servers as the
 * network's media servers, under "/homecloud/...".
 */
public class HomeCloudSource extends SmartshareSource {
    private static final int STORAGE_TYPE_HOMECLOUD = 32768;

    public HomeCloudSource(GalleryApp application) {
        super(application, "homecloud", STORAGE_TYPE_HOMECLOUD,
                CommonDefine.SOURCE_TYPE_SMARTSHARE_CLOUD);
    }

    @Override
    protected int getSetNameId() {
        return R.string.homecloud;
    }
}
