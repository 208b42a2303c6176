/*
 * Lets Gallery decide which share targets appear and in what order, on top of a platform share
 * action provider. setShareIntent only stores the intent. getSortedList later passes it, or image
 * and video copies of it, to the superclass. It merges the activities that come back and moves
 * packages listed in LGConfig.Operator.SHARABLE to the front. Static helpers open a system chooser
 * that puts those same packages first as initial intents. setCurrentShareableItem and
 * setSaveCollageImageRequester must be called before startActivity, which builds an ACTION_SEND
 * intent for the item and hands it to the download requester.
 */
package com.lge.gallery.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.ShareActionProviderEx;

import com.lge.gallery.LGConfig;
import com.lge.gallery.contentmanager.ShareForDownloadManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.sys.ReflectionHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryShareActionProvier extends ShareActionProviderEx {
    protected static final String TAG = "GalleryShareActionProvier";
    public static final boolean USE_CHOOSER = LGConfig.Feature.USE_CHOOSER;

    /**
     * Returned when an input is null, and passed to toArray so that a non-empty list allocates its
     * own array of the right size.
     */
    private static final Intent[] EMPTY = new Intent[0];

    private static GalleryShareActionProvier sInstance = null;

    protected Context mContext;
    protected Intent mIntent;

    /**
     * Looked up once in hidePopup and then reused. A failed lookup leaves it null, so the lookup
     * is tried again on the next call.
     */
    @ReflectionHelper.ReflectionInfo(type = ReflectionHelper.ReflectionInfo.Type.HIDDEN, value = "android.widget.ShareActionProvider.subUiVisibilityChanged(...)")
    private static Method sSubUiVisibilityChanged = null;
    private MediaItem mItem;

    private ShareForDownloadManager.DownloadRequester mDownloadRequester;
    private boolean mIsCollage;

    /**
     * Synchronized so concurrent callers cannot create two instances. The application context is
     * kept so the singleton does not hold on to an activity.
     */
    public static synchronized GalleryShareActionProvier getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GalleryShareActionProvier(context.getApplicationContext());
        }
        return sInstance;
    }

    public GalleryShareActionProvier(Context context) {
        super(context);
        mContext = context;

        setShareHistoryFileName("share_history.xml");
    }

    @Override
    public void setShareIntent(Intent intent) {
        // The superclass is not told here. getSortedList hands it this intent later, sometimes
        // with a narrower type.
        mIntent = intent;
    }

    public static void startChooser(Context context, Intent target, String title) {
        try {
            Log.i(TAG, "start chooser : " + target);

            Intent intent = createChooser(context, target, title);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "fail to start chooser : " + e);
        } catch (Throwable e) {
            Log.w(TAG, "fail to start chooser : " + e);
        }
    }

    /**
     * Resolves all activities for srcIntent and keeps those whose package is in the operator list.
     * Each match becomes a copy of srcIntent pinned to that component, so two matching activities
     * in one package give two intents.
     */
    public static Intent[] getInitialIntents(Context context, Intent srcIntent) {
        Intent[] intents = EMPTY;
        if (context != null && srcIntent != null) {
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(srcIntent, 0);
            ArrayList<Intent> arrList = new ArrayList<Intent>();

            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                if (isSpecificSharePackage(ri.activityInfo.packageName)) {
                    Intent targetIntent = new Intent(srcIntent);
                    targetIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                    arrList.add(targetIntent);
                }
            }
            intents = arrList.toArray(EMPTY);
        }
        return intents;
    }

    private static Intent createChooser(Context context, Intent srcIntent, String title) {
        Intent chooser = Intent.createChooser(srcIntent, title);
        Intent[] intents = getInitialIntents(context, srcIntent);
        // The extra is added only when there is a match, so otherwise the chooser is the plain
        // system one.
        if (intents != null && intents.length > 0) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        }
        return chooser;
    }

    /**
     * Returns an empty list while no share intent is set. Otherwise the result starts with the
     * given entries, followed by the entries the superclass resolves, and is then reordered by
     * package.
     */
    public List<ResolveInfo> getSortedList(List<ResolveInfo> sortedList) {
        List<ResolveInfo> ret = new ArrayList<ResolveInfo>();
        if (mIntent != null) {
            ret.addAll(sortedList);

            if (mIntent.getType().equals("*/*")) {
                // if intent is "ALL", keep activities that handle both image and video.
                Intent imageIntent = new Intent(mIntent);
                imageIntent.setType("image/*");
                super.setShareIntent(imageIntent);
                List<ResolveInfo> imageList = getSortedList();

                Intent videoIntent = new Intent(mIntent);
                videoIntent.setType("video/*");
                super.setShareIntent(videoIntent);
                List<ResolveInfo> videoList = getSortedList();

                for (ResolveInfo image : imageList) {
                    String name0 = image.activityInfo.name;
                    for (ResolveInfo video : videoList) {
                        String name1 = video.activityInfo.name;
                        // Only activity class names are compared; package names are not.
                        if (name0.compareTo(name1) == 0) {
                            ret.add(image);
                            break;
                        }
                    }
                }
            } else {
                super.setShareIntent(mIntent);
                ret.addAll(super.getSortedList());
            }

            Comparator<ResolveInfo> packageComparator = new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo arg0, ResolveInfo arg1) {
                    // Operator-specific share packages come first.
                    int result = -1;
                    // In fixed-order mode, packages rank by their position in SHARABLE and
                    // unlisted ones rank Integer.MAX_VALUE, so they sort last. Otherwise the only
                    // split is listed versus unlisted.
                    if (LGConfig.Feature.FIXED_SHARE_ORDER) {
                        int rank0 = getSharePackageIndex(arg0.activityInfo.packageName);
                        int rank1 = getSharePackageIndex(arg1.activityInfo.packageName);
                        if (rank0 == rank1)
                            result = 0;
                        else if (rank0 < rank1)
                            result = -1;
                        else
                            result = 1;
                    } else {
                        boolean found0 = isSpecificSharePackage(arg0.activityInfo.packageName);
                        boolean found1 = isSpecificSharePackage(arg1.activityInfo.packageName);

                        if (found0 == found1) {
                            result = 0;
                        } else if (found1) {
                            result = 1;
                        } else {
                            result = -1;
                        }
                    }
                    return result;
                }
            };

            // Collections.sort is stable, so entries with equal rank keep the order the superclass
            // gave them.
            Collections.sort(ret, packageComparator);
        }
        return ret;
    }

    /**
     * A linear scan of the operator list. An empty list gives false for every package.
     */
    public static boolean isSpecificSharePackage(String packageName) {
        boolean ret = false;
        String[] sharable = LGConfig.Operator.SHARABLE;
        if (sharable.length != 0) {
            for (int i = 0; i < sharable.length; i++) {
                if (sharable[i].equals(packageName)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * With SHARABLE {"p","q"}, "q" returns 1 and any unlisted name returns Integer.MAX_VALUE.
     */
    public static int getSharePackageIndex(String packageName) {
        int index = Integer.MAX_VALUE;
        String[] sharable = LGConfig.Operator.SHARABLE;
        for (int i = 0; i < sharable.length; i++) {
            if (sharable[i].equals(packageName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Closes the open share popup by calling the hidden subUiVisibilityChanged(false). Any
     * reflection failure is logged and ignored.
     */
    public void hidePopup() {
        try {
            Method method = sSubUiVisibilityChanged;
            if (method == null) {
                method = ReflectionHelper.getMethod(getClass(), "subUiVisibilityChanged", boolean.class);
                sSubUiVisibilityChanged = method;
            }
            if (method != null) {
                method.invoke(this, false);
            }
        } catch (Throwable e) {
            Log.w(TAG, "fail to hide popup : " + e.toString());
        }
    }

    /**
     * Builds the share intent from the current item. With no item set it returns a bare Intent
     * that has no action or extras.
     */
    private Intent getIntent() {
        MediaItem item = mItem;
        Intent intent = new Intent();
        if (item != null) {
            intent.putExtra("com.lge.gallery.intent.extra.REQUEST_APPLICATION_GALLERY", true);
            intent.setAction(Intent.ACTION_SEND).setType(item.getMimeType());
            intent.putExtra(Intent.EXTRA_STREAM, item.getContentUri());
            intent.putExtra("EnableSmartShare", true);
        }
        return intent;
    }

    public void setCurrentShareableItem(MediaItem item) {
        mItem = item;
    }

    // Sets the requester used to save a collage image before it is shared.
    public void setSaveCollageImageRequester(ShareForDownloadManager.DownloadRequester downloadRequester,
            boolean isCollage) {
        mDownloadRequester = downloadRequester;
        mIsCollage = isCollage;
    }

    /**
     * Non-collage shares return true without doing anything. For a collage,
     * setSaveCollageImageRequester must have supplied a requester first, which gets the item's
     * share intent to save before sharing.
     */
    public boolean startActivity() {
        if (mIsCollage) {
            return mDownloadRequester.requestDownloadForShare(getIntent(), true);
        } else {
            return true;
        }
    }
}
