/*
 * Holds the views of the profile layout, each looked up once by id when the binding is built, so a
 * screen reads fields instead of searching the view tree again. Bindings come only from the static
 * inflate methods. They inflate the layout, attach it to a parent when asked, and wrap the
 * resulting top view, which getRoot hands back for setContentView or onCreateView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.R;
import com.github.mikephil.charting.charts.BarChart;

/**
 * View binding of the layout "profile" (written out by hand: the build has no view-binding step).
 */
public final class ProfileBinding {
    private final View rootView;

    /**
     * A field whose id is absent from the inflated layout holds null, because findViewById returns
     * null for an unknown id.
     */
    public final ImageView avatar;
    public final ImageView rankImage;
    public final View content;
    public final TextView progressEmptyText;
    public final TextView secondaryEmptyText;
    public final TextView userName;
    public final TextView subtitle;
    public final TextView primaryCount;
    public final TextView secondaryCount;
    public final TextView tertiaryCount;
    public final TextView rankTitle;
    public final BarChart chart;
    public final RecyclerView progressList;
    public final RecyclerView secondaryList;

    private ProfileBinding(View rootView) {
        this.rootView = rootView;
        avatar = rootView.findViewById(R.id.avatar);
        rankImage = rootView.findViewById(R.id.rankImage);
        content = rootView.findViewById(R.id.content);
        progressEmptyText = rootView.findViewById(R.id.progressEmptyText);
        secondaryEmptyText = rootView.findViewById(R.id.secondaryEmptyText);
        userName = rootView.findViewById(R.id.userName);
        subtitle = rootView.findViewById(R.id.subtitle);
        primaryCount = rootView.findViewById(R.id.primaryCount);
        secondaryCount = rootView.findViewById(R.id.secondaryCount);
        tertiaryCount = rootView.findViewById(R.id.tertiaryCount);
        rankTitle = rootView.findViewById(R.id.rankTitle);
        chart = rootView.findViewById(R.id.chart);
        progressList = rootView.findViewById(R.id.progressList);
        secondaryList = rootView.findViewById(R.id.secondaryList);
    }

    public View getRoot() {
        return rootView;
    }

    public static ProfileBinding inflate(LayoutInflater inflater) {
        // Without a parent, the inflater drops the layout_* attributes on the layout's root
        // element.
        return inflate(inflater, null, false);
    }

    public static ProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the root get layout params from the parent without being
        // added to it here; attaching happens just below.
        View root = inflater.inflate(R.layout.profile, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return new ProfileBinding(root);
    }
}
