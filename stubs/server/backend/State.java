/*
 * Stand-in for the app's backend (test code, not the real server), written from the app's calls in
 * app.api, app.network.request, app.json.parsers and app.wallet (the endpoints that CustomerApi and
 * TransactionApi call, the fields that the parsers read). This file holds the 42 customer endpoints
 * and their rules, on state kept in memory per city code and seeded from seed.json.
 */
package backend;

import backend.Model.Call;
import backend.Model.Category;
import backend.Model.City;
import backend.Model.Customer;
import backend.Model.Issue;
import backend.Model.Notification;
import backend.Model.Purchase;
import backend.Model.Qr;
import backend.Model.Shop;
import backend.Model.TopUp;
import backend.Model.Tx;
import backend.Model.Upload;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class State {

    private static final int PAGE = 20;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /** A refusal: becomes {"status":false,"message":...}, with error_code 401 when auth is set. */
    static final class Refused extends RuntimeException {
        final boolean auth;

        Refused(String message, boolean auth) {
            super(message);
            this.auth = auth;
        }

        Refused(String message) {
            this(message, false);
        }
    }

    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, City> cities;
    /** Uploaded profile pictures by file name, served at store_image/. */
    final Map<String, Upload> pictures = new HashMap<>();
    private int nextCustomerId = 1;
    private int nextTransactionId = 1;
    private int nextCardId = 5001;
    private int nextPictureId = 1;

    State(Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            cities = gson.fromJson(reader, new TypeToken<LinkedHashMap<String, City>>() { }.getType());
        }
        for (City city : cities.values()) {
            for (Customer c : city.customers) {
                c.id = nextCustomerId++;
                c.referralCode = referralCode(c);
            }
            for (Customer c : city.customers) {
                if (c.referrerEmail != null) c.invitationId = byEmail(city, c.referrerEmail).id;
            }
            // Seed purchases go through the same payment rule as generate_transaction.
            for (Customer c : city.customers) {
                for (Purchase p : c.purchases) {
                    pay(city, c, qr(city, p.qrCode), p.amount, p.cashbackUsed,
                            LocalDateTime.parse(p.createdAt, STAMP));
                }
            }
        }
    }

    /** City of the `city` header; an unknown or empty code means the default host's city. */
    City city(String code) {
        City city = cities.get(code);
        return city != null ? city : cities.values().iterator().next();
    }

    synchronized JsonObject call(Call c) {
        try {
            return dispatch(city(c.city), c);
        } catch (Refused refused) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", false);
            reply.addProperty("message", refused.getMessage());
            if (refused.auth) reply.addProperty("error_code", 401);
            return reply;
        }
    }

    private JsonObject dispatch(City city, Call c) {
        // Endpoints the app calls without a token.
        switch (c.resource) {
            case "get_cities":
                return ok("", gson.toJsonTree(city.cities));
            case "register":
                return register(city, c);
            case "login": {
                Customer me = byEmail(city, c.p("email"));
                if (me == null || me.password == null || !me.password.equals(c.p("password")))
                    throw new Refused("These credentials do not match our records.");
                me.deviceToken = c.p("device_token");
                return ok("Welcome back!", user(city, me, login(city, me), c.base));
            }
            case "check_social_account": {
                JsonObject data = new JsonObject();
                data.addProperty("old_user", bySocial(city, c.p("provider"), c.p("provider_id")) != null
                        || byEmail(city, c.p("email")) != null);
                return ok("", data);
            }
            case "social_login":
                return socialLogin(city, c);
            case "cities_login":
                return citiesLogin(city, c);
            case "reset_password":
                if (byEmail(city, c.p("email")) == null)
                    throw new Refused("We can't find a user with that e-mail address.");
                return ok("We have e-mailed your password reset link!", "");
            case "save_token": {
                // Also sent while logged out, then without a token.
                Customer owner = c.bearer == null ? null : auth(city, c);
                city.deviceTokens.add(c.p("token"));
                if (owner != null) owner.deviceToken = c.p("token");
                return ok("Token saved.", "");
            }
            default:
                break;
        }
        Customer me = auth(city, c);
        switch (c.resource) {
            case "profile":
                return ok("", user(city, me, c.bearer, c.base));
            case "logout":
                city.tokens.remove(c.bearer);
                return ok("Logged out.", "");
            case "get_customer_by_id":
                return ok("", publicUser(byId(city, num(c.p("customer_id")))));
            case "change_password":
                if (me.password == null || !me.password.equals(c.p("old_password")))
                    throw new Refused("The old password is incorrect.");
                if (c.p("new_password").isEmpty() || !c.p("new_password").equals(c.p("new_password_confirmation")))
                    throw new Refused("The new password confirmation does not match.");
                me.password = c.p("new_password");
                return ok("Password changed.", user(city, me, c.bearer, c.base));
            case "change_email":
                return changeEmail(city, me, c);
            case "update_profile":
                return updateProfile(city, me, c);
            case "turn_notifications":
                if (!c.p("notifications").equals("on") && !c.p("notifications").equals("off"))
                    throw new Refused("Unknown notifications value.");
                me.notifications = c.p("notifications");
                return ok(me.notifications.equals("on") ? "Notifications turned on." : "Notifications turned off.", "");
            case "change_lang":
                me.lang = c.p("lang");
                if (!c.p("token").isEmpty()) me.deviceToken = c.p("token");
                return ok("Language changed.", "");
            case "update_agreement":
                if (!c.p("promotions").equals("1") && !c.p("promotions").equals("0"))
                    throw new Refused("Please answer with 1 or 0.");
                me.promotions = num(c.p("promotions"));
                return ok("Your choice has been saved.", "");
            case "unsubscribe":
                me.newsletter = 0;
                return ok("You have been unsubscribed.", "");
            case "send_verification_email":
                return ok("A verification e-mail has been sent to " + me.email + ".", "");
            case "reset_notification_counter":
                me.notificationCounter = 0;
                return ok("", "");
            case "get_notifications_list": {
                JsonArray list = new JsonArray();
                for (int i = me.notes.size() - 1; i >= 0; i--) list.add(notification(me.notes.get(i)));
                return ok("", list);
            }
            case "check_pin_code":
                if (me.pinCode == null) throw new Refused("You have no PIN code yet.");
                if (!me.pinCode.equals(c.p("pin_code"))) throw new Refused("Wrong PIN code.");
                return ok("PIN code is correct.", "");
            case "change_pin_code":
                if (me.pinCode != null && !me.pinCode.equals(c.p("old_pin_code")))
                    throw new Refused("The old PIN code is incorrect.");
                if (!c.p("new_pin_code").matches("\\d{4}") || !c.p("new_pin_code").equals(c.p("new_pin_code_confirmation")))
                    throw new Refused("The new PIN code must be 4 digits, typed twice.");
                me.pinCode = c.p("new_pin_code");
                return ok("PIN code saved.", "");
            case "reset_pin_code":
                me.pinCode = null;
                return ok("Your PIN code has been reset; please choose a new one.", "");
            case "register_card": {
                me.pendingCardId = nextCardId++;
                JsonObject data = new JsonObject();
                data.addProperty("url", c.base + "walletpay.example/register?lw_card_id=" + me.pendingCardId);
                data.addProperty("lw_card_id", me.pendingCardId);
                return ok("", data);
            }
            case "confirm_card": {
                if (me.pendingCardId == 0 || me.pendingCardId != num(c.p("lw_card_id")))
                    throw new Refused("Unknown card registration.");
                me.lwCardId = me.pendingCardId;
                me.pendingCardId = 0;
                me.lwCardDate = LocalDate.now().toString();
                JsonObject data = new JsonObject();
                data.addProperty("lw_card_id", me.lwCardId);
                data.addProperty("lw_card_date", me.lwCardDate);
                return ok("Your card has been registered.", data);
            }
            case "remove_card":
                if (me.lwCardId == 0 || me.lwCardId != num(c.p("lw_card_id")))
                    throw new Refused("Unknown card.");
                me.lwCardId = 0;
                me.lwCardDate = "";
                return ok("Your card has been removed.", "");
            case "top_up_redeem": {
                TopUp code = city.topUpCodes.stream().filter(t -> t.code.equalsIgnoreCase(c.p("code")))
                        .findFirst().orElseThrow(() -> new Refused("This code is not valid."));
                if (code.used) throw new Refused("This code has already been used.");
                code.used = true;
                me.cashback = me.cashback.add(code.value);
                return ok("Your wallet has been topped up with " + money(code.value) + ".", "");
            }
            case "get_categories": {
                JsonArray list = new JsonArray();
                for (Category category : city.categories) {
                    JsonObject item = category(category);
                    JsonArray shops = new JsonArray();
                    city.shops.stream().filter(s -> s.categories.contains(category.id))
                            .forEach(s -> shops.add(shop(city, s, c.base)));
                    item.add("shops", shops);
                    list.add(item);
                }
                return ok("", list);
            }
            case "get_shop_by_id":
                return ok("", shop(city, shop(city, num(c.p("shop_id"))), c.base));
            case "get_referrer": {
                Customer customer = byCode(city, c.p("referral_code"));
                Shop shop = shopByCode(city, c.p("referral_code"));
                if (customer == null && shop == null) throw new Refused("This referral code does not exist.");
                JsonObject data = new JsonObject();
                data.addProperty("name", customer != null ? name(customer) : shop.businessName);
                return ok("", data);
            }
            case "set_my_referrer":
                return setReferrer(city, me, c.p("referral_code"));
            case "my_referrer": {
                JsonObject data = new JsonObject();
                if (me.invitationId != 0) {
                    data.addProperty("id", me.invitationId);
                    data.addProperty("type", me.referredByShop ? "merchant" : "user");
                    data.addProperty("name", me.referredByShop ? shop(city, me.invitationId).businessName
                            : name(byId(city, me.invitationId)));
                }
                return ok("", data);
            }
            case "referral_program":
                return referralProgram(city, me, c);
            case "get_qr_code_details": {
                Qr qr = qr(city, URLDecoder.decode(c.p("code"), StandardCharsets.UTF_8));
                JsonObject data = new JsonObject();
                data.addProperty("express", qr.amount != null ? 1 : 0);
                data.addProperty("amount", money(qr.amount != null ? qr.amount : BigDecimal.ZERO));
                data.addProperty("qr_code", qr.code);
                return ok("", data);
            }
            case "generate_transaction":
                return generateTransaction(city, me, c);
            case "confirm_cancel_transaction":
                return confirmCancel(city, me, c);
            case "get_transaction":
                return ok("", transaction(city, ownTransaction(city, me, c.p("transaction_id")), c.base));
            case "customer_transactions": {
                Predicate<Tx> filter = t -> true;
                if (c.params.containsKey("category_id")) filter = t -> categoryOf(t.shop) == num(c.p("category_id"));
                if (c.params.containsKey("merchant_id")) filter = t -> t.shop.id == num(c.p("merchant_id"));
                List<Tx> month = month(city, me, c).stream().filter(filter).collect(Collectors.toList());
                JsonArray list = new JsonArray();
                page(month, c.p("page")).forEach(t -> list.add(transaction(city, t, c.base)));
                JsonObject data = new JsonObject();
                data.add("data", list);
                return ok("", data);
            }
            case "my_purchases":
                return myPurchases(city, me, c);
            case "my_purchases_dates":
                return purchaseDates(city, me);
            case "report_an_issue": {
                if (c.p("issue").isEmpty()) throw new Refused("Please describe the issue.");
                Issue issue = new Issue();
                issue.customerId = me.id;
                if (c.params.containsKey("transaction_id")) issue.transactionId = ownTransaction(city, me, c.p("transaction_id")).id;
                issue.text = c.p("issue");
                city.issues.add(issue);
                return ok("Thank you, your report has been sent.", "");
            }
            default:
                throw new Refused("Unknown endpoint.");
        }
    }

    // ---- accounts ----

    private JsonObject register(City city, Call c) {
        if (c.p("first_name").isEmpty() || c.p("last_name").isEmpty() || c.p("email").isEmpty()
                || c.p("password").isEmpty())
            throw new Refused("Please fill in all required fields.");
        if (byEmail(city, c.p("email")) != null) throw new Refused("The email has already been taken.");
        Customer me = newCustomer(city, c.p("email"), c.p("first_name"), c.p("last_name"));
        me.password = c.p("password");
        me.cityId = c.p("city_id");
        if (!c.p("birthday").isEmpty()) me.birthday = c.p("birthday");
        me.gender = num(c.p("gender"));
        me.newsletter = num(c.p("newsletter"));
        me.promotions = num(c.p("promotions"));
        me.deviceToken = c.p("device_token");
        return ok("Your account has been created.", user(city, me, login(city, me), c.base));
    }

    private JsonObject socialLogin(City city, Call c) {
        Customer me = bySocial(city, c.p("provider"), c.p("provider_id"));
        if (me == null && !c.p("email").isEmpty()) me = byEmail(city, c.p("email"));
        if (me == null) {
            me = newCustomer(city, c.p("email"), c.p("first_name"), c.p("last_name"));
            // Consents come only for new accounts; without them the app asks later (promotions -1).
            me.newsletter = num(c.p("newsletter"));
            me.promotions = c.params.containsKey("promotions") ? num(c.p("promotions")) : -1;
        }
        me.provider = c.p("provider");
        me.providerId = c.p("provider_id");
        me.deviceToken = c.p("device_token");
        return ok("Welcome!", user(city, me, login(city, me), c.base));
    }

    /** The same e-mail's account in the city of the header, made from the one in old_city. */
    private JsonObject citiesLogin(City city, Call c) {
        Customer old = byEmail(city(c.p("old_city")), c.p("email"));
        if (old == null || c.p("email").isEmpty()) throw new Refused("No account with this e-mail in your previous city.");
        Customer me = byEmail(city, old.email);
        if (me == null) {
            me = newCustomer(city, old.email, old.firstName, old.lastName);
            me.password = old.password;
            me.provider = old.provider;
            me.providerId = old.providerId;
            me.cityId = city.cities.isEmpty() ? "" : city.cities.get(0).id;
            me.birthday = old.birthday;
            me.gender = old.gender;
            me.phone = old.phone;
            me.address = old.address;
            me.newsletter = old.newsletter;
            me.promotions = old.promotions;
            me.lang = old.lang;
        }
        return ok("Welcome!", user(city, me, login(city, me), c.base));
    }

    private JsonObject changeEmail(City city, Customer me, Call c) {
        String email = c.p("new_email");
        if (!me.email.equalsIgnoreCase(c.p("old_email"))) throw new Refused("The old e-mail does not match.");
        if (email.isEmpty() || !email.equals(c.p("new_email_confirmation")))
            throw new Refused("The new e-mail confirmation does not match.");
        Customer other = byEmail(city, email);
        if (other != null && other != me) throw new Refused("The email has already been taken.");
        me.email = email;
        return ok("Your e-mail has been changed.", user(city, me, c.bearer, c.base));
    }

    private JsonObject updateProfile(City city, Customer me, Call c) {
        if (c.p("first_name").isEmpty() || c.p("last_name").isEmpty())
            throw new Refused("Please fill in your first and last name.");
        me.firstName = c.p("first_name");
        me.lastName = c.p("last_name");
        me.birthday = c.p("birthday").isEmpty() ? "0000-00-00" : c.p("birthday");
        me.phone = c.p("phone");
        me.gender = num(c.p("gender"));
        me.cityId = c.p("city_id");
        Upload picture = c.files.get("profile_picture");
        if (c.p("delete_picture").equals("1") || (picture != null && picture.bytes.length > 0)) {
            pictures.remove(me.profilePicture);
            me.profilePicture = "";
        }
        if (!c.p("delete_picture").equals("1") && picture != null && picture.bytes.length > 0) {
            String name = picture.fileName.toLowerCase(Locale.ROOT);
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
            me.profilePicture = "p" + me.id + "-" + nextPictureId++ + ext;
            pictures.put(me.profilePicture, picture);
        }
        return ok("Your profile has been updated.", user(city, me, c.bearer, c.base));
    }

    private Customer newCustomer(City city, String email, String firstName, String lastName) {
        Customer me = new Customer();
        me.id = nextCustomerId++;
        me.email = email;
        me.firstName = firstName;
        me.lastName = lastName;
        me.referralCode = referralCode(me);
        city.customers.add(me);
        return me;
    }

    /** Letters of the first name and the id, e.g. ANN7: unique, as ids are. */
    private static String referralCode(Customer c) {
        String letters = c.firstName.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        return (letters.isEmpty() ? "USER" : letters.substring(0, Math.min(5, letters.length()))) + c.id;
    }

    private String login(City city, Customer me) {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        city.tokens.put(token, me);
        return token;
    }

    private Customer auth(City city, Call c) {
        Customer me = c.bearer == null ? null : city.tokens.get(c.bearer);
        if (me == null) throw new Refused("Unauthenticated.", true);
        return me;
    }

    private static Customer byEmail(City city, String email) {
        if (email == null || email.isEmpty()) return null;
        return city.customers.stream().filter(c -> c.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private static Customer bySocial(City city, String provider, String id) {
        if (id.isEmpty()) return null;
        return city.customers.stream().filter(c -> provider.equals(c.provider) && id.equals(c.providerId))
                .findFirst().orElse(null);
    }

    private static Customer byCode(City city, String code) {
        return city.customers.stream().filter(c -> c.referralCode.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    private static Customer byId(City city, int id) {
        return city.customers.stream().filter(c -> c.id == id).findFirst()
                .orElseThrow(() -> new Refused("Customer not found."));
    }

    private static String name(Customer c) {
        return (c.firstName + " " + c.lastName).trim();
    }

    // ---- referral ----

    private JsonObject setReferrer(City city, Customer me, String code) {
        if (code.equals("-1")) return ok("", "");
        if (me.invitationId != 0) throw new Refused("You already have a referrer.");
        Customer customer = byCode(city, code);
        Shop shop = shopByCode(city, code);
        if (customer == me) throw new Refused("You cannot use your own referral code.");
        if (customer == null && shop == null) throw new Refused("This referral code does not exist.");
        me.invitationId = customer != null ? customer.id : shop.id;
        me.referredByShop = customer == null;
        return ok("Your referrer has been saved.", "");
    }

    private JsonObject referralProgram(City city, Customer me, Call c) {
        List<Tx> earnings = city.transactions.stream().filter(t -> t.referrerId == me.id)
                .sorted(Comparator.comparing((Tx t) -> t.createdAt).reversed()).collect(Collectors.toList());
        JsonArray details = new JsonArray();
        for (Tx t : page(earnings, c.p("page"))) {
            JsonObject row = new JsonObject();
            row.addProperty("amount", money(t.referral));
            row.addProperty("created_at", STAMP.format(t.createdAt));
            row.addProperty("canceled", t.canceled == 1 ? 1 : 0);
            details.add(row);
        }
        JsonArray invited = new JsonArray();
        city.customers.stream().filter(i -> !i.referredByShop && i.invitationId == me.id).forEach(i -> {
            JsonObject row = new JsonObject();
            row.addProperty("first_name", i.firstName);
            row.addProperty("last_name", i.lastName);
            row.addProperty("profile_picture_url", i.profilePicture.isEmpty() ? "" : c.base + "store_image/" + i.profilePicture);
            row.addProperty("customer_id", i.id);
            row.addProperty("id", i.id);
            invited.add(row);
        });
        JsonObject data = new JsonObject();
        data.add("details", details);
        data.add("invited_list", invited);
        return ok("", data);
    }

    // ---- shops and payments ----

    private static Shop shop(City city, int id) {
        return city.shops.stream().filter(s -> s.id == id).findFirst()
                .orElseThrow(() -> new Refused("Shop not found."));
    }

    private static Shop shopByCode(City city, String code) {
        return city.shops.stream().filter(s -> s.referralCode.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    private static int categoryOf(Shop shop) {
        return shop.categories.isEmpty() ? 0 : shop.categories.get(0);
    }

    private static Qr qr(City city, String code) {
        return city.qrCodes.stream().filter(q -> q.code.equals(code)).findFirst()
                .orElseThrow(() -> new Refused("This QR code is not valid."));
    }

    private JsonObject generateTransaction(City city, Customer me, Call c) {
        Qr qr = qr(city, c.p("code"));
        BigDecimal amount = decimal(c.p("amount"));
        BigDecimal used = c.p("cashback_amount").isEmpty() ? BigDecimal.ZERO : decimal(c.p("cashback_amount"));
        if (amount.signum() <= 0) throw new Refused("The amount must be more than 0.");
        if (qr.amount != null && qr.amount.compareTo(amount) != 0) throw new Refused("The amount does not match this QR code.");
        if (used.signum() < 0 || used.compareTo(amount) > 0) throw new Refused("The cashback used cannot be more than the amount.");
        if (used.compareTo(me.cashback) > 0) throw new Refused("You do not have enough cashback.");
        Tx t = pay(city, me, qr, amount, used, LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
        return ok(t.canceled == 2 ? "Your payment is waiting for your confirmation." : "Payment successful.",
                transaction(city, t, c.base));
    }

    /** The payment rule: debit the cashback used, credit the shop's cashback and the referrer's share. */
    private Tx pay(City city, Customer me, Qr qr, BigDecimal amount, BigDecimal used, LocalDateTime when) {
        Tx t = new Tx();
        t.id = nextTransactionId++;
        t.customerId = me.id;
        t.shop = shop(city, qr.shopId);
        t.amount = amount;
        t.cashbackUsed = used;
        t.cashPaid = amount.subtract(used);
        t.cashbackEarned = percent(t.cashPaid, t.shop.cashbackPercentage);
        t.canceled = t.shop.pending ? 2 : 0;
        t.createdAt = when;
        me.cashback = me.cashback.subtract(used).add(t.cashbackEarned);
        if (me.invitationId != 0 && !me.referredByShop) {
            Customer referrer = byId(city, me.invitationId);
            t.referrerId = referrer.id;
            t.referral = percent(t.cashPaid, new BigDecimal(city.referralPercentage));
            referrer.cashback = referrer.cashback.add(t.referral);
        }
        city.transactions.add(t);
        Notification n = new Notification();
        n.typeId = 3;
        n.transactionId = t.id;
        n.title = "Payment at " + t.shop.businessName;
        n.body = "You paid " + money(amount) + " and earned " + money(t.cashbackEarned) + " cashback.";
        n.createdAt = when;
        me.notes.add(n);
        me.notificationCounter++;
        return t;
    }

    /** confirm=1 cancels a pending payment and undoes its balance effects; confirm=0 confirms it. */
    private JsonObject confirmCancel(City city, Customer me, Call c) {
        Tx t = ownTransaction(city, me, c.p("transaction_id"));
        if (t.canceled != 2) throw new Refused("This transaction can no longer be changed.");
        if (c.p("confirm").equals("1")) {
            t.canceled = 1;
            me.cashback = me.cashback.add(t.cashbackUsed).subtract(t.cashbackEarned);
            if (t.referrerId != 0) {
                Customer referrer = byId(city, t.referrerId);
                referrer.cashback = referrer.cashback.subtract(t.referral);
            }
            return ok("The transaction has been canceled.", "");
        }
        if (!c.p("confirm").equals("0")) throw new Refused("Unknown answer.");
        t.canceled = 0;
        return ok("The transaction has been confirmed.", "");
    }

    private static Tx ownTransaction(City city, Customer me, String id) {
        return city.transactions.stream().filter(t -> t.customerId == me.id && t.id == num(id)).findFirst()
                .orElseThrow(() -> new Refused("Transaction not found."));
    }

    /** The customer's transactions of the month/year parameters, newest first. */
    private static List<Tx> month(City city, Customer me, Call c) {
        int month = num(c.p("month"));
        int year = num(c.p("year"));
        return city.transactions.stream().filter(t -> t.customerId == me.id
                        && t.createdAt.getMonthValue() == month && t.createdAt.getYear() == year)
                .sorted(Comparator.comparing((Tx t) -> t.createdAt).reversed()).collect(Collectors.toList());
    }

    /** Totals by category (filter 2, every category of the city) or by merchant (3) for a month. */
    private JsonObject myPurchases(City city, Customer me, Call c) {
        List<Tx> paid = month(city, me, c).stream().filter(t -> t.canceled != 1).collect(Collectors.toList());
        BigDecimal sum = paid.stream().map(t -> t.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        JsonArray list = new JsonArray();
        if (c.p("filter").equals("2")) {
            for (Category category : city.categories) {
                list.add(group(c.base + "images/categories/" + category.id + ".png", category.id, category.name,
                        paid.stream().filter(t -> categoryOf(t.shop) == category.id).collect(Collectors.toList()), sum));
            }
        } else if (c.p("filter").equals("3")) {
            Map<Shop, List<Tx>> byShop = paid.stream().collect(Collectors.groupingBy(t -> t.shop, LinkedHashMap::new, Collectors.toList()));
            byShop.forEach((shop, txs) -> list.add(group(cover(shop, c.base), shop.id, shop.businessName, txs, sum)));
        } else {
            throw new Refused("Unknown filter.");
        }
        JsonObject data = new JsonObject();
        data.add("data", list);
        return ok("", data);
    }

    private static JsonObject group(String icon, int id, String name, List<Tx> txs, BigDecimal sum) {
        BigDecimal total = txs.stream().map(t -> t.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        JsonObject row = new JsonObject();
        row.addProperty("icon_url", icon);
        row.addProperty("id", String.valueOf(id));
        row.addProperty("name", name);
        row.addProperty("count", txs.size());
        row.addProperty("total", money(total));
        row.addProperty("percentage", sum.signum() == 0 ? "0.00"
                : money(total.multiply(HUNDRED).divide(sum, 2, RoundingMode.HALF_UP)));
        return row;
    }

    /** Months that have purchases, oldest first: the app's month strip opens near its end. */
    private JsonObject purchaseDates(City city, Customer me) {
        TreeMap<YearMonth, List<Tx>> months = city.transactions.stream().filter(t -> t.customerId == me.id)
                .collect(Collectors.groupingBy(t -> YearMonth.from(t.createdAt), TreeMap::new, Collectors.toList()));
        JsonArray list = new JsonArray();
        months.forEach((month, txs) -> {
            List<Tx> paid = txs.stream().filter(t -> t.canceled != 1).collect(Collectors.toList());
            JsonObject row = new JsonObject();
            row.addProperty("year", String.valueOf(month.getYear()));
            row.addProperty("month", String.format("%02d", month.getMonthValue()));
            row.addProperty("title", month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + month.getYear());
            row.addProperty("total", money(paid.stream().map(t -> t.amount).reduce(BigDecimal.ZERO, BigDecimal::add)));
            row.addProperty("count", paid.size());
            list.add(row);
        });
        return ok("", list);
    }

    // ---- JSON views (the fields that app.json.parsers read) ----

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject ok(String message, String data) {
        return ok(message, new JsonPrimitive(data));
    }

    private static JsonObject user(City city, Customer c, String token, String base) {
        JsonObject o = publicUser(c);
        o.addProperty("token", token);
        o.addProperty("email", c.email);
        o.addProperty("phone", c.phone);
        o.addProperty("address", c.address);
        o.addProperty("notification_counter", c.notificationCounter);
        o.addProperty("cashback_earned_referral", city.referralPercentage);
        o.addProperty("gender", c.gender);
        o.addProperty("cashback", money(c.cashback));
        o.addProperty("notifications", c.notifications);
        o.addProperty("invitation_id", c.invitationId);
        o.addProperty("promotions", c.promotions);
        o.addProperty("lw_card_id", c.lwCardId);
        o.addProperty("lw_card_date", c.lwCardDate);
        o.addProperty("verified", c.verified);
        // The PIN itself never leaves the server: null when none, a marker when set.
        o.add("pin_code", c.pinCode == null ? JsonNull.INSTANCE : new JsonPrimitive("****"));
        return o;
    }

    private static JsonObject publicUser(Customer c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("first_name", c.firstName);
        o.addProperty("last_name", c.lastName);
        o.addProperty("city_id", c.cityId);
        o.addProperty("birthday", c.birthday);
        o.addProperty("profile_picture", c.profilePicture);
        o.addProperty("referral_code", c.referralCode);
        return o;
    }

    private static JsonObject category(Category category) {
        JsonObject o = new JsonObject();
        o.addProperty("id", category.id);
        o.addProperty("name", category.name);
        return o;
    }

    private static String cover(Shop s, String base) {
        return s.cover.isEmpty() ? "" : base + "images/shops/" + s.cover;
    }

    private JsonObject shop(City city, Shop s, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("business_name", s.businessName);
        o.addProperty("cover_image_name", s.cover);
        o.addProperty("cover_image_url", cover(s, base));
        o.addProperty("phone", s.phone);
        o.addProperty("address", s.address);
        o.addProperty("email", s.email);
        o.addProperty("website", s.website);
        o.addProperty("description", s.description);
        o.addProperty("lng", s.lng);
        o.addProperty("lat", s.lat);
        o.addProperty("tags", s.tags);
        o.addProperty("referral_code", s.referralCode);
        JsonArray categories = new JsonArray();
        List<String> names = new ArrayList<>();
        city.categories.stream().filter(k -> s.categories.contains(k.id)).forEach(k -> {
            categories.add(category(k));
            names.add(k.name);
        });
        o.add("categories", categories);
        o.addProperty("categories_names", String.join(", ", names));
        o.add("opening_hours", gson.toJsonTree(s.openingHours));
        JsonArray images = new JsonArray();
        for (int i = 1; i <= s.images; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("image_url", base + "images/shops/" + s.id + "-" + i + ".png");
            images.add(image);
        }
        o.add("images", images);
        return o;
    }

    private static JsonObject transaction(City city, Tx t, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("shop_id", t.shop.id);
        o.addProperty("shop_name", t.shop.businessName);
        o.addProperty("cover_image_url", cover(t.shop, base));
        o.addProperty("amount", money(t.amount));
        o.addProperty("cash_paid", money(t.cashPaid));
        o.addProperty("cashback_used", money(t.cashbackUsed));
        o.addProperty("cashback_earned", money(t.cashbackEarned));
        o.addProperty("cashback_earned_referral", money(t.referral));
        o.addProperty("canceled", t.canceled);
        o.addProperty("scanned", 1);
        o.addProperty("time_limit", t.canceled == 2);
        o.addProperty("cashback", money(t.cashbackEarned.subtract(t.cashbackUsed)));
        o.addProperty("category_name", city.categories.stream().filter(k -> k.id == categoryOf(t.shop))
                .map(k -> k.name).findFirst().orElse(""));
        o.addProperty("created_at", STAMP.format(t.createdAt));
        return o;
    }

    private static JsonObject notification(Notification n) {
        JsonObject o = new JsonObject();
        o.addProperty("type_id", n.typeId);
        o.addProperty("title", n.title);
        o.addProperty("body", n.body);
        o.addProperty("created_at", STAMP.format(n.createdAt));
        o.addProperty("transaction_id", n.transactionId);
        return o;
    }

    // ---- small helpers ----

    private static <T> List<T> page(List<T> all, String page) {
        int from = (Math.max(1, num(page)) - 1) * PAGE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static BigDecimal percent(BigDecimal value, BigDecimal percentage) {
        return value.multiply(percentage).divide(HUNDRED, 2, RoundingMode.HALF_UP);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new Refused("Please enter a valid amount.");
        }
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
