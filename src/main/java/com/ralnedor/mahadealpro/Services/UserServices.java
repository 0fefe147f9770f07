/*
 * Declares the Retrofit GET endpoints for login and version lookup. Retrofit substitutes each
 * @Path argument into its URL segment and returns a Call that runs only when it is executed or
 * enqueued.
 */
package com.ralnedor.mahadealpro.Services;

import com.ralnedor.mahadealpro.Pojo.Pojo_AppDetails;
import com.ralnedor.mahadealpro.Pojo.Pojo_User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface UserServices {

    /**
     * Username and password travel as path segments of the request URL.
     */
    @GET("LoginForPro/{username}/{password}")
    Call<Pojo_User> login(@Path("username") String username, @Path("password") String password);

    @GET("LoginForProEncrypt/{username}/{password}")
    Call<Pojo_User> Encryptlogin(@Path("username") String username, @Path("password") String password);

    @GET("SelectAppDetails/{VersionCode}")
    Call<Pojo_AppDetails> getAppDetails(@Path("VersionCode") int VersionCode);
}
