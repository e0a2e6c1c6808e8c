// Stand-in for CityPicker's source of further cities (com.zaaach.citypicker): gives the cities of a table, listed after the located and hot ones.
package com.zaaach.citypicker;

import com.zaaach.citypicker.model.City;

import java.util.List;

public interface CityRepository {
    List<City> getCities(int tableType, String tableName);
}
