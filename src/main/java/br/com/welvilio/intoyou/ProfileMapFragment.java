/*
 * Shows one user's approximate position on a Google Map. The camera, a 250 m circle and a photo
 * marker all use the user's coordinates plus a random offset per axis, drawn once and reused. The
 * marker icon is composed on a canvas from a gender-based pin image, with the primary photo (or a
 * placeholder) cropped into a circle inside it and delivered by Picasso into a Target. user and
 * interactive are set only by newInstance, so a fragment created any other way has no user, and
 * onMapReady then sends the app to the main screen. The fragment forwards its lifecycle calls to
 * the MapView.
 */
package br.com.welvilio.intoyou;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvilio.intoyou.base.fragment.BaseFragment;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.DisplayUtils;
import br.com.welvilio.intoyou.util.ListFinder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class ProfileMapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Stored as a field, not in the arguments Bundle, so it is null when the fragment is recreated
     * without newInstance.
     */
    private UserProfile user;
    private GoogleMap map;
    private boolean interactive;

    /**
     * Serves both as the initial camera zoom and as cycleZoom's state. Any value other than 1, 6
     * or 12 would leave each cycle animating to the same zoom.
     */
    private float zoom = 12f;
    private float tilt = 67f;

    /**
     * Sentinel for a jitter not yet drawn. It lies far outside the [-0.005, 0.005) range a real
     * jitter can take.
     */
    private final double noValue = -99d;
    private double latJitter = noValue;
    private double lngJitter = noValue;

    private MapView mapView;
    private Handler zoomHandler = new Handler();
    private Target marker;
    /**
     * Keeps a strong reference to each Target so it stays reachable until Picasso delivers the
     * bitmap.
     */
    private List<Target> markerTargets = new SafeList<>();

    /**
     * A public no-argument constructor lets the framework recreate the fragment. That path leaves
     * user null.
     */
    public ProfileMapFragment(){}

    public static ProfileMapFragment newInstance(UserProfile user, boolean interactive) {
        Bundle args = new Bundle();
        ProfileMapFragment mapFragment = new ProfileMapFragment();
        mapFragment.setArguments(args);
        // user and interactive bypass the arguments Bundle and are set directly on the instance.
        mapFragment.user = user;
        mapFragment.interactive = interactive;
        return mapFragment;
    }

    // Random offset in [-0.005, 0.005), computed once
    public double getLatJitter() {
        // For example, Math.random() 0.75 gives (1.5 - 1) / 200 = 0.0025 degrees. Caching the
        // value keeps the camera, circle and marker on the same point.
        if(latJitter == noValue)
            latJitter = ( Math.random() * 2.0 - 1.0) / 200;
        return latJitter;
    }

    public double getLngJitter() {
        // The same draw-once rule as the latitude jitter, kept independent so each axis gets its
        // own offset.
        if(lngJitter == noValue)
            lngJitter = ( Math.random() * 2.0 - 1.0) / 200;
        return lngJitter;
    }

    /**
     * Every 4000 ms the zoom steps 12 → 1 → 6 → 12. Each run posts the next one, so the cycle
     * keeps going until onDestroy removes it.
     */
    public void cycleZoom(){

        zoomHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // From the initial 12 the sequence runs 1, 6, 12, 1, and so on.
                if(zoom == 1f)
                    zoom = 6f;
                else if(zoom == 6f)
                    zoom = 12f;
                else if(zoom == 12f)
                    zoom = 1f;

                CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(zoom);
                // map is already set, because the cycle starts only from onMapReady after map is
                // assigned.
                map.animateCamera(zoomUpdate);

                // Schedules the next step 4000 ms later.
                cycleZoom();
            }
        }, 4000);
    }

    private Target createMarkerTarget(final int gender, final LatLng latLng) {

        Target markerTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

                // Skips drawing when the fragment is detached, since dp conversion and resources
                // need a context.
                if(getContext() != null) {

                    // A 100 dp square. At a density of 2, for example, that is 200 by 200 px.
                    int markerWidth = DisplayUtils.dpToPx(getContext(),100);
                    int markerHeight = DisplayUtils.dpToPx(getContext(),100);

                    Bitmap markerBitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
                    Canvas markerCanvas = new Canvas(markerBitmap);
                    Paint markerPaint = new Paint();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes the pin at a third of each dimension. It is then stretched to fill
                    // the marker rectangle.
                    options.inSampleSize = 3;

                    int markerResource = gender == 2 ? R.drawable.img_marker_female : R.drawable.img_marker_male;
                    Bitmap marker = BitmapFactory.decodeResource(getResources(), markerResource, options);
                    markerCanvas.drawBitmap(marker, null, new Rect(0, 0, markerWidth, markerHeight), markerPaint);

                    // Create scaled and cropped profile photo to fit marker
                    Bitmap mBitmap = cropSquare(bitmap, 150, 150);
                    // A transparent bitmap the size of the 150 px crop, used for the circular
                    // mask.
                    Bitmap mCircleBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas mCanvas = new Canvas(mCircleBitmap);
                    Rect mRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                    Paint mPaint = new Paint();

                    // Draws an opaque disc first. SRC_IN then keeps the photo's pixels only inside
                    // it. With 150 px the disc has centre (75, 75) and radius 75.
                    mCanvas.drawCircle(mBitmap.getWidth() / 2, mBitmap.getHeight() / 2, mBitmap.getWidth() / 2, mPaint);
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    mCanvas.drawBitmap(mBitmap, mRect, mRect, mPaint);

                    // With a 200 px marker this gives x from 40 to 160 and y from 10 to 130, a 120
                    // px square in the upper part of the pin.
                    int xMin = markerWidth / 5;
                    int xMax = markerWidth * 4 / 5;
                    int yMin = markerHeight / 20;
                    int yMax = markerHeight * 3 / 5 + yMin;

                    markerCanvas.drawBitmap(mCircleBitmap, null, new Rect(xMin, yMin, xMax, yMax), markerPaint);

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(markerBitmap);
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(icon);

                    // Each loaded bitmap adds one marker to the map.
                    map.addMarker(markerOptions);
                }

            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        return markerTarget;
    }

    private void drawMarkerWithinCircle(){

        CircleOptions circleOptions = new CircleOptions();
        // Uses the cached jitter, so the circle is centred on the same point as the camera and the
        // marker.
        circleOptions.center(new LatLng(user.lat + getLatJitter(), user.lng + getLngJitter()));
        // Radius in metres.
        circleOptions.radius(250.0);
        circleOptions.strokeWidth(5.0F).strokeColor(AppConstants.colorBlueStrong).fillColor(AppConstants.colorBlueSoft);

        map.addCircle(circleOptions);

        marker = createMarkerTarget(user.gender, new LatLng(user.lat + getLatJitter(), user.lng + getLngJitter()));
        // The Target is referenced both from the field and from the list, so it is not collected
        // mid-load.
        markerTargets.add(marker);

        Photo primary = ListFinder.findPrimaryPhoto(user.listPictures);

        if(primary != null) {
            // NO_CACHE and NO_STORE make Picasso skip its memory cache on read and not keep the
            // result there.
            ImageLoader.getPicasso(getContext())
                    .load(Uri.parse(primary.url))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(marker);
        }
        else{

            int placeholderResource = user.gender == 2 ? R.drawable.img_portrait_female : R.drawable.img_portrait_male;

            ImageLoader.getPicasso(getContext())
                    .load(BitmapUtils.emptyUri())
                    .placeholder(placeholderResource)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(marker);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;
        // 4 is GoogleMap.MAP_TYPE_HYBRID.
        this.map.setMapType(4);

        if(user == null){

            // Something went wrong, return to main activity

            activity.goToMainActivity();
        }
        else{

            // Disable user interaction with the map
            if(interactive) {

                // The interactive flag turns gestures off here; this branch is the one that runs
                // the zoom animation.
                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setScrollGesturesEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(false);
            }
            else{

                // Enable user interaction with the map
                map.getUiSettings().setTiltGesturesEnabled(true);
                // The non-interactive case turns on gestures and adds zoom buttons.
                map.getUiSettings().setScrollGesturesEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
            }

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder()
                    .target(new LatLng(user.lat + getLatJitter(), user.lng + getLngJitter()))
                    .zoom(zoom)
                    .tilt(tilt).build());

            // Placed without animation. The first zoom step follows 4000 ms later when cycling.
            map.moveCamera(cameraUpdate);

            if(interactive)cycleZoom();

            drawMarkerWithinCircle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is only assigned in onCreateView, which runs after onCreate, so the MapView
        // receives its onCreate there instead.
        if(mapView != null)mapView.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // Asynchronous: onMapReady runs later, and only then do the camera, circle and marker
        // appear.
        mapView.getMapAsync(this);

        try {
            // A failure is reported to Firebase Crash, and the view is still returned.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending zoom runnable so the cycle stops touching the map after destruction.
        zoomHandler.removeCallbacksAndMessages(null);
        if(mapView != null)mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView != null)mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null)mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapView != null)mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null)mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mapView != null)mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mapView != null)mapView.onStop();
    }

    /**
     * Crops the centred square, then scales it. For example, 400x300 takes x from 50 with side
     * 300, then scales that square to width by height. Unequal width and height would stretch the
     * result.
     */
    public static Bitmap cropSquare(Bitmap source, int width, int height) {

        Bitmap output;

        if(source.getWidth() >= source.getHeight()) {

            output = Bitmap.createBitmap(
                    source,
                    source.getWidth() / 2 - source.getHeight() / 2,
                    0,
                    source.getHeight(),
                    source.getHeight()
            );
        }
        else {

            output = Bitmap.createBitmap(
                    source,
                    0,
                    source.getHeight() / 2 - source.getWidth() / 2,
                    source.getWidth(),
                    source.getWidth()
            );
        }

        // Filtering is on, so the scaled image is smoothed.
        output = Bitmap.createScaledBitmap(output, width, height, true);

        return output;
    }}
