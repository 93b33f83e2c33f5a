// Stand-in for the Baidu LBS SDK (not served by any registry): the table of places that the
// stand-in location client, geocoder, reverse geocoder and suggestion search answer from
// (baidu/places.txt on the class path), the haversine distance and the main-thread delivery they
// share. Not a class of the real SDK.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    /** One row of the table. */
    public static final class Place {
        public final String name, city, district, address, province, cityCode;
        public final double lat, lng;

        Place(String[] f) {
            name = f[0];
            city = f[1];
            district = f[2];
            address = f[3];
            lat = Double.parseDouble(f[4]);
            lng = Double.parseDouble(f[5]);
            province = f[6];
            cityCode = f[7];
        }

        public LatLng location() {
            return new LatLng(lat, lng);
        }

        /** Full postal address, e.g. 广东省广州市天河区天河路208号 (no province twice for 北京市). */
        public String fullAddress() {
            return (province.equals(city) ? "" : province) + city + district + address;
        }
    }

    private static List<Place> sAll;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (sAll == null) {
            List<Place> list = new ArrayList<Place>();
            InputStream in = Places.class.getClassLoader().getResourceAsStream("baidu/places.txt");
            if (in == null) {
                throw new IllegalStateException("baidu/places.txt is not on the class path");
            }
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        list.add(new Place(line.split("\\|")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sAll = Collections.unmodifiableList(list);
        }
        return sAll;
    }

    public static Place byName(String name) {
        for (Place p : all()) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** Places within maxMetres of the point, nearest first. */
    public static List<Place> near(final double lat, final double lng, double maxMetres) {
        List<Place> list = new ArrayList<Place>();
        for (Place p : all()) {
            if (distance(lat, lng, p.lat, p.lng) <= maxMetres) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return list;
    }

    /** Great-circle distance in metres (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Geocodes an address (optionally led by province, city and district) in a city; null if unknown. */
    public static LatLng locate(String city, String address) {
        if (address == null) {
            return null;
        }
        String query = address.replaceAll("\\s", "");
        Place best = null;
        int bestScore = 0;
        List<Place> area = new ArrayList<Place>();
        for (Place p : all()) {
            if (!sameCity(p.city, city) && !query.startsWith(p.city) && !query.startsWith(p.province)) {
                continue;
            }
            String q = strip(query, p);
            int score;
            if (q.isEmpty()) {
                area.add(p);
                score = 0;
            } else if (q.equals(p.name) || q.equals(p.address)) {
                score = 3;
            } else if (q.contains(p.name) || q.contains(p.address)) {
                score = 2;
            } else if (q.length() >= 2 && (p.name.contains(q) || p.address.contains(q))) {
                score = 1;
            } else {
                score = 0;
            }
            if (score > bestScore) {
                best = p;
                bestScore = score;
            }
        }
        if (best != null) {
            return best.location();
        }
        if (area.isEmpty()) {
            return null;
        }
        // A bare district or city: the centre of its places.
        double lat = 0, lng = 0;
        for (Place p : area) {
            lat += p.lat;
            lng += p.lng;
        }
        return new LatLng(lat / area.size(), lng / area.size());
    }

    /** Places of the city whose name, address or district contains the keyword. */
    public static List<Place> suggest(String city, String keyword) {
        List<Place> list = new ArrayList<Place>();
        String kw = keyword == null ? "" : keyword.replaceAll("\\s", "");
        for (Place p : all()) {
            String k = strip(kw, p);
            if (!k.isEmpty() && sameCity(p.city, city)
                    && (p.name.contains(k) || p.address.contains(k) || p.district.contains(k))) {
                list.add(p);
            }
        }
        return list;
    }

    /** True when city is empty or names the same city (with or without the trailing 市). */
    public static boolean sameCity(String placeCity, String city) {
        return city == null || city.trim().isEmpty() || shortCity(placeCity).equals(shortCity(city.trim()));
    }

    private static String shortCity(String city) {
        return city.endsWith("市") && city.length() > 2 ? city.substring(0, city.length() - 1) : city;
    }

    /** Removes leading province, city and district names of the place from the text. */
    private static String strip(String text, Place p) {
        String[] prefixes = {p.province, p.city, p.district};
        boolean again = true;
        while (again) {
            again = false;
            for (String prefix : prefixes) {
                if (text.startsWith(prefix)) {
                    text = text.substring(prefix.length());
                    again = true;
                }
            }
        }
        return text;
    }

    /** Runs the callback later on the main thread, as the SDK delivers its answers. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
