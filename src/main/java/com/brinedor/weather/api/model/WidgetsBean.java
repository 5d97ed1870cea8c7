package com.brinedor.weather.api.model;

/**
 * One entry of the widget catalogue.
 */
public class WidgetsBean {

    private final String name;
    /** The JSON key "package", a Java keyword. */
    private final String packageX;

    public WidgetsBean(String name, String packageX) {
        this.name = name;
        this.packageX = packageX;
    }

    public String getName() {
        return name;
    }

    public String getPackageX() {
        return packageX;
    }
}
