// Stand-in for the AutoValue-generated final class com.alnolix.sdk.customerscreen.basket.AutoValue_BasketItem of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_BasketItem.Builder builds.
package com.alnolix.sdk.customerscreen.basket;

final class AutoValue_BasketItem extends $AutoValue_BasketItem {

    AutoValue_BasketItem(final String itemName, final int quantity, final String formattedTotalItemPrice, final String reference) {
        super(itemName, quantity, formattedTotalItemPrice, reference);
    }
}
