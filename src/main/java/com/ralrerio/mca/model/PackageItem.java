/*
 * A mutable holder for one package's id, name, description and price, set and read through plain
 * accessors with no checks, so any field never set reads null.
 */
package com.ralrerio.mca.model;

/**
 * One MCA package as listed and chosen in the settings tab.
 */
public class PackageItem {
    private String id;
    private String name;
    private String description;
    /**
     * Kept as text, so no number parsing or rounding happens here.
     */
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
