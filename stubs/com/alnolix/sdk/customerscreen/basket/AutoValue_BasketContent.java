// Stand-in for the AutoValue-generated final class com.alnolix.sdk.customerscreen.basket.AutoValue_BasketContent of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_BasketContent.Builder builds.
package com.alnolix.sdk.customerscreen.basket;

import java.util.List;

final class AutoValue_BasketContent extends $AutoValue_BasketContent {

    AutoValue_BasketContent(final String formattedBasketPrice, final List<BasketItem> items) {
        super(formattedBasketPrice, items);
    }
}
