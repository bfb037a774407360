// Stand-in for the app's backend, which can't be had here: every answer is computed from data.json and the query.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The endpoints the app calls (notes/jobs-and-gaps.md section 7), answered in the shapes its parsers read. */
class StubApi {

    static class Data {
        User user;
        double nearbyKm, geofenceKm;
        int geofenceRadius, homeRowSize;
        List<Category> categories;
        List<Distributor> distributors;
        List<Store> stores;
        List<Brochure> brochures;
        List<Place> places;
        List<Banner> banners;
    }

    static class User {
        int notificationMask;
        boolean geofence, reviewPanel;
    }

    static class Category {
        int id;
        String name, iconFilename;
    }

    static class Distributor {
        String id, name, adInfoText, adInfoLinkText, adInfoLink;
        int categoryId;
    }

    static class Store {
        String id, distributorId, name, street, zip, city, phone, email, web;
        double lat, lng;
        JsonObject openingHours;
    }

    static class Brochure {
        String id, distributorId, title, validToText, onlineFrom, externalURL;
        int banderole, numPages;
        double pageRatio;
        List<String> stores;
        JsonObject overlays;
    }

    /** A banner row of a feed: a slider (viewType 9) of its bannerViews, or one banner (viewType 6). */
    static class Banner {
        String adFeed, id, brochureId, url;
        int viewType, actionTarget, categoryId;
        double imageRatio;
        List<Banner> bannerViews;
    }

    static class Place {
        String id, label, city, zip, subLocality, country, countryCode;
        double lat, lng;
    }

    private final Data data;
    private final String root, img, web;
    private final Set<String> favourites = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> masks = new ConcurrentHashMap<>();
    /** The place {lat, lng} each device (udid) last sent with user/hello or user/setLocation. */
    private final Map<String, double[]> places = new ConcurrentHashMap<>();

    /** root: the API root (…/api); img: where the images live; web: the web site the deep links name (https). */
    StubApi(Data data, String root, String img, String web) {
        this.data = data;
        this.root = root;
        this.img = img;
        this.web = web;
    }

    /** The answer to path (below the API root) with the decoded query q, or null for an unknown path. */
    Object answer(String path, Map<String, String> q) {
        double[] place = place(path, q);
        double lat = place[0], lng = place[1];
        switch (path) {
            case "user/hello":
                return ok("data", map("apiBaseURL", root, "trackingURL", root + "/tracking",
                        "user", map("notificationMask", mask(q)),
                        "geofence", map("enabled", data.user.geofence),
                        "reviewPanel", map("enabled", data.user.reviewPanel)));
            case "user/setLocation":
            case "tracking":
            case "geofence/getOffers":
            case "appStoreReview/didDisplay":
            case "appStoreReview/didReview":
            case "appStoreReview/deniedReview":
            case "privacy/optIn":
            case "privacy/optOut":
                return ok();
            case "user/registerPushNotification":
                return blank(q.get("pushDeviceToken")) ? failure("pushDeviceToken is missing") : ok();
            case "user/setNotification":
            case "user/unsetNotification": {
                int type = (int) number(q.get("notificationType"));
                int mask = path.endsWith("/setNotification") ? mask(q) | type : mask(q) & ~type;
                masks.put(String.valueOf(q.get("udid")), mask);
                return ok("data", mask);
            }
            case "feedback/send":
                return blank(q.get("message")) ? failure("The message is empty") : ok();
            case "Location/autocomplete": {
                String term = lower(q.get("term"));
                return ok("items", data.places.stream()
                        .filter(p -> !term.isEmpty() && lower(p.label + " " + p.city + " " + p.zip + " " + p.subLocality).contains(term))
                        .collect(Collectors.toList()));
            }
            case "category/list":
                return ok("items", data.categories);
            case "distributor/list": {
                String letter = lower(q.get("q"));
                boolean top = "1".equals(q.get("top"));
                return ok("items", data.distributors.stream()
                        .filter(d -> lower(d.name).startsWith(letter) && (!top || count(d) > 0))
                        .sorted(Comparator.comparing(d -> lower(d.name)))
                        .map(this::distributor).collect(Collectors.toList()));
            }
            case "distributor/get": {
                Distributor d = distributorOf(q.get("id"));
                return d == null ? failure("Unknown distributor") : ok("data", distributor(d));
            }
            case "distributor/markAsFavorite":
            case "distributor/deleteFavorite": {
                Distributor d = find(data.distributors, x -> x.id.equals(q.get("id")));
                if (d == null) return failure("Unknown distributor");
                if (path.endsWith("markAsFavorite")) favourites.add(d.id);
                else favourites.remove(d.id);
                return ok();
            }
            case "ad/list":
                return adList(q, lat, lng);
            case "ad/more": {
                String category = q.get("category");
                return feed(brochures(b -> category == null || category.equals(categoryOf(b)), lat, lng, true),
                        category == null ? map() : categoryContext(category));
            }
            case "brochure/get": {
                Brochure b = find(data.brochures, x -> x.id.equals(q.get("id")));
                if (b == null) return failure("Unknown brochure");
                Map<String, Object> detail = brochure(b, lat, lng);
                if (b.overlays != null) detail.put("overlays", b.overlays);
                return ok("data", detail, "context", map("pagesBaseURL", img + "/page/"));
            }
            case "brochure/related": {
                Brochure b = find(data.brochures, x -> x.id.equals(q.get("id")));
                if (b == null) return failure("Unknown brochure");
                return feed(brochures(x -> !x.id.equals(b.id) && categoryOf(x).equals(categoryOf(b)), lat, lng, true), map());
            }
            case "search/autocomplete":
                return ok("items", autocomplete(lower(q.get("q")), "map".equals(q.get("ref")), lat, lng));
            case "search/search": {
                List<Map<String, Object>> items = search(lower(q.get("q")), q.get("type"), q.get("id"), lat, lng);
                return ok("context", map(), "data", map("brochure", map("items", items, "context", map("pagesBaseURL", img + "/page/"))));
            }
            case "store/list":
                return storeList(q, lat, lng);
            case "store/get": {
                Store s = find(data.stores, x -> x.id.equals(q.get("id")));
                if (s == null) return failure("Unknown store");
                return ok("data", store(s, lat, lng), "context", storeContext());
            }
            case "geofence/list":
                return ok("items", data.stores.stream()
                        .filter(s -> km(s, lat, lng) <= data.geofenceKm)
                        .map(s -> map("id", s.id, "center", map("lat", s.lat, "lng", s.lng),
                                "radius", data.geofenceRadius, "expiration", 24 * 60 * 60 * 1000L))
                        .collect(Collectors.toList()));
            case "geofence/didEnter": {
                Store s = find(data.stores, x -> x.id.equals(q.get("geofence")));
                if (s == null) return failure("Unknown geofence");
                Distributor d = distributorOf(s.distributorId);
                return ok("data", map("notification", map("id", Integer.parseInt(s.id), "title", d.name,
                        "text", count(d) + " Prospekte bei " + s.name, "actionTarget", 5,
                        "contentLocation", map("lat", s.lat, "lng", s.lng), "distributor", map("name", d.name, "id", d.id))));
            }
            case "geofence/didExit":
                return ok("data", map());
            default:
                return null;
        }
    }

    /** The deep-link lookup: https://{host}{path}?appLink=1; path is [/{place id}][/brochure|category|distributor/{id}]. */
    Object appLink(String host, String path) {
        List<String> parts = Arrays.stream(path.split("/")).filter(p -> !p.isEmpty()).collect(Collectors.toCollection(ArrayList::new));
        Place place = parts.isEmpty() ? null : find(data.places, p -> p.id.equals(parts.get(0)));
        if (place != null) parts.remove(0);
        String link = "https://" + host + path;
        if (place != null)
            link += "?city=" + StubBackend.encode(place.city) + "&lat=" + place.lat + "&lng=" + place.lng
                    + "&zip=" + place.zip + "&countryCode=" + place.countryCode;
        Map<String, Object> answer = map("pageType", parts.isEmpty() ? (place != null ? 2 : 1) : 0, "appLink", link);
        if (parts.size() == 2) {
            String kind = parts.get(0), id = parts.get(1);
            Brochure b = find(data.brochures, x -> x.id.equals(id));
            Category c = find(data.categories, x -> String.valueOf(x.id).equals(id));
            Distributor d = find(data.distributors, x -> x.id.equals(id));
            if (kind.equals("brochure") && b != null) {
                answer.put("pageType", 5);
                answer.put("brochure", map("id", b.id, "detailApiURL", root + "/brochure/get?id=" + b.id));
            } else if (kind.equals("category") && c != null) {
                answer.put("pageType", place != null ? 102 : 100);
                answer.put("category", map("data", map("id", c.id, "name", c.name)));
            } else if (kind.equals("distributor") && d != null) {
                answer.put("pageType", place != null ? 103 : 101);
                answer.put("distributor", map("data", distributor(d), "context", map()));
            }
        }
        return ok("data", answer);
    }

    /** The page width/height of a brochure, for its placeholder images; null for an unknown one. */
    Double pageRatio(String brochureId) {
        Brochure b = find(data.brochures, x -> x.id.equals(brochureId));
        return b == null ? null : b.pageRatio;
    }

    private Object adList(Map<String, String> q, double lat, double lng) {
        String dc = q.get("dc"), store = q.get("store"), distributor = q.get("distributor"), category = q.get("category");
        if (dc != null) {
            Set<String> codes = new HashSet<>(Arrays.asList(dc.split(",")));
            return ok("items", data.brochures.stream().filter(b -> codes.contains("D" + b.id))
                    .map(b -> map("brochure", brochure(b, lat, lng))).collect(Collectors.toList()));
        }
        if (store != null)
            return feed(brochures(b -> b.stores.contains(store) && (distributor == null || distributor.equals(b.distributorId)), lat, lng, true), map());
        if (distributor != null) {
            Distributor d = distributorOf(distributor);
            if (d == null) return failure("Unknown distributor");
            Map<String, Object> info = map("logoURL", logo(d), "mainCategoryId", d.categoryId);
            if (d.adInfoText != null) info.put("adInfoText", d.adInfoText);
            if (d.adInfoLink != null) info.putAll(map("adInfoLinkText", d.adInfoLinkText, "adInfoLink", d.adInfoLink));
            return feed(brochures(b -> b.distributorId.equals(d.id), lat, lng, true), map("metaIndex", true,
                    "metaTitle", d.name + " Prospekte", "url", web + "/distributor/" + d.id, "distributor", info));
        }
        if (category != null)
            return feed(brochures(b -> category.equals(categoryOf(b)), lat, lng, true), categoryContext(category));
        switch (String.valueOf(q.get("adFeed"))) {
            case "7": { // Home: one row per category, its nearest homeRowSize brochures, each with a link to the whole category
                List<Object> rows = new ArrayList<>();
                for (Category c : data.categories) {
                    List<Map<String, Object>> row = brochures(b -> categoryOf(b).equals(String.valueOf(c.id)), lat, lng, true);
                    if (!row.isEmpty())
                        rows.add(map("viewType", 10, "title", c.name, "moreText", "Alle anzeigen",
                                "moreApiURL", root + "/ad/more?category=" + c.id + "&channel=1", "hasMoreItems", row.size() > data.homeRowSize,
                                "brochures", row.subList(0, Math.min(row.size(), data.homeRowSize))));
                }
                return feed(rows, map());
            }
            case "8": { // Nearby: the brochures within nearbyKm, nearest first, after its banner rows if there are any
                List<Map<String, Object>> near = brochures(b -> km(b, lat, lng) <= data.nearbyKm, lat, lng, true);
                List<Object> rows = near.isEmpty() ? new ArrayList<>() : banners("8", lat, lng);
                rows.addAll(near);
                return feed(rows, map());
            }
            case "11": // Favourites: brochures of the favourite distributors, newest first
                return feed(brochures(b -> favourites.contains(b.distributorId), lat, lng, false), map());
            default:
                return failure("Unknown adFeed");
        }
    }

    private List<Object> banners(String adFeed, double lat, double lng) {
        return data.banners.stream().filter(b -> b.adFeed.equals(adFeed)).map(b -> {
            Map<String, Object> row = b.bannerViews == null ? banner(b, lat, lng)
                    : map("bannerViews", b.bannerViews.stream().map(v -> banner(v, lat, lng)).collect(Collectors.toList()));
            row.put("viewType", b.viewType);
            row.put("imageRatio", b.imageRatio);
            return row;
        }).collect(Collectors.toCollection(ArrayList::new));
    }

    /** One banner: its image and what a tap opens (a brochure, a category's list, or a web page). */
    private Map<String, Object> banner(Banner b, double lat, double lng) {
        Map<String, Object> m = map("imageURL", img + "/banner/" + b.id + "/{size}.png", "actionTarget", b.actionTarget);
        Brochure brochure = find(data.brochures, x -> x.id.equals(b.brochureId));
        Category c = find(data.categories, x -> x.id == b.categoryId);
        if (brochure != null) m.put("brochure", brochure(brochure, lat, lng));
        else if (c != null) m.putAll(map("actionTargetTitle", c.name, "actionTargetURL", root + "/ad/more?category=" + c.id + "&channel=1"));
        else m.put("actionTargetURL", b.url);
        return m;
    }

    private List<Object> autocomplete(String term, boolean mapOnly, double lat, double lng) {
        List<Object> items = new ArrayList<>();
        data.distributors.stream().filter(d -> lower(d.name).contains(term)).sorted(Comparator.comparing(d -> d.name))
                .forEach(d -> items.add(map("label", d.name, "id", d.id, "type", "distributor", "term", d.name)));
        data.stores.stream().filter(s -> lower(s.name).contains(term)).sorted(Comparator.comparingDouble(s -> km(s, lat, lng)))
                .forEach(s -> items.add(map("label", s.name + ", " + s.street + ", " + s.city, "id", s.id, "type", "store", "term", s.name)));
        if (!mapOnly)
            data.brochures.stream().filter(b -> lower(b.title).contains(term))
                    .forEach(b -> items.add(map("label", b.title + " (" + distributorOf(b.distributorId).name + ")",
                            "id", b.id, "type", "brochure_page", "term", b.title)));
        return items;
    }

    private List<Map<String, Object>> search(String term, String type, String id, double lat, double lng) {
        if ("distributor".equals(type)) return brochures(b -> b.distributorId.equals(id), lat, lng, true);
        if ("store".equals(type)) return brochures(b -> b.stores.contains(id), lat, lng, true);
        List<Map<String, Object>> items = brochures(b -> b.id.equals(id) || lower(b.title + " " + distributorOf(b.distributorId).name).contains(term), lat, lng, true);
        // a hit on a brochure opens it at its first page
        items.forEach(b -> b.put("searchResultPages", List.of(1)));
        return items;
    }

    private Object storeList(Map<String, String> q, double lat, double lng) {
        String distributor = q.get("distributor"), category = q.get("category"), store = q.get("store"), bounds = q.get("bounds");
        Brochure brochure = find(data.brochures, b -> b.id.equals(q.get("brochure")));
        double[] box = bounds == null ? null : Arrays.stream(bounds.split(",")).mapToDouble(Double::parseDouble).toArray();
        return ok("context", storeContext(), "items", data.stores.stream()
                .filter(s -> distributor == null || s.distributorId.equals(distributor))
                .filter(s -> category == null || String.valueOf(distributorOf(s.distributorId).categoryId).equals(category))
                .filter(s -> store == null || s.id.equals(store))
                .filter(s -> box == null || s.lat >= box[0] && s.lng >= box[1] && s.lat <= box[2] && s.lng <= box[3])
                .sorted(Comparator.comparingDouble(s -> Double.isNaN(km(s, lat, lng)) ? 0 : km(s, lat, lng)))
                .map(s -> {
                    Map<String, Object> m = store(s, lat, lng);
                    // group 1: the stores that carry the brochure asked for, group 2: the others
                    m.put("groupingId", brochure == null || brochure.stores.contains(s.id) ? 1 : 2);
                    return m;
                })
                .sorted(Comparator.comparing(m -> (Integer) m.get("groupingId")))
                .collect(Collectors.toList()));
    }

    /** Brochures matching which, as feed items: nearest first, or newest first. */
    private List<Map<String, Object>> brochures(Predicate<Brochure> which, double lat, double lng, boolean nearestFirst) {
        Comparator<Brochure> order = nearestFirst
                ? Comparator.comparingDouble(b -> Double.isNaN(km(b, lat, lng)) ? 0 : km(b, lat, lng))
                : Comparator.comparing((Brochure b) -> b.onlineFrom).reversed();
        return data.brochures.stream().filter(which).sorted(order).map(b -> brochure(b, lat, lng)).collect(Collectors.toList());
    }

    private Map<String, Object> brochure(Brochure b, double lat, double lng) {
        Map<String, Object> m = map("id", b.id, "distributorId", b.distributorId, "distributorName", distributorOf(b.distributorId).name,
                "title", b.title, "validToText", b.validToText, "onlineFrom", b.onlineFrom, "banderole", b.banderole,
                "numPages", b.numPages, "pageRatio", b.pageRatio,
                "coverImageURL", img + "/cover/" + b.id + "/{size}.png",
                "pageImageURL", img + "/page/" + b.id + "/{size}/{page}.png",
                "pageZoomImageURL", img + "/page/" + b.id + "/zoom{size}/{page}.png",
                "detailApiURL", root + "/brochure/get?id=" + b.id,
                "relatedApiURL", root + "/brochure/related?id=" + b.id,
                "tURL", root + "/tracking?brochure=" + b.id,
                "url", web + "/brochure/" + b.id + "?ref=share",
                "isFavorite", favourites.contains(b.distributorId),
                "distributionCode", "D" + b.id);
        if (b.externalURL != null) m.put("externalURL", b.externalURL);
        double km = km(b, lat, lng);
        if (!Double.isNaN(km)) m.put("distance", Math.round(km * 100) / 100.0);
        return m;
    }

    private Map<String, Object> distributor(Distributor d) {
        Category c = find(data.categories, x -> x.id == d.categoryId);
        int n = count(d);
        return map("id", d.id, "name", d.name, "isFavorite", favourites.contains(d.id), "logoURL", logo(d),
                "statusText", n + (n == 1 ? " Prospekt" : " Prospekte"), "numBrochures", n,
                "mainCategoryId", d.categoryId, "categories", List.of(map("id", c.id, "name", c.name)));
    }

    private Map<String, Object> store(Store s, double lat, double lng) {
        double km = km(s, lat, lng);
        Map<String, Object> m = map("id", s.id, "distributorId", s.distributorId, "distributorName", distributorOf(s.distributorId).name,
                "name", s.name, "logoBasePath", s.distributorId, "logoFilename", s.distributorId + ".png",
                "markerBasePath", s.distributorId, "markerFilename", s.distributorId + ".png",
                "city", s.city, "distance", Double.isNaN(km) ? "" : String.format(Locale.GERMANY, "%.1f", km),
                "lat", s.lat, "lng", s.lng, "street", s.street, "zip", s.zip);
        if (s.openingHours != null) m.put("openingHours", s.openingHours);
        if (s.email != null) m.put("email", s.email);
        if (s.phone != null) m.put("phone", s.phone);
        if (s.web != null) m.put("web", s.web);
        return m;
    }

    private Map<String, Object> storeContext() {
        return map("logoBaseURL", img + "/logo/", "markerBaseURL", img + "/marker/");
    }

    private Map<String, Object> categoryContext(String id) {
        Category c = find(data.categories, x -> String.valueOf(x.id).equals(id));
        return c == null ? map() : map("metaIndex", true, "metaTitle", c.name + " Prospekte", "url", web + "/category/" + c.id);
    }

    private Object feed(List<?> items, Map<String, Object> context) {
        context.put("pagesBaseURL", img + "/page/");
        return ok("items", items, "context", context);
    }

    private String logo(Distributor d) {
        return img + "/logo/" + d.id + "/{size}.png";
    }

    private int count(Distributor d) {
        return (int) data.brochures.stream().filter(b -> b.distributorId.equals(d.id)).count();
    }

    private Distributor distributorOf(String id) {
        return find(data.distributors, d -> d.id.equals(id));
    }

    private String categoryOf(Brochure b) {
        return String.valueOf(distributorOf(b.distributorId).categoryId);
    }

    /** The request's lat/lng; kept for its device on user/hello and user/setLocation, and the device's kept place where the request has none. */
    private double[] place(String path, Map<String, String> q) {
        double[] sent = {number(q.get("lat")), number(q.get("lng"))};
        String udid = String.valueOf(q.get("udid"));
        if (Double.isNaN(sent[0]) || Double.isNaN(sent[1]))
            return places.getOrDefault(udid, sent);
        if (path.equals("user/hello") || path.equals("user/setLocation")) places.put(udid, sent);
        return sent;
    }

    private int mask(Map<String, String> q) {
        return masks.getOrDefault(String.valueOf(q.get("udid")), data.user.notificationMask);
    }

    /** Distance in km from lat/lng to the nearest store carrying the brochure; NaN without a location. */
    private double km(Brochure b, double lat, double lng) {
        return data.stores.stream().filter(s -> b.stores.contains(s.id)).mapToDouble(s -> km(s, lat, lng)).min().orElse(Double.NaN);
    }

    private static double km(Store s, double lat, double lng) {
        if (Double.isNaN(lat) || Double.isNaN(lng) || lat == 0 && lng == 0) return Double.NaN;
        double dLat = Math.toRadians(s.lat - lat), dLng = Math.toRadians(s.lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static <T> T find(List<T> list, Predicate<T> which) {
        return list.stream().filter(which).findFirst().orElse(null);
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.GERMANY);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("success", true);
        m.putAll(map(keysAndValues));
        return m;
    }

    static Map<String, Object> failure(String message) {
        return map("success", false, "errors", List.of(map("message", message)));
    }
}
