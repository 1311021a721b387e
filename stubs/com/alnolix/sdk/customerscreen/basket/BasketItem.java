// Stand-in for the Ingenico SDK value class com.alnolix.sdk.customerscreen.basket.BasketItem (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_BasketItem extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_BasketItem.Builder.
package com.alnolix.sdk.customerscreen.basket;

public abstract class BasketItem {

    BasketItem() {
    }

    public static Builder builder() {
        return new $AutoValue_BasketItem.Builder();
    }

    public abstract String getItemName();

    public abstract int getQuantity();

    public abstract String getFormattedTotalItemPrice();

    public abstract String getReference();

    public abstract static class Builder {

        public abstract BasketItem.Builder setItemName(String itemName);

        public abstract BasketItem.Builder setQuantity(int quantity);

        public abstract BasketItem.Builder setFormattedTotalItemPrice(String formattedTotalItemPrice);

        public abstract BasketItem.Builder setReference(String reference);

        public abstract BasketItem build();
    }
}
