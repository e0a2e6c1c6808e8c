// Stand-in for CityPicker's OnPickListener (com.zaaach.citypicker): told of the picked city, or asked to locate again.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    void onPick(int position, City data);

    void onLocate();
}
