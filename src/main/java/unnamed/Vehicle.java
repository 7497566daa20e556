/*
 * The driver's car, as its plate number and type.
 */
package unnamed;

/** The car the driver drives. */
public class Vehicle {
    private String plateNumber;
    private String type;

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getType() {
        return type;
    }
}
