/*
 * A Retrofit interface for place search. autocomplete sends the fleet id, the session's header map
 * and the typed input; detail looks up a place id with a language and a key. Both return
 * Observables.
 */
package unnamed;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

/** Place search on the fleet server (autocomplete) and on its web service (place detail). */
public interface PlacesService {

    @GET("api/places/autocomplete")
    Observable<Autocomplete> autocomplete(@Query("fleetId") String fleetId, @HeaderMap Map<String, String> tokenMap,
            @Query("input") String input, @Query("channel") String channel, @Query("mapProvider") String mapProvider);

    @GET("api/places/detail")
    Observable<PlaceDetailResult> geocodeDetailGG(@Query("placeId") String placeId, @Query("language") String language,
            @Query("key") String key);

    /**
     * The body of the autocomplete answer, whose list holds the suggestions.
     */
    class Autocomplete {
        private List<PlaceItem> autocompleteList;

        public List<PlaceItem> getAutocompleteList() {
            return autocompleteList;
        }
    }
}
