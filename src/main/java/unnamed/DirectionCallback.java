/*
 * DirectionClient posts at most one of these per request, and a cancelled request's network
 * failure posts none.
 */
package unnamed;

/** The outcome of a {@link DirectionClient} request, on the main thread. */
public interface DirectionCallback {
    void onResponse(DirectionResult result);

    /** The service answered with another HTTP code than 200 or 401. */
    void onFailure(String message);

    /** 401: the map token is not valid. */
    void onAuthError();

    void onNetworkError();
}
