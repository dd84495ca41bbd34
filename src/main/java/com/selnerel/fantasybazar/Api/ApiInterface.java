/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, where each method maps to one
 * relative path resolved against the base URL of the Retrofit instance that creates it. Methods
 * marked form-encoded send their @Field arguments as an application/x-www-form-urlencoded body,
 * and GET methods send theirs as query parameters. Every call carries the session token in the
 * Authorization header except login, registration, the password-reset calls and the version check.
 * Most calls return an RxJava Observable that emits the parsed body, while the banner and version
 * calls return a Retrofit Call that the caller must execute or enqueue.
 */
package com.selnerel.fantasybazar.Api;

import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.ModelGetSet.UpcomingMatchGetSet;
import com.selnerel.fantasybazar.ModelGetSet.VersionGetSet;
import com.selnerel.fantasybazar.ModelGetSet.bannersGetSet;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Login sends mobile, password and app id as form fields, and the response must parse as a
     * JSON array of ResponseClass items.
     */
    @FormUrlEncoded
    @POST("loginuser")
    Observable<List<ResponseClass>> loginuser (@Field("mobile") String mobile,
                                               @Field("password") String password,
                                               @Field("appid") String  app_Id

    );

    @FormUrlEncoded
    @POST("getmatchlistagain")
    Observable<List<UpcomingMatchGetSet>> getMatchDetails (@Header("Authorization") String access_code,
                                                           @Field("sport_type") Integer match_type
    );


    /**
     * Both filters go in the query string, so matchid 12 and fantasy_type "a" are sent as
     * show_contest_byfantasytype?matchid=12&fantasy_type=a.
     */
    @GET("show_contest_byfantasytype")
    Observable< List< ResponseClass.getshowallContest > > show_contest_byfantasytype(@Header("Authorization") String access_code,
                                                                                     @Query("matchid") Integer matchid,
                                                                                     @Query("fantasy_type") String  fantasy_type
    );




    /**
     * Returns a Call rather than an Observable, so nothing is sent until the caller runs execute
     * or enqueue on it.
     */
    @GET("getmainbanner")
    Call<ArrayList<bannersGetSet>> getmainbanner(@Header("Authorization") String access_code);


    /**
     * This call and logout post without any form fields and send only the token header.
     */
    @POST("userfulldetails")
    Observable< List<ResponseClass.getuserfulldetails>> userFullDetails(@Header("Authorization") String access_code
    );

    @POST("logout")
    Observable<List<ResponseClass>> logout (@Header("Authorization") String access_code);


    @FormUrlEncoded
    @POST("get_match_sport_type")
    Observable<List<ResponseClass>> get_matchSportType (@Header("Authorization") String access_code,
                                                        @Field("sportid") Integer sportid
    );


    @FormUrlEncoded
    @POST("changepassword")
    Observable<List<ResponseClass>> getChangePassword (@Header("Authorization") String access_code,
                                                       @Field("oldpassword") String oldpassword,
                                                       @Field("newpassword") String newpassword,
                                                       @Field("confirmpassword") String confirmpassword
    );

    @FormUrlEncoded
    @POST("editprofile")
    Observable<List<ResponseClass>> get_editprofile (@Header("Authorization") String access_code,
                                                     @Field("fullname") String fullname,
                                                     @Field("email") String email,
                                                     @Field("mobile") String mobile,
                                                     @Field("state") String state,
                                                     @Field("sport_type") String sport_type

    );



    /**
     * All seven values go in one form body, and fantasy_type and state are plain strings here,
     * unlike the Integer sport_type used by other calls.
     */
    @FormUrlEncoded
    @POST("registerusers")
    Observable<List<ResponseClass>> getTempRegister (@Field("email") String email,
                                                     @Field("mobile") String mobile,
                                                     @Field("fullname") String fullname,
                                                     @Field("fantasy_type") String fantasy_type,
                                                     @Field("state") String state,
                                                     @Field("password") String password,
                                                     @Field("appid") String Appid
    );


    /**
     * The image travels as a form string and is URL-encoded in the body, so the caller must first
     * turn any binary data into text.
     */
    @FormUrlEncoded
    @POST("imageUploadUser")
    Observable<List<ResponseClass>> get_imageUploadUser (@Header("Authorization") String access_code,
                                                         @Field("image") String image

    );

    /**
     * This call, matchCodeForReset and resendotp_forgot are typed as a single ResponseClass, so
     * their response body must parse as one object rather than an array.
     */
    @FormUrlEncoded
    @POST("forgotpassword")
    Observable< ResponseClass> getforgotpassword(

            @Field("mobile") String mobile
    );


    @FormUrlEncoded
    @POST("matchCodeForReset")
    Observable< ResponseClass> getmatchCodeForReset(

            @Field("mobile") String mobile,
            @Field("code") String code
    );
    @FormUrlEncoded
    @POST("resendotp_forgot")
    Observable< ResponseClass> getResendotp(
            @Field("mobile") String mobile
    );



    @GET("getversion")
    Call<ArrayList<VersionGetSet>> checkVersion();





/**
 * Unlike the three reset helpers above, this call expects a list of ResponseClass, and it sends
 * the token as a form field instead of a header.
 */
@FormUrlEncoded
@POST("resetpassword")
Observable< List<ResponseClass> > getResetPassword(

        @Field("token") String token,
        @Field("password") String password,
        @Field("code") String code
);

    @FormUrlEncoded
    @POST("user_feedback")
    Observable< List<ResponseClass> > getuser_feedback(
            @Header("Authorization") String access_code,
            @Field("name") String name,
            @Field("contact") String contact,
            @Field("description") String description
    );



    /**
     * matchid and sport_type are Integers and are left out of the body when null, while the five
     * text fields are sent as given.
     */
    @FormUrlEncoded
    @POST("fantasy_expert_analysis")
    Observable< List<ResponseClass> > get_fantasy_expert_analysis(
            @Header("Authorization") String access_code,
            @Field("sport_type") Integer sport_type,
            @Field("expert_name") String expert_name,
            @Field("matchid") Integer matchid,
            @Field("expert_analysis") String expert_analysis,
            @Field("video_analysis") String video_analysis,
            @Field("fantasy_expert") String fantasy_expert,
            @Field("telg_link") String telg_link
    );



    @FormUrlEncoded
    @POST("view_fantasyanalysis_details")
    Observable< List<ResponseClass> > get_view_fantasyanalysis_details(
            @Header("Authorization") String access_code,
            @Field("matchid") Integer matchid


    );



    /**
     * Sends both ids as form fields, and either one is omitted from the body when it is null.
     */
    @FormUrlEncoded
    @POST("seen_count")
    Observable< List<ResponseClass> > get_seen_count(
            @Header("Authorization") String access_code,
            @Field("matchid") Integer matchid,
            @Field("expertid") Integer expertid


    );

}
