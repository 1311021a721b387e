/*
 * Holds an immutable basket snapshot: a preformatted total price string and the list of items,
 * both required non-null. The constructor rejects nulls, and the nested Builder collects the same
 * two values, either from scratch or copied from an existing content through toBuilder, then
 * checks both in build before constructing AutoValue_BasketContent. equals and hashCode compare by
 * value against any BasketContent, so two contents with equal price strings and equal item lists
 * are interchangeable.
 */
package com.alnolix.sdk.customerscreen.basket;

import java.util.List;

abstract class $AutoValue_BasketContent extends BasketContent {

    private final String formattedBasketPrice;
    /**
     * The list reference is kept as passed, so later changes to the caller's list show through
     * getItems, equals and hashCode.
     */
    private final List<BasketItem> items;

    $AutoValue_BasketContent(
            final String formattedBasketPrice,
            final List<BasketItem> items) {
        if (formattedBasketPrice == null) {
            throw new NullPointerException("Null formattedBasketPrice");
        }
        this.formattedBasketPrice = formattedBasketPrice;
        if (items == null) {
            throw new NullPointerException("Null items");
        }
        this.items = items;
    }

    @Override
    public String getFormattedBasketPrice() {
        return formattedBasketPrice;
    }

    @Override
    public List<BasketItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "BasketContent{"
                + "formattedBasketPrice=" + formattedBasketPrice + ", "
                + "items=" + items
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Comparison reads the other object through its getters, so it matches any BasketContent
        // subclass, not only this one.
        if (o instanceof BasketContent) {
            BasketContent that = (BasketContent) o;
            return this.formattedBasketPrice.equals(that.getFormattedBasketPrice())
                    && this.items.equals(that.getItems());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash is folded in by multiplying by 1000003 and then xoring, with int
        // overflow wrapping silently; for example a price hash of 5 gives 1000003 ^ 5 = 1000006
        // after the first step, which is multiplied again before the items hash is mixed in.
        int h = 1;
        h *= 1000003;
        h ^= formattedBasketPrice.hashCode();
        h *= 1000003;
        h ^= items.hashCode();
        return h;
    }

    @Override
    BasketContent.Builder toBuilder() {
        return new Builder(this);
    }

    static final class Builder extends BasketContent.Builder {
        private String formattedBasketPrice;
        private List<BasketItem> items;

        Builder() {
        }

        /**
         * Copies both values from an existing content, so a builder from toBuilder starts with
         * every property set and build passes its check unless setters change nothing required.
         */
        private Builder(BasketContent source) {
            this.formattedBasketPrice = source.getFormattedBasketPrice();
            this.items = source.getItems();
        }

        @Override
        public BasketContent.Builder setFormattedBasketPrice(String formattedBasketPrice) {
            if (formattedBasketPrice == null) {
                throw new NullPointerException("Null formattedBasketPrice");
            }
            this.formattedBasketPrice = formattedBasketPrice;
            return this;
        }

        @Override
        public BasketContent.Builder setItems(List<BasketItem> items) {
            if (items == null) {
                throw new NullPointerException("Null items");
            }
            this.items = items;
            return this;
        }

        /**
         * Lets the abstract builder read the items before build, throwing rather than returning
         * null when setItems has not been called.
         */
        @Override
        List<BasketItem> getItems() {
            if (items == null) {
                throw new IllegalStateException("Property \"items\" has not been set");
            }
            return items;
        }

        @Override
        public BasketContent build() {
            // Gathers every missing name before failing, so one exception lists both, e.g.
            // "Missing required properties: formattedBasketPrice items".
            String missing = "";
            if (this.formattedBasketPrice == null) {
                missing += " formattedBasketPrice";
            }
            if (this.items == null) {
                missing += " items";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_BasketContent(
                    this.formattedBasketPrice,
                    this.items);
        }
    }

}
