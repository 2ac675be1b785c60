/*
 * Stand-in for the ticketing backend, written from the app's calls (api/ExternalApi.kt,
 * login/LoginApi.java, login/ResetPasswordApi.java) and the response classes it reads. It is not
 * the vendor's service: this file holds the in-memory state, loaded from the seed file, and the
 * rules (users and tokens, stock, baskets, fees, discounts, payment intents, orders, refunds,
 * admission, NFC pairing, wallets).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {

    /** A failed call: the HTTP status and a message for the JSON body (the app reads only the status). */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // MARK: - Seed model (field names as in seed.json)

    static final class Seed {
        Settings settings = new Settings();
        Company company;
        List<User> users = new ArrayList<>();
        List<Currency> currencies = new ArrayList<>();
        List<Venue> venues = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<SaleItem> fees = new ArrayList<>();
        List<Discount> discounts = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        List<PresetOrder> orders = new ArrayList<>();
    }

    static final class Settings {
        int pageSize = 25;
        /** An open basket untouched this long is dropped and its stock released. */
        int basketMinutes = 30;
        String publishableKey;
        /** Version-check rules per x-brand. */
        Map<String, Brand> versionCheck = new HashMap<>();
    }

    static final class Brand {
        List<String> apps = new ArrayList<>();
        String minVersion = "0";
        String latestVersion = "0";
        List<String> blockedDevices = new ArrayList<>();
    }

    static final class Company {
        String id;
        String name;
        String nfcKey;
        String stripeAccountId;
        int taxPercent;
        Branding branding;
    }

    /** Same fields as BrandingData. */
    static final class Branding {
        String primaryColor;
        String secondaryColor;
        String gradientBegin;
        String gradientEnd;
        String iconColor;
        String toolbarLogo;
        String splashLogo;
        String supportUrl;
    }

    static final class User {
        String email;
        String password;
        String name;
        /** Server-side only: without it basket and checkout calls answer 403. */
        boolean canSell = true;
        Permissions permissions;
    }

    /** Same fields as UserPermissions. */
    static final class Permissions {
        boolean cashlessTopup;
        boolean cashlessCashout;
        Boolean cashDrawerNoSale;
        Boolean cashDrawerCardSale;
    }

    static final class Currency {
        long id;
        String name;
        String code;
        String symbol;
        int subunit;
        boolean isPrimary;
        boolean isCashless;
        boolean isCustom;
    }

    static final class Venue {
        String id;
        String name;
        String address;
        String region;
        String city;
        String postcode;
    }

    static final class Event {
        String id;
        String name;
        String venueId;
        String start;
        String end;
        boolean offSale;
        String thumbnail;
        Long defaultCurrencyId;
        List<Timeslot> timeslots = new ArrayList<>();
        List<Area> seatingPlanAreas = new ArrayList<>();
        List<SaleItem> saleItems = new ArrayList<>();
    }

    static final class Timeslot {
        long id;
        String name;
        String startAt;
        String endAt;
        Long totalStock;
        String onSaleFrom;
        String onSaleUntil;
        boolean hideWhenOffSale;
        boolean hideWhenOutOfStock;
    }

    static final class Area {
        long id;
        String name;
        long capacity;
        transient long used;
        transient int lastSeat;
        transient Event event;
    }

    /** A sale item; fees use the same shape with type "fee" and appliesTo. */
    static final class SaleItem {
        long id;
        Long eventTimeslotId;
        String type;
        String name;
        Integer minOrderQuantity;
        Integer maxOrderQuantity;
        Integer multiplesOf;
        boolean hideFromBoxOffice;
        boolean hideFromKiosk;
        boolean hideWhenOffSale;
        boolean hideWhenOutOfStock;
        String onSaleFrom;
        String onSaleUntil;
        /** null = unlimited. */
        Long totalStock;
        long sold;
        List<Price> allPrices = new ArrayList<>();
        Long eventPriceBandId;
        List<Long> seatingPlanAreas;
        List<Long> bundledWith;
        String scanningMode;
        /** Wallet credits (minor units) given to the customer per unit bought. */
        long credits;
        /** Fees only: the sale item types a fee is charged on, once per unit. */
        List<String> appliesTo;
        transient long reserved;
        transient Event event;
    }

    static final class Price {
        Long currencyId;
        long totalPrice;
    }

    static final class Discount {
        long id;
        String code;
        Integer percent;
        List<Price> amounts;
        List<String> eventIds;
        String validFrom;
        String validUntil;
    }

    static final class Customer {
        String id;
        String name;
        String email;
        String dob;
        List<Wallet> wallets = new ArrayList<>();
    }

    static final class Wallet {
        long id;
        long currencyId;
        long availableBalance;
    }

    static final class PresetOrder {
        String user;
        long currencyId;
        List<ItemRequest> items = new ArrayList<>();
        String paymentMethod;
        String customerName;
        String customerEmail;
    }

    static final class ItemRequest {
        long id;
        int quantity;
        Long areaId;
    }

    // MARK: - Runtime model

    static final class Line {
        List<Long> ids = new ArrayList<>();
        SaleItem item;
        Long areaId;
        int quantity;
        Long leadId;
        long unitPrice;
    }

    static final class Basket {
        long id;
        User user;
        long currencyId;
        List<Line> lines = new ArrayList<>();
        Discount discount;
        Intent intent;
        Order order;
        Instant touched = Instant.now();
    }

    static final class Intent {
        String id;
        String clientSecret;
        String transactionId;
        String uuid;
        long amount;
        boolean cardPresent;
        boolean captured;
    }

    static final class Order {
        long id;
        String reference;
        long currencyId;
        String paymentMethod;
        String transactionId;
        String date;
        Customer customer;
        List<OrderItem> items = new ArrayList<>();
        long total;
        long totalExTax;
        long tax;
        boolean refunded;
    }

    static final class OrderItem {
        long id;
        String barcode;
        SaleItem item;
        Long areaId;
        long price;
        String fullSpaceName;
        boolean admitted;
        String nfcId;
    }

    static final class WalletTx {
        long id;
        Wallet wallet;
        long amount;
        boolean confirmed;
    }

    static final Set<String> PAYMENT_METHODS = Set.of("cash", "card-present-online", "card-not-present-online");
    static final Set<String> LISTED_TYPES = Set.of("ticket", "season_ticket", "product");

    final Seed seed;
    final boolean verbose;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Long, Currency> currencies = new LinkedHashMap<>();
    private final Map<String, Venue> venues = new HashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<Long, Timeslot> timeslots = new HashMap<>();
    private final Map<Long, Area> areas = new HashMap<>();
    private final Map<Long, SaleItem> saleItems = new HashMap<>();
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<Long, Wallet> wallets = new HashMap<>();
    private final Map<Long, Basket> baskets = new HashMap<>();
    private final Map<Long, Order> orders = new TreeMap<>();
    private final Map<String, OrderItem> barcodes = new HashMap<>();
    private final Map<String, Order> references = new HashMap<>();
    private final Map<Long, WalletTx> walletTxs = new HashMap<>();
    private long nextBasketId = 5001;
    private long nextOrderId = 7001;
    private long nextLineId = 90001;
    private long nextWalletTxId = 1;
    private long nextTransaction = 1;

    /** seedJson is the seed file's text with "{server}" already replaced by the base URL. */
    Store(String seedJson, boolean verbose) {
        this.verbose = verbose;
        seed = new Gson().fromJson(seedJson, Seed.class);
        for (User u : seed.users) {
            users.put(u.email.toLowerCase(Locale.ROOT), u);
        }
        for (Currency c : seed.currencies) {
            currencies.put(c.id, c);
        }
        for (Venue v : seed.venues) {
            venues.put(v.id, v);
        }
        for (Event e : seed.events) {
            events.put(e.id, e);
            for (Timeslot t : e.timeslots) {
                timeslots.put(t.id, t);
            }
            for (Area a : e.seatingPlanAreas) {
                a.event = e;
                areas.put(a.id, a);
            }
            for (SaleItem i : e.saleItems) {
                i.event = e;
                saleItems.put(i.id, i);
            }
        }
        for (SaleItem f : seed.fees) {
            saleItems.put(f.id, f);
        }
        for (Customer c : seed.customers) {
            customers.put(c.id, c);
            for (Wallet w : c.wallets) {
                wallets.put(w.id, w);
            }
        }
        // Preset orders go through the same basket and checkout rules as the app's orders.
        for (PresetOrder p : seed.orders) {
            User u = users.get(p.user.toLowerCase(Locale.ROOT));
            Basket b = newBasket(u, p.currencyId);
            for (ItemRequest r : p.items) {
                add(b, r.id, r.quantity, r.areaId, false);
            }
            recalculateFees(b);
            baskets.put(b.id, b);
            completeBasket(b, p.paymentMethod, null, p.customerName, p.customerEmail, false);
        }
    }

    // MARK: - Sign-in

    Object login(JsonObject body) {
        String email = str(body, "email");
        String password = str(body, "password");
        if (email == null || password == null) {
            throw new ApiError(422, "The email and password fields are required.");
        }
        User user = users.get(email.toLowerCase(Locale.ROOT));
        if (user == null || !user.password.equals(password)) {
            throw new ApiError(401, "These credentials do not match our records.");
        }
        String token = randomHex(20);
        tokens.put(token, user);
        return obj("token", token);
    }

    /** The user of an "Authorization: Bearer <token>" header, or null. */
    User userForAuthorization(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(header.substring("Bearer ".length()).trim());
    }

    Object resetPassword(JsonObject body) {
        String email = str(body, "email");
        if (email == null || email.isBlank()) {
            throw new ApiError(422, "The email field is required.");
        }
        User user = users.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null) {
            throw new ApiError(404, "We can't find a user with that email address.");
        }
        mail(user.email, "password reset link");
        return obj("message", "We have emailed your password reset link.");
    }

    Object config(User user) {
        Company c = seed.company;
        return obj("login", user.email, "name", user.name, "companyName", c.name, "companyId", c.id,
                "nfcKey", c.nfcKey, "permissions", user.permissions, "branding", c.branding,
                "currencies", currencyList());
    }

    /** Flags as VersionCheckResult names them; only an explicit false stops the app. */
    Object versionCheck(String brandName, String app, String version, String deviceId) {
        Brand brand = brandName == null ? null : seed.settings.versionCheck.get(brandName);
        if (brand == null) {
            return obj("deviceCheck", null, "appCheck", null, "versionCheck", null, "brandCheck", false,
                    "canUpdate", false, "mustUpdate", false);
        }
        boolean versionOk = version != null && compareVersions(version, brand.minVersion) >= 0;
        return obj("deviceCheck", !brand.blockedDevices.contains(deviceId),
                "appCheck", brand.apps.contains(app),
                "versionCheck", versionOk,
                "brandCheck", true,
                "canUpdate", version != null && compareVersions(version, brand.latestVersion) < 0,
                "mustUpdate", !versionOk);
    }

    // MARK: - Catalogue

    List<Object> currencyList() {
        List<Object> list = new ArrayList<>();
        for (Currency c : currencies.values()) {
            list.add(obj("id", c.id, "type", "currencies", "attributes", obj("name", c.name, "code", c.code,
                    "symbol", c.symbol, "subunit", c.subunit, "isPrimary", c.isPrimary, "isCashless", c.isCashless,
                    "isCustom", c.isCustom)));
        }
        return list;
    }

    /**
     * onlyOnSale leaves out events that are over; an event flagged offSale is still listed with
     * its flag, and the app drops it itself.
     */
    List<Object> events(boolean onlyOnSale, boolean onlyUnseatedItems) {
        List<Event> list = new ArrayList<>();
        for (Event e : events.values()) {
            String last = e.end != null ? e.end : e.start;
            if (onlyOnSale && last != null && instant(last).isBefore(Instant.now())) {
                continue;
            }
            if (onlyUnseatedItems && e.saleItems.stream().anyMatch(i -> i.eventPriceBandId != null)) {
                continue;
            }
            list.add(e);
        }
        list.sort((a, b) -> compareDates(a.start, b.start));
        List<Object> result = new ArrayList<>();
        for (Event e : list) {
            result.add(eventJson(e));
        }
        return result;
    }

    /** Sale items of one event ("saleItems") and its timeslots; fees are never listed. */
    List<Object> saleItems(String eventId, String types) {
        Event e = event(eventId);
        Set<String> wanted = LISTED_TYPES;
        if (types != null && !types.isBlank()) {
            wanted = new HashSet<>();
            for (String type : types.split(",")) {
                wanted.add(type.trim());
            }
        }
        List<Object> result = new ArrayList<>();
        for (SaleItem i : e.saleItems) {
            if (wanted.contains(i.type)) {
                result.add(ticketJson(i));
            }
        }
        return result;
    }

    List<Object> timeslots(String eventId) {
        List<Object> result = new ArrayList<>();
        for (Timeslot t : event(eventId).timeslots) {
            result.add(timeslotJson(t));
        }
        return result;
    }

    List<Object> areas(String eventId, boolean hasAvailability) {
        List<Object> result = new ArrayList<>();
        for (Area a : event(eventId).seatingPlanAreas) {
            if (!hasAvailability || a.capacity - a.used > 0) {
                result.add(obj("type", "seating_plan_areas", "id", a.id, "attributes", obj("name", a.name)));
            }
        }
        return result;
    }

    private Event event(String eventId) {
        Event e = eventId == null ? null : events.get(eventId);
        if (e == null) {
            throw new ApiError(404, "Event not found.");
        }
        return e;
    }

    // MARK: - Basket

    Object basketItems(User user, JsonObject body, boolean kiosk) {
        requireSeller(user);
        Basket basket;
        boolean created = false;
        if (body.has("basketId") && !body.get("basketId").isJsonNull()) {
            basket = openBasket(user, lng(body, "basketId"));
        } else {
            Long currencyId = lngOrNull(body, "currencyId");
            basket = newBasket(user, currencyId != null ? currencyId : primaryCurrency().id);
            created = true;
        }
        if (!body.has("items") || !body.get("items").isJsonArray() || body.getAsJsonArray("items").isEmpty()) {
            throw new ApiError(422, "The items field is required.");
        }
        for (JsonElement element : body.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            add(basket, lng(item, "id"), (int) lng(item, "quantity"), lngOrNull(item, "areaId"), kiosk);
        }
        recalculateFees(basket);
        if (created) {
            baskets.put(basket.id, basket);
        }
        return basketJson(basket);
    }

    /** Removes every line of one sale item (and its bundled lines); an item not in the basket is fine. */
    Object basketItemsDestroy(User user, JsonObject body) {
        requireSeller(user);
        Long basketId = lngOrNull(body, "basketId");
        Basket basket = openBasket(user, basketId == null ? -1 : basketId);
        remove(basket, lng(body, "itemId"));
        recalculateFees(basket);
        return basketJson(basket);
    }

    /** Sets one sale item's quantity, keeping its area; on failure the old lines are put back. */
    Object basketItemsUpdate(User user, JsonObject body, boolean kiosk) {
        requireSeller(user);
        Long basketId = lngOrNull(body, "basketId");
        Basket basket = openBasket(user, basketId == null ? -1 : basketId);
        long itemId = lng(body, "itemId");
        int quantity = (int) lng(body, "quantity");
        Line old = basket.lines.stream().filter(l -> l.item.id == itemId && l.leadId == null).findFirst().orElse(null);
        Long areaId = old == null ? null : old.areaId;
        int oldQuantity = old == null ? 0 : quantityOf(basket, itemId);
        remove(basket, itemId);
        try {
            if (quantity > 0) {
                add(basket, itemId, quantity, areaId, kiosk);
            }
        } catch (ApiError e) {
            if (oldQuantity > 0) {
                add(basket, itemId, oldQuantity, areaId, kiosk);
            }
            recalculateFees(basket);
            throw e;
        }
        recalculateFees(basket);
        return basketJson(basket);
    }

    Object addDiscount(User user, JsonObject body) {
        requireSeller(user);
        Basket basket = openBasket(user, lng(body, "basketId"));
        String code = str(body, "code");
        Discount discount = seed.discounts.stream()
                .filter(d -> code != null && d.code.equalsIgnoreCase(code.trim())).findFirst()
                .orElseThrow(() -> new ApiError(422, "The discount code is invalid."));
        Instant now = Instant.now();
        if ((discount.validFrom != null && now.isBefore(instant(discount.validFrom)))
                || (discount.validUntil != null && now.isAfter(instant(discount.validUntil)))) {
            throw new ApiError(422, "The discount code is not valid at this time.");
        }
        if (discount.percent == null && priceIn(discount.amounts, basket.currencyId) == null) {
            throw new ApiError(422, "The discount code is not valid for this currency.");
        }
        if (eligibleSubtotal(basket, discount) == 0) {
            throw new ApiError(422, "The discount code does not apply to the items in the basket.");
        }
        basket.discount = discount;
        return basketJson(basket);
    }

    private Basket newBasket(User user, long currencyId) {
        Currency currency = currencies.get(currencyId);
        if (currency == null || currency.isCustom) {
            throw new ApiError(422, "Unknown currency.");
        }
        Basket b = new Basket();
        b.id = nextBasketId++;
        b.user = user;
        b.currencyId = currencyId;
        return b;
    }

    /** An open basket of this user; anything else is "gone" (404), which makes the app start a new one. */
    private Basket openBasket(User user, long basketId) {
        Basket b = baskets.get(basketId);
        if (b == null || b.user != user || b.order != null) {
            throw new ApiError(404, "Basket not found.");
        }
        b.touched = Instant.now();
        return b;
    }

    /** Drops open baskets left alone for basketMinutes, giving their stock back. */
    void expireBaskets() {
        Instant limit = Instant.now().minus(seed.settings.basketMinutes, ChronoUnit.MINUTES);
        baskets.values().removeIf(b -> {
            if (b.order != null || b.touched.isAfter(limit)) {
                return false;
            }
            b.lines.stream().filter(l -> l.leadId == null).map(l -> l.item.id).distinct().toList()
                    .forEach(id -> remove(b, id));
            return true;
        });
    }

    private void requireSeller(User user) {
        if (!user.canSell) {
            throw new ApiError(403, "You do not have permission to sell tickets.");
        }
    }

    /** Adds quantity units of a sale item, checking sale window, currency, limits and stock first. */
    private void add(Basket basket, long itemId, int quantity, Long areaId, boolean kiosk) {
        SaleItem item = saleItems.get(itemId);
        if (item == null || "fee".equals(item.type)) {
            throw new ApiError(422, "Unknown sale item " + itemId + ".");
        }
        if (item.hideFromBoxOffice || (kiosk && item.hideFromKiosk)) {
            throw new ApiError(422, item.name + " is not sold here.");
        }
        if (quantity < 1) {
            throw new ApiError(422, "The quantity must be at least 1.");
        }
        Timeslot timeslot = item.eventTimeslotId == null ? null : timeslots.get(item.eventTimeslotId);
        if (item.event.offSale || offSale(item.onSaleFrom, item.onSaleUntil)
                || (timeslot != null && offSale(timeslot.onSaleFrom, timeslot.onSaleUntil))) {
            throw new ApiError(422, item.name + " is not on sale.");
        }
        Long unitPrice = priceIn(item.allPrices, basket.currencyId);
        if (unitPrice == null) {
            throw new ApiError(422, item.name + " is not available in this currency.");
        }
        int total = quantityOf(basket, itemId) + quantity;
        int multiples = item.multiplesOf == null || item.multiplesOf < 1 ? 1 : item.multiplesOf;
        if ((item.minOrderQuantity != null && total < item.minOrderQuantity)
                || (item.maxOrderQuantity != null && total > item.maxOrderQuantity) || total % multiples != 0) {
            throw new ApiError(422, "The quantity of " + item.name + " is not allowed.");
        }
        Area area = null;
        if (areaId != null) {
            area = areas.get(areaId);
            if (area == null || area.event != item.event
                    || (item.seatingPlanAreas != null && !item.seatingPlanAreas.contains(areaId))) {
                throw new ApiError(422, item.name + " is not sold in this area.");
            }
        } else if (item.eventPriceBandId != null && item.seatingPlanAreas != null) {
            // Best available: the first of the item's areas with enough seats left.
            for (Long id : item.seatingPlanAreas) {
                Area candidate = areas.get(id);
                if (candidate != null && candidate.capacity - candidate.used >= quantity) {
                    area = candidate;
                    break;
                }
            }
            if (area == null) {
                throw new ApiError(422, "Not enough seats available for " + item.name + ".");
            }
        }
        if (area != null && area.capacity - area.used < quantity) {
            throw new ApiError(422, "Not enough seats available in " + area.name + ".");
        }
        List<SaleItem> children = new ArrayList<>();
        if (item.bundledWith != null) {
            for (Long childId : item.bundledWith) {
                SaleItem child = saleItems.get(childId);
                if (child != null) {
                    children.add(child);
                }
            }
        }
        Map<SaleItem, Integer> need = new LinkedHashMap<>();
        need.put(item, quantity);
        for (SaleItem child : children) {
            need.merge(child, quantity, Integer::sum);
        }
        checkStock(need);

        Long lineAreaId = area == null ? null : area.id;
        Line line = basket.lines.stream()
                .filter(l -> l.item == item && l.leadId == null && java.util.Objects.equals(l.areaId, lineAreaId))
                .findFirst().orElse(null);
        if (line == null) {
            line = new Line();
            line.item = item;
            line.areaId = lineAreaId;
            line.unitPrice = unitPrice;
            basket.lines.add(line);
        }
        grow(line, quantity);
        for (SaleItem child : children) {
            Long leadId = line.ids.get(0);
            Line childLine = basket.lines.stream().filter(l -> l.item == child && leadId.equals(l.leadId))
                    .findFirst().orElse(null);
            if (childLine == null) {
                childLine = new Line();
                childLine.item = child;
                childLine.leadId = leadId;
                basket.lines.add(childLine);
            }
            grow(childLine, quantity);
        }
        for (Map.Entry<SaleItem, Integer> e : need.entrySet()) {
            e.getKey().reserved += e.getValue();
        }
        if (area != null) {
            area.used += quantity;
        }
    }

    private void grow(Line line, int quantity) {
        line.quantity += quantity;
        for (int i = 0; i < quantity; i++) {
            line.ids.add(nextLineId++);
        }
    }

    private void checkStock(Map<SaleItem, Integer> need) {
        Map<Timeslot, Integer> perTimeslot = new HashMap<>();
        for (Map.Entry<SaleItem, Integer> e : need.entrySet()) {
            SaleItem i = e.getKey();
            if (i.totalStock != null && available(i) < e.getValue()) {
                throw new ApiError(422, "Not enough stock for " + i.name + ".");
            }
            if (i.eventTimeslotId != null) {
                perTimeslot.merge(timeslots.get(i.eventTimeslotId), e.getValue(), Integer::sum);
            }
        }
        for (Map.Entry<Timeslot, Integer> e : perTimeslot.entrySet()) {
            Long left = timeslotStock(e.getKey());
            if (left != null && left < e.getValue()) {
                throw new ApiError(422, "Not enough places left in " + e.getKey().name + ".");
            }
        }
    }

    private void remove(Basket basket, long itemId) {
        SaleItem item = saleItems.get(itemId);
        if (item == null || "fee".equals(item.type)) {
            return; // fee lines follow the other lines
        }
        List<Line> leads = basket.lines.stream().filter(l -> l.item.id == itemId && l.leadId == null).toList();
        for (Line lead : leads) {
            List<Line> children = basket.lines.stream().filter(l -> l.leadId != null && lead.ids.contains(l.leadId)).toList();
            for (Line l : children) {
                l.item.reserved -= l.quantity;
                basket.lines.remove(l);
            }
            lead.item.reserved -= lead.quantity;
            if (lead.areaId != null) {
                areas.get(lead.areaId).used -= lead.quantity;
            }
            basket.lines.remove(lead);
        }
    }

    /** Fee lines ("Fee"), one unit per paid unit of the sale item types each fee applies to. */
    private void recalculateFees(Basket basket) {
        basket.lines.removeIf(l -> "fee".equals(l.item.type));
        for (SaleItem fee : seed.fees) {
            int units = basket.lines.stream()
                    .filter(l -> l.leadId == null && l.unitPrice > 0 && fee.appliesTo != null && fee.appliesTo.contains(l.item.type))
                    .mapToInt(l -> l.quantity).sum();
            Long price = priceIn(fee.allPrices, basket.currencyId);
            if (units > 0 && price != null) {
                Line line = new Line();
                line.item = fee;
                line.unitPrice = price;
                grow(line, units);
                basket.lines.add(line);
            }
        }
    }

    private int quantityOf(Basket basket, long itemId) {
        return basket.lines.stream().filter(l -> l.item.id == itemId && l.leadId == null).mapToInt(l -> l.quantity).sum();
    }

    private long linesTotal(Basket basket) {
        return basket.lines.stream().filter(l -> l.leadId == null).mapToLong(l -> l.unitPrice * l.quantity).sum();
    }

    private long eligibleSubtotal(Basket basket, Discount d) {
        return basket.lines.stream()
                .filter(l -> l.leadId == null && !"fee".equals(l.item.type)
                        && (d.eventIds == null || d.eventIds.contains(l.item.event.id)))
                .mapToLong(l -> l.unitPrice * l.quantity).sum();
    }

    private long discountAmount(Basket basket) {
        Discount d = basket.discount;
        if (d == null) {
            return 0;
        }
        long eligible = eligibleSubtotal(basket, d);
        if (d.percent != null) {
            return Math.round(eligible * d.percent / 100.0);
        }
        Long amount = priceIn(d.amounts, basket.currencyId);
        return amount == null ? 0 : Math.min(amount, eligible);
    }

    private long basketTotal(Basket basket) {
        return Math.max(0, linesTotal(basket) - discountAmount(basket));
    }

    // MARK: - Checkout

    Object createPaymentIntent(User user, JsonObject body) {
        requireSeller(user);
        Basket basket = openBasket(user, lng(body, "basketId"));
        long total = basketTotal(basket);
        if (basket.lines.isEmpty() || total <= 0) {
            throw new ApiError(422, "There is nothing to pay for in this basket.");
        }
        String uuid = str(body, "uuid");
        Intent intent = basket.intent;
        // A retry with the same uuid gets the same intent back while it still fits the basket.
        if (intent == null || intent.captured || intent.amount != total || uuid == null || !uuid.equals(intent.uuid)) {
            intent = new Intent();
            // The intent id, client secret and transaction id are generated here, in Stripe's
            // format, and no payment intent is created with Stripe, so Stripe does not know these
            // ids.
            intent.id = "pi_" + randomHex(12);
            intent.clientSecret = intent.id + "_secret_" + randomHex(12);
            intent.transactionId = "tx-" + (nextTransaction++);
            intent.uuid = uuid;
            intent.amount = total;
            intent.cardPresent = bool(body, "cardPresent");
            basket.intent = intent;
        }
        return obj("publishableKey", seed.settings.publishableKey, "clientSecret", intent.clientSecret,
                "paymentIntentId", intent.id, "connectedStripeAccountId", seed.company.stripeAccountId,
                "transactionId", intent.transactionId);
    }

    Object capturePaymentIntent(User user, JsonObject body) {
        requireSeller(user);
        Basket basket = openBasket(user, lng(body, "basketId"));
        Intent intent = basket.intent;
        if (intent == null || !intent.id.equals(str(body, "paymentIntentId"))) {
            throw new ApiError(404, "Payment intent not found.");
        }
        if (intent.captured) {
            throw new ApiError(409, "The payment intent has already been captured.");
        }
        if (!intent.cardPresent) {
            throw new ApiError(422, "Only card-present payment intents are captured here.");
        }
        // Capturing only sets this flag and no money is moved, unlike a capture made through
        // Stripe.
        intent.captured = true;
        return obj("id", intent.id, "status", "succeeded", "amount", intent.amount);
    }

    Object connectionToken() {
        // The token is random text in Stripe's connection-token format and was not issued by
        // Stripe.
        return obj("token", "pst_test_" + randomHex(16));
    }

    /** Turns the basket into an order; a repeat for the same basket answers the same order. */
    Object ordersComplete(User user, JsonObject body) {
        requireSeller(user);
        Basket basket = baskets.get(lng(body, "basketId"));
        if (basket == null || basket.user != user) {
            throw new ApiError(404, "Basket not found.");
        }
        if (basket.order == null) {
            completeBasket(basket, str(body, "paymentMethod"), str(body, "transactionId"), str(body, "customerName"),
                    str(body, "customerEmail"), bool(body, "inhibitConfirmationEmail"));
        }
        return orderCompletionJson(basket.order);
    }

    private void completeBasket(Basket basket, String paymentMethod, String transactionId, String customerName,
                                String customerEmail, boolean inhibitEmail) {
        if (paymentMethod == null || !PAYMENT_METHODS.contains(paymentMethod)) {
            throw new ApiError(422, "Unknown payment method.");
        }
        if (basket.lines.isEmpty()) {
            throw new ApiError(422, "The basket is empty.");
        }
        long total = basketTotal(basket);
        Intent intent = basket.intent;
        if (!"cash".equals(paymentMethod) && total > 0) {
            if (intent == null || (transactionId != null && !transactionId.equals(intent.transactionId))) {
                throw new ApiError(422, "No card payment was taken for this basket.");
            }
            if (intent.amount != total) {
                throw new ApiError(422, "The basket changed after the payment was taken.");
            }
        }
        Customer customer = null;
        if (customerName != null && !customerName.isBlank() && customerEmail != null && !customerEmail.isBlank()) {
            customer = customerFor(customerName.trim(), customerEmail.trim());
        }
        Order order = new Order();
        order.id = nextOrderId++;
        order.reference = newReference();
        order.currencyId = basket.currencyId;
        order.paymentMethod = paymentMethod;
        order.transactionId = "cash".equals(paymentMethod) || intent == null ? null : intent.transactionId;
        order.date = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        order.customer = customer;
        for (Line line : basket.lines) {
            Area area = line.areaId == null ? null : areas.get(line.areaId);
            for (Long id : line.ids) {
                OrderItem oi = new OrderItem();
                oi.id = id;
                oi.barcode = newBarcode();
                oi.item = line.item;
                oi.areaId = line.areaId;
                oi.price = line.unitPrice;
                if (area != null) {
                    oi.fullSpaceName = area.name + ", Seat " + (++area.lastSeat);
                }
                order.items.add(oi);
                barcodes.put(oi.barcode, oi);
            }
            // The reserved units are now sold; fees hold no stock.
            if (!"fee".equals(line.item.type)) {
                line.item.reserved -= line.quantity;
                line.item.sold += line.quantity;
            }
            if (customer != null && line.item.credits > 0) {
                walletOf(customer).availableBalance += line.item.credits * line.quantity;
            }
        }
        order.total = total;
        order.totalExTax = Math.round(total * 100.0 / (100 + seed.company.taxPercent));
        order.tax = total - order.totalExTax;
        basket.order = order;
        orders.put(order.id, order);
        references.put(order.reference, order);
        if (customer != null && !inhibitEmail) {
            mail(customer.email, "order confirmation " + order.reference);
        }
    }

    // MARK: - Orders

    List<Object> orders(int limit, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Object> result = new ArrayList<>();
        List<Order> newestFirst = new ArrayList<>(orders.values());
        java.util.Collections.reverse(newestFirst);
        for (Order o : newestFirst) {
            if (result.size() >= limit) {
                break;
            }
            if (q.isEmpty() || matches(o, q)) {
                result.add(obj("id", String.valueOf(o.id), "reference", o.reference,
                        "customerName", o.customer == null ? "" : o.customer.name, "refunded", o.refunded ? 1 : 0,
                        "currencyId", o.currencyId, "total", o.total, "date", o.date));
            }
        }
        return result;
    }

    private boolean matches(Order o, String q) {
        if (String.valueOf(o.id).equals(q) || o.reference.toLowerCase(Locale.ROOT).contains(q)) {
            return true;
        }
        if (o.customer != null && (o.customer.name.toLowerCase(Locale.ROOT).contains(q)
                || o.customer.email.toLowerCase(Locale.ROOT).contains(q))) {
            return true;
        }
        return o.items.stream().anyMatch(i -> i.barcode.toLowerCase(Locale.ROOT).equals(q));
    }

    /** Order details; a refunded order answers 404, which the app reads as "already refunded". */
    Object order(String orderId, String include) {
        Order o = liveOrder(orderId);
        boolean spaces = include != null && Arrays.asList(include.split(",")).contains("spaces");
        List<Object> items = new ArrayList<>();
        for (OrderItem oi : o.items) {
            Event e = eventOf(o, oi);
            Timeslot t = timeslotOf(oi);
            boolean fee = "fee".equals(oi.item.type);
            items.add(obj("id", String.valueOf(oi.id), "barcode", oi.barcode, "refunded", o.refunded,
                    "price", oi.price,
                    "eventStartDate", t != null ? t.startAt : fee ? null : e.start,
                    "eventEndDate", t != null ? t.endAt : fee ? null : e.end,
                    "eventName", fee ? null : e.name,
                    "ticketName", oi.item.name, "itemType", oi.item.type,
                    "fullSpaceName", spaces ? oi.fullSpaceName : null,
                    "venue", obj("name", venueName(e)), "customerDetailsUnknown", o.customer == null));
        }
        return obj("id", o.id, "reference", o.reference, "customerName", o.customer == null ? "" : o.customer.name,
                "customerEmail", o.customer == null ? null : o.customer.email, "refunded", o.refunded ? 1 : 0,
                "currencyId", o.currencyId, "total", o.total, "totalExTax", o.totalExTax, "tax", o.tax,
                "date", o.date, "paymentMethod", List.of(o.paymentMethod), "items", items,
                "customerDetailsUnknown", o.customer == null);
    }

    Object refund(JsonObject body) {
        Order o = liveOrder(str(body, "orderId"));
        boolean restock = bool(body, "restock");
        for (OrderItem oi : o.items) {
            if (restock && !"fee".equals(oi.item.type)) {
                oi.item.sold -= 1;
                if (oi.areaId != null) {
                    areas.get(oi.areaId).used -= 1;
                }
            }
            if (o.customer != null && oi.item.credits > 0) {
                Wallet w = walletOf(o.customer);
                w.availableBalance = Math.max(0, w.availableBalance - oi.item.credits);
            }
            oi.nfcId = null;
        }
        o.refunded = true;
        if (bool(body, "notifyCustomer") && o.customer != null) {
            mail(o.customer.email, "refund of order " + o.reference);
        }
        return obj("currencySymbol", currencies.get(o.currencyId).symbol, "refundValue", o.total);
    }

    Object resendConfirmation(JsonObject body) {
        Order o = liveOrder(str(body, "orderId"));
        if (o.customer == null) {
            throw new ApiError(422, "The order has no customer email.");
        }
        mail(o.customer.email, "order confirmation " + o.reference);
        return obj("message", "Confirmation sent to " + o.customer.email + ".");
    }

    /** Checks in every ticket and season ticket of the order. */
    Object admitTickets(JsonObject body) {
        Order o = orders.get(lng(body, "orderId"));
        if (o == null) {
            throw new ApiError(404, "Order not found.");
        }
        if (o.refunded) {
            throw new ApiError(422, "The order has been refunded.");
        }
        int admitted = 0;
        int already = 0;
        for (OrderItem oi : o.items) {
            if ("ticket".equals(oi.item.type) || "season_ticket".equals(oi.item.type)) {
                if (oi.admitted) {
                    already++;
                } else {
                    oi.admitted = true;
                    admitted++;
                }
            }
        }
        return obj("admitted", admitted, "alreadyAdmitted", already);
    }

    private Order liveOrder(String orderId) {
        Order o = null;
        try {
            o = orderId == null ? null : orders.get(Long.parseLong(orderId.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (o == null || o.refunded) {
            throw new ApiError(404, "Order not found or already refunded.");
        }
        return o;
    }

    // MARK: - Pairing, customers and wallets

    /**
     * Pairs a ticket barcode with an NFC tag (one tag per ticket and event). Without
     * pair-barcode-again an existing pairing is reported instead of replaced.
     */
    Object pairTicket(JsonObject body) {
        String eventId = str(body, "event-id");
        String barcode = str(body, "barcode");
        String nfcId = str(body, "nfc-id");
        boolean again = bool(body, "pair-barcode-again");
        OrderItem oi = barcode == null ? null : barcodes.get(barcode);
        Order order = oi == null ? null : orderOf(oi);
        if (oi == null || nfcId == null || nfcId.isBlank() || oi.item.scanningMode == null
                || !oi.item.scanningMode.startsWith("pair-nfc")
                || (eventId != null && !eventId.equals(oi.item.event.id))) {
            return pairing("invalid-barcode", "The ticket is not valid for pairing.", oi, null);
        }
        if (order.refunded) {
            return pairing("transaction-already-closed", "The order has been refunded.", oi, null);
        }
        OrderItem other = barcodes.values().stream()
                .filter(x -> x != oi && nfcId.equals(x.nfcId) && x.item.event == oi.item.event)
                .findFirst().orElse(null);
        if (!again) {
            if (nfcId.equals(oi.nfcId)) {
                return pairing("barcode-already-paired-with-this-nfc", "The ticket is already paired with this tag.", oi, order.customer);
            }
            if (oi.nfcId != null) {
                return pairing("barcode-already-paired", "The ticket is already paired with another tag.", oi, order.customer);
            }
            if (other != null) {
                Customer previous = orderOf(other).customer;
                if (previous != null && previous == order.customer) {
                    return pairing("nfc-already-paired-with-this-customer-and-event",
                            "The tag is already paired with this customer for this event.", oi, previous);
                }
                return pairing("tag-already-used", "The tag is already paired with another ticket.", oi, previous);
            }
        }
        if (other != null) {
            other.nfcId = null;
        }
        oi.nfcId = nfcId;
        return pairing("ok", "Paired.", oi, order.customer);
    }

    private Object pairing(String status, String description, OrderItem oi, Customer customer) {
        String first = null;
        String last = null;
        if (customer != null) {
            int space = customer.name.indexOf(' ');
            first = space < 0 ? customer.name : customer.name.substring(0, space);
            last = space < 0 ? "" : customer.name.substring(space + 1);
        }
        return obj("status", status, "description", description, "ticket", oi == null ? null : ticketJson(oi.item),
                "credits", customer == null ? 0.0 : credits(walletOf(customer)),
                "customerId", customer == null ? null : customer.id, "firstName", first, "lastName", last,
                "email", customer == null ? null : customer.email);
    }

    Object customer(String id, String include) {
        Customer c = id == null ? null : customers.get(id);
        if (c == null) {
            throw new ApiError(404, "Customer not found.");
        }
        List<Object> included = new ArrayList<>();
        if (include != null && Arrays.asList(include.split(",")).contains("wallets")) {
            for (Wallet w : c.wallets) {
                Currency cur = currencies.get(w.currencyId);
                included.add(obj("id", String.valueOf(w.id), "type", "wallets", "attributes", obj("id", w.id,
                        "companyId", seed.company.id, "currencyId", w.currencyId, "currencyCode", cur.code,
                        "currencySymbol", cur.symbol, "availableBalance", w.availableBalance)));
            }
        }
        return obj("data", obj("id", c.id, "attributes", obj("name", c.name, "email", c.email, "dob", c.dob)),
                "included", included);
    }

    /** Starts moving a wallet's balance onto an NFC tag; confirm finishes it. */
    Object walletDownload(JsonObject body) {
        Wallet w = wallets.get(lng(body, "walletId"));
        if (w == null) {
            throw new ApiError(404, "Wallet not found.");
        }
        WalletTx tx = new WalletTx();
        tx.id = nextWalletTxId++;
        tx.wallet = w;
        tx.amount = w.availableBalance;
        walletTxs.put(tx.id, tx);
        return walletTxJson(tx);
    }

    Object walletDownloadConfirm(JsonObject body) {
        WalletTx tx = walletTxs.get(lng(body, "walletTransactionId"));
        if (tx == null || tx.wallet.id != lng(body, "walletId")) {
            throw new ApiError(404, "Wallet transaction not found.");
        }
        if (tx.confirmed || tx.wallet.availableBalance < tx.amount) {
            throw new ApiError(409, "The wallet transaction can no longer be confirmed.");
        }
        tx.confirmed = true;
        tx.wallet.availableBalance -= tx.amount;
        return walletTxJson(tx);
    }

    /** A wallet balance in whole credits (major units of its currency). */
    private double credits(Wallet w) {
        return w.availableBalance / Math.pow(10, currencies.get(w.currencyId).subunit);
    }

    private Object walletTxJson(WalletTx tx) {
        return obj("data", obj("type", "wallet-transactions", "id", tx.id,
                "attributes", obj("walletId", tx.wallet.id, "amount", tx.amount)));
    }

    private Customer customerFor(String name, String email) {
        for (Customer c : customers.values()) {
            if (c.email.equalsIgnoreCase(email)) {
                return c;
            }
        }
        Customer c = new Customer();
        c.id = "cus-" + (customers.size() + 1);
        c.name = name;
        c.email = email;
        customers.put(c.id, c);
        return c;
    }

    /** The customer's wallet in the first cashless currency, made on first use. */
    private Wallet walletOf(Customer c) {
        Currency cashless = currencies.values().stream().filter(x -> x.isCashless).findFirst().orElse(primaryCurrency());
        for (Wallet w : c.wallets) {
            if (w.currencyId == cashless.id) {
                return w;
            }
        }
        Wallet w = new Wallet();
        w.id = wallets.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
        w.currencyId = cashless.id;
        c.wallets.add(w);
        wallets.put(w.id, w);
        return w;
    }

    // MARK: - JSON shapes (field names as the app's response classes declare them)

    Object eventJson(Event e) {
        Venue v = e.venueId == null ? null : venues.get(e.venueId);
        boolean capacityReached = e.saleItems.stream().noneMatch(i -> i.totalStock == null || available(i) > 0);
        return obj("id", e.id, "name", e.name,
                "venue", v == null ? null : obj("id", v.id, "name", v.name, "address", v.address, "region", v.region,
                        "city", v.city, "postcode", v.postcode),
                "start", e.start, "end", e.end, "offSale", e.offSale, "capacityReached", capacityReached,
                "thumbnail", e.thumbnail, "defaultCurrencyId", e.defaultCurrencyId);
    }

    private Object ticketJson(SaleItem i) {
        Long currencyId = i.event != null && i.event.defaultCurrencyId != null ? i.event.defaultCurrencyId : primaryCurrency().id;
        Long price = priceIn(i.allPrices, currencyId);
        List<Object> prices = new ArrayList<>();
        for (Price p : i.allPrices) {
            prices.add(obj("currencyId", p.currencyId, "totalPrice", p.totalPrice));
        }
        return obj("id", i.id, "eventTimeslotId", i.eventTimeslotId, "type", i.type, "name", i.name,
                "totalPrice", price, "currencySymbol", price == null ? null : currencies.get(currencyId).symbol,
                "currencyId", price == null ? null : currencyId,
                "minOrderQuantity", i.minOrderQuantity, "maxOrderQuantity", i.maxOrderQuantity, "multiplesOf", i.multiplesOf,
                "hideFromBoxOffice", i.hideFromBoxOffice, "hideFromKiosk", i.hideFromKiosk,
                "hideWhenOffSale", i.hideWhenOffSale, "hideWhenOutOfStock", i.hideWhenOutOfStock,
                "onSaleFrom", i.onSaleFrom, "onSaleUntil", i.onSaleUntil,
                "currentStock", i.totalStock == null ? null : available(i), "totalStock", i.totalStock,
                "sold", i.sold, "reserved", i.reserved, "allPrices", prices, "eventPriceBandId", i.eventPriceBandId,
                "seatingPlanAreas", i.seatingPlanAreas, "bundledWith", i.bundledWith, "scanningMode", i.scanningMode);
    }

    private Object timeslotJson(Timeslot t) {
        List<Long> tickets = new ArrayList<>();
        for (SaleItem i : saleItems.values()) {
            if (i.eventTimeslotId != null && i.eventTimeslotId == t.id) {
                tickets.add(i.id);
            }
        }
        tickets.sort(null);
        return obj("id", t.id, "name", t.name, "startAt", t.startAt, "endAt", t.endAt, "tickets", tickets,
                "currentStock", timeslotStock(t), "totalStock", t.totalStock, "onSaleFrom", t.onSaleFrom,
                "onSaleUntil", t.onSaleUntil, "hideWhenOffSale", t.hideWhenOffSale,
                "hideWhenOutOfStock", t.hideWhenOutOfStock);
    }

    Object basketJson(Basket b) {
        List<Object> items = new ArrayList<>();
        for (Line l : b.lines) {
            boolean fee = "fee".equals(l.item.type);
            Object saleItem = fee ? null : obj("minOrderQuantity", l.item.minOrderQuantity,
                    "maxOrderQuantity", l.item.maxOrderQuantity, "multiplesOf", l.item.multiplesOf,
                    "inventory", obj("source", obj("id", l.item.event.id, "name", l.item.event.name)),
                    "pricing", List.of(obj("totalPrice", priceIn(l.item.allPrices, b.currencyId))));
            items.add(obj("ids", l.ids, "saleItemId", l.item.id, "name", l.item.name, "unitPrice", l.unitPrice,
                    "quantity", l.quantity, "saleItem", saleItem, "bundleLeadOrderItemId", l.leadId,
                    "type", fee ? "Fee" : l.item.type));
        }
        long count = b.lines.stream().filter(l -> l.leadId == null && !"fee".equals(l.item.type)).mapToLong(l -> l.quantity).sum();
        return obj("id", b.id, "items", items, "total", basketTotal(b), "count", count,
                "discount", b.discount == null ? null : obj("id", b.discount.id, "code", b.discount.code, "amount", discountAmount(b)),
                "currencySymbol", currencies.get(b.currencyId).symbol, "currencyId", b.currencyId);
    }

    private Object orderCompletionJson(Order o) {
        Customer c = o.customer;
        List<Object> items = new ArrayList<>();
        for (OrderItem oi : o.items) {
            Event e = eventOf(o, oi);
            Timeslot t = timeslotOf(oi);
            boolean fee = "fee".equals(oi.item.type);
            items.add(obj("barcode", oi.barcode, "eventName", fee ? null : e.name, "eventId", fee ? null : e.id,
                    "eventStartDate", t != null ? t.startAt : fee ? null : e.start,
                    "eventEndDate", t != null ? t.endAt : fee ? null : e.end,
                    "ticketName", oi.item.name, "itemName", oi.item.name,
                    "customerId", c == null ? null : c.id, "customerName", c == null ? null : c.name,
                    "scanningMode", oi.item.scanningMode, "itemType", oi.item.type, "fullSpaceName", oi.fullSpaceName,
                    "price", oi.price, "venue", obj("name", venueName(e)), "source", fee ? null : eventJson(e),
                    "customerDetailsUnknown", c == null));
        }
        return obj("id", o.id, "reference", o.reference, "items", items,
                "customerName", c == null ? null : c.name, "customerEmail", c == null ? null : c.email,
                "total", o.total, "totalExTax", o.totalExTax, "tax", o.tax, "currencyId", o.currencyId,
                "date", o.date, "unknownCustomerDetails", c == null);
    }

    // MARK: - Helpers

    private Order orderOf(OrderItem oi) {
        return orders.values().stream().filter(o -> o.items.contains(oi)).findFirst().orElseThrow();
    }

    /** The item's event; fees take the order's first event. */
    private Event eventOf(Order o, OrderItem oi) {
        if (oi.item.event != null) {
            return oi.item.event;
        }
        return o.items.stream().map(x -> x.item.event).filter(java.util.Objects::nonNull).findFirst().orElse(null);
    }

    private Timeslot timeslotOf(OrderItem oi) {
        return oi.item.eventTimeslotId == null ? null : timeslots.get(oi.item.eventTimeslotId);
    }

    private String venueName(Event e) {
        Venue v = e == null || e.venueId == null ? null : venues.get(e.venueId);
        return v == null ? "" : v.name;
    }

    private Currency primaryCurrency() {
        return currencies.values().stream().filter(c -> c.isPrimary && !c.isCustom).findFirst()
                .orElse(currencies.values().iterator().next());
    }

    private long available(SaleItem i) {
        return i.totalStock - i.sold - i.reserved;
    }

    private Long timeslotStock(Timeslot t) {
        if (t.totalStock == null) {
            return null;
        }
        long used = saleItems.values().stream().filter(i -> i.eventTimeslotId != null && i.eventTimeslotId == t.id)
                .mapToLong(i -> i.sold + i.reserved).sum();
        return t.totalStock - used;
    }

    /** A price for the currency; a price without a currency fits any. */
    private static Long priceIn(List<Price> prices, long currencyId) {
        if (prices == null) {
            return null;
        }
        for (Price p : prices) {
            if (p.currencyId == null || p.currencyId == currencyId) {
                return p.totalPrice;
            }
        }
        return null;
    }

    private static boolean offSale(String from, String until) {
        Instant now = Instant.now();
        return (from != null && now.isBefore(instant(from))) || (until != null && now.isAfter(instant(until)));
    }

    private static Instant instant(String iso) {
        return OffsetDateTime.parse(iso).toInstant();
    }

    private static int compareDates(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return instant(a).compareTo(instant(b));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOrZero(x[i]) : 0;
            int q = i < y.length ? parseIntOrZero(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String newReference() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String reference;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            reference = sb.toString();
        } while (references.containsKey(reference));
        return reference;
    }

    private String newBarcode() {
        String barcode;
        do {
            barcode = String.format("%012d", random.nextLong(1_000_000_000_000L));
        } while (barcodes.containsKey(barcode));
        return barcode;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private void mail(String to, String what) {
        // No message is sent; the mail is only printed to standard output when verbose is set, and
        // dropped otherwise.
        if (verbose) {
            System.out.println("[mail] " + what + " -> " + to);
        }
    }

    /** A JSON object from key, value pairs, keeping their order. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static Long lngOrNull(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            throw new ApiError(422, "The " + key + " field must be a number.");
        }
    }

    static long lng(JsonObject o, String key) {
        Long value = lngOrNull(o, key);
        if (value == null) {
            throw new ApiError(422, "The " + key + " field is required.");
        }
        return value;
    }
}
