/*
 * Declares no members of its own, so all settings behavior comes from SettingActivity.
 */
package com.android.gallery3d.settings;

import com.lge.gallery.app.SettingActivity;

public class GallerySettings extends SettingActivity {
}
