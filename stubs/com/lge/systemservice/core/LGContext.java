package com.lge.systemservice.core;

import android.content.Context;

/**
 * Stand-in for LG's LGContext (com.lge.systemservice.core): hands out LG system services by
 * name. The ones stood in for here are "leccp" (LeccpManager), "wfdService" (WfdManager) and
 * "lgpowermanagerhelper" (LGPowerManagerHelper); this device has no other LG service, so any
 * other name gives null.
 */
public class LGContext {
    private final Context mContext;

    public LGContext(Context context) {
        mContext = context;
    }

    public Object getLGSystemService(String name) {
        if ("leccp".equals(name)) {
            return LeccpManager.getInstance();
        } else if ("wfdService".equals(name)) {
            return new WfdManager(mContext);
        } else if ("lgpowermanagerhelper".equals(name)) {
            return new LGPowerManagerHelper(mContext);
        }
        return null;
    }
}
