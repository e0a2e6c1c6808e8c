// Stand-in for CityPicker's picker dialog (com.zaaach.citypicker): a list of the located city and the other cities; a tap picks one.
package com.zaaach.citypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialogFragment extends DialogFragment {
    public static final String TAG = "CityPicker";

    private List<City> mCities;
    private boolean mAnimation;
    private OnPickListener mOnPickListener;
    private ArrayAdapter<String> mAdapter;

    void setup(List<City> cities, boolean animation, OnPickListener listener) {
        mCities = cities;
        mAnimation = animation;
        mOnPickListener = listener;
    }

    /**
     * Row 0 is the located city; while it has no name a tap on it asks the listener to locate
     * again instead of picking.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("选择城市");
        ListView listView = new ListView(getContext());
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        fillRows();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            City city = mCities.get(position);
            if (position == 0 && TextUtils.isEmpty(city.getName())) {
                mOnPickListener.onLocate();
                return;
            }
            dismissAllowingStateLoss();
            mOnPickListener.onPick(position, city);
        });
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAnimation) {
            getDialog().getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }

    void updateLocatedCity(City located) {
        mCities.set(0, located);
        if (mAdapter != null) {
            fillRows();
        }
    }

    private void fillRows() {
        mAdapter.clear();
        for (int i = 0; i < mCities.size(); i++) {
            String name = mCities.get(i).getName();
            if (i == 0) {
                mAdapter.add("定位城市：" + (TextUtils.isEmpty(name) ? "点击定位" : name));
            } else {
                mAdapter.add(name);
            }
        }
    }
}
