/*
 * Checks that asking for a cloud video's URLs broadcasts a "content_url" request carrying the
 * account id and the item URI, and that the streaming and caption URLs returned come from the
 * item's row in a provider registered under the hub's authority. FakeCloudHub answers the account,
 * provider and video queries with one fixed row each, so the helper's lookups succeed with no real
 * hub behind them. The broadcasts are read only after getContentUrls returns, from what
 * Robolectric captured for the application.
 */
package com.lge.cloudhub.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.gallery.webalbum.common.CloudHubHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Streaming a cloud video (J70) asks the hub for the item's URLs, then reads them from the hub's
 * provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudHubClientTest {
    /**
     * The same id is put in the fake account row and expected in the broadcast extra, so the test
     * passes only if the helper carries it through.
     */
    private static final long ACCOUNT_ID = 100000007L;

    @Test
    public void contentUrlRequestNamesTheItemAndUrlsComeFromItsRow() {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the call, so that every query getContentUrls makes against this
        // authority reaches the fake.
        Robolectric.setupContentProvider(FakeCloudHub.class, CloudHubMediaStore.AUTHORITY);
        Uri video = CloudHubMediaStore.Video.getContentUri(ACCOUNT_ID, 5);

        ICloudHubClient.URLs urls = CloudHubHelper.getContentUrls(app, ACCOUNT_ID, video);

        Intent request = null;
        // The last intent whose command is "content_url" wins. If none was sent, request stays
        // null and assertNotNull fails.
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("content_url".equals(sent.getStringExtra("command"))) {
                request = sent;
            }
        }
        assertNotNull(request);
        assertEquals(ACCOUNT_ID, request.getLongExtra("account.id", -1));
        // The item URI must arrive unchanged as a parcelable extra.
        assertEquals(video, request.getParcelableExtra("content.uri"));
        // These strings equal the row's "data" and "caption_url" columns, so they prove the URLs
        // were read from the item's row.
        assertEquals("https://cloud.test/stream/5", urls.streaming);
        assertEquals("https://cloud.test/caption/5", urls.caption);
    }

    /** The hub's provider: one account of a streaming provider, and one video row. */
    public static class FakeCloudHub extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            // Dispatches on the path: the first segment picks the account or provider table, a
            // three-segment path whose second segment is "video" picks the item row, and anything
            // else returns null.
            List<String> segments = uri.getPathSegments();
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            if ("account_info".equals(segments.get(0))) {
                // A count query, one whose first projected column is "COUNT(*)", gets one row
                // holding 1, so exactly one account is reported.
                if (projection != null && "COUNT(*)".equals(projection[0])) {
                    row.put("COUNT(*)", 1);
                } else {
                    // Every listed account column is zeroed first. The account id and provider
                    // code are then added on top.
                    for (String column : new String[] {"user_id", "user_name", "display_name",
                            "description", "storage_quota", "storage_used", "storage_shared",
                            "storage_available", "show_at_gallery", "show_at_music",
                            "show_at_videos", "show_at_filemanager", "show_at_office",
                            "synced_date_images", "synced_date_audio", "synced_date_video",
                            "synced_date_document", "synced_date_file", "only_syncing_on_wifi",
                            "only_streaming_on_wifi", "only_download_on_wifi",
                            "only_upload_on_wifi", "auth_updated_date"}) {
                        row.put(column, 0);
                    }
                    row.put("_account_id", ACCOUNT_ID);
                    row.put("provider_code", CloudHubMediaStore.Provider.Code.DROPBOX);
                }
            } else if ("provider_info".equals(segments.get(0))) {
                row.put("_code", CloudHubMediaStore.Provider.Code.DROPBOX);
                row.put("name", "dropbox");
                row.put("display_name", "Dropbox");
                row.put("description", "");
                // The provider advertises the streaming feature only.
                row.put("supported_features", Feature.STREAMING.getValue());
                row.put("supported_content_types", 5);
                row.put("account_num", 1);
            } else if (segments.size() == 3 && "video".equals(segments.get(1))) {
                row.put("media_type", 4);
                row.put("local_path", null);
                row.put("data", "https://cloud.test/stream/5");
                row.put("thumbnail_url", "https://cloud.test/thumb/5");
                row.put("download_url", "https://cloud.test/file/5");
                row.put("caption_url", "https://cloud.test/caption/5");
            } else {
                return null;
            }
            // With a projection, the cursor has exactly those columns in that order, and any
            // column the row lacks reads as null. With no projection, it takes every key of the
            // row in insertion order, which LinkedHashMap keeps.
            String[] columns = projection != null
                    ? projection : row.keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            // Each matched query yields exactly one row.
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created successfully.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert returns no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
