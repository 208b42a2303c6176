/*
 * Packs image paths into a book-creation intent for an external app and starts it, or opens an
 * install page in a viewer when that intent cannot be started. launch adds a fixed info block and
 * book header, wraps each path in its own XHTML page extra, then lists those pages in order in a
 * package spine sent as the "content" extra.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.gallery.sys.ActivityHelper;

import java.util.ArrayList;

public class TolotLauncher {

    private static final String TOLOT_URL = "http://plus.tolot.com/install/android/";
    private static final String VERSION = "1.0";
    private static final String DEV_CODE = "YOUR_DEV_CODE";
    private static final String DEV_NAME = "TOLOT Inc.";
    private static final String APP_CODE = "YOUR_APP_CODE";
    private static final String APP_NAME = "ギャラリー";

    /**
     * A null list or context returns without starting anything; an empty list still sends an
     * intent whose spine has no entries.
     */
    public static void launch(ArrayList<String> pathes, Context context) {
        if (pathes == null || context == null) {
            return;
        }

        Intent intent = new Intent("com.tolot.android.action.CREATE_BOOK");
        intent.putExtra("info", getInfo());
        intent.putExtra("book", getBook());

        ArrayList<String> pageDatas = new ArrayList<String>();
        for (String path : pathes) {
            pageDatas.add(getImagePage(path));
        }

        ArrayList<String> itemrefs = new ArrayList<String>();
        // Keys start at page1, and each itemref in the spine names the same key, so the spine
        // follows the order of the input paths; three paths give page1, page2 and page3.
        int pageIndex = 1;
        for (String pageData : pageDatas) {
            String key = "page" + pageIndex++;
            intent.putExtra(key, pageData);
            itemrefs.add("<itemref idref='" + key + "'/>");
        }

        intent.putExtra("content", getContent(itemrefs));

        startActivity(intent, context);
    }

    /**
     * Wraps one path in a list, so single and multiple selections share the same intent format.
     */
    public static void launch(String path, Context context) {
        ArrayList<String> pathes = new ArrayList<String>();
        pathes.add(path);
        launch(pathes, context);
    }

    private static String getInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("<info>");
        // Every field here comes from fixed constants; no caller input reaches this block.
        builder.append("<version ignore='true'>").append(VERSION).append("</version>");
        builder.append("<devCode>").append(DEV_CODE).append("</devCode>");
        builder.append("<devName>").append(DEV_NAME).append("</devName>");
        builder.append("<appCode>").append(APP_CODE).append("</appCode>");
        builder.append("<appName>").append(APP_NAME).append("</appName>");
        builder.append("</info>");
        return builder.toString();
    }

    private static String getBook() {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version='1.0' encoding='UTF-8'?>");
        builder.append("<book>");
        // Title and creation date are marked auto and left empty, and the other text fields stay
        // empty.
        builder.append("<title auto='true'></title>");
        builder.append("<subTitle></subTitle>");
        builder.append("<author></author>");
        builder.append("<description></description>");
        builder.append("<createDate auto='true'></createDate>");
        builder.append("<themeCode auto='true'>1025</themeCode>");
        builder.append("</book>");
        return builder.toString();
    }

    private static String getImagePage(String path) {
        // One image item per page, with the path placed in the img source as given.
        String body = "<article class='tolot' data-tag-type='item' data-item-type='image' ><img src='" + path + "' /></article>";
        return "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.1//EN' 'http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd'><html><head></head><body class='tolot' data-page-type='page' data-item-lock='false'>"
                + body + "</body></html>";
    }

    private static String getContent(ArrayList<String> itemrefs) {
        // The itemrefs are joined with no separator between them.
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><package xmlns='http://www.idpf.org/2007/opf' prefix='cc: http://creativecommons.org/ns# rendition: http://www.idpf.org/vocab/rendition/#' unique-identifier='BookId' version='2.0'><spine toc='ncx'>"
                + TextUtils.join("", itemrefs) + "</spine></package>";
    }

    private static void startActivity(Intent intent, Context context) {
        // If the first start attempt reports failure, a view intent on TOLOT_URL is tried, and the
        // result of that second attempt is ignored.
        if (!ActivityHelper.checkNstartActivity(context, intent)) {
            ActivityHelper.checkNstartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(TOLOT_URL)));
        }
    }
}
