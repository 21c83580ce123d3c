package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.LocationPoint;

/**
 * Coordinates and point are passed to loadMapUsers unchanged. The task finishes on any server
 * result.
 */
public class LocationRequest2 extends ApiTask {
    public double latitude = 0;
    public double longitude = 0;
    public LocationPoint point;

    /**
     * The default zero coordinates are always replaced here; point may be null.
     */
    public LocationRequest2(FirebaseBaseActivity context, double latitude, double longitude, LocationPoint point) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
        this.point = point;
    }

    @Override
    public void run(final Callback callback) {
        new ServerClient().loadMapUsers(app,latitude, longitude, point, wrapCallback(callback));
    }
}
