/*
 * Holds one catalogue entry's display name and package as parsed by WeatherDataManager;
 * packageName is null when the entry had no package key.
 */
package com.brinedor.weather.api.model;

/**
 * One entry of the widget catalogue.
 */
public class WidgetsBean {

    private final String name;
    /** The JSON key "package", a Java keyword. */
    private final String packageName;

    public WidgetsBean(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
