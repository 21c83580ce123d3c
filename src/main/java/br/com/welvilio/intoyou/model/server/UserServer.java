/*
 * Data holder for a user and their pictures, whose fields apart from serialVersionUID all also
 * appear in NearbyUser, which adds age, country, location and distance.
 */
package br.com.welvilio.intoyou.model.server;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class UserServer {
    public transient Long serialVersionUID = 1L;

    public String id = "";
    public int gender = 0;
    public String username = "";
    public long rewardFeatureBg = 0;

    public int statusDataServer = 0;

    public List<PictureServer> listPictures = new ArrayList<>();

    public UserServer() {
    }
}
