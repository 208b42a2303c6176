/*
 * Builds the slideshow settings screen in code as a PreferenceFragment whose preferences persist
 * under the keys below. The start menu item appears only when the screen was not opened from
 * settings. The music track itself is not a preference: picking one starts a
 * SlideshowMusicCopyTask, and its onComplete stores the copy's file URI under music_uri and
 * deletes the previous copy kept in the app's files directory. Turning music on while no track is
 * stored opens the picker at once.
 */
package com.lge.gallery.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.ui.SlideshowViewFactory;
import com.lge.gallery.util.Settings;
import com.lge.gallery.util.SlideshowMusicCopyTask;

import java.io.File;

/**
 * The slideshow settings, kept in the default shared preferences where SlideshowPage reads them:
 * the transition effect and the speed (as strings of numbers), shuffle, repeat, the music and
 * whether this screen comes before each slideshow. Started from the photo page, it also starts
 * the slideshow: it finishes with RESULT_OK. Started from the gallery settings (extra "setting"),
 * it only edits them.
 */
public class SlideshowSettingsActivity extends Activity {
    private static final String TAG = "SlideshowSettingsActivity";

    /**
     * These literals must match the ones SlideshowPageDialog reads for transition, speed, shuffle,
     * music state and music URI.
     */
    private static final String KEY_SETTINGS_STATE = "slideshow_settings_state";
    private static final String KEY_SHUFFLE_STATE = "shuffle_state";
    private static final String KEY_REPEAT_STATE = "repeat_state";
    private static final String KEY_TRANSITION_TYPE = "transition_type";
    private static final String KEY_SPEED_TYPE = "speed_type";
    private static final String KEY_MUSIC_STATE = "music_state";
    private static final String KEY_MUSIC_URI = "music_uri";

    private static final String EXTRA_FROM_SETTING = "setting";
    /**
     * Key of the music-choice row only; the row is not persistent, so nothing is ever stored under
     * it.
     */
    private static final String KEY_MUSIC_CHOICE = "music_choice";

    private static final int MENU_START = 1;
    /**
     * Identifies the music picker's result in onActivityResult.
     */
    private static final int REQUEST_PICK_MUSIC = 1;

    /**
     * True when opened from the gallery settings; then no start item is offered.
     */
    private boolean mFromSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFromSetting = getIntent().getBooleanExtra(EXTRA_FROM_SETTING, false);
        setTitle(R.string.slideshow);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mFromSetting) {
            menu.add(Menu.NONE, MENU_START, Menu.NONE, R.string.slideshow)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_START) {
            // RESULT_OK tells the caller to start the slideshow; leaving with back keeps the
            // default RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The settings themselves; the preferences store their values under their keys.
     */
    public static class SettingsFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
            SlideshowMusicCopyTask.MusicCopyListener {
        private Preference mMusicChoice;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Context context = getActivity();
            // The screen is built in code; each preference's default applies while nothing is
            // stored yet under its key.
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            setPreferenceScreen(screen);

            ListPreference transition = new ListPreference(context);
            transition.setKey(KEY_TRANSITION_TYPE);
            transition.setTitle("Transition effect");
            transition.setDialogTitle("Transition effect");
            // Entries and entry values pair by position; the stored value is the factory constant
            // as a string, which the slideshow parses back with parseInt.
            transition.setEntries(new CharSequence[] {
                    "Fade", "Zoom and pan", "Slide", "Wheel", "Split", "Pan and scroll",
                    "Random"
            });
            transition.setEntryValues(new CharSequence[] {
                    String.valueOf(SlideshowViewFactory.FADE),
                    String.valueOf(SlideshowViewFactory.PAN_AND_ZOOM),
                    String.valueOf(SlideshowViewFactory.SLIDING),
                    String.valueOf(SlideshowViewFactory.WHEEL),
                    String.valueOf(SlideshowViewFactory.CENTER_SPLIT),
                    String.valueOf(SlideshowViewFactory.PAN_AND_SCROLL),
                    String.valueOf(SlideshowViewFactory.RANDOM)
            });
            transition.setDefaultValue(String.valueOf(SlideshowViewFactory.FADE));
            // The %s summary shows the currently chosen entry, such as "Fade".
            transition.setSummary("%s");
            screen.addPreference(transition);

            // SlideshowPage waits 2.5 s between slides for speed 1, 5 s for 2 and 10 s for 3.
            ListPreference speed = new ListPreference(context);
            speed.setKey(KEY_SPEED_TYPE);
            speed.setTitle("Speed");
            speed.setDialogTitle("Speed");
            speed.setEntries(new CharSequence[] {"Fast", "Normal", "Slow"});
            speed.setEntryValues(new CharSequence[] {"1", "2", "3"});
            speed.setDefaultValue("1");
            speed.setSummary("%s");
            screen.addPreference(speed);

            screen.addPreference(newCheckBox(context, KEY_SHUFFLE_STATE, "Shuffle", false));
            // Repeat defaults to true, as the slideshow's own read of it does.
            screen.addPreference(newCheckBox(context, KEY_REPEAT_STATE, "Repeat", true));

            CheckBoxPreference music = newCheckBox(context, KEY_MUSIC_STATE, "Music", false);
            // Listens so that switching music on without a track can open the picker.
            music.setOnPreferenceChangeListener(this);
            screen.addPreference(music);

            mMusicChoice = new Preference(context);
            mMusicChoice.setKey(KEY_MUSIC_CHOICE);
            // Only a clickable row; the chosen track is stored under music_uri by onComplete.
            mMusicChoice.setPersistent(false);
            mMusicChoice.setTitle("Choose music");
            mMusicChoice.setOnPreferenceClickListener(this);
            screen.addPreference(mMusicChoice);
            // The row is disabled while the music box is off.
            mMusicChoice.setDependency(KEY_MUSIC_STATE);
            // Shows the track already stored from an earlier choice.
            updateMusicSummary();

            screen.addPreference(newCheckBox(context, KEY_SETTINGS_STATE,
                    "Show these settings before a slideshow", true));
        }

        private static CheckBoxPreference newCheckBox(Context context, String key, String title,
                boolean defaultValue) {
            CheckBoxPreference preference = new CheckBoxPreference(context);
            preference.setKey(key);
            preference.setTitle(title);
            preference.setDefaultValue(defaultValue);
            return preference;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Turning the music on without a track asks for one.
            if (Boolean.TRUE.equals(newValue)
                    && Settings.getStringValue(getActivity(), KEY_MUSIC_URI, null) == null) {
                pickMusic();
            }
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            pickMusic();
            return true;
        }

        private void pickMusic() {
            // Any app that returns audio content can answer the request.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
            try {
                startActivityForResult(intent, REQUEST_PICK_MUSIC);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no music picker : " + e);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a completed pick with a URI starts the copy; a cancelled pick changes nothing.
            if (requestCode == REQUEST_PICK_MUSIC && resultCode == RESULT_OK && data != null
                    && data.getData() != null) {
                // The track is copied into the app's files, so the slideshow keeps it.
                new SlideshowMusicCopyTask(getActivity(), this).execute(data.getData());
            }
        }

        @Override
        public void onComplete(String path) {
            Activity activity = getActivity();
            // The copy of the track chosen before is no longer used.
            String previous = Settings.getStringValue(activity, KEY_MUSIC_URI, null);
            if (previous != null) {
                Uri previousUri = Uri.parse(previous);
                // Only a file URI inside this app's files directory is deleted, so a track chosen
                // from elsewhere is not removed.
                if ("file".equals(previousUri.getScheme()) && previousUri.getPath() != null
                        && previousUri.getPath().startsWith(
                                activity.getFilesDir().getAbsolutePath())) {
                    new File(previousUri.getPath()).delete();
                }
            }
            // Stored as a file URI, which startMusic hands to the player with Uri.parse.
            Settings.setStringValue(activity, KEY_MUSIC_URI,
                    Uri.fromFile(new File(path)).toString());
            updateMusicSummary();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFailed(int why) {
            // A lack of space gets its own message; every other failure shows the same generic
            // one.
            Toast.makeText(getActivity(),
                    why == SlideshowMusicCopyTask.RET_CODE_NOT_ENOUGH_SPACE
                            ? R.string.sp_internal_mem_full_NORMAL
                            : R.string.sp_ringtone_play_failed_NORMAL,
                    Toast.LENGTH_SHORT).show();
        }

        /**
         * Shows the name of the track; the copy's name ends with a time stamp after a dot.
         */
        private void updateMusicSummary() {
            String uri = Settings.getStringValue(getActivity(), KEY_MUSIC_URI, null);
            String name = (uri == null) ? null : Uri.parse(uri).getLastPathSegment();
            // A dot at position 0 is kept, so a name like ".mp3" stays whole; "song.mp3.1234"
            // becomes "song.mp3".
            if (name != null && name.lastIndexOf('.') > 0) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
            // A null name clears the summary when no track is stored.
            mMusicChoice.setSummary(name);
        }
    }
}
