/*
 * A map point with a random key. For example, floor giving 12345678.0 makes the key "1.2345678E7",
 * while values under ten million read like "1234567.0".
 */
package br.com.welvilio.intoyou.model;

import com.google.android.gms.maps.model.LatLng;

public class LocationPoint extends BaseModel {

    public LatLng location;
    public String key;
    public int userCount;

    public LocationPoint(LatLng location) {
        super();
        this.location = location;
        this.key = String.valueOf(Math.floor(Math.random() * 100000000));
    }
}
