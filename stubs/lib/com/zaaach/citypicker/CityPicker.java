// Stand-in for CityPicker (com.zaaach.citypicker): keeps the pick settings and shows CityPickerDialogFragment with them.
package com.zaaach.citypicker;

import android.support.v4.app.FragmentManager;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    private static final CityPicker INSTANCE = new CityPicker();

    private FragmentManager mFragmentManager;
    private boolean mFromOtherSource;
    private CityRepository mRepository;
    private LocatedCity mLocatedCity;
    private List<HotCity> mHotCities;
    private int mTableType;
    private String mTableName;
    private boolean mAnimation;
    private OnPickListener mOnPickListener;

    public static CityPicker getInstance() {
        return INSTANCE;
    }

    public CityPicker pickFromOtherSource(boolean fromOtherSource) {
        mFromOtherSource = fromOtherSource;
        return this;
    }

    public CityPicker setOtherCityRepositroy(CityRepository repository) {
        mRepository = repository;
        return this;
    }

    public CityPicker setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity locatedCity) {
        mLocatedCity = locatedCity;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> hotCities) {
        mHotCities = hotCities;
        return this;
    }

    public CityPicker setTableType(int tableType) {
        mTableType = tableType;
        return this;
    }

    public CityPicker setTableName(String tableName) {
        mTableName = tableName;
        return this;
    }

    public CityPicker enableAnimation(boolean enable) {
        mAnimation = enable;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        mOnPickListener = listener;
        return this;
    }

    /**
     * Lists the located city first, then the hot cities, then, when picking from the other
     * source, the repository's cities of the set table.
     */
    public void show() {
        List<City> cities = new ArrayList<>();
        cities.add(mLocatedCity);
        cities.addAll(mHotCities);
        if (mFromOtherSource && mRepository != null) {
            cities.addAll(mRepository.getCities(mTableType, mTableName));
        }
        CityPickerDialogFragment fragment = new CityPickerDialogFragment();
        fragment.setup(cities, mAnimation, mOnPickListener);
        fragment.show(mFragmentManager, CityPickerDialogFragment.TAG);
    }

    /**
     * Puts the newly located city in the first row of the open list. The state is the locating
     * outcome as the caller reports it; the row shows the city whatever it is.
     */
    public void locateComplete(LocatedCity location, int state) {
        mLocatedCity = location;
        CityPickerDialogFragment fragment = (CityPickerDialogFragment) mFragmentManager.findFragmentByTag(CityPickerDialogFragment.TAG);
        if (fragment != null) {
            fragment.updateLocatedCity(location);
        }
    }
}
