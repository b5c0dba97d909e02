/*
 * Stand-in for the members server's medical-history, consult, photo-upload, rating, card and PayPal calls (PayPal's checkout
 * runs through the members server's paypal/payments calls). Everything is kept per member in MembersServer.records:
 * "medications", "allergies", "consults", "photo_uploads", "ratings", "paypal/payments", "cards/approved". A payment stays
 * unpaid unless a test's own call approves it (approve, approveCard).
 */
package membersserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConsultRoutes {
    private static final Pattern ENTRY = Pattern.compile("^(.*)\\.(\\d+)\\.(drug_nm|reactant)$");
    private static JsonArray drugs;

    private ConsultRoutes() {
    }

    public static void install(MembersServer s) {
        s.on("medications/search", call -> MembersServer.signedIn(call, () -> search(call.param("drug_search"), "drug_search")));
        s.on("treatments/search", call -> MembersServer.signedIn(call, () -> search(call.param("treatment_search"), "treatment_search")));
        s.on("allergies/search", call -> MembersServer.signedIn(call, () -> search(call.param("allergy_search"), "allergy_search")));
        s.on("screens/ehr", call -> MembersServer.signedIn(call, () -> history(s, call)));
        s.on("screens/ehr/update", call -> MembersServer.signedIn(call, () -> saveHistory(s, call)));
        s.on("consults", call -> MembersServer.signedIn(call, () -> consultList(s, call)));
        s.on("consults/bh_schedule", call -> MembersServer.signedIn(call, () -> bhSchedule(s, call)));
        s.on("consults/request", call -> MembersServer.signedIn(call, () -> request(s, call)));
        s.on("consults/update", call -> MembersServer.signedIn(call, () -> update(s, call)));
        s.on("consults/detail", call -> MembersServer.signedIn(call, () -> detail(s, call)));
        s.on("consults/pay", call -> MembersServer.signedIn(call, () -> pay(s, call)));
        s.on("screens/message_center/thread_details_for_consult", call -> MembersServer.signedIn(call, () -> thread(s, call)));
        s.on("photo_uploads", call -> MembersServer.signedIn(call, () -> upload(s, call)));
        s.on("submit_rating", call -> MembersServer.signedIn(call, () -> rate(s, call)));
        s.on("paypal/payments", call -> MembersServer.signedIn(call, () -> createPayment(s, call)));
        s.on("paypal/payments/success", call -> MembersServer.signedIn(call, () -> confirmPayment(s, call)));
        s.on("paypal/payments/cancel", call -> MembersServer.signedIn(call, () -> cancelPayment(s, call)));
    }

    /** The member's consults, oldest first: each with its consult_id and status. */
    public static JsonArray consults(MembersServer s, String personId) {
        return s.records(personId, "consults");
    }

    /** The member's consult of that id, else null. */
    public static JsonObject consult(MembersServer s, String personId, String consultId) {
        for (JsonElement c : consults(s, personId)) {
            if (c.getAsJsonObject().get("consult_id").getAsString().equals(consultId)) return c.getAsJsonObject();
        }
        return null;
    }

    /** Moves a consult's status on (what the care team's side does). */
    public static void setStatus(MembersServer s, String personId, String consultId, String status) {
        consult(s, personId, consultId).addProperty("status", status);
    }

    /** Approves the PayPal payment of that token (the payer's side, which only a test does here). */
    public static void approve(MembersServer s, String token) {
        for (String personId : s.members.keySet()) {
            for (JsonElement p : s.records(personId, "paypal/payments")) {
                if (p.getAsJsonObject().get("token").getAsString().equals(token)) p.getAsJsonObject().addProperty("state", "approved");
            }
        }
    }

    /** Approves card payments by that card number for the member (the card issuer's side, which only a test does here). */
    public static void approveCard(MembersServer s, String personId, String number) {
        s.records(personId, "cards/approved").add(number);
    }

    private static String personId(MembersServer.Call call) {
        return call.member.get("person_id").getAsString();
    }

    private static Object search(String term, String key) throws Exception {
        if (drugs == null) {
            drugs = JsonParser.parseString(MembersServer.resource("data/drugs.json")).getAsJsonArray();
        }
        JsonArray found = new JsonArray();
        for (JsonElement d : drugs) {
            if (term != null && !term.isBlank() && d.getAsJsonObject().get("name").getAsString().toLowerCase().contains(term.trim().toLowerCase())) found.add(d);
        }
        return MembersServer.responseData(key, found);
    }

    /** The history form: each new medication or allergy it sends is kept; the answer holds the member's history. */
    private static Object saveHistory(MembersServer s, MembersServer.Call call) throws Exception {
        String pid = personId(call);
        for (String key : call.params.keySet()) {
            Matcher m = ENTRY.matcher(key);
            if (!m.matches()) continue;
            String base = m.group(1) + "." + m.group(2) + ".";
            JsonObject entry = new JsonObject();
            for (String k : call.params.keySet()) {
                if (k.startsWith(base)) entry.add(k.substring(base.length()), call.params.get(k));
            }
            s.records(pid, m.group(3).equals("drug_nm") ? "medications" : "allergies").add(entry);
        }
        JsonObject answer = MembersServer.responseData("medications", s.records(pid, "medications"));
        answer.getAsJsonObject("response_data").add("allergies", s.records(pid, "allergies"));
        return answer;
    }

    /** The app's MedicalHistory with the member's stored medications and allergies as rows before each add link, as the screen adds them. */
    private static Object history(MembersServer s, MembersServer.Call call) throws Exception {
        String pid = personId(call);
        JsonObject answer = s.opens("MedicalHistory");
        JsonObject screen = answer.getAsJsonArray("screens").get(0).getAsJsonObject();
        JsonArray fields = new JsonArray();
        for (JsonElement f : screen.getAsJsonArray("fields")) {
            String name = f.getAsJsonObject().get("name").getAsString();
            if (name.equals("addMedicineLink")) {
                rows(fields, s.records(pid, "medications"), "medications.list", "actively_taking_flg", "TDFieldOptionIsMedicine", "drug_nm", "Currently taking", "Not currently taking");
            } else if (name.equals("addAllergyLink")) {
                rows(fields, s.records(pid, "allergies"), "allergies.list", "current_allergy_flg", "TDFieldOptionIsAllergy", "reactant", "Still allergic", "No longer allergic");
            }
            fields.add(f);
        }
        screen.add("fields", fields);
        return answer;
    }

    /** A history row per entry: its flag field (named prefix.index.flag) titled by the entry's name, with its other details as the subtitle. */
    private static void rows(JsonArray fields, JsonArray entries, String prefix, String flag, String option, String title, String yes, String no) {
        for (int i = 0; i < entries.size(); i++) {
            JsonObject entry = entries.get(i).getAsJsonObject();
            boolean on = !entry.has(flag) || "Y".equals(entry.get(flag).getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("name", prefix + "." + i + "." + flag);
            row.addProperty("type", "cellWithSubtitle");
            row.addProperty("title", entry.get(title).getAsString());
            row.addProperty("text", String.join(", ", java.util.stream.Stream.of("drug_quantity", "drug_frequency", "reaction")
                    .filter(entry::has).map(k -> entry.get(k).getAsString()).toList()));
            row.addProperty("params", on ? option : option + "|TDFieldOptionIsInactive");
            JsonArray options = new JsonArray();
            for (String[] o : new String[][] {{"Y", yes}, {"N", no}}) {
                JsonObject choice = new JsonObject();
                choice.addProperty("name", o[0]);
                choice.addProperty("value", o[0]);
                choice.addProperty("text", o[1]);
                choice.addProperty("selected", o[0].equals(on ? "Y" : "N"));
                options.add(choice);
            }
            row.add("options", options);
            fields.add(row);
        }
    }

    /**
     * The app's ConsultationBhSchedule with the free times of the next two weeks in each of its time pickers: weekdays,
     * 9:00 to 16:00 UTC on the hour, less the times the member's consults already asked for.
     */
    private static Object bhSchedule(MembersServer s, MembersServer.Call call) throws Exception {
        java.util.Set<String> taken = new java.util.HashSet<>();
        for (JsonElement c : consults(s, personId(call))) {
            c.getAsJsonObject().entrySet().forEach(e -> { if (e.getKey().startsWith("requested_dates.")) taken.add(e.getValue().getAsString()); });
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        JsonArray slots = new JsonArray();
        for (LocalDate day = today.plusDays(1); day.isBefore(today.plusDays(15)); day = day.plusDays(1)) {
            if (day.getDayOfWeek().getValue() > 5) continue;
            JsonArray times = new JsonArray();
            for (int hour = 9; hour <= 16; hour++) {
                String time = String.format("%sT%02d:00:00+0000", day, hour);
                if (!taken.contains(time)) times.add(time);
            }
            JsonObject group = new JsonObject();
            group.addProperty("date", day.toString());
            group.add("times", times);
            slots.add(group);
        }
        JsonObject data = new JsonObject();
        data.addProperty("start_date", today + "T00:00:00+0000");
        data.addProperty("end_date", today.plusDays(15) + "T00:00:00+0000");
        data.add("time_slots", slots);
        JsonObject answer = s.opens("ConsultationBhSchedule");
        for (JsonElement f : answer.getAsJsonArray("screens").get(0).getAsJsonObject().getAsJsonArray("fields")) {
            if (f.getAsJsonObject().get("name").getAsString().startsWith("requested_dates.")) f.getAsJsonObject().add("data", data);
        }
        return answer;
    }

    /** The app's ConsultationList with the member's consults as its screen data. */
    private static Object consultList(MembersServer s, MembersServer.Call call) throws Exception {
        JsonObject answer = s.opens("ConsultationList");
        JsonObject data = new JsonObject();
        data.add("consultations", consults(s, personId(call)));
        answer.getAsJsonArray("screens").get(0).getAsJsonObject().add("data", data);
        return answer;
    }

    /** A consult request: a new consult, "Requested", for the member; the next screen of the flow opens. */
    private static Object request(MembersServer s, MembersServer.Call call) throws Exception {
        String date = call.param("request_dt");
        if ("SCH".equals(call.param("mode")) && (date == null || date.isEmpty())) return MembersServer.errors("Please choose a date.");
        JsonObject consult = fields(call);
        consult.addProperty("consult_id", String.valueOf(consults(s, personId(call)).size() + 1));
        consult.addProperty("status", "Requested");
        consult.addProperty("request_date", date != null && !date.isEmpty() ? date : new java.util.Date().toInstant().toString());
        JsonObject member = call.member;
        consult.addProperty("member_first_name", member.get("first_nm").getAsString());
        consult.addProperty("member_last_name", member.get("last_nm").getAsString());
        consults(s, personId(call)).add(consult);
        return next(s, call, consult);
    }

    /** A later step of the request (intake, contact, confirmation): its answers join the member's latest consult. */
    private static Object update(MembersServer s, MembersServer.Call call) throws Exception {
        JsonArray list = consults(s, personId(call));
        if (list.isEmpty()) return MembersServer.errors("No consult requested.");
        JsonObject consult = list.get(list.size() - 1).getAsJsonObject();
        fields(call).entrySet().forEach(e -> consult.add(e.getKey(), e.getValue()));
        return next(s, call, consult);
    }

    /**
     * Pays the latest consult: by card, if the card is one approved for the member (else it is declined), or with an
     * approved PayPal payment (its token); an unpaid one is refused.
     */
    private static Object pay(MembersServer s, MembersServer.Call call) throws Exception {
        String pid = personId(call);
        JsonArray list = consults(s, pid);
        if (list.isEmpty()) return MembersServer.errors("No consult requested.");
        JsonObject consult = list.get(list.size() - 1).getAsJsonObject();
        String card = call.param("cc_info.masked_card_number");
        if (card != null) {
            for (JsonElement approved : s.records(pid, "cards/approved")) {
                if (approved.getAsString().equals(card)) {
                    consult.addProperty("card", "****" + card.substring(Math.max(0, card.length() - 4)));
                    consult.addProperty("paid", true);
                    return next(s, call, consult);
                }
            }
            return MembersServer.errors("The card was declined.");
        }
        String token = call.param("paypal_token");
        for (JsonElement p : s.records(pid, "paypal/payments")) {
            JsonObject payment = p.getAsJsonObject();
            if (payment.get("token").getAsString().equals(token) && "approved".equals(payment.get("state").getAsString())) {
                consult.addProperty("paid", true);
                consult.addProperty("paypal_token", token);
                return next(s, call, consult);
            }
        }
        return MembersServer.errors("The payment was not approved.");
    }

    /** The next screen the step names (its "next" parameter), carrying the consult's id to start it. */
    private static Object next(MembersServer s, MembersServer.Call call, JsonObject consult) throws Exception {
        String next = call.param("next");
        if (next == null || s.screen(next) == null) return MembersServer.responseData("consult", consult);
        JsonObject answer = s.opens(next);
        JsonObject screen = answer.getAsJsonArray("screens").get(0).getAsJsonObject();
        if (screen.has("action")) screen.getAsJsonObject("action").add("data", MembersServer.responseData("start_onDemand_consult_id", consult.get("consult_id")).getAsJsonObject("response_data"));
        return answer;
    }

    /** The app's ConsultationDetail for the chosen consult (selectedData), with its status and its id for the rating. */
    private static Object detail(MembersServer s, MembersServer.Call call) throws Exception {
        JsonElement selected = call.params.get("selectedData");
        String id = selected != null && selected.isJsonObject() ? selected.getAsJsonObject().get("consult_id").getAsString() : call.param("consult_id");
        JsonObject consult = id == null ? null : consult(s, personId(call), id);
        if (consult == null) return MembersServer.errors("No such consult.");
        JsonObject answer = s.opens("ConsultationDetail");
        JsonObject screen = answer.getAsJsonArray("screens").get(0).getAsJsonObject();
        JsonObject data = new JsonObject();
        data.add("selectedData", consult);
        screen.add("data", data);
        JsonObject hidden = new JsonObject();
        hidden.addProperty("consult_id", id);
        screen.add("hiddenFields", hidden);
        for (JsonElement f : screen.getAsJsonArray("fields")) {
            if (f.getAsJsonObject().get("name").getAsString().equals("consult_status")) f.getAsJsonObject().addProperty("title", consult.get("status").getAsString());
        }
        return answer;
    }

    /** The app's MessageCenterDetail with the member's messages (what the reply form sent to "messages") as its thread. */
    private static Object thread(MembersServer s, MembersServer.Call call) throws Exception {
        JsonObject answer = s.opens("MessageCenterDetail");
        JsonArray rows = new JsonArray();
        for (JsonElement m : s.records(personId(call), "messages")) {
            JsonObject row = new JsonObject();
            row.addProperty("sender_name", call.member.get("first_nm").getAsString());
            row.add("body", m.getAsJsonObject().get("body"));
            JsonObject cell = new JsonObject();
            cell.add("title", m.getAsJsonObject().get("body"));
            row.add("cell_data", cell);
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list_data", rows);
        answer.getAsJsonArray("screens").get(0).getAsJsonObject().add("data", data);
        return answer;
    }

    /** A consult's status as the server's state has it. */
    static Object status(MembersServer s, MembersServer.Call call) {
        String id = call.param("consultation_id");
        JsonObject consult = id == null ? null : consult(s, personId(call), id);
        if (consult == null) return new MembersServer.Reply(404, MembersServer.errors("No such consult."));
        JsonObject answer = new JsonObject();
        answer.addProperty("consultation_id", Integer.parseInt(id));
        answer.addProperty("consult_status", consult.get("status").getAsString());
        answer.addProperty("member_id", call.member.get("member_id").getAsInt());
        return answer;
    }

    /** A multipart photo upload: each part's disposition and bytes are kept for the member. */
    private static Object upload(MembersServer s, MembersServer.Call call) {
        String type = call.contentType == null ? "" : call.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) return MembersServer.errors("No photo was sent.");
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        JsonArray stored = new JsonArray();
        for (String part : body.split("--" + type.substring(at + 9))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            JsonObject photo = new JsonObject();
            for (String line : part.substring(0, end).split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                for (String pair : line.substring(line.indexOf(':') + 1).split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2) photo.addProperty(kv[0], kv[1].replace("\"", ""));
                }
            }
            photo.addProperty("size", part.length() - end - 6);
            photo.addProperty("photo_id", UUID.randomUUID().toString());
            s.records(personId(call), "photo_uploads").add(photo);
            stored.add(photo);
        }
        return stored.isEmpty() ? MembersServer.errors("No photo was sent.") : MembersServer.responseData("photos", stored);
    }

    /** A consult's rating, kept with the consult. */
    private static Object rate(MembersServer s, MembersServer.Call call) {
        JsonObject consult = consult(s, personId(call), String.valueOf(call.param("consult_id")));
        if (consult == null || call.param("answer") == null) return MembersServer.errors("No such consult.");
        consult.addProperty("rating", call.param("answer"));
        s.records(personId(call), "ratings").add(fields(call));
        return MembersServer.responseData("consult", consult);
    }

    /** A new PayPal payment, "created" (unpaid), and the page where the payer would approve it. */
    private static Object createPayment(MembersServer s, MembersServer.Call call) {
        JsonElement payment = call.params.get("payment");
        if (payment == null || !payment.isJsonObject() || !payment.getAsJsonObject().has("amount")) return MembersServer.errors("No amount.");
        JsonObject record = payment.getAsJsonObject().deepCopy();
        record.addProperty("token", "EC-" + UUID.randomUUID());
        record.addProperty("state", "created");
        s.records(personId(call), "paypal/payments").add(record);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", record.get("token").getAsString());
        answer.addProperty("request_url", "http://localhost:" + MembersServer.PORT + "/paypal/checkout?token=" + record.get("token").getAsString());
        return answer;
    }

    /** The payer came back: the payment is completed only if it was approved, else refused. */
    private static Object confirmPayment(MembersServer s, MembersServer.Call call) {
        JsonObject payment = payment(s, call);
        if (payment == null || !"approved".equals(payment.get("state").getAsString())) return new MembersServer.Reply(402, MembersServer.errors("The payment was not approved."));
        payment.addProperty("payer_id", call.param("PayerID"));
        return MembersServer.responseData("payment", payment);
    }

    private static Object cancelPayment(MembersServer s, MembersServer.Call call) {
        JsonObject payment = payment(s, call);
        if (payment == null) return MembersServer.errors("No such payment.");
        payment.addProperty("state", "cancelled");
        return MembersServer.responseData("payment", payment);
    }

    private static JsonObject payment(MembersServer s, MembersServer.Call call) {
        for (JsonElement p : s.records(personId(call), "paypal/payments")) {
            if (p.getAsJsonObject().get("token").getAsString().equals(call.param("token"))) return p.getAsJsonObject();
        }
        return null;
    }

    /** What a form sent, without the app's own bookkeeping. */
    private static JsonObject fields(MembersServer.Call call) {
        JsonObject record = call.params.deepCopy();
        record.remove("user_data");
        record.remove("next");
        return record;
    }
}
