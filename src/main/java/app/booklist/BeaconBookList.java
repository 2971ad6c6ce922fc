/*
 * Fetches and caches the book list for one beacon. It reuses every loading step of BookListLoader
 * and changes only where the reply is stored, which endpoint receives the post and which
 * parameters are sent. The cache name joins the user id with the beacon id, so each beacon keeps
 * its own JSON file in the user's folder.
 */
package app.booklist;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import session.UserSession;
import app.util.AppUtils;

import java.io.File;

public class BeaconBookList extends BookListLoader {

    private final String beaconId;

    public BeaconBookList(Context context, UserSession account, String beaconId, BookListListener listener) {
        super(context, account, listener);
        this.beaconId = beaconId;
        // The parent constructor has already set its own cacheFile and url, so both are
        // overwritten here. For user 42 and beacon b7, the names passed to toFileName are 42 and
        // 42b7_beacon_booklist.JSON.
        cacheFile = new File(AppUtils.getStorageDir(context),
                AppUtils.toFileName(account.userId) + File.separator
                        + AppUtils.toFileName(account.userId + beaconId + "_beacon_booklist.JSON"));
        url = "https://api.bookshelf.example/index.php/beacon/e_library";
    }

    @Override
    protected String buildRequestQuery() {
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("api_signature", "abcdefghijklmnopqrstuvwxyz0123456789")
                .appendQueryParameter("user_id", account.userId)
                .appendQueryParameter("offset", "0")
                .appendQueryParameter("maxrows", "9999")
                .appendQueryParameter("beacon_id", beaconId)
                .appendQueryParameter("os", "" + Build.VERSION.RELEASE)
                .appendQueryParameter("manufacturer", "" + Build.MANUFACTURER);

        // Unlike the parent query, no login_key is sent and beacon_id is added instead.
        String queryString = builder.build().getEncodedQuery();
        Log.d("Beacon post request", "beacon_id=" + beaconId);
        return queryString;
    }
}
