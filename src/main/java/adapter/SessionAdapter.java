/*
 * Keeps two lists: the caller's full sessions list, which the filter scans, and the adapter's own
 * copy, which each filter result replaces. Filter runs performFiltering on a worker thread and
 * publishResults on the UI thread, so the rows change only in publishResults.
 * convertResultToString gives a picked row's text as its username.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import session.UserSession;

/**
 * The stored accounts offered under the login name field: each row shows a username, and typing
 * keeps the accounts whose username starts with the text.
 */
public class SessionAdapter extends ArrayAdapter<UserSession> {
    private final ArrayList<UserSession> sessions;
    private Filter filter;

    public SessionAdapter(Context context, int layoutRes, ArrayList<UserSession> sessions) {
        // The adapter gets its own copy, so clear and addAll in publishResults change only that
        // copy, and sessions stays whole for later queries.
        super(context, layoutRes, new ArrayList<UserSession>(sessions));
        this.sessions = sessions;
    }

    /**
     * super.getView inflates layoutRes without a field id, so the layout's root must be a
     * TextView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The username replaces the toString text that ArrayAdapter would set.
        view.setText(getItem(position).username);
        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is made once and reused for every query.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    // Matching ignores case: "Ma" becomes "ma" and keeps "MARIA" and "mark". Null
                    // text becomes "", which every username starts with, so all sessions with a
                    // username are kept.
                    String prefix = text == null ? "" : text.toString().toLowerCase(Locale.US);
                    ArrayList<UserSession> found = new ArrayList<UserSession>();
                    for (UserSession session : sessions) {
                        // A session whose username is null is never kept.
                        if (session.username != null && session.username.toLowerCase(Locale.US).startsWith(prefix)) {
                            found.add(session);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    clear();
                    addAll((List<UserSession>) results.values);
                }

                @Override
                public CharSequence convertResultToString(Object session) {
                    return ((UserSession) session).username;
                }
            };
        }
        return filter;
    }
}
