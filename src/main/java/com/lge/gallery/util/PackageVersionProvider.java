package com.lge.gallery.util;

import android.content.Context;
import android.content.pm.ChangedPackages;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * A number that changes whenever packages are installed, updated or removed, to key answers
 * cached about the installed apps (is there an editor, a camera...).
 */
public class PackageVersionProvider {
    /**
     * Never 0, which callers read as "not stored": the package manager's change sequence number
     * plus one, or before Android 8.0 a hash of the installed packages and their update times.
     */
    public static int getPackagesVersion(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChangedPackages changed = context.getPackageManager().getChangedPackages(0);
            int sequence = (changed == null) ? 0 : changed.getSequenceNumber();
            return sequence + 1;
        }
        int hash = 1;
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            hash += info.packageName.hashCode() ^ Long.hashCode(info.lastUpdateTime);
        }
        return (hash == 0) ? 1 : hash;
    }
}
