/*
 * Runs each server call on a background task and, on the main thread, merges returned users,
 * posts, likes and activities into the caches statically imported from ProtectedActivity before
 * notifying a listener. Every public method wraps its Retrofit call in a DataLoader, whose load()
 * runs in RequestTask.doInBackground and calls getService. getService builds one ApiService on
 * first use, with TLS trust limited to a certificate read from the app assets. RequestTask turns
 * the HTTP body, repeated timeouts or any other exception into a BaseResponse or null. The
 * wrapping listeners then merge the data and forward a value only while the activity is visible or
 * BaseService is running.
 */
package br.com.welvilio.intoyou.api;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.BaseActivity;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.service.BaseService;
import br.com.welvilio.intoyou.model.LocationPoint;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.Comment;
import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.model.response.ActivityResponse;
import br.com.welvilio.intoyou.model.response.BaseResponse;
import br.com.welvilio.intoyou.model.response.DistanceUsersResponse;
import br.com.welvilio.intoyou.model.response.FeedResponse;
import br.com.welvilio.intoyou.model.response.ImageResponse;
import br.com.welvilio.intoyou.model.response.LikeListResponse;
import br.com.welvilio.intoyou.model.response.NearbyUsersResponse;
import br.com.welvilio.intoyou.model.response.PhotoRef;
import br.com.welvilio.intoyou.model.response.Picture;
import br.com.welvilio.intoyou.model.response.PostDetail;
import br.com.welvilio.intoyou.model.response.UserBrowseResponse;
import br.com.welvilio.intoyou.model.response.UserIdList;
import br.com.welvilio.intoyou.model.response.UserListResponse;
import br.com.welvilio.intoyou.model.response.UserListResponse2;
import br.com.welvilio.intoyou.model.response.UserProfileResponse;
import br.com.welvilio.intoyou.model.response.UserSearchResponse;
import br.com.welvilio.intoyou.network.task.DistanceRequest;
import br.com.welvilio.intoyou.network.task.TimestampRequest;
import br.com.welvilio.intoyou.network.task.TimedRequest;
import br.com.welvilio.intoyou.util.EntityMerger;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.ServerClock;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import static br.com.welvilio.intoyou.base.ProtectedActivity.chatCache;
import static br.com.welvilio.intoyou.base.ProtectedActivity.recentUserCache;
import static br.com.welvilio.intoyou.base.ProtectedActivity.crushCache;
import static br.com.welvilio.intoyou.base.ProtectedActivity.nearbyCache;
import static br.com.welvilio.intoyou.base.ProtectedActivity.favoriteCache;
import static br.com.welvilio.intoyou.base.ProtectedActivity.mapUserCache;
import static br.com.welvilio.intoyou.base.ProtectedActivity.user;

/**
 * Each instance keeps its own service field, so the ApiService is built once per ServerClient
 * instance and reused by every later request made through that instance.
 */
public class ServerClient {

    /**
     * Builds the ApiService the first time it is needed. It loads the asset certificate into an
     * empty in-memory KeyStore and derives an SSLContext from that KeyStore, so TLS handshakes
     * validate the server chain against that single entry rather than the platform's default trust
     * store. It is called from inside each DataLoader.load(), so the asset read and client
     * construction happen on the AsyncTask background thread, not on the caller's thread.
     */
    private ApiService getService(Context context)throws Exception
    {
        // Later calls skip the whole setup and return the already created service.
        if (service==null) {
            //Security
            InputStream inputStream = context.getResources().getAssets().open("cert/1516497331.cert");

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The asset stream is parsed as one X.509 certificate; a missing file or an unparsable
            // one throws here, and RequestTask converts that exception into an error BaseResponse.
            Certificate ca = cf.generateCertificate(inputStream);

            // KeyStore
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream initialises an empty KeyStore, which is required before
            // setCertificateEntry; an uninitialised KeyStore would throw KeyStoreException.
            keyStore.load(null, null);
            // The alias "ca" is the only entry, so it is the only trust anchor the factory sees.
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The factory is initialised from this KeyStore alone, so trust decisions come only
            // from its entries.
            trustManagerFactory.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom lets
            // the provider use its default.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            //Cert
            X509TrustManager x509TrustManager = null;
            // OkHttp's sslSocketFactory overload needs the X509TrustManager explicitly, so the
            // first one returned by the factory is picked out of the array.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if(trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager)trustManager;
                    break;
                }
            }

            //Client
            if (x509TrustManager!=null) {
                // Connect, read and write each allow 20000 ms (20 seconds). A read that runs past
                // that throws SocketTimeoutException, which RequestTask catches and retries.
                final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager)
                        .connectTimeout(20000, TimeUnit.MILLISECONDS)
                        .readTimeout(20000, TimeUnit.MILLISECONDS)
                        .writeTimeout(20000, TimeUnit.MILLISECONDS)
                        .build();

                //Adapter
                service =
                        new Retrofit.Builder().client(okHttpClient)
                                .baseUrl(context.getString(R.string.server_base_url))
                                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                                .build()
                                .create(ApiService.class);
            }
        }

        // Returns the field, so the Retrofit client is created once and reused.
        return service;
    }

    /**
     * Creates a fresh RequestTask per call, because an AsyncTask instance can be executed only
     * once. AsyncTask.execute() uses the default serial executor, so requests queue one after
     * another on a single background thread.
     */
    private void executeRequest(Context context, DataLoader loader, ResultCallback callback)
    {
        RequestTask requestTask = new RequestTask(context, loader, callback);
        requestTask.execute();
    }

    private ApiService service;

    /**
     * The caller's callback gets the raw result from RequestTask directly: a BaseResponse, an
     * error BaseResponse or null. It is called whether or not any screen is visible.
     */
    public void updateRewardFeaturedBg(Context context, String userProfileId, long timeStamp, ResultCallback callback)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                return getService(context).updateUserRewardFeaturedBg(userProfileId, timeStamp).execute();
            }
        }, callback);
    }

    /**
     * A BaseService is passed as the Context. On success the listener gets only
     * response.getUser(), which is not merged into any cache. Both paths are dropped once
     * BaseService.isRunning() is false.
     */
    public void loadUserProfile(final BaseService service, final String userProfileId, final ResultCallback callback)
    {
        executeRequest(service, new DataLoader() {
            @Override
            public Response<UserProfileResponse> load() throws Exception {
                return getService(service).selectUserComplete(userProfileId).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Error BaseResponses and nulls fail this instanceof check and reach the listener
                // as null.
                if (result != null && result instanceof UserProfileResponse) {
                    UserProfileResponse response = ((UserProfileResponse) result);
                    if (service != null && BaseService.isRunning())
                        callback.onResult(response.getUser());
                } else if (service != null && BaseService.isRunning()) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Merges the nearby users into chatCache and nearbyCache and stores the largest distance. On
     * success the listener gets null and is expected to read nearbyCache. A null or error result
     * is dropped silently, so the listener is not called at all.
     */
    public void loadUsersCloseToMe(final BaseActivity activity, final int genderHerHim, final int ageRangeMinHerHim, final int ageRangeMaxHerHim, final double latitude, final double longitude, final double distance, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<NearbyUsersResponse> load() throws Exception {
                // The timestamp is read from ServerClock when the request runs on the background
                // thread, not when loadUsersCloseToMe is called.
                long now = ServerClock.now();
                return getService(activity).selectUsersCloseToMe(now, distance, genderHerHim, ageRangeMinHerHim, ageRangeMaxHerHim, latitude, longitude).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object responseObj) {
                if (responseObj!=null && responseObj instanceof NearbyUsersResponse) {
                    NearbyUsersResponse response = (NearbyUsersResponse) responseObj;
                    // chatCache gets the deepClone result and nearbyCache gets the response object
                    // itself, so the two caches are not filled with the same instance.
                    for (final UserProfile sourceUser : response.getListUsers()) {
                        EntityMerger.mergeProfileInto((UserProfile) sourceUser.deepClone(), chatCache);
                        EntityMerger.mergeProfileInto(sourceUser, nearbyCache);
                    }
                    // The shuffle comes after the merge so newly merged users are mixed in. The
                    // order of nearbyCache changes on every successful load.
                    Collections.shuffle(nearbyCache);
                    // The response's largest distance is stored through DistanceRequest before the
                    // visibility check, so it is saved even when the activity is hidden.
                    DistanceRequest.saveLastDistance(activity, response.getLargestDistance());
                    // The listener receives null; the fresh data is only in the caches.
                    if (activity != null && activity.visible)
                        callback.onResult(null);
                }
            }
        });
    }

    /**
     * The whole result is ignored when locationPoint is null, including the cache merges, so
     * callers must pass a LocationPoint for the map cache to fill.
     */
    public void loadMapUsers(final BaseActivity activity, final double latitude, final double longitude, final LocationPoint locationPoint, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<DistanceUsersResponse> load() throws Exception {
                int genderHerHim;
                // The gender filter comes from the logged-in user if one exists; otherwise the
                // "prefGenderInterested" preference is used, defaulting to 0.
                if (ProtectedActivity.user != null) {
                    genderHerHim = ProtectedActivity.user.genderHerHim;
                } else {
                    genderHerHim = Prefs.getInt(activity, "prefGenderInterested", 0);
                }
                return getService(activity).selectUsersMap(latitude, longitude, genderHerHim ).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object responseObj) {
                // An error BaseResponse fails the instanceof test, so failures leave mapUserCache,
                // chatCache and locationPoint untouched and the listener is not called.
                if (responseObj!=null && locationPoint!=null && responseObj instanceof DistanceUsersResponse) {
                    DistanceUsersResponse response = (DistanceUsersResponse) responseObj;
                    for (final UserProfile sourceUser : response.getListUsers()) {
                        EntityMerger.mergeProfileInto((UserProfile) sourceUser.deepClone(), chatCache);
                        EntityMerger.mergeProfileInto(sourceUser, mapUserCache);
                    }
                    // userCount becomes the count of users returned, for example 12 users gives
                    // 12, and 0 for an empty list.
                    locationPoint.userCount = response.getListUsers().size();
                    // Unlike most loaders here, the listener receives the list of users itself
                    // rather than null.
                    if (activity!=null && activity.visible)
                        callback.onResult(response.getListUsers());
                }
            }
        });
    }

    /**
     * Fetches the same selectUserComplete endpoint as loadUserProfile, but merges the profile into
     * the shared data. Any failure sends the user back to the main screen instead of returning
     * null.
     */
    public void loadCompleteProfile(final FirebaseBaseActivity activity, final String userId, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<UserProfileResponse> load() throws Exception {
                return getService(activity).selectUserComplete( userId ).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object responseObj) {
                if (responseObj!=null && responseObj instanceof UserProfileResponse) {
                    UserProfileResponse response = ((UserProfileResponse) responseObj);
                    // The listener gets the merged UserProfile returned by mergeProfile, not the
                    // raw response object. The commenting users are merged into chatCache
                    // afterwards.
                    UserProfile userProfile = EntityMerger.mergeProfile(response.getUser());
                    for (UserProfile sourceUser : response.getListCommentUser())
                        EntityMerger.mergeProfileInto(sourceUser, chatCache);
                    if (activity != null && activity.visible)
                        callback.onResult(userProfile);
                } else {
                    // This branch runs for a null result (timeouts exhausted or an empty body) and
                    // for the error BaseResponse built by RequestTask. It shows a toast and
                    // navigates regardless of activity.visible.
                    Toast.makeText(activity, activity.getString(R.string.err_msg_connectserver), Toast.LENGTH_LONG).show();
                    activity.goToMainActivity();
                }
            }
        });
    }

    /**
     * This sends the same request as loadRecentActivities. The differences are that the listener
     * depends on BaseService.isRunning() instead of activity visibility, and that a null or error
     * response reaches it as null.
     */
    public void loadActivities(final BaseService service, final String toId, final ResultCallback callback)
    {
        executeRequest(service, new DataLoader() {
            @Override
            public Response<ActivityResponse> load() throws Exception {
                return getService(service).selectRecentActivitiesForUser(toId).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null && result instanceof ActivityResponse) {
                    ActivityResponse response = (ActivityResponse) result;
                    for (UserProfile sourceUser: response.getListUsers())
                        EntityMerger.mergeProfileInto(sourceUser, chatCache);
                    for (Activity2 sourceActivity: response.getListRecentActivities())
                        EntityMerger.mergeActivity(sourceActivity);

                    if (service != null && BaseService.isRunning()) {
                        callback.onResult(response);
                    }
                } else if (service != null && BaseService.isRunning()) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * The callback gets the raw BaseResponse or null, with no visibility gate.
     */
    public void deletePost(Context context, final String postId, ResultCallback callback)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                return getService(context).deletePost(postId).execute();
            }
        }, callback);
    }

    /**
     * Passing a null callback makes this fire-and-forget: RequestTask.deliverResult skips
     * delivery, and any failure is not reported back.
     */
    public void deleteLike(Context context, final String likeId)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                return getService(context).deleteLike(likeId).execute();
            }
        }, null);
    }

    /**
     * Fire-and-forget like deleteLike; the result is discarded.
     */
    public void deletePicturePost(Context context, final String pictureId)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                return getService(context).deletePicturePost(pictureId).execute();
            }
        }, null);
    }

    /**
     * Fire-and-forget; the server's answer is discarded.
     */
    public void deleteComment(Context context, final String commentId)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                return getService(context).deleteComment(commentId).execute();
            }
        }, null);
    }

    /**
     * Merges users into chatCache and every activity through EntityMerger.mergeActivity, then
     * tells a visible activity with null. Failures are silent here, unlike loadActivities.
     */
    public void loadRecentActivities(final BaseActivity activity, final String toId, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<ActivityResponse> load() throws Exception {
                return getService(activity).selectRecentActivitiesForUser(toId).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null && result instanceof ActivityResponse) {
                    ActivityResponse response = (ActivityResponse) result;
                    for (UserProfile sourceUser: response.getListUsers())
                        EntityMerger.mergeProfileInto(sourceUser, chatCache);
                    for (Activity2 sourceActivity: response.getListRecentActivities())
                        EntityMerger.mergeActivity(sourceActivity);
                    if (activity != null && activity.visible) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * userIds is passed to selectBatchCommentUsers as a single string. Its format is whatever that
     * ApiService method expects; nothing here splits or validates it.
     */
    public void loadCommentUsers(final BaseActivity activity, final String userIds, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<UserListResponse> load() throws Exception {
                return getService(activity).selectBatchCommentUsers( userIds ).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null && result instanceof UserListResponse) {
                    UserListResponse response = ((UserListResponse) result);
                    for (UserProfile sourceUser : response.getListUsers())
                        EntityMerger.mergeProfileInto(sourceUser, chatCache);
                    if (activity != null && activity.visible)
                        callback.onResult(null);
                }
            }
        });
    }

    /**
     * The admirer query reads the static user's genderHerHim directly inside load(), so this
     * request expects a logged-in user to be set before it runs.
     */
    public void loadAdmirers(final BaseActivity activity, final String refId, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<UserSearchResponse> load() throws Exception {
                return getService(activity).selectAdmirersForUser( refId, user.genderHerHim ).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null && result instanceof UserSearchResponse) {
                    UserSearchResponse response = ((UserSearchResponse) result);
                    for (UserProfile sourceUser : response.getListUsers()) {
                        // chatCache gets the clone and crushCache gets the original response
                        // object.
                        EntityMerger.mergeProfileInto((UserProfile) sourceUser.deepClone(), chatCache);
                        EntityMerger.mergeProfileInto(sourceUser, crushCache);
                    }
                    if (activity != null && activity.visible)
                        callback.onResult(null);
                }
            }
        });
    }

    /**
     * Same flow as loadAdmirers, with favoriteCache as the second target; the listener gets null
     * on success and nothing on failure.
     */
    public void loadFavorites(final BaseActivity activity, final String userProfileId, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<UserBrowseResponse> load() throws Exception {
                return getService(activity).selectFavoritesForUser( userProfileId ).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null && result instanceof UserBrowseResponse) {
                    UserBrowseResponse response = ((UserBrowseResponse) result);
                    for (UserProfile sourceUser : response.getListUsers()) {
                        // chatCache gets the clone and favoriteCache gets the original response
                        // object.
                        EntityMerger.mergeProfileInto((UserProfile) sourceUser.deepClone(), chatCache);
                        EntityMerger.mergeProfileInto(sourceUser, favoriteCache);
                    }
                    if (activity != null && activity.visible) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * The caller's callback gets the raw UserIdList, an error BaseResponse or null, with no cache
     * merge and no running check.
     */
    public void loadRemovedUsers(final BaseService service, final String userIds, final ResultCallback callback) {
        executeRequest(service, new DataLoader() {
            @Override
            public Response<UserIdList> load() throws Exception {
                return getService(service).selectBatchRemovedUsers( userIds ).execute();
            }
        }, callback);
    }

    /**
     * Static, so it holds no reference to the enclosing ServerClient. The Context is held through
     * a WeakReference, while the loader and callback are held strongly until the task ends.
     */
    private static class RequestTask extends AsyncTask
    {
        private WeakReference<Context> contextRef;
        private DataLoader loader;
        private ResultCallback callback;

        RequestTask(Context context, DataLoader loader, ResultCallback callback)
        {
            this.contextRef = new WeakReference<>(context);
            this.loader = loader;
            this.callback = callback;
        }

        /**
         * The counter lives on the task, so each request gets its own retry budget.
         */
        int retryCount = 0;

        /**
         * Returns the response body cast to BaseResponse, so every response type used with this
         * task must be a BaseResponse subtype. A mismatch throws ClassCastException, which the
         * generic catch turns into an error response. For timeouts, the first three bump
         * retryCount from 0 to 3 and each triggers a new attempt; the fourth finds 3 < 3 false and
         * returns null. That makes at most four attempts and three toasts. Retrofit returns a null
         * body for non-2xx responses, which also comes back as null.
         */
        private BaseResponse executeWithRetry(Context context, DataLoader loader) {
            try {
                return (BaseResponse) loader.load().body();

            } catch (SocketTimeoutException e) {
                // On timeout, warn the user and retry up to three times
                if (retryCount++ < 3) {
                    // publishProgress makes AsyncTask call onProgressUpdate on the main thread,
                    // which shows the connection toast before the retry starts.
                    publishProgress();
                    return executeWithRetry(context, loader);
                }
                return null;

            } catch (Exception e) {
                // Exceptions other than timeouts are not retried. They become a failed
                // BaseResponse with sucesso false, cdErro "0" and the exception message. Listeners
                // that test for a specific subtype treat it like a failure.
                BaseResponse response = new BaseResponse();
                response.sucesso = false;
                response.cdErro = "0";
                response.msgErro = e.getMessage();
                return response;
            }
        }

        /**
         * Each loader in this class uses the context captured by its enclosing method, so the
         * context passed here is only forwarded to executeWithRetry's recursive retries.
         */
        protected BaseResponse runRequest(Object[] objects)
        {
            return executeWithRetry(contextRef.get(), loader);
        }

        /**
         * A null callback means the caller wanted no result, so delivery is skipped.
         */
        protected void deliverResult(BaseResponse response)
        {
            if (callback!=null)
                callback.onResult(response);
        }

        /**
         * AsyncTask runs onPostExecute on the main thread, so every wrapping listener, including
         * the cache merges and Collections.shuffle, executes on the UI thread.
         */
        @Override
        protected void onPostExecute(Object response)
        {
            deliverResult((BaseResponse) response);
        }

        /**
         * Runs on the background thread; all network I/O and getService setup happen here.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return runRequest(objects);
        }

        /**
         * Called once per timeout retry. It reads the context through the WeakReference for the
         * toast text.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            Toast.makeText(contextRef.get(), contextRef.get().getString(R.string.err_msg_connectserver), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The callback gets the raw result of updateUserDeleteStatus with no visibility check.
     */
    public void updateUserDeleteStatus(final BaseActivity activity, final String userProfileId, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                return getService(activity).updateUserDeleteStatus(userProfileId).execute();
            }
        }, callback);
    }

    /**
     * Fire-and-forget; the feedback result is discarded.
     */
    public void submitFeedback(Context context, final String feedback)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                return getService(context).insertFeedback(feedback).execute();
            }
        }, null);
    }

    public void loadPosts(final BaseActivity activity, final long timeStamp, final ResultCallback callback)
    {
        // The filter is resolved the same way as in loadMapUsers: user first, then the
        // "prefGenderInterested" preference with a default of 0.
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<FeedResponse> load() throws Exception {
                int genderHerHim;
                if (user!=null)
                    genderHerHim = user.genderHerHim;
                else
                    genderHerHim = Prefs.getInt(activity, "prefGenderInterested", 0);
                // The caller's timeStamp is sent as is. The response's last date is stored in
                // TimestampRequest.lastTime in onResult.
                return getService(activity).selectPostsUpdated(timeStamp, genderHerHim).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result!=null && result instanceof FeedResponse) {
                    FeedResponse response = (FeedResponse) result;
                    // Posts are merged before users, and TimestampRequest.lastTime is overwritten from
                    // the response even when the activity is hidden.
                    for (Post sourcePost: response.getListPosts())
                        EntityMerger.mergePost(sourcePost);
                    for (UserProfile sourceUser : response.getListUsers())
                        EntityMerger.mergeProfileInto(sourceUser, chatCache);
                    TimestampRequest.lastTime = response.getLastDate();

                    if (activity != null && activity.visible) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * The gender and age filters come from the logged-in user if one is set. Otherwise they come
     * from preferences, where a missing gender becomes 0 and missing age bounds become -1.
     */
    public void loadUsersAroundTheWorld(final BaseActivity activity, final long time, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<UserListResponse2> load() throws Exception {
                int genderHerHim;
                int ageRangeMinHerHim;
                int ageRangeMaxHerHim;
                if (user != null) {
                    genderHerHim = user.genderHerHim;
                    ageRangeMinHerHim = user.ageRangeMinHerHim;
                    ageRangeMaxHerHim = user.ageRangeMaxHerHim;
                } else {
                    genderHerHim = Prefs.getInt(activity, "prefGenderInterested", 0);
                    // The preference keys start with "pre", unlike "prefGenderInterested"; they
                    // must match whatever writes these values.
                    ageRangeMinHerHim = Prefs.getInt(activity, "preAgeMinInterested", -1);
                    ageRangeMaxHerHim = Prefs.getInt(activity, "preAgeMaxInterested", -1);
                }
                return getService(activity).selectUsersAroundTheWorld( time, genderHerHim, ageRangeMinHerHim, ageRangeMaxHerHim ).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result!=null && result instanceof UserListResponse2) {
                    UserListResponse2 response = (UserListResponse2) result;
                    for (final UserProfile sourceUser: response.getListUsers()) {
                        // chatCache gets the clone and recentUserCache gets the original response
                        // object.
                        EntityMerger.mergeProfileInto( (UserProfile) sourceUser.deepClone(), chatCache );
                        EntityMerger.mergeProfileInto( sourceUser, recentUserCache );
                    }
                    // Like nearbyCache in loadUsersCloseToMe, recentUserCache is reshuffled after every
                    // merge. TimedRequest.lastTime is then replaced from the response.
                    Collections.shuffle(recentUserCache);
                    // The lastDate is stored even when the activity is hidden, before the
                    // visibility check.
                    TimedRequest.lastTime = response.getLastDate();
                    if (activity!=null && activity.visible)
                        callback.onResult(null);
                }
            }
        });
    }

    /**
     * The Picture request is built inside load(), so its construction runs on the background
     * thread. The listener receives whatever RequestTask produced, including null or an error
     * BaseResponse, but only while the activity is visible.
     */
    public void submitPost(final BaseActivity activity, final Photo photo, final String file, final String postId, final String userId, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<ImageResponse> load() throws Exception {
                Picture request = new Picture(photo, file, postId, userId);
                return getService(activity).insertPost(request).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object response) {
                if (activity!=null && activity.visible)
                    callback.onResult(response);
            }
        });
    }

    /**
     * On success the listener gets the Post returned by mergePost; failures and a hidden activity
     * both drop the result silently.
     */
    public void loadPost(final BaseActivity activity, final String postId, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<PostDetail> load() throws Exception {
                return getService(activity).selectPost( postId ).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null  && result instanceof PostDetail) {
                    PostDetail response = ((PostDetail) result);
                    // The listener gets the merged Post returned by mergePost.
                    Post post = EntityMerger.mergePost(response.getPost());
                    for (UserProfile sourceUser : response.getListCommentUser())
                        EntityMerger.mergeProfileInto(sourceUser, chatCache);
                    if (activity!=null  && activity.visible)
                        callback.onResult(post);
                }
            }
        });
    }

    /**
     * Each Like is merged through EntityMerger.mergeLike; the listener then gets null and must
     * read the merged data from wherever mergeLike stores it.
     */
    public void loadLikes(final BaseActivity activity, final String userProfileId, final ResultCallback callback)
    {
        executeRequest(activity, new DataLoader() {
            @Override
            public Response<LikeListResponse> load() throws Exception {
                return getService(activity).selectLikesForUser( userProfileId ).execute();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null && result instanceof LikeListResponse) {
                    LikeListResponse response = (LikeListResponse) result;
                    for (Like sourceLike : response.getListLikes())
                        EntityMerger.mergeLike(sourceLike);
                    if (activity != null && activity.visible)
                        callback.onResult(null);
                }
            }
        });
    }

    /**
     * The model Comment is converted into the request-side Comment type inside load(), so the
     * conversion runs on the background thread. The result is discarded.
     */
    public void submitComment(Context context, final Comment comment)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                        br.com.welvilio.intoyou.model.response.Comment request = new br.com.welvilio.intoyou.model.response.Comment(comment);
                        return getService(context).insertComment( request ).execute();
            }
        }, null);
    }

    /**
     * Same pattern as submitComment for a Like; no listener is notified of the outcome.
     */
    public void submitLike(final Context context, final Like like)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                    br.com.welvilio.intoyou.model.response.Like request = new br.com.welvilio.intoyou.model.response.Like(like);
                    return getService(context).insertLike( request ).execute();
            }
        }, null);
    }

    /**
     * Converts the model Activity2 into its request counterpart and sends it to
     * insertUpdateRecentActivity, discarding the result.
     */
    public void submitRecentActivity(Context context, final Activity2 activity)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                br.com.welvilio.intoyou.model.response.Activity2 request = new br.com.welvilio.intoyou.model.response.Activity2(activity);
                return getService(context).insertUpdateRecentActivity( request ).execute();
            }
        }, null);
    }

    /**
     * Unlike the other submit methods, the caller's callback receives the raw result, including
     * null or an error BaseResponse, with no visibility gate.
     */
    public void submitAbuseReport(Context context, final AbuseReport abuseReport, final ResultCallback callback)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                br.com.welvilio.intoyou.model.response.AbuseReport request = new br.com.welvilio.intoyou.model.response.AbuseReport(abuseReport);
                return getService(context).insertAbuse( request ).execute();
            }
        }, callback);
    }

    /**
     * Sends the converted profile to insertUpdateUser and discards the result; the local profile
     * objects and caches are not changed here.
     */
    public void submitUserProfile(Context context, final UserProfile updatedUserProfile)
    {
        executeRequest(context, new DataLoader() {
            @Override
            public Response<BaseResponse> load() throws Exception {
                br.com.welvilio.intoyou.model.response.UserProfile request = new br.com.welvilio.intoyou.model.response.UserProfile(updatedUserProfile);
                return getService(context).insertUpdateUser( request ).execute();
            }
        }, null);

    }

    /**
     * Wraps the Photo in a PhotoRef on the background thread and sends it to updatePicture. With a
     * null callback the outcome is not reported.
     */
    public void updatePicture(Context context, final Photo photo)
    {
            executeRequest(context, new DataLoader() {
                @Override
                public Response<BaseResponse> load() throws Exception {
                        PhotoRef request = new PhotoRef(photo);
                        return getService(context).updatePicture( request ).execute();
                }
            }, null);
    }

}
