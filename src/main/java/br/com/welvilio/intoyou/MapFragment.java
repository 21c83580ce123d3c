/*
 * Shows nearby users on a Google map in two modes: mode 0 draws a photo marker and a 125 m circle
 * for each cached user inside the visible region, and mode 1 draws a count bubble for each
 * searched location point. onMapReady wires the map, moves the camera to the user's stored
 * location and starts a search at the camera target. Each camera idle switches mode by zoom,
 * redraws through refreshMarkers and shows the search overlay when the target lies outside every
 * searched area. Marker art is composed on background runners and added on the main looper, while
 * the cached base bitmaps are shared with onPause, which recycles them under the fragment's lock.
 * The marker, circle and pending-photo maps are emptied on pause and rebuilt in onResume.
 */
package br.com.welvilio.intoyou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import br.com.welvilio.intoyou.api.ImageFiles;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.BaseFragment;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.BackgroundRunner;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.LocationPoint;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.LocationRequest2;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.DisplayUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.adapter.MapInfoWindowAdapter;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the search and my-location buttons, its own camera-idle
 * listener and its own map-ready callback, so all three are wired with `this`.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback {

    /**
     * Built in onCreateView and handed to runWithPermissionCheck; when called while the fragment
     * is added it re-adds the own-location marker and moves the camera.
     */
    private Action refreshListener;
    private ViewGroup searchingLayer;
    private ViewGroup searchingOverlay;
    private FancyButton searchButton;
    private ImageButton myLocationButton;
    private MapView mapView;

    /**
     * Tilt in degrees applied to every camera position this class builds.
     */
    private float tilt = 67f;
    /**
     * Sentinel for offsets not chosen yet; the offset getters only produce values within ±0.005,
     * so a chosen offset can never equal -99.
     */
    private final double unsetCoord = -99;
    private double queryDistance, latOffset = unsetCoord, lngOffset = unsetCoord;
    /**
     * Last resolved location or camera target, written by moveCamera, searchNearby, onClick and
     * showMyLocationMarker; (0, 0) is treated as "no location" throughout.
     */
    private double latitude, longitude;
    /**
     * 0 shows per-user markers and circles, 1 shows cluster bubbles; set by moveCamera and
     * onCameraIdle and read on the main thread when a photo marker is posted.
     */
    private int mapMode = 0;
    /**
     * Shared base art drawn lazily by the create methods and recycled in onPause; reads and writes
     * happen under the fragment's lock.
     */
    private Bitmap bubbleBitmap, maleMarkerBitmap, femaleMarkerBitmap;
    /**
     * Picasso targets keyed by user id; Picasso keeps only a weak reference to a Target, so this
     * map keeps each one reachable until its marker is posted and the entry removed.
     */
    private Map<String, Target> pendingPhotos = new HashMap<>();
    /**
     * userMarkers is keyed by user id and used in mode 0; clusterMarkers is keyed by
     * LocationPoint.key and used in mode 1.
     */
    private Map<String, Marker> userMarkers = new HashMap<>(), clusterMarkers = new HashMap<>();
    /**
     * Keyed by user id, one circle per photo marker, removed together with user markers when they
     * leave the view or the mode changes.
     */
    private Map<String, Circle> clusterCircles = new HashMap<>();
    /**
     * Every searched point, appended by searchNearby and not removed anywhere in this class; used
     * for bubbles in mode 1 and for the overlay test in onCameraIdle.
     */
    private List<LocationPoint> clusters = new SafeList<>();
    /**
     * Null until onMapReady; refreshMarkers checks for null, while most other map calls assume it
     * is set.
     */
    private GoogleMap googleMap;

    /**
     * Gradient ends and a translucent shadow color used by createBubbleBitmap.
     */
    private int fillColor = Color.parseColor("#EF5350"), strokeColor = Color.parseColor("#B71C1C"), shadowColor = Color.parseColor("#66000000");

    /**
     * Fraction of the bubble height taken by the rounded body; the pointer triangle reaches below
     * it, and addClusterMarker centers the count on height * 0.8 / 2.
     */
    private float bubbleRatio = 0.8f;

    /**
     * Draws the cluster bubble once and caches it until onPause recycles it; callers must hold the
     * fragment's lock. A shadow shape is drawn first, then the same shape inset by triangleX with
     * a gradient. If drawing throws, the error is reported and the current field value is
     * returned.
     */
    private Bitmap createBubbleBitmap(int width, int height) {
        if(bubbleBitmap == null) {

            try {
                // Corner radius of 12 dp for both the shadow and the body.
                int radius = DisplayUtils.dpToPx(getContext(), 12);
                // Inset between shadow and foreground: 3% of the width, e.g. 9 px for a 300 px
                // bubble.
                int triangleX = (int) (width * 0.03f);

                bubbleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas bubbleCanvas = new Canvas(bubbleBitmap);
                Paint paintBubble = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintBubble.setFilterBitmap(true);
                paintBubble.setAntiAlias(true);
                paintBubble.setDither(true);

                final Paint paintTriangle = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintTriangle.setStrokeWidth(1);
                paintTriangle.setPathEffect(null);
                paintTriangle.setFilterBitmap(true);
                paintTriangle.setAntiAlias(true);
                paintTriangle.setDither(true);

                // Shadow triangle: base on the mid-height line from width/4 to 3*width/4, tip on
                // the bottom row at the center.
                Path path = new Path();
                paintTriangle.setColor(shadowColor);
                paintTriangle.setStyle(Paint.Style.FILL);
                path.moveTo(width / 4, height / 2);
                path.lineTo(width / 2, height - 1);
                path.lineTo(width * 3 / 4, height / 2);
                path.lineTo(width / 4, height / 2);
                path.setFillType(Path.FillType.EVEN_ODD);
                path.close();
                bubbleCanvas.drawPath(path, paintTriangle);

                paintBubble.setColor(shadowColor);
                // Shadow body covers the top 80%; for 300 px that is rows 0 to 240.
                bubbleCanvas.drawRoundRect(new RectF(0, 0, width, height * bubbleRatio), radius, radius, paintBubble);

                // Diagonal gradient from the inset top-left to the inset bottom-right, clamped to
                // the end colors outside that span; shared by the foreground triangle and body.
                LinearGradient center = new LinearGradient(triangleX, triangleX, width - triangleX, height - triangleX, fillColor, strokeColor, Shader.TileMode.CLAMP);

                paintBubble.setColor(fillColor);
                paintBubble.setShader(center);

                paintTriangle.setColor(fillColor);
                paintTriangle.setShader(center);

                // Foreground triangle is lifted by triangleX and its tip by twice that, so for 300
                // px the tip sits at row 281 and the shadow shows beneath it.
                path = new Path();
                path.moveTo(width / 4, height / 2 - triangleX);
                path.lineTo(width / 2, height - 1 - triangleX * 2);
                path.lineTo(width * 3 / 4, height / 2 - triangleX);
                path.lineTo(width / 4, height / 2 - triangleX);
                path.setFillType(Path.FillType.EVEN_ODD);
                path.close();
                bubbleCanvas.drawPath(path, paintTriangle);

                // Body inset by triangleX on every side; for 300 px it spans 9..291 across and
                // 9..231 down.
                bubbleCanvas.drawRoundRect(new RectF(triangleX, triangleX, width - triangleX, height * bubbleRatio - triangleX), radius, radius, paintBubble);
            } catch(Exception e) {
                FirebaseCrash.report(e);
            }

        }

        return bubbleBitmap;
    }

    /**
     * Returns the cached marker frame for gender "F", or the male one for any other value,
     * building it on first use from the drawable stretched to width by height. Callers must hold
     * the fragment's lock, because onPause recycles these bitmaps under it. On failure the error
     * is reported and the result may be null.
     */
    private Bitmap createMarkerBitmap(int width, int height, final String gender) {
        Bitmap bitmap = gender.equals("F") ? femaleMarkerBitmap : maleMarkerBitmap;

        if(bitmap == null) {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas bubbleCanvas = new Canvas(bitmap);
                Paint paintBubble = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintBubble.setFilterBitmap(true);
                paintBubble.setAntiAlias(true);
                paintBubble.setDither(true);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The resource is decoded subsampled, so fewer pixels are held before it is
                // stretched into the target rectangle.
                options.inSampleSize = 3;

                Bitmap portrait = gender.equals("F") ? BitmapFactory.decodeResource(getResources(), R.drawable.img_marker_female, options) : BitmapFactory.decodeResource(getResources(), R.drawable.img_marker_male, options);

                bubbleCanvas.drawBitmap(portrait, null, new Rect(0, 0, width, height), paintBubble);

                if(gender.equals("F")) femaleMarkerBitmap = bitmap;
                else maleMarkerBitmap = bitmap;
            } catch(Exception e) {
                FirebaseCrash.report(e);
            }
        }
        return bitmap;
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static MapFragment newInstance() {
        Bundle arguments = new Bundle();
        MapFragment fragment = new MapFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Builds the Picasso target that turns a loaded photo into a user's map marker. Composition
     * runs off the main thread: a 100 dp frame, the photo cropped to a circle and placed in its
     * upper part, then the marker and a 125 m circle are swapped in on the main looper if mode 0
     * still holds. Failure and prepare callbacks do nothing, so the placeholder marker from
     * refreshMarkers stays and the pendingPhotos entry remains until onPause.
     */
    private Target createPhotoTarget(final String userId, final String gender, final LatLng position) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Skips work once the fragment has lost its context.
                if(getContext() == null) return;
                // Hands the composing to a BackgroundRunner created with the user id.
                new BackgroundRunner(userId).executeWithDelay(new BackgroundRunner.Task() {
                    @Override
                    public void run() {
                        // Checked again on the worker, since the fragment can detach between the
                        // load and this run.
                        if(!isAdded() || position == null) return;
                        // Every user marker is shifted by the same random offset; a latOffset of
                        // 0.003 moves it about 330 m north of the stored position.
                        final LatLng markerPosition = new LatLng(position.latitude + getLatOffset(), position.longitude + getLngOffset());

                        int width = DisplayUtils.dpToPx(getContext(), 100);
                        int height = DisplayUtils.dpToPx(getContext(), 100);

                        Bitmap bubbleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas bubbleCanvas = new Canvas(bubbleBitmap);
                        Paint paintAdd = new Paint();
                        paintAdd.setFilterBitmap(true);
                        paintAdd.setAntiAlias(true);
                        paintAdd.setDither(true);
                        // The cached art is built and drawn under the lock that onPause recycles it under
                        synchronized (MapFragment.this) {
                            // The gender frame is the bottom layer; the round photo goes on top of
                            // it.
                            bubbleCanvas.drawBitmap(createMarkerBitmap(width, height, gender), 0, 0, paintAdd);
                        }

                        // The photo is reduced through centerCropScaled with 150 by 150; the
                        // canvas below takes whatever size it returns.
                        Bitmap scaledPhoto = BitmapUtils.centerCropScaled(bitmap, 150, 150);

                        Bitmap output = Bitmap.createBitmap(scaledPhoto.getWidth(), scaledPhoto.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(output);
                        final Rect rect = new Rect(0, 0, scaledPhoto.getWidth(), scaledPhoto.getHeight());

                        Paint paint = new Paint();

                        // The circle drawn with the default opaque paint marks the pixels to keep;
                        // its radius is half the width.
                        float roundPx = scaledPhoto.getWidth() / 2;

                        // Circular crop of the photo
                        canvas.drawCircle(scaledPhoto.getWidth() / 2, scaledPhoto.getHeight() / 2, roundPx, paint);

                        // SRC_IN keeps photo pixels only where the circle was drawn, leaving the
                        // corners transparent.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(scaledPhoto, rect, rect, paint);

                        final Bitmap finalBitmap = output;

                        // The square, uncropped photo is saved once per user; updateUserMarker
                        // then loads from that file instead of the network.
                        if(!ImageFiles.hasImageMarker(MapFragment.this.getContext(), userId))
                            ImageFiles.saveImageMarker(activity, userId, scaledPhoto);

                        // Photo rectangle runs from w/5 to 4w/5 across and h/20 to h/20 + 3h/5
                        // down; for 300 px that is a 180 by 180 square at (60, 15).
                        bubbleCanvas.drawBitmap(finalBitmap, null, new Rect(width / 5, height / 20 + 0, width * 4 / 5, height / 20 + height * 3 / 5), paintAdd);

                        final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bubbleBitmap);

                        // Markers may only be changed on the main thread, so the final step is
                        // posted to the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the placeholder or earlier marker for this user before
                                // adding the photo one.
                                Marker marker = userMarkers.get(userId);
                                if(marker != null) {
                                    marker.remove();
                                    userMarkers.remove(userId);
                                }
                                // If the map switched to bubbles while the photo loaded, the old
                                // marker is only removed and nothing is added.
                                if(mapMode == 0) {
                                    // The title carries the user id, which the info-window click
                                    // reads to open the profile.
                                    MarkerOptions markerOptions = new MarkerOptions().position(markerPosition).title(userId).icon(descriptor);
                                    userMarkers.put(userId, googleMap.addMarker(markerOptions));

                                    CircleOptions circleOptions = new CircleOptions();
                                    circleOptions.center(new LatLng(markerPosition.latitude, markerPosition.longitude));
                                    circleOptions.radius(125.0);
                                    circleOptions.strokeWidth(2.5f).strokeColor(AppConstants.colorBlueStrong).fillColor(AppConstants.colorBlueSoft);
                                    clusterCircles.put(userId, googleMap.addCircle(circleOptions));
                                }
                                pendingPhotos.remove(userId);
                            }
                        });
                    }
                });
            }

            @Override public void onBitmapFailed(Drawable drawable) {}
            @Override public void onPrepareLoad(Drawable drawable) {}
        };
        return target;
    }

    /**
     * Looks the user up through ListFinder.findProfileById with the map cache and the current
     * user, then starts a photo load into a new target. Gender 2 selects "F" and the female
     * portrait, any other value "M". The source is the first picture's URL when no marker file is
     * saved, the saved file when one is, and the portrait drawable when the profile has no
     * pictures. NO_CACHE and NO_STORE make Picasso skip reading and writing its disk cache. An
     * unknown user just loses its marker.
     */
    private void updateUserMarker(String userId, final LatLng position) {
        UserProfile profile = ListFinder.findProfileById(FirebaseBaseActivity.mapUserCache, FirebaseBaseActivity.user, userId);
        if(profile != null) {
            int resId = R.drawable.img_portrait_male;
            String gender = "M";

            if(profile.gender == 2) {
                resId = R.drawable.img_portrait_female;
                gender = "F";
            }

            final Target target = createPhotoTarget(userId, gender, position);

            // Registered before the load starts, so the target stays reachable even when Picasso
            // delivers quickly.
            pendingPhotos.put(profile.id, target);

            if(profile.listPictures.size() > 0) {
                if(!ImageFiles.hasImageMarker(getContext(), userId))
                    ImageLoader.getPicasso(getContext()).load(Uri.parse(profile.listPictures.get(0).url)).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(target);
                else ImageLoader.getPicasso(getContext()).load(ImageFiles.getImageMarkerUri(getContext(), profile.id)).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(target);
            } else ImageLoader.getPicasso(getContext()).load(resId).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(target);
        } else {
            Marker marker = userMarkers.get(userId);
            if(marker != null) {
                marker.remove();
                userMarkers.remove(userId);
            }
        }
    }

    /**
     * Picks the location, centers the camera on it and refreshes. A logged-in user's coordinates
     * come first, with saved preferences used when both are zero; signed-out users use preferences
     * only. With no location the error is shown at zoom 1 in bubble mode, otherwise zoom 12 in
     * marker mode. Both zooms lie outside the 6 to 9.5 band that onCameraIdle snaps out of.
     */
    private void moveCamera() {
        if(ProtectedActivity.loggedIn && FirebaseBaseActivity.user != null) {
            latitude = FirebaseBaseActivity.user.lat;
            longitude = FirebaseBaseActivity.user.lng;
            if(latitude == 0d && longitude == 0d) {
                latitude = Prefs.getDouble(activity, "prefLocationLat", 0d);
                longitude = Prefs.getDouble(activity, "prefLocationLng", 0d);
            }
        } else {
            latitude = Prefs.getDouble(activity, "prefLocationLat", 0d);
            longitude = Prefs.getDouble(activity, "prefLocationLng", 0d);
        }

        float baseZoom = 12f;
        mapMode = 0;

        if(latitude == 0d && longitude == 0d) { showLocationError(); baseZoom = 1f; mapMode = 1; }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(baseZoom).tilt(tilt).build());

        googleMap.moveCamera(cameraUpdate);
        // Called directly so mode, markers and overlay follow the new position at once.
        onCameraIdle();
    }

    /**
     * Searches around the current camera target, not the stored location. The point is recorded
     * before the request, so its area already counts as searched; LocationRequest2 fills the
     * point's userCount, and on completion bubbles are redrawn when it is positive. Gestures stay
     * locked until showIdleState runs in the callback, and that happens only while the fragment is
     * added.
     */
    private void searchNearby() {
        AnalyticsHelper.logEvent(activity, "map_search");
        latitude = googleMap.getCameraPosition().target.latitude;
        longitude = googleMap.getCameraPosition().target.longitude;

        if(latitude == 0d && longitude == 0d) showIdleState();
        else {
            showSearchingState();
            searchingOverlay.setVisibility(View.GONE);

            final LocationPoint point = new LocationPoint(new LatLng(latitude, longitude));

            // While the request runs the point has userCount 0, so refreshMarkers skips its
            // bubble.
            clusters.add(point);

            LocationRequest2 request = new LocationRequest2(activity, latitude, longitude, point);
            request.run(new Task.Callback() {
                @Override
                public void onComplete() {
                    if(isAdded()) {
                        if(point != null && point.userCount > 0) {
                            // Counts above 10 are scaled up and get a random last digit
                            if (point.userCount > 10) {
                                // For example, 23 becomes a value from 230 to 239.
                                int digit = (int) (Math.random() * 10);
                                point.userCount = point.userCount * 10 + digit;
                            }

                            refreshMarkers();
                        }

                        showIdleState();
                    }
                }
            });
        }
    }

    /**
     * Freezes scrolling and zooming so the camera target cannot move while a search is running.
     */
    private void showSearchingState() {
        searchingLayer.setVisibility(View.VISIBLE);
        searchingOverlay.setVisibility(View.GONE);
        myLocationButton.setVisibility(View.GONE);

        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Restores scroll and zoom; tilt gestures stay off, and the search overlay is left for
     * onCameraIdle to decide.
     */
    private void showIdleState() {
        searchingLayer.setVisibility(View.GONE);
        myLocationButton.setVisibility(View.VISIBLE);

        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Adds a default marker at the logged-in user's position, posted to the main looper. It is
     * skipped when either coordinate is zero. The marker is not kept in any map here, so onPause
     * does not remove it. Also overwrites the latitude and longitude fields.
     */
    private void showMyLocationMarker() {
        if(ProtectedActivity.loggedIn && FirebaseBaseActivity.user != null) {
            latitude = FirebaseBaseActivity.user.lat;
            longitude = FirebaseBaseActivity.user.lng;
            if(FirebaseBaseActivity.user.lat != 0 && FirebaseBaseActivity.user.lng != 0) {
                Handler handlerFiltered = new Handler(Looper.getMainLooper());
                handlerFiltered.post(new Runnable() {
                    @Override
                    public void run() {
                        // Coordinates are read again when the post runs, not when it was queued.
                        LatLng position = new LatLng(FirebaseBaseActivity.user.lat, FirebaseBaseActivity.user.lng);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.defaultMarker(210))
                                .position(position);
                        googleMap.addMarker(markerOptions);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the overlays for the current mode. Mode 0 clears every bubble, drops user markers
     * and circles outside the visible bounds, then adds a placeholder marker and starts a photo
     * load for each cached user in view that is not shown yet. Mode 1 clears all user markers and
     * circles and adds a bubble for each searched point with a count. Returns early when the map
     * or its visible region is not available.
     */
    private void refreshMarkers() {
        if(googleMap == null || googleMap.getProjection().getVisibleRegion() == null) return;
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        if(mapMode == 0) {
            for (Map.Entry<String, Marker> entry : clusterMarkers.entrySet()) {
                Marker marker = entry.getValue();
                marker.remove();
            }
            clusterMarkers.clear();

            // Ids are collected first and removed after the loop, since removing from a HashMap
            // while iterating its entrySet throws ConcurrentModificationException.
            List<String> toRemoveMarker = new SafeList<>();
            for (Map.Entry<String, Marker> entry : userMarkers.entrySet()) {
                Marker marker = entry.getValue();
                if(!bounds.contains(marker.getPosition())) { marker.remove(); toRemoveMarker.add(entry.getKey()); }
            }

            for(String id : toRemoveMarker) userMarkers.remove(id);

            List<String> toRemoveCircle = new SafeList<>();

            for (Map.Entry<String, Circle> entry : clusterCircles.entrySet()) {
                Circle circle = entry.getValue();
                if(!bounds.contains(circle.getCenter())) { circle.remove(); toRemoveCircle.add(entry.getKey()); }
            }

            for(String id : toRemoveCircle) clusterCircles.remove(id);

            for (int i = 0; i < FirebaseBaseActivity.mapUserCache.size(); i++) {
                UserProfile profile = FirebaseBaseActivity.mapUserCache.get(i);
                LatLng latLng = new LatLng(profile.lat, profile.lng);

                // Skips users with either coordinate at zero, empty ids and users already shown,
                // so each idle adds only new markers.
                if(latLng.latitude != 0d && latLng.longitude != 0d && !profile.id.isEmpty() && !userMarkers.containsKey(profile.id)) {
                    if(bounds.contains(latLng)) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(latLng);

                        // Default marker is a placeholder that the photo target later replaces.
                        userMarkers.put(profile.id, googleMap.addMarker(markerOptions));

                        updateUserMarker(profile.id, latLng);
                    }

                    // Stops scanning once 50 user markers exist; the check runs only after an
                    // eligible profile, whether or not it was in view.
                    if(userMarkers.size() >= 50) break;
                }
            }
        } else if(mapMode == 1) {
            for (Map.Entry<String, Marker> entry : userMarkers.entrySet()) {
                Marker marker = entry.getValue();
                marker.remove();
            }
            userMarkers.clear();

            for (Map.Entry<String, Circle> entry : clusterCircles.entrySet()) {
                Circle circle = entry.getValue();
                circle.remove();
            }
            clusterCircles.clear();

            for(LocationPoint point : clusters) {
                // Only clusters whose search returned results get a bubble. Clusters still
                // searching have userCount 0 and are skipped.
                if(!clusterMarkers.containsKey(point.key) && point.userCount > 0) addClusterMarker(point);
            }
        }
    }

    /**
     * Composes one count bubble off the main thread and adds it on the main looper, keyed by the
     * point's key. Points at (0, 0) are skipped. The marker is placed one degree of latitude south
     * of the point. The count is drawn in white with the typewriter font asset.
     */
    public void addClusterMarker(final LocationPoint point) {
        BackgroundRunner.execute(new BackgroundRunner.Task() {
            @Override
            public void run() {
                if(!isAdded() || activity == null) return;
                if(point.location.latitude == 0d && point.location.longitude == 0d) return;

                final LatLng position = new LatLng(point.location.latitude - 1, point.location.longitude);

                int width = DisplayUtils.dpToPx(getContext(), 100);
                int height = DisplayUtils.dpToPx(getContext(), 100);

                Bitmap bubbleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas bubbleCanvas = new Canvas(bubbleBitmap);
                Paint paintAdd = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintAdd.setFilterBitmap(true);
                paintAdd.setAntiAlias(true);
                paintAdd.setDither(true);
                // Drawn under the lock that onPause recycles the cached bubble under.
                synchronized (MapFragment.this) {
                    bubbleCanvas.drawBitmap(createBubbleBitmap(width, height), 0, 0, paintAdd);
                }

                paintAdd.setColor(Color.WHITE);
                paintAdd.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MonospaceTypewriter.ttf"));
                // Text size steps down with the digit count: 7 gives 136, 45 gives 96, 230 gives
                // 76, 4500 gives 64 and 12000 gives 52.
                paintAdd.setTextSize(point.userCount < 10 ? 136 : point.userCount < 100 ? 96 : point.userCount < 1000 ? 76 : point.userCount < 10000 ? 64 : 52);
                String text = String.valueOf(point.userCount);
                Rect bounds = new Rect();
                paintAdd.getTextBounds(text, 0, text.length(), bounds);
                float widthFloat = paintAdd.measureText(text);
                // top is negative above the baseline and bottom small below it, so with top -100
                // and bottom 2 this is 98.
                float heightFloat = Math.abs(bounds.top + bounds.bottom);
                // Centered across by the measured width; vertically the baseline sits half the
                // text height below the middle of the body, e.g. 120 + 49 for a 300 px bubble.
                bubbleCanvas.drawText(text, (width / 2) - (widthFloat / 2), (bubbleBitmap.getHeight() * bubbleRatio / 2) + (heightFloat / 2), paintAdd);

                final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bubbleBitmap);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The marker is added only if the fragment is still attached when the post
                        // runs.
                        if(isAdded()) {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(position).title("").icon(descriptor);
                            clusterMarkers.put(point.key, googleMap.addMarker(markerOptions));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap _googleMap) {
        googleMap = _googleMap;

        googleMap.setMapType(4);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(activity));

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Opens the profile of the user whose id is in the marker title, only while the
                // activity is visible.
                if(activity.visible) {
                    AnalyticsHelper.logEvent(activity, "map_marker_click_people_infowindow");
                    marker.hideInfoWindow();

                    Bundle arguments = new Bundle();
                    arguments.putString("userId", marker.getTitle());

                    Intent intent = activity.createIntent(ProfileActivity.class, arguments);
                    activity.startActivity(intent);
                }
            }
        });

        // Passes false here; the my-location button passes true.
        if(ProtectedActivity.loggedIn) runWithPermissionCheck(false, refreshListener);

        showMyLocationMarker();
        moveCamera();
        searchNearby();
    }

    // Switches between user markers and cluster bubbles by zoom, then shows the search overlay outside searched areas
    @Override
    public void onCameraIdle() {
        // Zooms strictly between 6 and 9.5 form a band the camera is pushed out of. In marker
        // mode, zooming out from 12 to 8 jumps to 6 and switches to bubbles; in bubble mode,
        // zooming in from 6 to 7 jumps to 9.5 and switches back. Zooms at or below 6 or at or
        // above 9.5 leave the mode unchanged. If the move fires another idle, the new zoom lies
        // outside the band, so there is no second snap.
        CameraPosition position = googleMap.getCameraPosition();

        float clusterConstraint = 9.5f;

        if(mapMode == 0 && position.zoom < clusterConstraint && position.zoom > 6f) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(position.target.latitude, position.target.longitude)).tilt(tilt).zoom(6f).build());
            googleMap.moveCamera(cameraUpdate);
            mapMode = 1;
        } else if(mapMode == 1 && position.zoom < clusterConstraint && position.zoom > 6f) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(position.target.latitude, position.target.longitude)).tilt(tilt).zoom(clusterConstraint).build());
            googleMap.moveCamera(cameraUpdate);
            mapMode = 0;
        }

        refreshMarkers();

        double latitude = googleMap.getCameraPosition().target.latitude;
        double longitude = googleMap.getCameraPosition().target.longitude;

        boolean outsideClusters = true;

        // A target counts as searched when it lies strictly within ±queryDistance degrees of any
        // point on both axes; with 0.1 around (-23.5, -46.6), latitudes between -23.6 and -23.4
        // qualify.
        for(LocationPoint point : clusters) {
            if(latitude > point.location.latitude - queryDistance && latitude < point.location.latitude + queryDistance && longitude > point.location.longitude - queryDistance && longitude < point.location.longitude + queryDistance) { outsideClusters = false; break; }
        }

        // With no location there is nothing to search, so the overlay stays hidden.
        if(latitude == 0d && longitude == 0d) outsideClusters = false;

        if(outsideClusters) {
            searchingOverlay.setVisibility(View.VISIBLE);
        } else {
            searchingOverlay.setVisibility(View.GONE);
        }
    }

    // Random offset picked once and reused for all user markers
    public double getLatOffset() {
        // Math.random gives [0, 1), so the offset lies in [-0.005, 0.005).
        if(latOffset == unsetCoord) latOffset = ((Math.random()) * 2 - 1) / 200d;
        return latOffset;
    }

    /**
     * Drawn separately from the latitude offset, so the two usually differ.
     */
    public double getLngOffset() {
        if(lngOffset == unsetCoord) lngOffset = ((Math.random()) * 2 - 1) / 200d;
        return lngOffset;
    }

    @Override
    public void onClick(View view) {
        if(view.equals(searchButton)) { //Search
            searchingOverlay.setVisibility(View.GONE);
            searchNearby();
        } else if(view.equals(myLocationButton)) { //My Location
            if(ProtectedActivity.loggedIn && FirebaseBaseActivity.user != null) {
                latitude = FirebaseBaseActivity.user.lat;
                longitude = FirebaseBaseActivity.user.lng;
            } else {
                latitude = Prefs.getDouble(activity, "prefLocationLat", 0d);
                longitude = Prefs.getDouble(activity, "prefLocationLng", 0d);
            }
            if(latitude == 0d && longitude == 0d) runWithPermissionCheck(true, refreshListener);
            else moveCamera();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mapView != null) mapView.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Half-width of a searched area in degrees, used by the overlay check in onCameraIdle().
        queryDistance = activity.remoteConfig.getDouble("query_map_default_coorddistance");

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_map, container, false);

        searchingLayer = (ViewGroup) view.findViewById(R.id.vgSearching);
        searchingLayer.setVisibility(View.GONE);
        searchingOverlay = (ViewGroup) view.findViewById(R.id.vgSearchingOverlay);
        searchingOverlay.setVisibility(View.GONE);

        searchButton = (FancyButton) view.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);
        myLocationButton = (ImageButton) view.findViewById(R.id.btnMyLocation);
        myLocationButton.setOnClickListener(this);
        myLocationButton.setVisibility(View.VISIBLE);

        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        refreshListener = new Action() {
            @Override
            public void call() {
                if(isAdded()) {
                    showMyLocationMarker();
                    moveCamera();
                }
            }
        };

        // Empties the shared static user cache, so refreshMarkers shows no users until it is
        // filled again.
        FirebaseBaseActivity.mapUserCache.clear();

        try {
            // Initializes the Maps library so BitmapDescriptorFactory can be used before the map
            // is ready; a failure is reported rather than thrown.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
        if(googleMap != null) googleMap.setInfoWindowAdapter(null);
    }

    @Override
	public void onLowMemory() {
        super.onLowMemory();
        if(mapView != null) mapView.onLowMemory();
	}

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();

        // The cached bitmaps are recycled here, under the lock that background drawing holds.
        // createBubbleBitmap and createMarkerBitmap rebuild them on next use.
        synchronized (this) {
            if(bubbleBitmap != null) {
                bubbleBitmap.recycle();
                bubbleBitmap = null;
            }

            if(maleMarkerBitmap != null) {
                maleMarkerBitmap.recycle();
                maleMarkerBitmap = null;
            }

            if(femaleMarkerBitmap != null) {
                femaleMarkerBitmap.recycle();
                femaleMarkerBitmap = null;
            }
        }

        // The markers leave the map with their entries; onResume puts them back.
        for (Marker marker : userMarkers.values()) marker.remove();
        for (Marker marker : clusterMarkers.values()) marker.remove();
        for (Circle circle : clusterCircles.values()) circle.remove();
        // Clearing pendingPhotos releases the only references this class kept to in-flight
        // targets.
        pendingPhotos.clear();
        userMarkers.clear();
        clusterMarkers.clear();
        clusterCircles.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
        refreshMarkers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) mapView.onStop();
    }
}
