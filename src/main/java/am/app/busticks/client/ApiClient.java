/*
 * Declares the app's Retrofit endpoints. Each method maps to an HTTP verb and a path relative to
 * the base URL that the Retrofit instance is built with. Each returns a Call, which sends nothing
 * until it is executed or enqueued. Responses become Results inner classes, User or plain lists,
 * or stay a raw ResponseBody for the caller to read. Braced placeholders in the path constants are
 * filled from the @Path arguments.
 */
package am.app.busticks.client;

import am.app.busticks.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiClient {

    String DESTINATION = "destinations";
    String MAIL_VERIFICATION = "user/check_email";
    String GET_COUNTRIES = "settings/countries";
    String DESTINATION_BY_ID = "destinations/{id}";
    String AVAILABLE_TICKETS = "offers/{offer_id}/{offer_date}";
    String GET_FAVORITE = "user/favorites";
    /**
     * ADD_FAVORITE and DELETE_FAVORITE are the same path; only the HTTP verb, PUT or DELETE, tells
     * the two requests apart.
     */
    String ADD_FAVORITE = "user/favorites/{id}";
    String DELETE_FAVORITE = "user/favorites/{id}";
    String OFFER_BY_ID = "offers/{id}";
    String ORDERS_AMERIA = "orders/ameria";
    String CANCEL_ORDER = "orders/{id}/cancel";
    String ORDERS = "orders";
    String QUESTION = "questions";
    String USER = "users";

    @GET(DESTINATION)
    Call<ArrayList<Results.Destination>> getAllDestinations();

    @POST(MAIL_VERIFICATION)
    Call<Results.MailVerification> isMailValid(@Body HashMap<String, String> params);

    @GET(GET_COUNTRIES)
    Call<ArrayList<Results.Country>> getCountries();

    @GET(GET_FAVORITE)
    Call<List<String>> getFavorite();

    /**
     * Uses the same path as getAllDestinations, with the search text added as the q query
     * parameter, which Retrofit URL-encodes.
     */
    @GET(DESTINATION)
    Call<ArrayList<Results.Destination>> getSearchedDestinations(@Query("q") String query);

    @GET(QUESTION)
    Call<ArrayList<Results.Message>> getMessages();

    /**
     * The params map is sent as the request body of a POST to the destination with that id.
     */
    @POST(DESTINATION_BY_ID)
    Call<Results.Destination> getOffers(@Path("id") int destinationId, @Body HashMap<String, String> params);

    @GET(OFFER_BY_ID)
    Call<Results.Offer> getOffer(@Path("id") int offerId);

    @GET(AVAILABLE_TICKETS)
    Call<Results.AvailableTickets> getAvailableTickets(@Path("offer_id") int offerId, @Path("offer_date") String offerDate);

    @GET(ORDERS)
    Call<ArrayList<Results.Order>> getOrders();

    @GET(CANCEL_ORDER)
    Call<ResponseBody> cancelOrder(@Path("id") int orderId);

    @PUT(ADD_FAVORITE)
    Call<ResponseBody> addFavorite(@Path("id") int favoriteId);

    /**
     * The question text goes into the URL as the text query parameter, not into the body.
     */
    @POST(QUESTION)
    Call<Results.Message> sendQuestion(@Query("text") String question);

    @DELETE(DELETE_FAVORITE)
    Call<ResponseBody> deleteFavorite(@Path("id") int favoriteId);

    /**
     * Multipart request. Each map entry becomes a part named by its key, and the passport scans are
     * added as ready-built parts.
     */
    @Multipart
    @POST(ORDERS_AMERIA)
    Call<Results.OrderForUrl> orderTicket(@PartMap HashMap<String, RequestBody> params, @Part List<MultipartBody.Part> scans);

    @POST(USER)
    Call<User> signIn(@Body HashMap<String, String> params);
}
