package dorbevio.turizmo.rinkodara.com.turizmogidas.api;

import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.PushTripListRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The API's single operation-request endpoint: the function name, the API token and the
 * request's query vars all travel as query variables.
 */
public interface ApiService {

    @GET(".")
    Call<BaseResponse> baseRequest(@Query("function") String function, @Query("api_token") String apiToken, @QueryMap Map<String, String> queryVars);

    @POST(".")
    Call<BaseResponse> pushTripList(@Query("function") String function, @Query("api_token") String apiToken, @QueryMap Map<String, String> queryVars, @Body PushTripListRequest body);
}
