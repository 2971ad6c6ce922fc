/*
 * Loads a recommended list through BookListLoader, with its own cache file and endpoint. The
 * cached reply is an object, and the array taken from it depends on the app code string resource.
 */
package app.booklist;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.R;
import session.UserSession;
import app.util.AppUtils;

public class RecommendedBookList extends BookListLoader {

    public RecommendedBookList(Context context, UserSession account, BookListListener listener) {
        super(context, account, listener);
        cacheFile = new File(AppUtils.getStorageDir(context),
                AppUtils.toFileName(account.userId) + File.separator
                        + AppUtils.toFileName(account.userId + "_recommendedBooklist.JSON"));
        url = "https://api.bookshelf.example/index.php/tabdata";
    }


    @Override
    protected JSONArray readCachedArray() throws JSONException {
        // When the app code equals PIDL the books come from the shelf array, and otherwise from
        // bestseller. A missing key throws JSONException, which fetchBooks turns into null.
        if (context.getString(R.Strings.appCode).equals("PIDL")) {
            JSONObject mainJSONObject = new JSONObject(AppUtils.readFile(cacheFile));
            return new JSONArray(mainJSONObject.getJSONArray("shelf").toString());
        } else {
            JSONObject mainJSONObject = new JSONObject(AppUtils.readFile(cacheFile));
            return new JSONArray(mainJSONObject.getJSONArray("bestseller").toString());

        }
    }

}
