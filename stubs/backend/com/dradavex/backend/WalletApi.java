// Part of the backend replacement that stands in for the app's server and Google's web APIs:
// payments and cards (personal, business and account-wide), loyalty rewards, credits and invite
// codes, and notification preferences.
package com.dradavex.backend;

import com.dradavex.backend.BackendServer.ApiError;
import com.dradavex.backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class WalletApi {

    private WalletApi() {
    }

    static void register(BackendServer s) {
        s.get("/payment-methods/{p}/{a}", r -> {
            JsonObject c = HomeApi.visibleProfile(r, r.g(1));
            return payments(r.store(), r.store().memberAccount(r.g(2), c), c, r.me);
        });
        s.post("/payment-methods/{p}/credit-card/{a}", WalletApi::addAccountCard);
        s.get("/payment/all", r -> {
            JsonArray out = new JsonArray();
            r.store().accountsOf(r.me).forEach(a -> out.addAll(payments(r.store(), a, r.me, r.me)));
            return out;
        });
        s.get("/payment/personal", r -> {
            JsonObject c = r.q("customer_id").isEmpty() ? r.me : AuthApi.editable(r.store(), r.me, Integer.parseInt(r.q("customer_id")));
            JsonObject personal = r.store().personalAccount(c);
            return personal == null ? new JsonArray() : payments(r.store(), personal, c, r.me);
        });
        s.get("/customer/fop/get", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject card : J.objs(J.a(r.me, "cards"))) {
                if (!J.has(card, "account")) {
                    out.add(customerFop(r.store(), card));
                }
            }
            return out;
        });
        s.post("/customer/fop/add", WalletApi::addCustomerCard);
        s.delete("/customer/fop/delete/{id}", r -> removeCard(J.a(r.me, "cards"), r.gi(1), true));
        s.post("/customer/fop/set_default/{id}", WalletApi::setDefault);
        s.post("/account/fop/create/gcc/{a}", WalletApi::addGlobalCard);
        s.delete("/account/fop/delete/cc/{id}", r -> removeCard(J.a(r.me, "cards"), r.gi(1), false));
        s.delete("/account/fop/delete/gcc/{a}/{id}", r -> removeCard(J.a(adminAccount(r, r.g(1)), "global_cards"), r.gi(2), false));
        s.post("/customer-rewards/add-profile", WalletApi::addReward);
        s.post("/customer-rewards/default/{c}/{id}", WalletApi::defaultReward);
        s.get("/customer-rewards/{c}", r -> rewards(r.store(), AuthApi.editable(r.store(), r.me, r.gi(1))));
        s.delete("/customer-rewards/{id}", WalletApi::deleteReward);
        s.get("/customercredit/invitation/codevalues", r -> J.o(r.store().seed, "invitation_values").deepCopy());
        s.get("/customercredit/invite/{c}", r -> {
            JsonObject c = AuthApi.editable(r.store(), r.me, r.gi(1));
            return J.obj("code", J.s(c, "invite_code"), "url", J.s(r.store().settings, "invite_url") + J.s(c, "invite_code"));
        });
        s.get("/customercredit/{c}", WalletApi::credit);
        s.get("/notification-preferences/get/{c}/account/personal", r -> preferences(AuthApi.editable(r.store(), r.me, r.gi(1))));
        s.post("/notification-preferences/save", WalletApi::savePreferences);
    }

    // #### Cards
    // #######################################

    static String masked(JsonObject card) {
        String n = J.s(card, "number");
        return "X".repeat(Math.max(0, n.length() - 4)) + n.substring(Math.max(0, n.length() - 4));
    }

    static String cardName(JsonObject card) {
        String type = J.s(card, "type");
        String name = type.equals("VI") ? "Visa" : type.equals("MC") ? "Mastercard" : type.equals("AX") ? "American Express" : "Card";
        return name + " ending " + masked(card).replace("X", "");
    }

    private static YearMonth expiry(JsonObject card) {
        String[] p = J.s(card, "exp").split("/");
        return YearMonth.of(2000 + Integer.parseInt(p[1]), Integer.parseInt(p[0]));
    }

    private static String kind(JsonObject card) {
        return J.b(card, "global") ? "GLOBAL_CREDIT_CARD" : J.has(card, "account") ? "BUSINESS_CREDIT_CARD" : "CREDIT_CARD";
    }

    /** The CreditCard model's keys. */
    static JsonObject creditCard(JsonObject card, JsonObject account) {
        return J.obj("payment_method_id", J.s(card, "id"), "number", masked(card), "type", J.s(card, "type"),
                "expiry_date", J.s(card, "exp"), "valid_thru", expiry(card).atEndOfMonth().toString(), "holder_name", J.s(card, "holder"),
                "expiry", J.s(card, "exp"), "security_code", "", "billing_zip", J.s(card, "zip"), "credit_card_type", kind(card),
                "display_cvv_and_zip", false);
    }

    /** The AccountFop model's keys. */
    static JsonObject accountFop(JsonObject card, JsonObject account) {
        return J.obj("number", masked(card), "type", J.s(card, "type"), "expiry_date", expiry(card).atEndOfMonth().toString(),
                "valid_thru", expiry(card).atEndOfMonth().toString(), "holder_name", J.s(card, "holder"), "expiry", J.s(card, "exp"),
                "security_code", "", "billing_zip_code", J.s(card, "zip"), "display_cvv_and_zip", false, "credit_card_type", kind(card),
                "is_global", J.b(card, "global"), "cc_id", false, "comments", "", "cvv2", "", "entity_id", J.s(account, "code"),
                "fop", "CC", "fop_exp", J.s(card, "exp"), "fop_id", J.i(card, "id"), "fop_number", masked(card),
                "member_name", J.s(card, "holder"), "num_of_validation_attempts", 0, "street", J.s(card, "street"),
                "valid_cc", !expiry(card).isBefore(YearMonth.now()), "zipcode", J.s(card, "zip"));
    }

    /** The CustomerFop model's keys; frequency and last use come from the rides paid with the card. */
    static JsonObject customerFop(Store st, JsonObject card) {
        int uses = 0;
        double last = 0;
        for (JsonObject ride : st.rides) {
            if (J.s(J.o(ride, "credit_card_info"), "payment_method_id").equals(J.s(card, "id"))) {
                uses++;
                last = Math.max(last, J.d(ride, Rides.PICKUP_AT));
            }
        }
        return J.obj("address", J.s(card, "street"), "fop_exp", J.s(card, "exp"), "fop_id", J.s(card, "id"), "fop_key", J.s(card, "type"),
                "fop_no", masked(card), "frequency", uses, "is_default", J.b(card, "default") ? "Y" : "N",
                "last_used", last == 0 ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date((long) last)),
                "member_name", J.s(card, "holder"), "security_code", "", "source", "APP", "zipcode", J.s(card, "zip"));
    }

    /** A card the booking may use: the booker's, the passenger's or the account's. */
    static JsonObject findCard(Store st, JsonObject me, JsonObject pax, JsonObject account, String id) {
        for (JsonObject owner : new JsonObject[]{me, pax}) {
            for (JsonObject card : owner == null ? List.<JsonObject>of() : J.objs(J.a(owner, "cards"))) {
                if (J.s(card, "id").equals(id) && (!J.has(card, "account") || J.s(card, "account").equals(J.s(account, "code")))) {
                    return card;
                }
            }
        }
        for (JsonObject card : J.objs(J.a(account, "global_cards"))) {
            if (J.s(card, "id").equals(id)) {
                return card;
            }
        }
        return null;
    }

    /** The Payment entries of an account for a passenger: direct billing (when the account has it) and cards. */
    static JsonArray payments(Store st, JsonObject account, JsonObject pax, JsonObject booker) {
        JsonArray out = new JsonArray();
        boolean direct = J.s(account, "payment_method").equals("DIRECT_BILLING");
        if (direct) {
            out.add(J.obj("account_code", J.s(account, "code"), "account_name", J.s(account, "name"), "payment_method", "DIRECT_BILLING",
                    "payment_method_description", "Direct billing to " + J.s(account, "name"), "default_payment_method", true));
        }
        if (J.b(account, "credit_card_supported") || J.b(account, "personal")) {
            JsonArray cards = new JsonArray(), bookerCards = new JsonArray(), global = new JsonArray();
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject card : J.objs(J.a(pax, "cards"))) {
                if (!J.has(card, "account") || J.s(card, "account").equals(J.s(account, "code"))) {
                    own.add(card);
                }
            }
            // the default card goes first: the app takes card_list[0]
            own.sort(Comparator.comparing(card -> !J.b(card, "default")));
            own.forEach(card -> cards.add(creditCard(card, account)));
            if (booker != pax) {
                for (JsonObject card : J.objs(J.a(booker, "cards"))) {
                    if (J.s(card, "account").equals(J.s(account, "code"))) {
                        bookerCards.add(creditCard(card, account));
                    }
                }
            }
            for (JsonObject card : J.objs(J.a(account, "global_cards"))) {
                card.addProperty("global", true);
                global.add(creditCard(card, account));
            }
            out.add(J.obj("account_code", J.s(account, "code"), "account_name", J.s(account, "name"), "payment_method", "CREDIT_CARD",
                    "payment_method_description", own.isEmpty() ? "Credit card" : cardName(own.get(0)),
                    "default_payment_method", !direct && (cards.size() > 0 || global.size() > 0),
                    "card_list", cards, "booker_card_list", bookerCards, "global_card_list", global));
        }
        return out;
    }

    /** Checks a new card (Luhn, expiry, CVV) and gives its stored form. */
    static JsonObject newCard(Store st, String number, String exp, String holder, String zip, String cvv) {
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{13,19}") || !luhn(digits)) {
            throw new ApiError(400, 30001, "The card number is not valid");
        }
        String type = digits.startsWith("4") ? "VI" : digits.matches("^(5[1-5]|2[2-7]).*") ? "MC" : digits.matches("^3[47].*") ? "AX" : "OT";
        YearMonth ym;
        try {
            if (exp.matches("\\d{4}-\\d{2}(-\\d{2})?")) {
                ym = YearMonth.parse(exp.substring(0, 7));
            } else {
                String[] p = exp.split("/");
                ym = YearMonth.of(p[1].trim().length() == 2 ? 2000 + Integer.parseInt(p[1].trim()) : Integer.parseInt(p[1].trim()), Integer.parseInt(p[0].trim()));
            }
        } catch (RuntimeException e) {
            throw new ApiError(400, 30004, "The expiry must be MM/yy");
        }
        if (ym.isBefore(YearMonth.now())) {
            throw new ApiError(400, 30002, "The card has expired");
        }
        if (!cvv.isEmpty() && !cvv.matches(type.equals("AX") ? "\\d{4}" : "\\d{3}")) {
            throw new ApiError(400, 30003, "The security code is not valid");
        }
        if (holder.trim().isEmpty()) {
            throw new ApiError(400, 30005, "The card holder's name is required");
        }
        return J.obj("id", st.nextId(), "number", digits, "type", type, "exp", String.format(Locale.US, "%02d/%02d", ym.getMonthValue(), ym.getYear() % 100),
                "holder", holder.trim(), "zip", zip);
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static void addTo(JsonArray list, JsonObject card) {
        for (JsonObject other : J.objs(list)) {
            if (J.s(other, "number").equals(J.s(card, "number"))) {
                throw new ApiError(409, 30009, "This card is on file already");
            }
        }
        if (list.size() == 0) {
            card.addProperty("default", true);
        }
        list.add(card);
    }

    private static Object addCustomerCard(Req r) {
        JsonObject b = r.body();
        JsonObject card = newCard(r.store(), J.s(b, "fop_no"), J.s(b, "fop_exp"), J.s(b, "member_name"), J.s(b, "zipcode"), J.s(b, "security_code"));
        card.addProperty("street", J.s(b, "address"));
        addTo(J.a(r.me, "cards"), card);
        if ("Y".equals(J.s(b, "is_default"))) {
            J.objs(J.a(r.me, "cards")).forEach(c -> c.addProperty("default", c == card));
        }
        return customerFop(r.store(), card);
    }

    private static JsonObject adminAccount(Req r, String code) {
        JsonObject account = r.store().accountOr404(code);
        if (!r.store().isAdmin(account, r.me)) {
            throw new ApiError(403, 12006, "Only an account admin may change the account's cards");
        }
        return account;
    }

    private static Object addAccountCard(Req r) {
        Store st = r.store();
        JsonObject c = HomeApi.visibleProfile(r, r.g(1));
        JsonObject account = st.memberAccount(r.g(2), c);
        // an account that takes no cards lists none (payments), so it takes none either
        if (!J.b(account, "personal") && !J.b(account, "credit_card_supported")) {
            throw new ApiError(400, 30006, J.s(account, "name") + " does not accept credit cards");
        }
        JsonObject b = r.body();
        String number;
        try {
            number = new String(Base64.getMimeDecoder().decode(J.s(b, "number")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, 30001, "The card number is not valid");
        }
        String exp = !J.s(b, "expiry").isEmpty() ? J.s(b, "expiry") : !J.s(b, "valid_thru").isEmpty() ? J.s(b, "valid_thru") : J.s(b, "expiry_date");
        JsonObject card = newCard(st, number, exp, J.s(b, "holder_name"), J.s(b, "billing_zip_code"), J.s(b, "security_code"));
        String kind = J.s(b, "credit_card_type");
        if (kind.equals("GLOBAL_CREDIT_CARD") || J.b(b, "is_global")) {
            card.addProperty("global", true);
            addTo(J.a(adminAccount(r, J.s(account, "code")), "global_cards"), card);
        } else {
            if (kind.equals("BUSINESS_CREDIT_CARD") && !J.b(account, "personal")) {
                card.addProperty("account", J.s(account, "code"));
            }
            addTo(J.a(c, "cards"), card);
        }
        return accountFop(card, account);
    }

    private static Object addGlobalCard(Req r) {
        JsonObject account = adminAccount(r, r.g(1));
        JsonObject b = r.body();
        String exp = r.q("month").isEmpty() ? J.s(b, "expiry") : r.q("month") + "/" + r.q("year");
        String number = J.s(b, "number");
        if (!number.matches("[\\d\\s-]+")) {
            number = new String(Base64.getMimeDecoder().decode(number), StandardCharsets.UTF_8);
        }
        JsonObject card = newCard(r.store(), number, exp, J.s(b, "holder_name"), J.s(b, "billing_zip_code"), J.s(b, "security_code"));
        card.addProperty("global", true);
        addTo(J.a(account, "global_cards"), card);
        return accountFop(card, account);
    }

    private static Object removeCard(JsonArray list, int id, boolean personalOnly) {
        for (JsonObject card : J.objs(list)) {
            if (J.i(card, "id") == id && !(personalOnly && J.has(card, "account"))) {
                list.remove(card);
                if (J.b(card, "default") && list.size() > 0) {
                    list.get(0).getAsJsonObject().addProperty("default", true);
                }
                return new JsonObject();
            }
        }
        throw new ApiError(404, 30404, "No card " + id);
    }

    private static Object setDefault(Req r) {
        JsonObject found = null;
        for (JsonObject card : J.objs(J.a(r.me, "cards"))) {
            found = J.i(card, "id") == r.gi(1) && !J.has(card, "account") ? card : found;
        }
        if (found == null) {
            throw new ApiError(404, 30404, "No card " + r.g(1));
        }
        for (JsonObject card : J.objs(J.a(r.me, "cards"))) {
            if (!J.has(card, "account")) {
                card.addProperty("default", card == found);
            }
        }
        return customerFop(r.store(), found);
    }

    // #### Rewards, credits, preferences
    // #######################################

    private static JsonArray rewards(Store st, JsonObject c) {
        double spent = 0;
        for (JsonObject ride : st.rides) {
            if (J.i(ride, Rides.BOOKER) == J.i(c, "id") && Rides.phase(st, ride).equals("_7")) {
                spent += J.d(ride, "ride_total");
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject reward : J.objs(J.a(c, "rewards"))) {
            JsonObject p = st.provider(J.i(reward, "provider_id"));
            out.add(J.obj("awarded_points", J.b(reward, "default") ? Math.floor(spent * J.d(p, "per_dollar")) : 0.0,
                    "default", J.b(reward, "default"), "external_id", J.s(reward, "external_id"), "profile_id", J.i(reward, "profile_id"),
                    "provider_currency", J.s(p, "currency"), "provider_id", J.i(reward, "provider_id"), "provider_name", J.s(p, "name")));
        }
        return out;
    }

    private static Object addReward(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        JsonObject c = J.has(b, "customer_no") ? AuthApi.editable(st, r.me, J.i(b, "customer_no")) : r.me;
        JsonObject p = st.provider(J.i(b, "provider_id"));
        if (p == null) {
            throw new ApiError(400, 18001, "Unknown rewards program");
        }
        String member = J.s(b, "external_id").trim();
        if (!member.matches("[A-Za-z0-9]{6,20}")) {
            throw new ApiError(400, 18002, "The " + J.s(p, "name") + " member number must have 6 to 20 letters or digits");
        }
        JsonArray list = J.a(c, "rewards");
        for (JsonObject reward : J.objs(list)) {
            if (J.i(reward, "provider_id") == J.i(p, "id")) {
                throw new ApiError(409, 18009, "A " + J.s(p, "name") + " profile is linked already");
            }
        }
        list.add(J.obj("profile_id", st.nextId(), "provider_id", J.i(p, "id"), "external_id", member, "default", list.size() == 0,
                "first_name", J.s(b, "first_name"), "last_name", J.s(b, "last_name")));
        return new JsonObject();
    }

    private static Object defaultReward(Req r) {
        JsonObject c = AuthApi.editable(r.store(), r.me, r.gi(1));
        boolean found = false;
        for (JsonObject reward : J.objs(J.a(c, "rewards"))) {
            found |= J.i(reward, "profile_id") == r.gi(2);
        }
        if (!found) {
            throw new ApiError(404, 18004, "No reward profile " + r.g(2));
        }
        J.objs(J.a(c, "rewards")).forEach(reward -> reward.addProperty("default", J.i(reward, "profile_id") == r.gi(2)));
        return new JsonObject();
    }

    private static Object deleteReward(Req r) {
        for (JsonObject c : r.store().customers) {
            JsonArray list = J.a(c, "rewards");
            for (JsonObject reward : J.objs(list)) {
                if (J.i(reward, "profile_id") == r.gi(1)) {
                    AuthApi.editable(r.store(), r.me, J.i(c, "id"));
                    list.remove(reward);
                    if (J.b(reward, "default") && list.size() > 0) {
                        list.get(0).getAsJsonObject().addProperty("default", true);
                    }
                    return new JsonObject();
                }
            }
        }
        throw new ApiError(404, 18004, "No reward profile " + r.g(1));
    }

    private static Object credit(Req r) {
        JsonObject c = AuthApi.editable(r.store(), r.me, r.gi(1));
        double balance = 0, reserved = 0;
        for (JsonObject credit : J.objs(J.a(c, "credits"))) {
            balance += J.d(credit, "amount");
        }
        for (JsonObject ride : r.store().rides) {
            if (J.i(ride, Rides.BOOKER) == J.i(c, "id") && J.b(ride, "use_credits") && Rides.phase(r.store(), ride).equals("SCHEDULED")) {
                reserved += Math.min(balance - reserved, J.d(ride, "ride_total"));
            }
        }
        return J.obj("balance", J.round2(balance), "available", J.round2(balance - reserved), "reserved", J.round2(reserved));
    }

    private static JsonObject preferences(JsonObject c) {
        JsonObject p = J.copy(J.o(c, "notifications"));
        p.addProperty("customer_id", J.i(c, "id"));
        for (String k : new String[]{"cancellation_email", "confirmation_email", "push_notification", "receipt_email", "sms_notification"}) {
            p.addProperty(k, J.b(p, k));
        }
        return p;
    }

    private static Object savePreferences(Req r) {
        JsonObject b = r.body();
        JsonObject c = J.has(b, "customer_id") ? AuthApi.editable(r.store(), r.me, J.i(b, "customer_id")) : r.me;
        JsonObject p = J.o(c, "notifications");
        if (p == null) {
            c.add("notifications", p = new JsonObject());
        }
        for (String k : new String[]{"cancellation_email", "confirmation_email", "push_notification", "receipt_email", "sms_notification"}) {
            if (J.has(b, k)) {
                p.addProperty(k, J.b(b, k));
            }
        }
        c.addProperty("push_notification_enabled", J.b(p, "push_notification"));
        return preferences(c);
    }
}
