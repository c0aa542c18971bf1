package rs.lib.mp.billing;

import java.util.List;

/** A product as the store describes it. */
public class SkuDetails {
    private final String sku;
    private final String introductoryPrice;

    public SkuDetails(String sku, String introductoryPrice) {
        this.sku = sku;
        this.introductoryPrice = introductoryPrice;
    }

    public String getSku() {
        return sku;
    }

    /** The price of the introductory period, or null when the product has none. */
    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    /** The index of the details of [sku] in [list], or -1. */
    public static int findIndex(List<? extends SkuDetails> list, String sku) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSku().equals(sku)) return i;
        }
        return -1;
    }
}
