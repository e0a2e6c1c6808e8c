// Stand-in for CityPicker's City (com.zaaach.citypicker): a city by name (the app reads no province or code).
package com.zaaach.citypicker.model;

public class City {
    private String name;

    public City(String name, String province, String code) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
