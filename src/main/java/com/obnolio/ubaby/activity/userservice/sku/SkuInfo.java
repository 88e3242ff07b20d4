/*
 * Holds a product's prices and its SKU data as plain Serializable beans, so the whole object graph
 * can travel as an Intent or Bundle extra. The attribute list gives each attribute's id, key, name
 * and allowed value strings. The combination list gives each SKU as a named list of items, each
 * with a key, value and label. Accessors read and write fields directly with no checks or copying,
 * and nothing in this class links combination items to attributes.
 */
package com.obnolio.ubaby.activity.userservice.sku;

import java.io.Serializable;
import java.util.List;

/**
 * A product's SKU attributes and the combinations in stock, passed to the picker as "goodsAttrs".
 */
public class SkuInfo implements Serializable {
    /**
     * Each price is stored both as a double and as a separate string. Nothing in this class keeps
     * a number and its text field in agreement.
     */
    public double price;
    public int quantity;
    public double minPrice;
    public double maxPrice;
    public String skuId;
    public String priceStr;
    public String minPriceStr;
    public String maxPriceStr;
    public double vipPrice;
    public String vipPriceStr;

    /**
     * Both lists stay null until they are set. Every element must itself be Serializable, or
     * serializing this object fails.
     */
    private List<SkuAttribute> attributes;
    private List<SkuCombination> combinations;

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this object.
     */
    public List<SkuAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<SkuAttribute> attributes) {
        this.attributes = attributes;
    }

    public List<SkuCombination> getCombinations() {
        return combinations;
    }

    public void setCombinations(List<SkuCombination> combinations) {
        this.combinations = combinations;
    }

    /**
     * One attribute (e.g. colour) with the value texts it takes.
     */
    public static class SkuAttribute implements Serializable {
        private long id;
        private String key;
        private String name;
        /**
         * Stored and returned as the same list instance, like the outer lists.
         */
        private List<String> values;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getValues() {
            return values;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }
    }

    /**
     * One SKU in stock: one item per attribute, in attribute order.
     */
    public static class SkuCombination implements Serializable {
        private long id;
        private String name;
        /**
         * The count and order of items are not checked here, and a list of any length is accepted.
         */
        private List<SkuCombinationItem> items;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<SkuCombinationItem> getItems() {
            return items;
        }

        public void setItems(List<SkuCombinationItem> items) {
            this.items = items;
        }

        /**
         * One value within a combination, held as a key, a value and a label, together with its
         * own id.
         */
        public static class SkuCombinationItem implements Serializable {
            private long id;
            private String key;
            private String value;
            private String label;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }
        }
    }
}
