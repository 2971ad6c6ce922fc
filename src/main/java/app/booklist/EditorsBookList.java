/*
 * Loads the editors' choice list. It reuses BookListLoader's request and cache steps with its own
 * cache file and endpoint, and unwraps the array the reply nests inside an object.
 */
package app.booklist;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;
import app.util.AppUtils;

public class EditorsBookList extends BookListLoader {

    public EditorsBookList(Context context, UserSession account, BookListListener listener) {
        super(context, account, listener);
        cacheFile = new File(AppUtils.getStorageDir(context),
                AppUtils.toFileName(account.userId) + File.separator
                        + AppUtils.toFileName(account.userId + "_editorsBooklist.JSON"));
        url = "https://api.bookshelf.example/index.php/tabdata/editors_choice";
    }


    @Override
    protected JSONArray readCachedArray() throws JSONException {
        JSONObject mainJSONObject = new JSONObject(AppUtils.readFile(cacheFile));
        // A cache without an editors_choice array throws JSONException, which fetchBooks turns
        // into a null list. The toString round trip builds a separate array.
        return new JSONArray(mainJSONObject.getJSONArray("editors_choice").toString());
    }

}
