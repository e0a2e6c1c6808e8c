// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one position fix, of which
// the app reads the city.
package com.baidu.location;

public class BDLocation {

    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
