package model;

import java.util.List;

/** ApiService.getPromotions' answer: {"promos": [Promo, ...]}, the current promotions first to last. */
public class PromoResponse {
    private List<Promo> promos;

    public List<Promo> getPromos() {
        return promos;
    }
}
