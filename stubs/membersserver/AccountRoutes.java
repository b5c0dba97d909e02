/*
 * Stand-in for the members server's account routes (which can't be had here): the member's profile, password, contact
 * preferences, emergency contact, invoices (data/account.json), billing card, authorized consenters and customer-service
 * requests, the activation code and sign-up (codes in data/account.json), and /field_validation. Forms are stored per
 * member and shown back in the app's own screen definitions (MembersServer.screen), filled from that state.
 */
package membersserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AccountRoutes {
    private final MembersServer server;
    private final JsonObject data;
    /** What each member's account forms stored: person_id to form name to its values. */
    final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();

    private AccountRoutes(MembersServer server) throws IOException {
        this.server = server;
        data = JsonParser.parseString(MembersServer.resource("data/account.json")).getAsJsonObject();
    }

    static void install(MembersServer s) throws IOException {
        AccountRoutes r = new AccountRoutes(s);
        s.on("account/profile", call -> MembersServer.signedIn(call, () -> r.filled("AccountProfileEdit", r.profile(call.member), null)));
        s.on("account/profile/save", call -> MembersServer.signedIn(call, () -> r.saveProfile(call)));
        s.on("account/password", call -> MembersServer.signedIn(call, () -> r.changePassword(call)));
        s.on("account/contact_preferences", call -> MembersServer.signedIn(call, () -> r.filled("AccountContactPreferences", r.form(call, "contact_preferences"), null)));
        s.on("account/contact_preferences/save", call -> MembersServer.signedIn(call, () -> r.saveForm(call, "contact_preferences", "email_notifications", "text_notifications", "phone_calls", "location_alerts", "visit_reminders", "billing_notices", "preferred_channel", "best_time")));
        s.on("account/emergency_contact", call -> MembersServer.signedIn(call, () -> r.filled("AccountEmergencyContactEdit", r.form(call, "emergency_contact"), null)));
        s.on("account/emergency_contact/save", call -> MembersServer.signedIn(call, () -> r.saveEmergencyContact(call)));
        s.on("account/invoices", call -> MembersServer.signedIn(call, () -> r.invoices(call)));
        s.on("account/billing", call -> MembersServer.signedIn(call, () -> r.filled("AccountBillingEdit", r.form(call, "card"), null)));
        s.on("account/billing/save", call -> MembersServer.signedIn(call, () -> r.saveCard(call)));
        s.on("account/authorized_consenters", call -> MembersServer.signedIn(call, () -> r.consenters(call)));
        s.on("account/authorized_consenters/create", call -> MembersServer.signedIn(call, () -> r.saveConsenter(call, null)));
        s.on("account/authorized_consenters/edit", call -> MembersServer.signedIn(call, () -> r.editConsenter(call)));
        s.on("account/authorized_consenters/update", call -> MembersServer.signedIn(call, () -> r.saveConsenter(call, call.param("non_member_id"))));
        s.on("account/customer_service", call -> MembersServer.signedIn(call, () -> r.serviceRequest(call)));
        s.on("activation/code", r::activationCode);
        s.on("activation/sign_up", r::signUp);
        s.on("field_validation", r::validateField);
    }

    /** The named screen of the app's definitions, its fields showing the values, with the screen data given. */
    private JsonObject filled(String name, JsonObject values, JsonObject screenData) throws IOException {
        JsonObject answer = server.opens(name);
        JsonObject screen = answer.getAsJsonArray("screens").get(0).getAsJsonObject();
        if (screen.has("fields")) {
            for (JsonElement field : screen.getAsJsonArray("fields")) {
                JsonElement value = values.get(field.getAsJsonObject().get("name").getAsString());
                if (value != null && value.isJsonPrimitive()) field.getAsJsonObject().addProperty("text", value.getAsString());
                // Options show as selected: a pick list's by its value, a checkbox's by its own name's "Y".
                for (JsonElement option : field.getAsJsonObject().has("options") ? field.getAsJsonObject().getAsJsonArray("options") : new JsonArray()) {
                    JsonObject o = option.getAsJsonObject();
                    JsonElement own = o.has("name") ? values.get(o.get("name").getAsString()) : null;
                    if (own != null && own.isJsonPrimitive()) o.addProperty("selected", "Y".equals(own.getAsString()));
                    else if (value != null && value.isJsonPrimitive() && o.has("value") && o.get("value").getAsString().equals(value.getAsString())) o.addProperty("selected", true);
                }
            }
        }
        if (screenData != null) screen.add("data", screenData);
        return answer;
    }

    private JsonObject form(MembersServer.Call call, String name) {
        JsonObject account = accounts.computeIfAbsent(call.member.get("person_id").getAsString(), id -> new JsonObject());
        if (!account.has(name)) account.add(name, new JsonObject());
        return account.getAsJsonObject(name);
    }

    private JsonObject profile(JsonObject member) {
        JsonObject values = member.deepCopy();
        values.add("phone_faxes.0.phone_number", member.get("phone"));
        return values;
    }

    private static JsonObject saved(JsonObject values) {
        return MembersServer.responseData("record", values);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The digits of a phone the app may have split into area code and number. */
    private static String phone(MembersServer.Call call, String prefix) {
        String area = call.param(prefix + "area_code");
        String number = call.param(prefix + "phone_number");
        return ((area == null ? "" : area) + (number == null ? "" : number)).replaceAll("\\D", "");
    }

    private Object saveProfile(MembersServer.Call call) {
        if (blank(call.param("first_nm")) || blank(call.param("last_nm"))) return MembersServer.errors("First and last name are required.");
        String phone = phone(call, "phone_faxes.0.");
        if (phone.length() != 10) return MembersServer.errors("Phone number must have 10 digits.");
        call.member.addProperty("first_nm", call.param("first_nm").trim());
        call.member.addProperty("last_nm", call.param("last_nm").trim());
        call.member.addProperty("phone", phone);
        return saved(MembersServer.memberView(call.member));
    }

    private Object changePassword(MembersServer.Call call) {
        String password = call.param("password");
        if (!call.member.get("password").getAsString().equals(call.param("old_password"))) return MembersServer.errors("Your current password is incorrect.");
        if (blank(password) || password.length() < 8) return MembersServer.errors("The new password must have at least 8 characters.");
        if (!password.equals(call.param("password_confirmation"))) return MembersServer.errors("Password Confirmation does not match Password.");
        call.member.addProperty("password", password);
        return saved(new JsonObject());
    }

    private Object saveForm(MembersServer.Call call, String name, String... keys) {
        JsonObject form = form(call, name);
        for (String key : keys) {
            if (call.param(key) != null) form.addProperty(key, call.param(key));
        }
        return saved(form);
    }

    private Object saveEmergencyContact(MembersServer.Call call) {
        String phone = phone(call, "");
        if (blank(call.param("contact_nm"))) return MembersServer.errors("The contact's name is required.");
        if (phone.length() != 10) return MembersServer.errors("Phone number must have 10 digits.");
        JsonObject form = form(call, "emergency_contact");
        form.addProperty("contact_nm", call.param("contact_nm").trim());
        form.addProperty("phone_number", phone);
        return saved(form);
    }

    private Object invoices(MembersServer.Call call) throws IOException {
        JsonElement list = data.getAsJsonObject("invoices").get(call.member.get("person_id").getAsString());
        JsonObject screenData = new JsonObject();
        screenData.add("invoices", list == null ? new JsonArray() : list);
        return filled("AccountInvoicesList", new JsonObject(), screenData);
    }

    /** Stores the card with only its last four digits, shown masked; an unchanged masked number keeps the stored card. */
    private Object saveCard(MembersServer.Call call) {
        JsonObject card = form(call, "card");
        String number = call.param("masked_card_number") == null ? "" : call.param("masked_card_number").replaceAll("[\\s-]", "");
        boolean unchanged = card.has("masked_card_number") && card.get("masked_card_number").getAsString().equals(call.param("masked_card_number"));
        if (!unchanged && !number.matches("\\d{13,19}")) return MembersServer.errors("The card number is not valid.");
        int month = parse(call.param("exp_month"));
        int year = parse(call.param("exp_year"));
        if (month < 1 || month > 12 || year < 2000) return MembersServer.errors("The expiry date is not valid.");
        for (String key : new String[] {"first_nm", "last_nm", "exp_month", "exp_year", "zip"}) {
            if (call.param(key) != null) card.addProperty(key, call.param(key));
        }
        if (!unchanged) card.addProperty("masked_card_number", "**** " + number.substring(number.length() - 4));
        return saved(card);
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private JsonArray consenterList(MembersServer.Call call) {
        JsonObject account = accounts.computeIfAbsent(call.member.get("person_id").getAsString(), id -> new JsonObject());
        if (!account.has("authorized_consenters")) account.add("authorized_consenters", new JsonArray());
        return account.getAsJsonArray("authorized_consenters");
    }

    private Object consenters(MembersServer.Call call) throws IOException {
        JsonObject screenData = new JsonObject();
        screenData.add("authorized_consenters", consenterList(call));
        return filled("AuthorizedConsentersList", new JsonObject(), screenData);
    }

    private JsonObject consenter(MembersServer.Call call, String id) {
        for (JsonElement c : consenterList(call)) {
            if (c.getAsJsonObject().get("non_member_id").getAsString().equals(id)) return c.getAsJsonObject();
        }
        return null;
    }

    /** Adds a consenter (id null) or updates the one of that id. */
    private Object saveConsenter(MembersServer.Call call, String id) {
        JsonObject consenter = id == null ? new JsonObject() : consenter(call, id);
        if (consenter == null) return MembersServer.errors("That authorized consenter is no longer on your account.");
        if (blank(call.param("first_nm")) || blank(call.param("last_nm"))) return MembersServer.errors("First and last name are required.");
        String phone = phone(call, "");
        if (phone.length() != 10) return MembersServer.errors("Phone number must have 10 digits.");
        consenter.addProperty("first_nm", call.param("first_nm").trim());
        consenter.addProperty("last_nm", call.param("last_nm").trim());
        consenter.addProperty("home_phone", phone);
        if (id == null) {
            JsonArray list = consenterList(call);
            consenter.addProperty("non_member_id", String.valueOf(100 + list.size()));
            list.add(consenter);
        }
        return saved(consenter);
    }

    private Object editConsenter(MembersServer.Call call) throws IOException {
        JsonElement selected = call.params.get("selectedData");
        JsonObject consenter = selected != null && selected.isJsonObject() && selected.getAsJsonObject().has("non_member_id")
                ? consenter(call, selected.getAsJsonObject().get("non_member_id").getAsString()) : null;
        if (consenter == null) return MembersServer.errors("That authorized consenter is no longer on your account.");
        JsonObject screenData = new JsonObject();
        screenData.add("selectedData", consenter);
        return filled("AuthorizedConsenterEdit", new JsonObject(), screenData);
    }

    private Object serviceRequest(MembersServer.Call call) throws IOException {
        JsonElement selected = call.params.get("selectedData");
        if (selected == null || !selected.isJsonObject() || !selected.getAsJsonObject().has("category")) return MembersServer.errors("Please choose a category.");
        JsonObject request = new JsonObject();
        request.add("category", selected.getAsJsonObject().get("category"));
        server.records(call.member.get("person_id").getAsString(), call.path).add(request);
        return server.opens("AllSet");
    }

    private JsonObject code(String code) {
        JsonElement found = code == null ? null : data.getAsJsonObject("activation_codes").get(code.trim().toUpperCase());
        return found == null || found.getAsJsonObject().has("used_by") ? null : found.getAsJsonObject();
    }

    private Object activationCode(MembersServer.Call call) throws IOException {
        if (code(call.param("activation_code")) == null) return MembersServer.errors("That activation code is not valid.");
        JsonObject hidden = new JsonObject();
        hidden.addProperty("activation_code", call.param("activation_code").trim().toUpperCase());
        JsonObject answer = server.opens("ActivationAccount");
        answer.add("hidden_fields", hidden);
        return answer;
    }

    private Object signUp(MembersServer.Call call) throws IOException {
        JsonObject code = code(call.param("activation_code"));
        String username = call.param("username");
        String password = call.param("password");
        if (code == null) return MembersServer.errors("That activation code is not valid.");
        if (blank(username) || !username.contains("@")) return MembersServer.errors("Please enter your email address.");
        if (server.member(username.trim()) != null) return MembersServer.errors("That username is already taken.");
        if (blank(password) || password.length() < 8) return MembersServer.errors("The password must have at least 8 characters.");
        if (!password.equals(call.param("password_confirmation"))) return MembersServer.errors("Password Confirmation does not match Password.");
        JsonObject member = new JsonObject();
        String personId = String.valueOf(server.members.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
        member.addProperty("person_id", Integer.parseInt(personId));
        member.add("member_id", code.get("member_id"));
        member.addProperty("email", username.trim());
        member.addProperty("user_nm", username.trim());
        member.addProperty("password", password);
        member.add("first_nm", code.get("first_nm"));
        member.add("last_nm", code.get("last_nm"));
        server.members.put(personId, member);
        code.addProperty("used_by", personId);
        return server.opens("AllSet");
    }

    /** The app's check of a field as the member types: a username (or e-mail) that a member has is refused. */
    private Object validateField(MembersServer.Call call) {
        JsonObject answer = new JsonObject();
        String name = call.param("field_name");
        String value = call.param("value");
        if (("username".equals(name) || "email".equals(name)) && value != null && server.member(value.trim()) != null) {
            answer.addProperty("error", "That username is already taken.");
        }
        return answer;
    }
}
