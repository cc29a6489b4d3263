// Part of the backend replacement that stands in for the app's server and Google's web APIs:
// the start path and sign-in (app version, login, refresh, registration, password mails), the
// profile, corporate account activation, push registration and the GDPR check.
package com.dradavex.backend;

import com.dradavex.backend.BackendServer.ApiError;
import com.dradavex.backend.BackendServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Serves the start path, sign-in, profile, account activation, push and GDPR endpoints of the
 * replacement backend. register maps each method and path to a handler. Each handler reads the
 * request's query or JSON body and changes the customer and account JsonObjects held by the Store
 * in place. It then returns a reply object or throws ApiError with an HTTP status, an error code,
 * a message and sometimes extra data such as remaining_attempts. Handlers routed through open
 * never read r.me, while those routed through get and post act on r.me, the calling customer, who
 * is linked to accounts through each account's members entries of customer id and role.
 */
final class AuthApi {

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /**
     * The only roles updateAccount will store; any other account_role is refused with 12007.
     */
    static final List<String> ROLES = Arrays.asList("ACCOUNT_ADMIN", "LIMITED_ADMIN", "EMPLOYEE");

    private AuthApi() {
    }

    static void register(BackendServer s) {
        s.open("GET", "/app/version", AuthApi::appVersion);
        s.open("POST", "/auth/login", AuthApi::login);
        // Token refresh is left wholly to the Store, given the body's refresh_token.
        s.open("POST", "/auth/refresh", r -> r.store().refresh(J.s(r.body(), "refresh_token")));
        s.open("POST", "/profile/register", AuthApi::registerProfile);
        s.open("POST", "/profile/forgot-password", AuthApi::forgotPassword);
        s.get("/profile/info", r -> customerJson(r.store(), r.me));
        s.post("/profile/close", AuthApi::closeProfile);
        s.post("/profile/modify", AuthApi::modify);
        s.post("/profile/update-acct", AuthApi::updateAccount);
        s.post("/profile/resetpassword", AuthApi::resetPassword);
        s.post("/account/activate", AuthApi::activate);
        s.post("/push/register", r -> push(r, true));
        s.post("/push/unregister", r -> push(r, false));
        // Replies with a bare "true" or "false" string rather than a JSON object.
        s.post("/locations/gdpr/is-eu", r -> String.valueOf(isEu(r.store(), r.q("ip"))));
    }

    /** The Customer model's keys. */
    static JsonObject customerJson(Store st, JsonObject c) {
        // The first non-personal account the customer belongs to supplies the business code; if
        // every account is personal it stays empty and type below becomes PERSONAL.
        String business = "";
        for (JsonObject a : st.accountsOf(c)) {
            if (!J.b(a, "personal") && business.isEmpty()) {
                business = J.s(a, "code");
            }
        }
        JsonObject personal = st.personalAccount(c);
        // Several app keys repeat one stored field: sort_name is "Last, First", user_id and email
        // both take email, phone and mobile_number both take phone. status defaults to ACTIVE when
        // unset, and active is false only for PENDING.
        return J.obj("id", J.i(c, "id"), "first_name", J.s(c, "first_name"), "last_name", J.s(c, "last_name"),
                "sort_name", J.s(c, "last_name") + ", " + J.s(c, "first_name"), "customer_id", J.s(c, "customer_id"),
                "user_id", J.s(c, "email"), "type", business.isEmpty() ? "PERSONAL" : "BUSINESS", "profile_id", J.s(c, "profile_id"),
                "business_account_code", business, "personal_account_code", personal == null ? "" : J.s(personal, "code"),
                "email", J.s(c, "email"), "phone", J.s(c, "phone"), "mobile_number", J.s(c, "phone"),
                "authorized_wait_applicable", J.b(c, "authorized_wait_applicable"),
                "security_question", J.s(c, "security_question"), "security_answer", J.s(c, "security_answer"),
                "status", J.has(c, "status") ? J.s(c, "status") : "ACTIVE", "active", !"PENDING".equals(J.s(c, "status")),
                "push_notification_enabled", J.b(c, "push_notification_enabled"), "pref_car_class_txt", J.s(c, "pref_car_class"),
                "display_loyalty_rewards", J.b(c, "display_loyalty_rewards"), "is_gl_user", J.b(c, "is_gl_user"));
    }

    // #### Start path and sign-in
    // #######################################

    /** Compares dotted versions numerically ("1.10" > "1.9"); non-numbers count as 0. */
    static int compareVersions(String a, String b) {
        // Splits on dots and hyphens, so "2.3-1" gives 2, 3, 1; a missing trailing part counts as
        // 0, so "1.2" equals "1.2.0".
        String[] x = a.split("[.\\-]"), y = b.split("[.\\-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Trace for "1.10" against "1.9": the first parts tie at 1, then 10 > 9 gives a
            // positive result.
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            // Non-digits are stripped first, so "3b" reads as 3; a part with no digits, or a digit
            // run too long for an int, fails to parse and gives 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object appVersion(Req r) {
        // device_type defaults to "1" and picks that entry of the seed's app_versions; an unknown
        // type is refused before the version is even looked at.
        String deviceType = r.q("device_type").isEmpty() ? "1" : r.q("device_type");
        JsonObject v = J.o(J.o(r.store().seed, "app_versions"), deviceType);
        if (v == null) {
            throw new ApiError(400, 10011, "Unknown device type " + deviceType);
        }
        if (r.q("version").isEmpty()) {
            throw new ApiError(400, 10010, "The app version is required");
        }
        // Being below required makes an update required, and a required update always counts as
        // recommended too. With required 2.1 and recommended 2.5, version 2.0 sets both, 2.2 only
        // recommended, 2.5 neither.
        boolean required = compareVersions(r.q("version"), J.s(v, "required")) < 0;
        boolean recommended = required || compareVersions(r.q("version"), J.s(v, "recommended")) < 0;
        return J.obj("recommended_version", J.s(v, "recommended"), "required_version", J.s(v, "required"),
                "is_app_update_required", required, "is_app_update_recommended", recommended,
                "device_type", deviceType, "store_url", J.s(v, "store_url"));
    }

    private static Object login(Req r) {
        Store st = r.store();
        JsonObject body = r.body();
        // user_id wins over email when both are sent.
        String user = J.s(body, "user_id").isEmpty() ? J.s(body, "email") : J.s(body, "user_id");
        // A "customer:" prefix marks a probe from the sign-up screen, answered below without any
        // password check.
        boolean probe = user.startsWith("customer:");
        if (probe) {
            user = user.substring("customer:".length());
        }
        JsonObject c = st.customerByEmail(user);
        // Unknown and PENDING customers get the same 10001 answer as a wrong password, but without
        // remaining_attempts.
        if (c == null || "PENDING".equals(J.s(c, "status"))) {
            throw new ApiError(401, 10001, "The e-mail or password is incorrect");
        }
        int max = (int) st.set("max_login_attempts");
        // A lock that has not run out refuses even the right password; locked_until is set below
        // as st.now() plus lock_minutes times 60_000, i.e. in milliseconds.
        if (J.d(c, "locked_until") > st.now()) {
            throw new ApiError(401, 10005, "Too many failed attempts: the account is locked", J.obj("remaining_attempts", 0));
        }
        // A lock that has run out is cleared along with the failure count, so the customer starts
        // again with the full max attempts.
        if (J.d(c, "locked_until") > 0) {
            c.addProperty("failed_logins", 0);
            c.remove("locked_until");
        }
        if (probe) {
            // the sign-up screen asks whether the e-mail is taken: a refused sign-in with the attempts left, not counted
            throw new ApiError(401, 10001, "The e-mail or password is incorrect", J.obj("remaining_attempts", Math.max(0, max - J.i(c, "failed_logins"))));
        }
        if (!J.s(c, "password").equals(J.s(body, "user_password"))) {
            // With max 5 and 3 earlier failures, a wrong password stores 4 and answers
            // remaining_attempts 1; the next wrong one reaches 0 and sets the lock instead.
            int failed = J.i(c, "failed_logins") + 1;
            c.addProperty("failed_logins", failed);
            int remaining = Math.max(0, max - failed);
            if (remaining == 0) {
                c.addProperty("locked_until", st.now() + (long) (st.set("lock_minutes") * 60_000));
                throw new ApiError(401, 10005, "Too many failed attempts: the account is locked", J.obj("remaining_attempts", 0));
            }
            throw new ApiError(401, 10001, "The e-mail or password is incorrect", J.obj("remaining_attempts", remaining));
        }
        // A right password resets the failure count; the reply is whatever issueTokens builds for
        // this customer.
        c.addProperty("failed_logins", 0);
        c.addProperty("last_login", st.now());
        c.addProperty("last_device", J.s(body, "device_model"));
        return st.issueTokens(c);
    }

    private static Object registerProfile(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        String email = (J.s(b, "email").isEmpty() ? J.s(b, "user_id") : J.s(b, "email")).trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(400, 11001, "The e-mail address is not valid");
        }
        JsonObject c = st.customerByEmail(email);
        // Only a PENDING profile may be registered again under its e-mail; it is then completed in
        // place, not duplicated.
        if (c != null && !"PENDING".equals(J.s(c, "status"))) {
            throw new ApiError(409, 11009, "A profile with this e-mail exists");
        }
        // A given invitation code must match some customer's invite_code, or registration stops
        // with 11012.
        JsonObject inviter = J.s(b, "invitation_code").isEmpty() ? null : st.customerByInviteCode(J.s(b, "invitation_code"));
        if (!J.s(b, "invitation_code").isEmpty() && inviter == null) {
            throw new ApiError(400, 11012, "The invitation code is not valid");
        }
        String password = J.s(b, "user_password");
        // An empty password is allowed and leaves the profile PENDING below; a non-empty one needs
        // at least 6 characters.
        if (!password.isEmpty() && password.length() < 6) {
            throw new ApiError(400, 11002, "The password must have at least 6 characters");
        }
        if (c == null) {
            // profile_id is id plus 4000 as a string and the personal account code is "P-" plus
            // that, so id 17 gives C-17, 4017 and P-4017. The new customer gets the seeded
            // registration bonus as a credit and is the sole EMPLOYEE of that personal account.
            int id = st.nextId();
            c = J.obj("id", id, "customer_id", "C-" + id, "profile_id", String.valueOf(id + 4000), "email", email,
                    "push_notification_enabled", true, "display_loyalty_rewards", true,
                    "notifications", J.obj("cancellation_email", true, "confirmation_email", true, "push_notification", true,
                            "receipt_email", true, "sms_notification", false));
            st.customers.add(c);
            JsonObject invitation = J.o(st.seed, "invitation_values");
            J.a(c, "credits").add(J.obj("amount", J.d(invitation, "registration_value"), "reason", "Registration bonus"));
            st.accounts.add(J.obj("code", "P-" + J.s(c, "profile_id"), "name", "Personal Account", "personal", true,
                    "payment_method", "CREDIT_CARD", "credit_card_supported", true,
                    "members", J.arr(List.of(J.obj("customer", id, "role", "EMPLOYEE")))));
        }
        // Names and phone are overwritten on every call, including when a PENDING profile is
        // completed.
        c.addProperty("first_name", J.s(b, "user_first_name"));
        c.addProperty("last_name", J.s(b, "user_last_name"));
        c.addProperty("phone", J.s(b, "phone_number"));
        c.addProperty("registered_from_ip", J.s(b, "ip_address"));
        if (inviter != null) {
            c.addProperty("invited_by", J.i(inviter, "id"));
        }
        // The invite code is the letters of first plus last name, upper-cased and cut to 5,
        // followed by the id: Ann Lee with id 17 gives ANNLE17.
        String code = (J.s(b, "user_first_name") + J.s(b, "user_last_name")).replaceAll("[^A-Za-z]", "").toUpperCase();
        c.addProperty("invite_code", (code.length() > 5 ? code.substring(0, 5) : code) + J.i(c, "id"));
        if (password.isEmpty()) {
            // Only the e-mail came: the profile waits until a password is set through the mailed link.
            c.addProperty("status", "PENDING");
            st.mail(email, "Finish your registration", "Set your password with code " + UUID.randomUUID().toString().substring(0, 8));
        } else {
            c.addProperty("password", password);
            c.addProperty("status", "ACTIVE");
            st.mail(email, "Welcome", "Your profile " + J.s(c, "profile_id") + " is ready.");
        }
        // The reply never carries the password, and is_login is true only for an ACTIVE profile.
        boolean active = "ACTIVE".equals(J.s(c, "status"));
        return J.obj("active", active, "customer_id", J.i(c, "id"), "email", email, "email_conf", false,
                "first_name", J.s(c, "first_name"), "invitation_code", J.s(c, "invite_code"), "is_login", active,
                "is_unsubscribe", false, "last_name", J.s(c, "last_name"), "password", "", "sms_conf", false,
                "status", J.s(c, "status"), "telephone", J.s(c, "phone"));
    }

    private static Object forgotPassword(Req r) {
        // Drops the same "customer:" prefix login recognises.
        String user = J.s(r.body(), "user_id").replaceFirst("^customer:", "");
        JsonObject c = r.store().customerByEmail(user);
        if (c == null) {
            throw new ApiError(404, 10004, "No account for this e-mail");
        }
        sendReset(r.store(), c);
        return new JsonObject();
    }

    private static void sendReset(Store st, JsonObject c) {
        // Each request makes a fresh 8-character code that replaces reset_code, so only the latest
        // mailed code is kept on the customer.
        String code = UUID.randomUUID().toString().substring(0, 8);
        c.addProperty("reset_code", code);
        st.mail(J.s(c, "email"), "Reset your password", "Use code " + code + " to choose a new password.");
    }

    private static Object resetPassword(Req r) {
        String email = J.s(r.body(), "email_id");
        // A signed-in caller may only ask for a reset mail to their own address, compared without
        // regard to case.
        if (!email.equalsIgnoreCase(J.s(r.me, "email"))) {
            throw new ApiError(403, 10006, "A reset can only be asked for your own e-mail");
        }
        sendReset(r.store(), r.me);
        return new JsonObject();
    }

    // #### Profile
    // #######################################

    private static Object closeProfile(Req r) {
        Store st = r.store();
        int id = J.i(r.me, "id");
        // Only the caller's own bookings still in the SCHEDULED phase are cancelled; rides in
        // other phases are left as they are.
        for (JsonObject ride : st.rides) {
            if (J.i(ride, Rides.BOOKER) == id && "SCHEDULED".equals(Rides.phase(st, ride))) {
                ride.addProperty(Rides.PHASE, "CANCELLED");
            }
        }
        // Personal accounts the caller belongs to are deleted outright; in the remaining accounts
        // only the caller's member entry is removed, and then the customer and their tokens go.
        st.accounts.removeIf(a -> J.b(a, "personal") && st.member(a, r.me) != null);
        for (JsonObject a : st.accounts) {
            J.a(a, "members").remove(J.el(st.member(a, r.me)));
        }
        st.customers.remove(r.me);
        st.revokeTokens(id);
        // The closing mail uses the address still held in r.me after the customer has left the
        // list.
        st.mail(J.s(r.me, "email"), "Profile closed", "Your profile has been closed.");
        return new JsonObject();
    }

    /** A customer the caller may change: self, or a member of an account the caller administers. */
    static JsonObject editable(Store st, JsonObject me, int customerId) {
        // Matching is by object identity: callers pass for their own record, otherwise they must
        // be admin of some account the target belongs to.
        JsonObject c = st.customer(customerId);
        if (c == null) {
            throw new ApiError(404, 11004, "No customer " + customerId);
        }
        if (c == me) {
            return c;
        }
        for (JsonObject a : st.accountsOf(c)) {
            if (st.isAdmin(a, me)) {
                return c;
            }
        }
        throw new ApiError(403, 11003, "You may not change this profile");
    }

    private static Object modify(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        // customer_no selects another customer, subject to editable; without it the caller edits
        // their own profile.
        JsonObject c = J.has(b, "customer_no") ? editable(st, r.me, J.i(b, "customer_no")) : r.me;
        String email = J.s(b, "email").trim();
        // A new e-mail must be valid and unused; sending the current one in another case is not
        // treated as a change and the stored case stays.
        if (!email.isEmpty() && !email.equalsIgnoreCase(J.s(c, "email"))) {
            if (!EMAIL.matcher(email).matches()) {
                throw new ApiError(400, 11001, "The e-mail address is not valid");
            }
            if (st.customerByEmail(email) != null) {
                throw new ApiError(409, 11009, "A profile with this e-mail exists");
            }
            c.addProperty("email", email);
        }
        // Each pair maps a body key to a stored key; keys present are trimmed and stored, a blank
        // first or last name is refused, and a blank phone or car class is stored empty.
        for (String[] k : new String[][]{{"user_first_name", "first_name"}, {"user_last_name", "last_name"}, {"phone_number", "phone"}, {"pref_car_class_txt", "pref_car_class"}}) {
            if (J.has(b, k[0])) {
                if (J.s(b, k[0]).trim().isEmpty() && k[1].endsWith("name")) {
                    throw new ApiError(400, 11005, "The name may not be empty");
                }
                c.addProperty(k[1], J.s(b, k[0]).trim());
            }
        }
        // A non-empty car class must match a vehicle the Store knows.
        if (J.has(b, "pref_car_class_txt") && !J.s(b, "pref_car_class_txt").isEmpty() && st.vehicle(J.s(b, "pref_car_class_txt")) == null) {
            throw new ApiError(400, 11006, "Unknown car class " + J.s(b, "pref_car_class_txt"));
        }
        if (J.has(b, "push_notification_enabled")) {
            c.addProperty("push_notification_enabled", J.b(b, "push_notification_enabled"));
        }
        return customerJson(st, c);
    }

    private static Object updateAccount(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        // The account comes from entity_id through accountOr404, and the target customer must be
        // one of its members.
        JsonObject account = st.accountOr404(J.s(b, "entity_id"));
        JsonObject c = st.customer(J.i(b, "customer_id"));
        JsonObject member = c == null ? null : st.member(account, c);
        if (member == null) {
            throw new ApiError(404, 12005, "The customer is not in account " + J.s(account, "code"));
        }
        boolean admin = st.isAdmin(account, r.me);
        // Only an actual change of role needs admin rights; resending the current role passes for
        // anyone.
        if (J.has(b, "account_role") && !J.s(b, "account_role").equals(J.s(member, "role"))) {
            if (!admin) {
                throw new ApiError(403, 12006, "Only an account admin may change roles");
            }
            if (!ROLES.contains(J.s(b, "account_role"))) {
                throw new ApiError(400, 12007, "Unknown role " + J.s(b, "account_role"));
            }
            member.addProperty("role", J.s(b, "account_role"));
        }
        if (J.has(b, "job_title")) {
            // job_title may be set by the member themself or by an admin of this account.
            if (c != r.me && !admin) {
                throw new ApiError(403, 11003, "You may not change this profile");
            }
            c.addProperty("job_title", J.s(b, "job_title"));
        }
        return new JsonObject();
    }

    private static Object activate(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        JsonObject account = st.account(J.s(b, "account_number"));
        // Personal accounts cannot be activated; the code is compared trimmed and without case,
        // and an unknown account, a personal account and a wrong code all give the same 24000
        // error.
        if (account == null || J.b(account, "personal") || !J.s(account, "activation_code").equalsIgnoreCase(J.s(b, "account_code").trim())) {
            throw new ApiError(400, 24000, "The activation code is not valid");
        }
        if (st.member(account, r.me) != null) {
            throw new ApiError(400, 14000, "The account is already activated");
        }
        // The caller joins the account as an EMPLOYEE.
        J.a(account, "members").add(J.obj("customer", J.i(r.me, "id"), "role", "EMPLOYEE"));
        return new JsonObject();
    }

    /** Stores or drops the device token; the key is whichever body key names a token. */
    private static Object push(Req r, boolean register) {
        String token = "";
        // Any primitive body value whose key contains "token" in any case counts; if several do,
        // the last in the object's order wins.
        for (Map.Entry<String, JsonElement> e : r.body().entrySet()) {
            if (e.getKey().toLowerCase().contains("token") && e.getValue().isJsonPrimitive()) {
                token = e.getValue().getAsString();
            }
        }
        if (token.isEmpty()) {
            throw new ApiError(400, 40004, "A device token is required");
        }
        var devices = J.a(r.me, "devices");
        // Removing first keeps each token at most once, so registering twice does not duplicate
        // it; the reply is the number of tokens left.
        devices.remove(J.el(token));
        if (register) {
            devices.add(token);
        }
        return J.obj("devices", devices.size());
    }

    /** True when the IPv4 address falls in a seeded range of an EU country. */
    static boolean isEu(Store st, String ip) {
        String country = country(st, ip);
        return J.strings(st.seed.get("eu_countries")).contains(country);
    }

    static String country(Store st, String ip) {
        long address = ipv4(ip);
        if (address < 0) {
            throw new ApiError(400, 40005, "Not an IPv4 address: " + ip);
        }
        // Ranges are tried in seed order and the first match decides the country.
        for (JsonObject range : J.objs(st.seed.get("ip_ranges"))) {
            String[] cidr = J.s(range, "cidr").split("/");
            int bits = Integer.parseInt(cidr[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((address & mask) == (ipv4(cidr[0]) & mask)) {
                return J.s(range, "country");
            }
        }
        return "";
    }

    private static long ipv4(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long v = 0;
        for (String p : parts) {
            try {
                int n = Integer.parseInt(p);
                if (n < 0 || n > 255) {
                    return -1;
                }
                v = v * 256 + n;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return v;
    }
}
