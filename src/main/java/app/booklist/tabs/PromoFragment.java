/*
 * Shows the first available promotion image under a toolbar titled Promotions. After the view is
 * created, the shared activity toolbar is cleared and retitled. A Retrofit call then fetches the
 * promotions asynchronously, and Picasso loads the first one's image into the promo ImageView.
 */
package app.booklist.tabs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import api.ApiService;
import model.Promo;
import model.PromoResponse;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PromoFragment extends Fragment {

    private BooklistActivity activity;

    private Toolbar toolbar;

    /**
     * Filled only by a successful, non-empty response; null until then.
     */
    ArrayList<Promo> promos;

    ImageView promoImage;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (BooklistActivity) getActivity();

        return inflater.inflate(LayoutRes.fragmentPromo, container, false);

    }

    private void loadPromo(View v) {

        promoImage = v.findViewById(ViewIds.promoImage);

        // Retrofit with a Gson converter is built on each load; the request is enqueued, so its
        // result arrives through the callback rather than on this thread.
        Retrofit retrofit = new Retrofit.Builder()

                .baseUrl("https://api.shelfapp.example/legacy/")

                .addConverterFactory(GsonConverterFactory.create())

                .build();

        ApiService service = retrofit.create(ApiService.class);

        Call<PromoResponse> callResult = service.getPromotions();

        callResult.enqueue(new Callback<PromoResponse>() {

            @Override

            public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {

                // A missing body or an empty list leaves the image view as it was.
                if (response.body() == null || response.body().getPromos().isEmpty()) return;

                promos = new ArrayList<>(response.body().getPromos());

                String urlImage = promos.get(0).getImageUrl();

                // Memory and network caches are both bypassed, so every load fetches the image
                // again instead of showing a stored copy.
                Picasso.get().load(urlImage)

                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)

                        .networkPolicy(NetworkPolicy.NO_CACHE)

                        .into(promoImage);

                Log.d("BooklistPromoFragment", "result: " + promos.get(0).getImageUrl());



            }

            @Override

            public void onFailure(Call<PromoResponse> call, Throwable t) {

                // Failures are only logged; the image view keeps whatever it already held.
                Log.d("BooklistPromoFragment", "error: " + t.getLocalizedMessage());

            }

        });

    }

    private void setupToolbar() {

        toolbar = getActivity().findViewById(ViewIds.toolbar);

        // The toolbar belongs to the activity and is shared between screens, so items left by the
        // previous screen are removed first.
        if (toolbar.getMenu() != null) {

            toolbar.getMenu().clear();

        }

        toolbar.setTitle("Promotions");

        activity.applyToolbarStyle(toolbar);

    }

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setupToolbar();

        // The toolbar is set up first, then the request, which needs the created view to find the
        // image.
        loadPromo(view);

    }

}
