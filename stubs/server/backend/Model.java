/*
 * Stand-in for the app's backend (test code, not the real server), written from the app's calls in
 * app.api, app.network.request, app.json.parsers and app.wallet. This file holds the data it keeps.
 * The seed-shaped classes are filled by Gson from seed.json (snake_case keys); the rest is built at
 * run time.
 */
package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {

    private Model() {
    }

    /** One API request as the server sees it. */
    static final class Call {
        String resource;
        String city;
        /** http://host:port/ as the client addressed it; absolute URLs in replies start with it. */
        String base;
        /** The text after "Bearer ", "" for another Authorization value, null without the header. */
        String bearer;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        String p(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }
    }

    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** Everything kept for one city code (mc, es). */
    static final class City {
        String referralPercentage = "0";
        List<NamedId> cities = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Shop> shops = new ArrayList<>();
        List<Qr> qrCodes = new ArrayList<>();
        List<TopUp> topUpCodes = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        transient List<Tx> transactions = new ArrayList<>();
        transient Map<String, Customer> tokens = new HashMap<>();
        transient Set<String> deviceTokens = new HashSet<>();
        transient List<Issue> issues = new ArrayList<>();
    }

    static final class NamedId {
        String id;
        String name;
    }

    static final class Category {
        int id;
        String name;
    }

    static final class Shop {
        int id;
        String businessName;
        /** Cover file under images/shops/; "" = no cover. */
        String cover = "";
        String phone = "";
        String address = "";
        String email = "";
        String website = "";
        String description = "";
        String tags = "null";
        String referralCode = "";
        double lat;
        double lng;
        List<Integer> categories = new ArrayList<>();
        List<Hours> openingHours = new ArrayList<>();
        /** Number of gallery images. */
        int images;
        BigDecimal cashbackPercentage = BigDecimal.ZERO;
        /** Payments at this shop stay pending (canceled = 2) until the customer confirms. */
        boolean pending;
    }

    static final class Hours {
        int day;
        String from;
        String to;
    }

    static final class Qr {
        String code;
        int shopId;
        /** Fixed price (express); null = the customer types the price. */
        BigDecimal amount;
    }

    static final class TopUp {
        String code;
        BigDecimal value;
        boolean used;
    }

    /** A seed purchase, replayed through the payment rule when the seed is loaded. */
    static final class Purchase {
        String qrCode;
        BigDecimal amount;
        BigDecimal cashbackUsed = BigDecimal.ZERO;
        String createdAt;
    }

    static final class Customer {
        int id;
        String email = "";
        String password;
        String provider;
        String providerId;
        String firstName = "";
        String lastName = "";
        String cityId = "";
        String birthday = "0000-00-00";
        int gender;
        String phone = "";
        String address = "";
        String profilePicture = "";
        BigDecimal cashback = BigDecimal.ZERO;
        String referralCode;
        /** The referrer's id (customer or shop); 0 = none. */
        int invitationId;
        boolean referredByShop;
        int newsletter;
        /** 1 agreed, 0 declined, -1 not answered yet. */
        int promotions = -1;
        String notifications = "on";
        int verified = 1;
        String pinCode;
        int lwCardId;
        String lwCardDate = "";
        int pendingCardId;
        String lang = "";
        String deviceToken = "";
        /** Seed only. */
        String referrerEmail;
        List<Purchase> purchases = new ArrayList<>();
        transient List<Notification> notes = new ArrayList<>();
        transient int notificationCounter;
    }

    static final class Tx {
        int id;
        int customerId;
        Shop shop;
        BigDecimal amount;
        BigDecimal cashPaid;
        BigDecimal cashbackUsed;
        BigDecimal cashbackEarned;
        /** What the referrer earned from this payment, 0 without a (customer) referrer. */
        BigDecimal referral = BigDecimal.ZERO;
        int referrerId;
        /** 0 active, 1 canceled, 2 pending. */
        int canceled;
        LocalDateTime createdAt;
    }

    static final class Notification {
        int typeId;
        int transactionId;
        String title;
        String body;
        LocalDateTime createdAt;
    }

    static final class Issue {
        int customerId;
        int transactionId;
        String text;
    }
}
