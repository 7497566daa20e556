/*
 * Carries the summed amount that SettlementHistory.getTotal returns.
 */
package unnamed;

import java.io.Serializable;

/** The sum of all the driver's settlements. */
public class SettlementTotal implements Serializable {
    private double totalAmount;

    public double getTotalAmount() {
        return totalAmount;
    }
}
