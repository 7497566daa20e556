/*
 * Holds the fleet code check's answer as parsed from JSON; with no setters, its fields change only
 * through parsing. The sign-in screens read from it whether the fleet is active and which sign-in
 * steps it needs.
 */
package unnamed;

/** The answer of checkFleetCode: whether the fleet is active and how its drivers sign in. */
public class FleetCodeResponse {
    private int returnCode;
    private boolean active;
    private String regBy;
    private boolean password;
    private boolean smsVerifyDriver;

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isActive() {
        return active;
    }

    public String getRegBy() {
        return regBy;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isSmsVerifyDriver() {
        return smsVerifyDriver;
    }
}
