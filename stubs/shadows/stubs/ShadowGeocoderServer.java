// Stand-in for the geocoder server, which Robolectric does not answer for the address search
// (the two-argument getFromLocationName). A Robolectric shadow of android.location.Geocoder over
// a small gazetteer that a run fills with addPlace: names are looked up by the words they hold,
// and points by the nearest known place.
package stubs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class ShadowGeocoderServer {

    private static final List<Address> places = new ArrayList<Address>();

    /** Adds a place with one address line at the given point. */
    public static void addPlace(String addressLine, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, addressLine);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        places.add(address);
    }

    @Resetter
    public static void reset() {
        places.clear();
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        // A null name fails here with a NullPointerException, where Geocoder throws
        // IllegalArgumentException.
        String query = locationName.trim().toLowerCase(Locale.ROOT);
        for (Address place : places) {
            if (found.size() < maxResults && place.getAddressLine(0).toLowerCase(Locale.ROOT).contains(query)) {
                found.add(place);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        // There is no range check here: a latitude beyond ±90 is sorted like any other point,
        // where Geocoder throws IllegalArgumentException.
        List<Address> sorted = new ArrayList<Address>(places);
        Collections.sort(sorted, new Comparator<Address>() {
            public int compare(Address a, Address b) {
                return Float.compare(distanceTo(a, latitude, longitude), distanceTo(b, latitude, longitude));
            }
        });
        return sorted.subList(0, Math.min(maxResults, sorted.size()));
    }

    private static float distanceTo(Address place, double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), results);
        return results[0];
    }
}
