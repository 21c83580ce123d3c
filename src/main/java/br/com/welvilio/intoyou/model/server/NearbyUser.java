/*
 * Public-field data holder for another user's profile, position (lat, lng, distance) and pictures,
 * with the picture list starting empty rather than null.
 */
package br.com.welvilio.intoyou.model.server;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class NearbyUser {
    public String id = "";
    public int age = 0;
    public int gender = 0;
    public String countryCode = "";
    public String username = "";
    /**
     * Defaults to Long.MAX_VALUE, while every other numeric field starts at zero.
     */
    public long lastUpdate = Long.MAX_VALUE;
    public double lat = 0, lng = 0;
    public long rewardFeatureBg = 0;
    public double distance = 0;
    public int picQtde = 0;

    public int statusDataServer = 0;

    public List<PictureServer> listPictures = new ArrayList<>();

    public NearbyUser() {
    }

}
