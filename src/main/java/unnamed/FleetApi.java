/*
 * Declares the sign-in POST calls for Retrofit, each sending the params map as the request body.
 * Each returns an Observable that, through Retrofit's RxJava adapter, makes the call when
 * subscribed and emits the parsed answer.
 */
package unnamed;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/** The fleet server's REST calls of the sign-in screens. */
public interface FleetApi {

    @POST("api/fleet/checkFleetCode")
    Observable<FleetCodeResponse> checkFleetCode(@Body Map<String, String> params);

    @POST("api/driver/login")
    Observable<SignInResponse> login(@Body Map<String, String> params);

    /** Sends a sign-in code to the phone by SMS. */
    @POST("api/driver/requestCode")
    Observable<SignInResponse> requestCode(@Body Map<String, String> params);

    @POST("api/driver/verifyCode")
    Observable<SignInResponse> verifyCode(@Body Map<String, String> params);

    @POST("api/driver/resetPassword")
    Observable<SignInResponse> resetPassword(@Body Map<String, String> params);
}
