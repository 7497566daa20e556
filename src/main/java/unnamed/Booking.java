/*
 * Holds one booking as Gson reads and writes it: every field, with or without a getter, goes into
 * toJson and comes back when the stored list is read. Callers set the statuses and places, and the
 * passenger's share state changes through the share setters.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.List;

/**
 * A booking the driver has: status (2 on the way to the pickup, 3 passenger on board, 4
 * completed, 5 at the pickup), its places, and the passenger's shared location ({@code geo} is
 * [longitude, latitude]).
 */
public class Booking {
    private String bookId;
    private int status;
    private String fleetId;
    private Destination pickup;
    private Destination destination;
    /**
     * There is no setter, so only JSON fills this list, and it stays null when the JSON lacks it.
     */
    private List<Destination> extraDestination;
    private boolean shareLocation;
    private boolean shareTimeout;
    /**
     * Longitude comes first here, the reverse of LatLng's order, as in Destination.
     */
    private double[] geo;
    private double tip;
    /**
     * Its setter is named setIsStartTrip, while Gson uses the field name isStartTrip as the JSON
     * key.
     */
    private boolean isStartTrip;
    private String vehicleType;
    private boolean serviceActive;
    /**
     * Stored whole inside the booking's JSON, with its list of services.
     */
    private BookServices services;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public Destination getPickup() {
        return pickup;
    }

    public void setPickup(Destination pickup) {
        this.pickup = pickup;
    }

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public List<Destination> getExtraDestination() {
        return extraDestination;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }

    public boolean isShareTimeout() {
        return shareTimeout;
    }

    public void setShareTimeout(boolean shareTimeout) {
        this.shareTimeout = shareTimeout;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public String toJson() {
        // Builds a new Gson on each call; fields with no getter, such as tip, vehicleType and
        // services, are written too, and null fields are left out.
        return new Gson().toJson(this);
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public void setIsStartTrip(boolean isStartTrip) {
        this.isStartTrip = isStartTrip;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setServiceActive(boolean serviceActive) {
        this.serviceActive = serviceActive;
    }

    public void setServices(BookServices services) {
        this.services = services;
    }
}
