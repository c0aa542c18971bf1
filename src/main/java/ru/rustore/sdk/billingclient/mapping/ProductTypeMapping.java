/*
 * Builds a table from each product type's ordinal to a case number from 1 to 4, used for switching
 * over product types. Ordinals left unmapped stay 0.
 */
package ru.rustore.sdk.billingclient.mapping;

import com.sdkit.paylib.paylibpayment.api.network.entity.products.ProductType;

public final class ProductTypeMapping {

    public abstract static class SwitchMaps {

        public static final int[] PRODUCT_TYPE;

        static {
            // The array is sized from the current enum, so every ordinal indexes within range.
            int[] map = new int[ProductType.values().length];
            try {
                // Each entry is guarded against NoSuchFieldError, so a missing constant leaves its
                // slot at 0 rather than failing class initialization.
                map[ProductType.NON_CONSUMABLE.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[ProductType.CONSUMABLE.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[ProductType.SUBSCRIPTION.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[ProductType.APPLICATION.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }
            PRODUCT_TYPE = map;
        }
    }
}
