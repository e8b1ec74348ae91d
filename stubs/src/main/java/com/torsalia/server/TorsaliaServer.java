package com.torsalia.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Stand-in for the Torsalia backend: a small local replacement that serves the paths of
 * TorsaliaAuthApi and TorsaliaApi on this machine from torsalia-server-data.json. Users, tokens and
 * each user's favorites, shopping list, filters, primary cafe, recommendation feedback and push
 * registrations are kept in memory while it runs. Sign-in services are taken at their word: a
 * Google server auth code stands for the email of its Google account, and the SAML data sent back
 * from the /sso page for the person it names.
 */
public class TorsaliaServer {

    private static final String AUTHENTICATE_URI = "/authenticate";

    private static final String[] MEAL_DIETS = {"paleo", "mediterranean", "vegan", "vegetarian"};

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final JsonObject mData;
    // Keyed by lower-case email.
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, Session> mAccessTokens = new HashMap<>();
    private final Map<String, Session> mRefreshTokens = new HashMap<>();
    private final Map<String, User> mPushTokens = new HashMap<>();
    private int mNextUserId = 1001;
    private int mNextItemId = 1;

    private TorsaliaServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(
                TorsaliaServer.class.getResourceAsStream("/torsalia-server-data.json"), StandardCharsets.UTF_8)) {
            mData = new JsonParser().parse(reader).getAsJsonObject();
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // No executor: requests are handled one at a time on the server's own thread.
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8484;
        start(port);
        System.out.println("Torsalia backend stand-in on http://127.0.0.1:" + port);
    }

    public static TorsaliaServer start(int port) {
        final TorsaliaServer server;
        try {
            server = new TorsaliaServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        byte[] image = null;
        try {
            final Request request = new Request(exchange);
            final Object result = route(request);
            if (result == null) {
                status = 204;
                body = null;
            } else if (result instanceof byte[]) {
                type = "image/png";
                body = null;
                image = (byte[]) result;
            } else if (result instanceof String) {
                type = "text/html; charset=utf-8";
                body = (String) result;
            } else {
                // The data's images are paths on this host.
                body = GSON.toJson((JsonElement) result).replace("\"/images/", "\"http://" + request.mHost + "/images/");
            }
        } catch (ApiError e) {
            status = e.mStatus;
            body = e.toJson();
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            status = 400;
            body = new ApiError(400, 20, "Bad request: " + e.getMessage()).toJson();
        } catch (RuntimeException e) {
            status = 500;
            body = new ApiError(500, 0, e.toString()).toJson();
        }
        final byte[] bytes = body == null ? image : body.getBytes(StandardCharsets.UTF_8);
        if (bytes != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Object route(Request r) {
        if (r.is("POST", "/api/v2/auth/login")) {
            checkClient(r);
            final String refreshToken = r.param("refresh_token");
            return refreshToken != null ? refresh(refreshToken) : login(r.required("username"), r.required("password"));
        }
        if (r.is("POST", "/api/v2/auth/register")) {
            return register(r);
        }
        if (r.is("POST", "/api/v2/auth/ssologin")) {
            return ssoLogin(r);
        }
        if (r.is("POST", "/api/v2/auth/gplus/login")) {
            return googleLogin(r);
        }
        if (r.is("GET", "/api/v2/organization/suggest")) {
            return suggestOrganizations(r.param("q"));
        }
        if (r.is("GET", "/api/v2/login")) {
            return loginInfo(organization(r.required("subdomain")), r.mHost);
        }
        if (r.is("GET", "/sso/*")) {
            return ssoPage(organization(r.id()));
        }
        if (r.is("GET", "/images/*")) {
            return image(r.id());
        }

        if (r.mPath.length < 3 || !"api".equals(r.mPath[1])) {
            throw new ApiError(404, 20, "No such page");
        }
        final User user = authorize(r);
        if (r.is("GET", "/api/v2/account-settings")) {
            return userJson(user);
        }
        if (r.is("PUT", "/api/v2/account-settings")) {
            user.mPrimaryCafe = string(cafe("cafe_id", r.required("primary_cafe")), "cafe_id");
            return null;
        }
        if (r.is("PUT", "/api/v2/mobile-push/*")) {
            r.required("app");
            r.required("platform");
            mPushTokens.put(r.id(), user);
            return null;
        }
        if (r.is("DELETE", "/api/v2/mobile-push/*")) {
            if (mPushTokens.get(r.id()) != user) {
                throw new ApiError(404, 20, "This device is not registered");
            }
            mPushTokens.remove(r.id());
            return null;
        }
        if (r.is("GET", "/api/v2/cafes")) {
            final JsonObject offices = new JsonObject();
            for (JsonElement office : array(mData, "offices")) {
                final JsonArray cafes = new JsonArray();
                for (JsonElement cafe : array(office.getAsJsonObject(), "cafes")) {
                    cafes.add(cafeJson(cafe.getAsJsonObject(), user));
                }
                offices.add(string(office.getAsJsonObject(), "name"), cafes);
            }
            return offices;
        }
        if (r.is("GET", "/api/v2/cafes/primary")) {
            if (user.mPrimaryCafe == null) {
                throw new ApiError(404, 20, "Choose your cafe to see what it serves today");
            }
            return cafeJson(cafe("cafe_id", user.mPrimaryCafe), user);
        }
        if (r.is("GET", "/api/v2/cafes/beacon")) {
            checkDate(r.required("date"));
            return cafeJson(cafe("beacon_id", r.required("beacon_id")), user);
        }
        if (r.is("GET", "/api/v2/cafes/*")) {
            checkDate(r.required("date"));
            return cafeJson(cafe("cafe_id", r.id()), user);
        }
        if (r.is("GET", "/api/v2/stores")) {
            final String zipCode = r.required("zip_code");
            final JsonArray stores = new JsonArray();
            for (JsonElement store : array(mData, "stores")) {
                if (zipCode.equals(string(store.getAsJsonObject(), "zip_code"))) {
                    stores.add(copy(store.getAsJsonObject(), "zip_code"));
                }
            }
            return stores;
        }
        if (r.is("GET", "/api/v2/deals")) {
            final String zipCode = r.required("zip_code");
            final int offset = r.number("offset", 0);
            final int limit = r.number("limit", 1000);
            final JsonArray deals = new JsonArray();
            int index = 0;
            for (JsonElement deal : array(mData, "deals")) {
                final JsonObject store = find(array(mData, "stores"), "store_id",
                        string(deal.getAsJsonObject(), "store_id"), "store");
                if (zipCode.equals(string(store, "zip_code")) && index++ >= offset && deals.size() < limit) {
                    deals.add(dealJson(deal.getAsJsonObject()));
                }
            }
            return deals;
        }
        if (r.is("GET", "/api/v2/favorites")) {
            final JsonArray meals = new JsonArray();
            for (String mealId : user.mFavorites) {
                meals.add(mealJson(meal(mealId), user));
            }
            return meals;
        }
        if (r.is("PUT", "/api/v2/favorites/*")) {
            user.mFavorites.add(string(meal(r.id()), "meal_id"));
            return null;
        }
        if (r.is("DELETE", "/api/v2/favorites/*")) {
            user.mFavorites.remove(r.id());
            return null;
        }
        if (r.is("GET", "/api/v2/recommendations")) {
            final JsonArray recommendations = new JsonArray();
            for (JsonElement recommendation : array(mData, "recommendations")) {
                if (!"dislike".equals(user.mFeedback.get(string(recommendation.getAsJsonObject(), "id")))) {
                    recommendations.add(recommendation);
                }
            }
            return recommendations;
        }
        if (r.is("POST", "/api/v2/recommendations/*/feedback")) {
            final JsonObject recommendation = find(array(mData, "recommendations"), "id", r.id(), "recommendation");
            user.mFeedback.put(string(recommendation, "id"), r.required("feedback"));
            return null;
        }
        if (r.is("GET", "/api/v2/meals")) {
            final String category = r.param("category");
            if (category != null) {
                find(array(mData, "meal_categories"), "name", category, "meal category");
            }
            return meals(r, user, true, meal -> category == null || strings(meal, "categories").contains(category));
        }
        if (r.is("GET", "/api/v2/meals/search")) {
            final String[] words = r.required("q").trim().toLowerCase(Locale.US).split("\\s+");
            return meals(r, user, true, meal -> {
                final String text = searchText(meal);
                for (String word : words) {
                    if (!text.contains(word)) {
                        return false;
                    }
                }
                return true;
            });
        }
        if (r.is("GET", "/api/v2/meals/suggestions")) {
            return meals(r, user, false, meal -> meal.get("is_good_choice").getAsInt() == 1);
        }
        if (r.is("GET", "/api/v2/meals/*")) {
            return mealJson(meal(r.id()), user);
        }
        if (r.is("GET", "/api/v2/meal-categories")) {
            return mData.get("meal_categories");
        }
        if (r.is("GET", "/api/v2/filters")) {
            final JsonObject filters = new JsonObject();
            filters.addProperty("diet", user.mDiet);
            filters.add("allergens", GSON.toJsonTree(user.mAllergens));
            return filters;
        }
        if (r.is("PUT", "/api/v2/filters")) {
            final List<String> allergens = new ArrayList<>();
            for (JsonElement allergen : new JsonParser().parse(r.required("allergens")).getAsJsonArray()) {
                allergens.add(allergen.getAsString());
            }
            user.mDiet = diet(r.required("diet"));
            user.mAllergens = allergens;
            return null;
        }
        if (r.is("GET", "/api/v2/shopping-list")) {
            return GSON.toJsonTree(user.mShoppingList.values());
        }
        if (r.is("POST", "/api/v2/shopping-list")) {
            return addShoppingItems(user, r.required("items"));
        }
        if (r.is("DELETE", "/api/v2/shopping-list")) {
            user.mShoppingList.keySet().removeAll(Arrays.asList(r.required("ids").split(",")));
            return null;
        }
        if (r.is("PUT", "/api/v2/shopping-list/*/check")) {
            shoppingItem(user, r.id()).addProperty("checked", true);
            return null;
        }
        if (r.is("DELETE", "/api/v2/shopping-list/*/check")) {
            shoppingItem(user, r.id()).addProperty("checked", false);
            return null;
        }
        if (r.is("GET", "/api/v2/app-info")) {
            return mData.get("app_info");
        }
        throw new ApiError(404, 20, "No such call");
    }

    // Accounts

    private void checkClient(Request r) {
        final JsonElement secret = mData.getAsJsonObject("clients").get(String.valueOf(r.param("client_id")));
        if (secret == null || !secret.getAsString().equals(r.param("client_secret"))) {
            throw new ApiError(401, 13, "Unknown client");
        }
    }

    private JsonObject login(String email, String password) {
        final User user = mUsers.get(email.trim().toLowerCase(Locale.US));
        if (user == null) {
            throw new ApiError(401, 10, "No account uses this email");
        }
        if (user.mPassword == null) {
            throw new ApiError(403, 12, "This account signs in through Google or its organization");
        }
        if (!user.mPassword.equals(password)) {
            throw new ApiError(401, 11, "Wrong email or password");
        }
        return issueTokens(user);
    }

    private JsonObject refresh(String refreshToken) {
        final Session session = mRefreshTokens.remove(refreshToken);
        if (session == null) {
            throw new ApiError(401, 21, "This session has ended, sign in again");
        }
        mAccessTokens.remove(session.mAccessToken);
        return issueTokens(session.mUser);
    }

    private JsonObject register(Request r) {
        checkClient(r);
        final String subdomain = r.param("subdomain");
        if (subdomain == null) {
            final User user = newUser(r.required("username"), r.required("password"), null);
            user.mFirstName = r.param("firstname");
            user.mLastName = r.param("lastname");
            return issueTokens(user);
        }
        // An organization with a sign-in form: its fields register a new member or sign one in.
        final JsonObject organization = organization(subdomain);
        if (!AUTHENTICATE_URI.equals(loginUri(organization))) {
            throw new ApiError(400, 20, string(organization, "name") + " signs in through its own page");
        }
        for (JsonElement field : array(organization.getAsJsonObject("login"), "fields")) {
            r.required(string(field.getAsJsonObject(), "id"));
        }
        final String email = r.required("username");
        final String password = r.required("password");
        final User user = mUsers.get(email.trim().toLowerCase(Locale.US));
        if (user == null) {
            return issueTokens(newUser(email, password, organization));
        }
        if (!string(organization, "organization_id").equals(user.mOrganizationId)) {
            throw new ApiError(400, 40, "This email is already registered");
        }
        if (!password.equals(user.mPassword)) {
            throw new ApiError(401, 11, "Wrong email or password");
        }
        return issueTokens(user);
    }

    private JsonObject ssoLogin(Request r) {
        checkClient(r);
        final JsonObject organization = organization(r.required("subdomain"));
        final String uri = loginUri(organization);
        if (uri == null || AUTHENTICATE_URI.equals(uri)) {
            throw new ApiError(400, 20, string(organization, "name") + " has no single sign-on");
        }
        final String email = r.param("email");
        if (email == null || email.isEmpty()) {
            throw new ApiError(401, 21, "The sign-in service named nobody");
        }
        User user = mUsers.get(email.trim().toLowerCase(Locale.US));
        if (user == null) {
            user = newUser(email, null, organization);
            user.mFirstName = r.param("first_name");
            user.mLastName = r.param("last_name");
        } else if (!string(organization, "organization_id").equals(user.mOrganizationId)) {
            throw new ApiError(400, 40, "This email is already registered");
        }
        return issueTokens(user);
    }

    private JsonObject googleLogin(Request r) {
        checkClient(r);
        final String email = r.param("code");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new ApiError(401, 21, "Google sign-in failed");
        }
        final User user = mUsers.get(email.trim().toLowerCase(Locale.US));
        return issueTokens(user != null ? user : newUser(email, null, null));
    }

    private User newUser(String email, String password, JsonObject organization) {
        email = email.trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(400, 20, "Enter a valid email address");
        }
        if (mUsers.containsKey(email.toLowerCase(Locale.US))) {
            throw new ApiError(400, 40, "This email is already registered");
        }
        final String domain = organization == null ? null : string(organization, "email_domain");
        if (domain != null && !email.toLowerCase(Locale.US).endsWith("@" + domain)) {
            throw new ApiError(400, 43, "Use your @" + domain + " email address");
        }
        if (password != null && password.length() < 8) {
            throw new ApiError(400, 41, "Passwords need at least 8 characters");
        }
        if (password != null && !(password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*"))) {
            throw new ApiError(400, 42, "Passwords need both letters and numbers");
        }
        final User user = new User(String.valueOf(mNextUserId++), email, password,
                organization == null ? null : string(organization, "organization_id"));
        mUsers.put(email.toLowerCase(Locale.US), user);
        return user;
    }

    private JsonObject issueTokens(User user) {
        final Session session = new Session(user);
        mAccessTokens.put(session.mAccessToken, session);
        mRefreshTokens.put(session.mRefreshToken, session);
        final JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", session.mAccessToken);
        tokens.addProperty("refresh_token", session.mRefreshToken);
        return tokens;
    }

    private User authorize(Request r) {
        final String header = r.mAuthorization;
        final Session session = header != null && header.startsWith("Bearer ")
                ? mAccessTokens.get(header.substring("Bearer ".length())) : null;
        if (session == null) {
            throw new ApiError(401, 21, "Sign in to continue");
        }
        return session.mUser;
    }

    private JsonObject userJson(User user) {
        final JsonObject json = new JsonObject();
        json.addProperty("user_id", user.mId);
        json.addProperty("isDependent", "0");
        json.addProperty("first_name", user.mFirstName);
        json.addProperty("last_name", user.mLastName);
        json.addProperty("email", user.mEmail);
        json.addProperty("has_cafe_coach", strings(mData, "features").contains("cafe-coach"));
        json.addProperty("primary_cafe", user.mPrimaryCafe);
        json.addProperty("organization_id", user.mOrganizationId);
        json.add("features", mData.get("features"));
        return json;
    }

    // Organizations

    private JsonObject organization(String subdomain) {
        return find(array(mData, "organizations"), "subdomain", subdomain, "organization");
    }

    private JsonArray suggestOrganizations(String query) {
        final JsonArray organizations = new JsonArray();
        final String part = query == null ? "" : query.trim().toLowerCase(Locale.US);
        for (JsonElement element : array(mData, "organizations")) {
            final JsonObject organization = element.getAsJsonObject();
            if (!part.isEmpty() && string(organization, "name").toLowerCase(Locale.US).contains(part)) {
                organizations.add(copy(organization, "login", "email_domain"));
            }
        }
        return organizations;
    }

    private static String loginUri(JsonObject organization) {
        final JsonObject cta = organization.getAsJsonObject("login").getAsJsonObject("login_cta");
        return cta == null ? null : string(cta, "uri");
    }

    /**
     * Web page links are made absolute on this server's host; the "/authenticate" call to action
     * stays as it is.
     */
    private JsonObject loginInfo(JsonObject organization, String host) {
        final JsonObject info = copy(organization.getAsJsonObject("login"));
        for (String name : new String[]{"login_cta", "forgot_cta"}) {
            final JsonObject cta = info.getAsJsonObject(name);
            final String uri = cta == null ? null : string(cta, "uri");
            if (uri != null && uri.startsWith("/") && !AUTHENTICATE_URI.equals(uri)) {
                final JsonObject absolute = copy(cta);
                absolute.addProperty("uri", "http://" + host + uri);
                info.add(name, absolute);
            }
        }
        info.addProperty("organization", string(organization, "name"));
        return info;
    }

    /**
     * A placeholder image of the data, from the images folder beside it.
     */
    private static byte[] image(String name) {
        try (InputStream in = TorsaliaServer.class.getResourceAsStream("/images/" + name)) {
            if (in == null) {
                throw new ApiError(404, 20, "No such image");
            }
            return Request.bytes(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The organization's sign-in page: its form goes to /login on this host with the SAML data as
     * query parameters, where the app's web view takes it.
     */
    private String ssoPage(JsonObject organization) {
        final String uri = loginUri(organization);
        if (uri == null || AUTHENTICATE_URI.equals(uri)) {
            throw new ApiError(404, 20, "No sign-in page");
        }
        final String name = string(organization, "name");
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + name + "</title></head><body><h1>" + name + "</h1>"
                + "<form action=\"/login\" method=\"get\">"
                + "<p><input name=\"email\" type=\"email\" placeholder=\"Email\"></p>"
                + "<p><input name=\"first_name\" placeholder=\"First name\"></p>"
                + "<p><input name=\"last_name\" placeholder=\"Last name\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form></body></html>";
    }

    // Meals

    private JsonObject meal(String mealId) {
        return find(array(mData, "meals"), "meal_id", mealId, "meal");
    }

    /**
     * Meals that match, suit the diet and leave out the allergens of the query ("gluten_free" and
     * the like), one page of them when paged.
     */
    private JsonArray meals(Request r, User user, boolean paged, Predicate<JsonObject> match) {
        final String diet = diet(r.param("diet"));
        final Set<String> allergens = new HashSet<>();
        for (Map.Entry<String, String> param : r.mParams.entrySet()) {
            if (param.getKey().endsWith("_free") && "true".equals(param.getValue())) {
                allergens.add(param.getKey().substring(0, param.getKey().length() - "_free".length()));
            }
        }
        final int page = paged ? r.number("page", 1) : 1;
        final int perPage = paged ? r.number("items_per_page", 30) : Integer.MAX_VALUE;
        if (page < 1 || perPage < 1) {
            throw new ApiError(400, 20, "Pages and page sizes count from 1");
        }
        long skip = (long) (page - 1) * perPage;
        final JsonArray meals = new JsonArray();
        for (JsonElement element : array(mData, "meals")) {
            final JsonObject meal = element.getAsJsonObject();
            if (match.test(meal) && suits(meal, diet, allergens)) {
                if (skip > 0) {
                    skip--;
                } else if (meals.size() < perPage) {
                    meals.add(mealJson(meal, user));
                }
            }
        }
        return meals;
    }

    /**
     * The meal as the app reads it: nutrition spelled out from the data's [value, percent] pairs,
     * diet flags "1" or "0", and the favorite count over all users.
     */
    private JsonObject mealJson(JsonObject meal, User user) {
        final JsonObject json = copy(meal, "categories", "diets", "allergens", "nutrition");
        final JsonObject nutrition = meal.getAsJsonObject("nutrition");
        for (Map.Entry<String, JsonElement> nutrient : mData.getAsJsonObject("nutrients").entrySet()) {
            final JsonArray amounts = nutrition.getAsJsonArray(nutrient.getKey());
            final JsonObject value = copy(nutrient.getValue().getAsJsonObject());
            value.addProperty("value", amounts.get(0).getAsString());
            value.addProperty("percent", amounts.get(1).getAsDouble());
            json.add(nutrient.getKey(), value);
        }
        final List<String> diets = strings(meal, "diets");
        for (String diet : MEAL_DIETS) {
            json.addProperty(diet, diets.contains(diet) ? "1" : "0");
        }
        final String mealId = string(meal, "meal_id");
        int favorites = 0;
        for (User other : mUsers.values()) {
            favorites += other.mFavorites.contains(mealId) ? 1 : 0;
        }
        json.addProperty("is_favorite", user.mFavorites.contains(mealId));
        json.addProperty("num_favorites", favorites);
        return json;
    }

    private static String searchText(JsonObject meal) {
        final StringBuilder text = new StringBuilder(string(meal, "name"))
                .append(' ').append(string(meal, "description"));
        for (JsonElement ingredient : ingredients(meal)) {
            text.append(' ').append(string(ingredient.getAsJsonObject(), "name"));
        }
        return text.toString().toLowerCase(Locale.US);
    }

    private static List<JsonElement> ingredients(JsonObject meal) {
        final List<JsonElement> ingredients = new ArrayList<>();
        for (JsonElement recipe : array(meal, "recipes")) {
            for (JsonElement ingredient : array(recipe.getAsJsonObject(), "ingredients")) {
                ingredients.add(ingredient);
            }
        }
        return ingredients;
    }

    /**
     * "omnivore" or no diet means any diet.
     */
    private static String diet(String diet) {
        return diet == null || diet.isEmpty() || "omnivore".equals(diet) ? null : diet;
    }

    private static boolean suits(JsonObject item, String diet, Collection<String> allergens) {
        if (diet != null && !strings(item, "diets").contains(diet)) {
            return false;
        }
        for (String allergen : strings(item, "allergens")) {
            if (allergens.contains(allergen)) {
                return false;
            }
        }
        return true;
    }

    // Cafes, stores and deals

    private JsonObject cafe(String field, String value) {
        final List<JsonElement> cafes = new ArrayList<>();
        for (JsonElement office : array(mData, "offices")) {
            for (JsonElement cafe : array(office.getAsJsonObject(), "cafes")) {
                cafes.add(cafe);
            }
        }
        return find(cafes, field, value, "cafe");
    }

    /**
     * The menu is the same every day; its meals are those that suit the user's filters, each
     * naming its cafe.
     */
    private static JsonObject cafeJson(JsonObject cafe, User user) {
        final JsonObject json = copy(cafe, "beacon_id", "meals");
        final JsonArray meals = new JsonArray();
        for (JsonElement element : array(cafe, "meals")) {
            if (suits(element.getAsJsonObject(), user.mDiet, user.mAllergens)) {
                final JsonObject meal = copy(element.getAsJsonObject());
                meal.add("cafe_id", cafe.get("cafe_id"));
                meals.add(meal);
            }
        }
        json.add("meals", meals);
        return json;
    }

    private static void checkDate(String date) {
        try {
            LocalDate.parse(date);
        } catch (DateTimeException e) {
            throw new ApiError(400, 20, "Dates are written yyyy-MM-dd");
        }
    }

    /**
     * A deal runs from today for its days_valid, with its store.
     */
    private JsonObject dealJson(JsonObject deal) {
        final JsonObject json = copy(deal, "store_id", "days_valid");
        final JsonObject store = find(array(mData, "stores"), "store_id", string(deal, "store_id"), "store");
        json.add("store", copy(store, "zip_code"));
        final long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        json.addProperty("date_active", today);
        json.addProperty("date_expire", today + deal.get("days_valid").getAsLong() * DAY_MILLIS);
        return json;
    }

    // Shopping list

    /**
     * Each item names a meal's ingredient, a deal, or only itself; all are checked before any is
     * added.
     */
    private JsonArray addShoppingItems(User user, String items) {
        final List<JsonObject> added = new ArrayList<>();
        for (JsonElement element : new JsonParser().parse(items).getAsJsonArray()) {
            final JsonObject request = element.getAsJsonObject();
            final JsonObject item = new JsonObject();
            final String mealId = string(request, "meal_id");
            final String ingredientId = string(request, "recipe_ingredient_id");
            final String dealId = string(request, "deal_id");
            if (mealId != null && ingredientId != null) {
                final JsonObject meal = meal(mealId);
                final JsonObject ingredient = find(ingredients(meal), "recipe_ingredient_id", ingredientId,
                        "ingredient");
                item.addProperty("meal_id", mealId);
                item.addProperty("meal_name", string(meal, "name"));
                item.addProperty("recipe_ingredient_id", ingredientId);
                item.addProperty("name", string(ingredient, "name"));
                item.addProperty("amount", Double.valueOf(string(ingredient, "amount")));
                item.addProperty("measure", string(ingredient, "measure"));
                item.addProperty("category", string(ingredient, "category"));
            } else if (dealId != null) {
                final JsonObject deal = dealJson(find(array(mData, "deals"), "deal_id", dealId, "deal"));
                final JsonArray deals = new JsonArray();
                deals.add(deal);
                item.addProperty("deal_id", dealId);
                item.addProperty("name", string(deal, "name"));
                item.addProperty("category", string(deal, "category_name"));
                item.add("local_deals", deals);
            } else {
                final String name = string(request, "name");
                if (name == null || name.trim().isEmpty()) {
                    throw new ApiError(400, 20, "A shopping item needs a name");
                }
                item.addProperty("name", name.trim());
            }
            item.addProperty("checked", request.has("checked") && request.get("checked").getAsBoolean());
            added.add(item);
        }
        for (JsonObject item : added) {
            final String id = String.valueOf(mNextItemId++);
            item.addProperty("shopping_item_id", id);
            user.mShoppingList.put(id, item);
        }
        return GSON.toJsonTree(added).getAsJsonArray();
    }

    private static JsonObject shoppingItem(User user, String id) {
        final JsonObject item = user.mShoppingList.get(id);
        if (item == null) {
            throw new ApiError(404, 20, "No such shopping item");
        }
        return item;
    }

    // JSON helpers

    private static JsonObject find(Iterable<JsonElement> items, String field, String value, String what) {
        for (JsonElement item : items) {
            if (value != null && value.equals(string(item.getAsJsonObject(), field))) {
                return item.getAsJsonObject();
            }
        }
        throw new ApiError(404, 20, "No such " + what);
    }

    private static JsonObject copy(JsonObject object, String... leaveOut) {
        final List<String> skipped = Arrays.asList(leaveOut);
        final JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (!skipped.contains(entry.getKey())) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    private static JsonArray array(JsonObject object, String name) {
        final JsonArray array = object.getAsJsonArray(name);
        return array != null ? array : new JsonArray();
    }

    private static String string(JsonObject object, String name) {
        final JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static List<String> strings(JsonObject object, String name) {
        final List<String> strings = new ArrayList<>();
        for (JsonElement element : array(object, name)) {
            strings.add(element.getAsString());
        }
        return strings;
    }

    private static class User {
        final String mId;
        final String mEmail;
        // Null for users who sign in through Google or single sign-on.
        final String mPassword;
        final String mOrganizationId;
        String mFirstName;
        String mLastName;
        String mPrimaryCafe;
        String mDiet;
        List<String> mAllergens = new ArrayList<>();
        final Set<String> mFavorites = new LinkedHashSet<>();
        final Map<String, JsonObject> mShoppingList = new LinkedHashMap<>();
        final Map<String, String> mFeedback = new HashMap<>();

        User(String id, String email, String password, String organizationId) {
            mId = id;
            mEmail = email;
            mPassword = password;
            mOrganizationId = organizationId;
        }
    }

    /**
     * One access token with the refresh token that replaces both.
     */
    private static class Session {
        final String mAccessToken = UUID.randomUUID().toString().replace("-", "");
        final String mRefreshToken = UUID.randomUUID().toString().replace("-", "");
        final User mUser;

        Session(User user) {
            mUser = user;
        }
    }

    /**
     * An error answer in the shape of the app's ResponseError.
     */
    private static class ApiError extends RuntimeException {
        final int mStatus;
        final int mCode;

        ApiError(int status, int code, String text) {
            super(text);
            mStatus = status;
            mCode = code;
        }

        String toJson() {
            final JsonObject json = new JsonObject();
            json.addProperty("statusCode", mStatus);
            json.addProperty("code", mCode);
            json.addProperty("text", getMessage());
            return GSON.toJson(json);
        }
    }

    private static class Request {
        final String mMethod;
        final String[] mPath;
        final Map<String, String> mParams = new HashMap<>();
        final String mAuthorization;
        final String mHost;
        final List<String> mIds = new ArrayList<>();

        Request(HttpExchange exchange) throws IOException {
            mMethod = exchange.getRequestMethod();
            mPath = exchange.getRequestURI().getPath().split("/");
            mAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            mHost = exchange.getRequestHeaders().getFirst("Host");
            parse(exchange.getRequestURI().getRawQuery());
            final String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(read(exchange.getRequestBody()));
            }
        }

        private void parse(String pairs) throws UnsupportedEncodingException {
            if (pairs == null || pairs.isEmpty()) {
                return;
            }
            for (String pair : pairs.split("&")) {
                final int index = pair.indexOf('=');
                mParams.put(URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8"),
                        index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }

        private static String read(InputStream in) throws IOException {
            return new String(bytes(in), StandardCharsets.UTF_8);
        }

        static byte[] bytes(InputStream in) throws IOException {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }

        /**
         * Matches the method and a path whose "*" segments are taken as ids.
         */
        boolean is(String method, String pattern) {
            final String[] parts = pattern.split("/");
            if (!mMethod.equals(method) || parts.length != mPath.length) {
                return false;
            }
            mIds.clear();
            for (int i = 0; i < parts.length; i++) {
                if ("*".equals(parts[i])) {
                    mIds.add(mPath[i]);
                } else if (!parts[i].equals(mPath[i])) {
                    return false;
                }
            }
            return true;
        }

        String id() {
            return mIds.get(0);
        }

        String param(String name) {
            return mParams.get(name);
        }

        String required(String name) {
            final String value = mParams.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, 20, "Missing " + name);
            }
            return value;
        }

        int number(String name, int defaultValue) {
            final String value = mParams.get(name);
            return value == null ? defaultValue : Integer.parseInt(value);
        }
    }
}
