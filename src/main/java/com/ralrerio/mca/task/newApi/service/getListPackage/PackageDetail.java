/*
 * Getters only, with no setters or constructor, so the fields are filled reflectively when a reply
 * is parsed; they match PackageItem's four fields one to one.
 */
package com.ralrerio.mca.task.newApi.service.getListPackage;

/**
 * One package of the package list.
 */
public class PackageDetail {
    private String id;
    private String name;
    private String description;
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
