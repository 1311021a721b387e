/*
 * Holds one basket line: item name, quantity, preformatted total line price and an optional
 * reference. Name and price are required non-null in both the constructor and the Builder setters,
 * while reference may stay null and quantity may be any int. The Builder stores quantity as a
 * boxed Integer so build can tell an unset quantity from zero, and it reports every missing
 * required property in one exception before constructing AutoValue_BasketItem. equals and hashCode
 * treat the object as a value, with null-aware handling of reference.
 */
package com.alnolix.sdk.customerscreen.basket;

abstract class $AutoValue_BasketItem extends BasketItem {

    private final String itemName;
    /**
     * No range check is applied, so zero or negative quantities are accepted.
     */
    private final int quantity;
    private final String formattedTotalItemPrice;
    /**
     * The only field allowed to be null; equals, hashCode and toString all handle that case.
     */
    private final String reference;

    $AutoValue_BasketItem(
            final String itemName,
            final int quantity,
            final String formattedTotalItemPrice,
            final String reference) {
        if (itemName == null) {
            throw new NullPointerException("Null itemName");
        }
        this.itemName = itemName;
        this.quantity = quantity;
        if (formattedTotalItemPrice == null) {
            throw new NullPointerException("Null formattedTotalItemPrice");
        }
        this.formattedTotalItemPrice = formattedTotalItemPrice;
        this.reference = reference;
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    @Override
    public String getFormattedTotalItemPrice() {
        return formattedTotalItemPrice;
    }

    @Override
    public String getReference() {
        return reference;
    }

    @Override
    public String toString() {
        return "BasketItem{"
                + "itemName=" + itemName + ", "
                + "quantity=" + quantity + ", "
                + "formattedTotalItemPrice=" + formattedTotalItemPrice + ", "
                + "reference=" + reference
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof BasketItem) {
            BasketItem that = (BasketItem) o;
            // Fields compare in declaration order; reference is null-checked first so two items
            // without a reference are equal.
            return this.itemName.equals(that.getItemName())
                    && this.quantity == that.getQuantity()
                    && this.formattedTotalItemPrice.equals(that.getFormattedTotalItemPrice())
                    && (this.reference == null
                        ? that.getReference() == null
                        : this.reference.equals(that.getReference()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same multiply-by-1000003 then xor fold as BasketContent; quantity is mixed in as its raw
        // int value and a null reference contributes 0.
        int h = 1;
        h *= 1000003;
        h ^= itemName.hashCode();
        h *= 1000003;
        h ^= quantity;
        h *= 1000003;
        h ^= formattedTotalItemPrice.hashCode();
        h *= 1000003;
        h ^= (reference == null) ? 0 : reference.hashCode();
        return h;
    }

    static final class Builder extends BasketItem.Builder {
        private String itemName;
        /**
         * Boxed so null means never set; a plain int would default to 0 and build could not detect
         * a missing quantity.
         */
        private Integer quantity;
        private String formattedTotalItemPrice;
        private String reference;

        Builder() {
        }

        @Override
        public BasketItem.Builder setItemName(String itemName) {
            if (itemName == null) {
                throw new NullPointerException("Null itemName");
            }
            this.itemName = itemName;
            return this;
        }

        @Override
        public BasketItem.Builder setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        @Override
        public BasketItem.Builder setFormattedTotalItemPrice(String formattedTotalItemPrice) {
            if (formattedTotalItemPrice == null) {
                throw new NullPointerException("Null formattedTotalItemPrice");
            }
            this.formattedTotalItemPrice = formattedTotalItemPrice;
            return this;
        }

        @Override
        public BasketItem.Builder setReference(String reference) {
            // No null check, since reference is optional; passing null clears a value set earlier.
            this.reference = reference;
            return this;
        }

        @Override
        public BasketItem build() {
            // For example a builder given only a name fails with "Missing required properties:
            // quantity formattedTotalItemPrice"; reference is never reported.
            String missing = "";
            if (this.itemName == null) {
                missing += " itemName";
            }
            if (this.quantity == null) {
                missing += " quantity";
            }
            if (this.formattedTotalItemPrice == null) {
                missing += " formattedTotalItemPrice";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // this.quantity is unboxed here; the check above has already ruled out null, so the
            // unboxing cannot throw.
            return new AutoValue_BasketItem(
                    this.itemName,
                    this.quantity,
                    this.formattedTotalItemPrice,
                    this.reference);
        }
    }

}
