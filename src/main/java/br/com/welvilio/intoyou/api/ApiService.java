/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface whose methods each build a
 * Call for one server script; nothing is sent until the caller runs execute or enqueue on that
 * Call. Two request shapes are used: form-encoded methods send each parameter as a named field,
 * and the others serialize a single model object as the request body through the converter the
 * Retrofit instance was built with. Every path is relative, so the final URL depends on the base
 * URL of the Retrofit instance that creates the implementation. Every call is a POST, including
 * those that only read or delete.
 */
package br.com.welvilio.intoyou.api;

import br.com.welvilio.intoyou.model.response.AbuseReport;
import br.com.welvilio.intoyou.model.response.Activity2;
import br.com.welvilio.intoyou.model.response.ActivityResponse;
import br.com.welvilio.intoyou.model.response.BaseResponse;
import br.com.welvilio.intoyou.model.response.Comment;
import br.com.welvilio.intoyou.model.response.DistanceUsersResponse;
import br.com.welvilio.intoyou.model.response.FeedResponse;
import br.com.welvilio.intoyou.model.response.ImageResponse;
import br.com.welvilio.intoyou.model.response.Like;
import br.com.welvilio.intoyou.model.response.LikeListResponse;
import br.com.welvilio.intoyou.model.response.NearbyUsersResponse;
import br.com.welvilio.intoyou.model.response.PhotoRef;
import br.com.welvilio.intoyou.model.response.Picture;
import br.com.welvilio.intoyou.model.response.PostDetail;
import br.com.welvilio.intoyou.model.response.UserBrowseResponse;
import br.com.welvilio.intoyou.model.response.UserIdList;
import br.com.welvilio.intoyou.model.response.UserListResponse;
import br.com.welvilio.intoyou.model.response.UserListResponse2;
import br.com.welvilio.intoyou.model.response.UserProfile;
import br.com.welvilio.intoyou.model.response.UserProfileResponse;
import br.com.welvilio.intoyou.model.response.UserSearchResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The strings in the Field annotations are the keys the server scripts read, so renaming a Java
 * parameter changes nothing on the wire while changing an annotation string changes the request.
 */
public interface ApiService {
    /**
     * Sends the position and the gender filter as three form fields, with Retrofit writing each
     * double or int in its string form, for example lat -23.5 goes out as lat=-23.5.
     */
    @FormUrlEncoded
    @POST("truelove78/database/selectUsersMap.php")
    Call<DistanceUsersResponse> selectUsersMap(@Field("lat") double lat, @Field("lng") double lng, @Field("genderHerHim") int genderHerHim);

    /**
     * Seven fields go out in one form, and the Java parameters minHerHim and maxHerHim are sent
     * under the keys ageRangeMinHerHim and ageRangeMaxHerHim.
     */
    @FormUrlEncoded
    @POST("truelove78/database/selectUsersCloseToMe.php")
    Call<NearbyUsersResponse> selectUsersCloseToMe(@Field("date") long date, @Field("lastDistance") double lastDistance, @Field("genderHerHim") int genderHerHim, @Field("ageRangeMinHerHim") int minHerHim, @Field("ageRangeMaxHerHim") int maxHerHim, @Field("lat") double lat, @Field("lng") double lng);

    @FormUrlEncoded
    @POST("truelove78/database/selectPostsUpdated.php")
    Call<FeedResponse> selectPostsUpdated(@Field("lastDate") long lastDate, @Field("genderHerHim") int genderHerHim);

    /**
     * The parameter named date is sent under the key lastDate, so here too the key differs from
     * the Java name.
     */
    @FormUrlEncoded
    @POST("truelove78/database/selectUsersAroundTheWorld.php")
    Call<UserListResponse2> selectUsersAroundTheWorld(@Field("lastDate") long date, @Field("genderHerHim") int genderHerHim, @Field("ageRangeMinHerHim") int minHerHim, @Field("ageRangeMaxHerHim") int maxHerHim);

    /**
     * Body methods carry no FormUrlEncoded annotation, because Retrofit rejects a Body parameter
     * on a form-encoded method; the whole object is serialized instead.
     */
    @POST("truelove78/database/insertAbuse.php")
    Call<BaseResponse> insertAbuse(@Body AbuseReport abuse);

    @POST("truelove78/database/insertComment.php")
    Call<BaseResponse> insertComment(@Body Comment comment);

    @POST("truelove78/database/insertLike.php")
    Call<BaseResponse> insertLike(@Body Like like);

    /**
     * Unlike the other inserts, this one expects an ImageResponse back rather than a BaseResponse.
     */
    @POST("truelove78/database/insertPost.php")
    Call<ImageResponse> insertPost(@Body Picture picture);

    @POST("truelove78/database/insertUpdateRecentActivity.php")
    Call<BaseResponse> insertUpdateRecentActivity(@Body Activity2 activity);

    @POST("truelove78/database/insertUpdateUser.php")
    Call<BaseResponse> insertUpdateUser(@Body UserProfile user);

    @POST("truelove78/database/updatePicture.php")
    Call<BaseResponse> updatePicture(@Body PhotoRef photo);

    /**
     * The single-id lookups and deletes below all share the form key id, and which kind of record
     * that id names depends on the script being called.
     */
    @FormUrlEncoded
    @POST("truelove78/database/selectUserComplete.php")
    Call<UserProfileResponse> selectUserComplete(@Field("id") String id);

    @FormUrlEncoded
    @POST("truelove78/database/selectAdmirersForUser.php")
    Call<UserSearchResponse> selectAdmirersForUser(@Field("id") String id, @Field("genderHerHim") int genderHerHim);

    @FormUrlEncoded
    @POST("truelove78/database/updateUserRewardFeaturedBg.php")
    Call<BaseResponse> updateUserRewardFeaturedBg(@Field("id") String id, @Field("lastDate") long lastDate);

    @FormUrlEncoded
    @POST("truelove78/database/updateUserDeleteStatus.php")
    Call<BaseResponse> updateUserDeleteStatus(@Field("id") String id);

    @FormUrlEncoded
    @POST("truelove78/database/deletePicturePost.php")
    Call<BaseResponse> deletePicturePost(@Field("id") String id);

    @FormUrlEncoded
    @POST("truelove78/database/deletePost.php")
    Call<BaseResponse> deletePost(@Field("id") String id);

    @FormUrlEncoded
    @POST("truelove78/database/deleteComment.php")
    Call<BaseResponse> deleteComment(@Field("id") String id);

    @FormUrlEncoded
    @POST("truelove78/database/selectPost.php")
    Call<PostDetail> selectPost(@Field("id") String id);

    @FormUrlEncoded
    @POST("truelove78/database/deleteLike.php")
    Call<BaseResponse> deleteLike(@Field("id") String id);

    @FormUrlEncoded
    @POST("truelove78/database/selectLikesForUser.php")
    Call<LikeListResponse> selectLikesForUser(@Field("id") String id);

    @FormUrlEncoded
    @POST("truelove78/database/selectFavoritesForUser.php")
    Call<UserBrowseResponse> selectFavoritesForUser(@Field("id") String id);

    @FormUrlEncoded
    @POST("truelove78/database/selectRecentActivitiesForUser.php")
    Call<ActivityResponse> selectRecentActivitiesForUser(@Field("id") String id);

    /**
     * The user ids travel as one String field, so the caller must join them into a single value in
     * whatever form the server expects before making the call.
     */
    @FormUrlEncoded
    @POST("truelove78/database/selectBatchCommentUsers.php")
    Call<UserListResponse> selectBatchCommentUsers(@Field("listUsers") String listUserIds);

    @FormUrlEncoded
    @POST("truelove78/database/selectBatchRemovedUsers.php")
    Call<UserIdList> selectBatchRemovedUsers(@Field("listUsers") String listUserIds);

    /**
     * Retrofit requires at least one Field on a form-encoded method, and every form-encoded method
     * here has one.
     */
    @FormUrlEncoded
    @POST("truelove78/database/insertFeedback.php")
    Call<BaseResponse> insertFeedback(@Field("feedback") String message);
}
