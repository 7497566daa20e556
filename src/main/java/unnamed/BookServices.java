/*
 * Turns a JSON array of services into a list of name and fee pairs, whose fields only Gson fills.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/** The additional services a booking has, with their fees. */
public class BookServices {
    private List<Service> services;

    public static class Service {
        private String name;
        private double fee;

        public String getName() {
            return name;
        }

        public double getFee() {
            return fee;
        }
    }

    /** Reads the services' JSON array. */
    public static BookServices get(String json) {
        BookServices bookServices = new BookServices();
        // Arrays.asList gives a fixed-size list, so adding or removing services throws, and JSON
        // that parses to null makes this line throw.
        bookServices.services = Arrays.asList(new Gson().fromJson(json, Service[].class));
        return bookServices;
    }

    public List<Service> getServices() {
        return services;
    }
}
