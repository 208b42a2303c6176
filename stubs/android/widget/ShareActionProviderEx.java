package android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for LG's framework ShareActionProviderEx (android.widget): the platform
 * ShareActionProvider that also lists the activities its share intent can go to.
 */
public class ShareActionProviderEx extends ShareActionProvider {
    private final Context mContext;
    private Intent mShareIntent;

    public ShareActionProviderEx(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setShareIntent(Intent shareIntent) {
        mShareIntent = shareIntent;
        super.setShareIntent(shareIntent);
    }

    /**
     * The activities that take the share intent, by label; empty without an intent.
     */
    public List<ResolveInfo> getSortedList() {
        if (mShareIntent == null) {
            return Collections.emptyList();
        }
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(mShareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));
        return list;
    }
}
