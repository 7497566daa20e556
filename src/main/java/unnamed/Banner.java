/*
 * Holds one ad as Gson fills it from the server's JSON; the fields have no setters and are only
 * read through the getters.
 */
package unnamed;

/** An advertisement: its image path and what a tap does ("Send an email", "Link to website", "Make a call"). */
public class Banner {
    private String url;
    private String action;
    private String txtAction;

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    /** The address, link or number the action uses. */
    public String getTxtAction() {
        return txtAction;
    }
}
