// Stand-in for the Ingenico SDK value class com.alnolix.sdk.customerscreen.basket.BasketContent (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_BasketContent extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_BasketContent.Builder.
package com.alnolix.sdk.customerscreen.basket;

import java.util.List;

public abstract class BasketContent {

    BasketContent() {
    }

    public static Builder builder() {
        return new $AutoValue_BasketContent.Builder();
    }

    public abstract String getFormattedBasketPrice();

    public abstract List<BasketItem> getItems();

    abstract BasketContent.Builder toBuilder();

    public abstract static class Builder {

        public abstract BasketContent.Builder setFormattedBasketPrice(String formattedBasketPrice);

        public abstract BasketContent.Builder setItems(List<BasketItem> items);

        abstract List<BasketItem> getItems();

        public abstract BasketContent build();
    }
}
