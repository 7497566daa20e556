/*
 * Holds a sign-in answer: the return code and message, the session and map tokens, the image base,
 * and the driver's status, car and raw fleet settings.
 */
package unnamed;

import com.google.gson.JsonObject;

/** The answer of a sign-in call: on success the session, the driver's car and the fleet's settings. */
public class SignInResponse {
    private int returnCode;
    private String message;
    private String token;
    private String mapToken;
    private String imageUrl;
    private int status;
    private Vehicle vehicle;
    /**
     * Kept as a Gson tree, so every setting the server sends is held without needing a field of
     * its own.
     */
    private JsonObject settings;

    public int getReturnCode() {
        return returnCode;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getMapToken() {
        return mapToken;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** 1 available, 2 not available. */
    public int getStatus() {
        return status;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public JsonObject getSettings() {
        return settings;
    }
}
