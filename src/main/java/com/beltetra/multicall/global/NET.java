/*
 * Wraps a Retrofit interface whose requests return the raw response body and leave all parsing to
 * callers; apart from get_version, each sends form-encoded POST fields. One static Api instance is
 * built from the current host and port. initNetService swaps the host, port and server choice and
 * rebuilds that instance, and each static wrapper reads it at call time, so requests made
 * afterwards go to the new server. getWebSocketUrl derives the relay address from the same fields.
 */
package com.beltetra.multicall.global;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The backend's HTTP API (Retrofit), one static call per request the screens make. BASE_URL and
 * BASE_PORT name the default server on this machine; the saved server list replaces them through
 * initNetService. The backend's WebSocket relay listens on the next port, and the TalleVia media
 * server on TALLEVIA_PORT of the same host.
 */
public class NET {
    /**
     * These are public and mutable, and create and getWebSocketUrl read them at call time. Writing
     * them directly, without initNetService, changes the socket URL but leaves api pointed at the
     * old server.
     */
    public static String BASE_URL = "localhost";
    public static String BASE_PORT = "8880";
    public static String TALLEVIA_PORT = "4443";
    public static String TALLEVIA_SECRET = "MY_SECRET";

    /**
     * The paths have no leading slash, so Retrofit resolves them under the /api/ base path; a
     * leading slash would drop /api/ from the URL.
     */
    interface Api {
        @GET("get_version") Call<ResponseBody> get_version();
        @FormUrlEncoded @POST("login") Call<ResponseBody> login(@Field("phone_number") String phone, @Field("auth_code") String authcode);
        @FormUrlEncoded @POST("register") Call<ResponseBody> register(@Field("phone_number") String phone, @Field("auth_code") String authcode);
        @FormUrlEncoded @POST("get_iso_info") Call<ResponseBody> get_iso_info(@Field("phone_number") String phone);
        @FormUrlEncoded @POST("get_talka_list") Call<ResponseBody> get_talka_list(@Field("phone_number") String phone);
        @FormUrlEncoded @POST("get_talkb_list") Call<ResponseBody> get_talkb_list(@Field("phone_number") String phone);
        @FormUrlEncoded @POST("get_contacts") Call<ResponseBody> get_contacts(@Field("phone_number") String phone, @Field("search") String search);
        @FormUrlEncoded @POST("check_phone_register") Call<ResponseBody> check_phone_register(@Field("phone_number") String phone);
        @FormUrlEncoded @POST("new_contact") Call<ResponseBody> new_contact(@Field("phone_number") String phone, @Field("contact_number") String number, @Field("contact_name") String name, @Field("contact_extra") String extra);
        /**
         * The contacts JSON text travels as one ordinary form field, escaped like any other value.
         */
        @FormUrlEncoded @POST("batch_new_contact") Call<ResponseBody> batch_new_contact(@Field("phone_number") String phone, @Field("contacts") String json);
        @FormUrlEncoded @POST("update_contact") Call<ResponseBody> update_contact(@Field("phone_number") String phone, @Field("contact_number") String number, @Field("contact_name") String name, @Field("contact_extra") String extra, @Field("id") String id);
        @FormUrlEncoded @POST("delete_contact") Call<ResponseBody> delete_contact(@Field("phone_number") String phone, @Field("contacts") String json);
        @FormUrlEncoded @POST("get_profile") Call<ResponseBody> get_profile(@Field("phone_number") String phone);
        @FormUrlEncoded @POST("send_member_info") Call<ResponseBody> send_member_info(@Field("realname") String name, @Field("phone_number") String phone, @Field("extra") String extra, @Field("host_number") String host);
        @FormUrlEncoded @POST("data_sync") Call<ResponseBody> data_sync(@Field("phone_number") String phone, @Field("realname") String name, @Field("extra") String extra, @Field("servers") String servers);
        @FormUrlEncoded @POST("update_user_role") Call<ResponseBody> update_user_role(@Field("phone_number") String phone, @Field("is_main") String isMain);
        @FormUrlEncoded @POST("change_phone") Call<ResponseBody> change_phone(@Field("phone_number") String phone, @Field("new_phone_number") String newPhone);
        @FormUrlEncoded @POST("get_regions") Call<ResponseBody> get_regions(@Field("app_id") String appId);
        @FormUrlEncoded @POST("get_seller_info") Call<ResponseBody> get_seller_info(@Field("region_id") String regionId);
    }

    /**
     * Built during class initialisation from the default fields, so calls made before
     * initNetService reach the default server.
     */
    private static Api api = create();

    private static Api create() {
        // No converter factory is added, so every method has to return Call<ResponseBody>, a raw
        // body that Retrofit's built-in converters handle. Retrofit requires the base URL to end
        // in a slash, and a host or port that makes the URL invalid throws
        // IllegalArgumentException here.
        return new Retrofit.Builder().baseUrl("http://" + BASE_URL + ":" + BASE_PORT + "/api/").build().create(Api.class);
    }

    /**
     * Points the API and the socket at the chosen server; which (0 LAN, 1 internet) is kept in
     * GLOBAL.WHICH_SERVER.
     */
    public static void initNetService(String ip, String port, int which) {
        // The fields are set before create because create reads them; Call objects obtained
        // earlier keep pointing at the old server.
        BASE_URL = ip;
        BASE_PORT = port;
        GLOBAL.WHICH_SERVER = which;
        api = create();
    }

    public static String getWebSocketUrl() {
        // The relay port is the API port plus one, e.g. 8880 gives port 8881; a non-numeric port
        // throws NumberFormatException.
        return "ws://" + BASE_URL + ":" + (Integer.parseInt(BASE_PORT) + 1) + "/";
    }

    /**
     * Each wrapper reads api at call time and returns an unexecuted Call: the request goes out
     * only when the caller runs execute or enqueue, and each Call can run only once.
     */
    public static Call<ResponseBody> get_version() { return api.get_version(); }
    public static Call<ResponseBody> login(String phone, String authcode) { return api.login(phone, authcode); }
    public static Call<ResponseBody> register(String phone, String authcode) { return api.register(phone, authcode); }
    public static Call<ResponseBody> get_iso_info(String phone) { return api.get_iso_info(phone); }
    public static Call<ResponseBody> get_talka_list(String phone) { return api.get_talka_list(phone); }
    public static Call<ResponseBody> get_talkb_list(String phone) { return api.get_talkb_list(phone); }
    public static Call<ResponseBody> get_contacts(String phone, String search) { return api.get_contacts(phone, search); }
    public static Call<ResponseBody> check_phone_register(String phone) { return api.check_phone_register(phone); }
    public static Call<ResponseBody> new_contact(String phone, String number, String name, String extra) { return api.new_contact(phone, number, name, extra); }
    public static Call<ResponseBody> batch_new_contact(String phone, String json) { return api.batch_new_contact(phone, json); }
    public static Call<ResponseBody> update_contact(String phone, String number, String name, String extra, String id) { return api.update_contact(phone, number, name, extra, id); }
    public static Call<ResponseBody> delete_contact(String phone, String json) { return api.delete_contact(phone, json); }
    public static Call<ResponseBody> get_profile(String phone) { return api.get_profile(phone); }
    public static Call<ResponseBody> send_member_info(String name, String phone, String extra, String host) { return api.send_member_info(name, phone, extra, host); }
    public static Call<ResponseBody> data_sync(String phone, String name, String extra, String servers) { return api.data_sync(phone, name, extra, servers); }
    public static Call<ResponseBody> update_user_role(String phone, String isMain) { return api.update_user_role(phone, isMain); }
    public static Call<ResponseBody> change_phone(String phone, String newPhone) { return api.change_phone(phone, newPhone); }
    public static Call<ResponseBody> get_regions(String appId) { return api.get_regions(appId); }
    public static Call<ResponseBody> get_seller_info(String regionId) { return api.get_seller_info(regionId); }
}
