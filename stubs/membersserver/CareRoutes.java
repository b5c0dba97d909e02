/*
 * Stand-in for the members server's care, pharmacy and list endpoints: the provider directory, pharmacies, employers and
 * each member's seed records (care team, doctors from their health record, files, images) come from data/care.json; the
 * member's doctors, pharmacies and care team live in the stand-in's records and are listed back from there.
 */
package membersserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

final class CareRoutes {
    private final MembersServer server;
    private final JsonObject data;

    private CareRoutes(MembersServer server) throws java.io.IOException {
        this.server = server;
        data = JsonParser.parseString(MembersServer.resource("data/care.json")).getAsJsonObject();
    }

    interface Answer {
        Object answer(MembersServer.Call call, String personId) throws Exception;
    }

    static void install(MembersServer s) throws java.io.IOException {
        CareRoutes r = new CareRoutes(s);
        r.on("lists/records", r::records);
        r.on("lists/detail", r::detail);
        r.on("lists/sections", r::sections);
        r.on("lists/templated", r::templated);
        r.on("lists/files", (c, p) -> r.opens("FilesList", "files", r.seed(p, "files")));
        r.on("lists/images", r::images);
        r.on("providers", r::providersInState);
        r.on("providers/all", r::allProviders);
        r.on("providers/profile", r::profile);
        r.on("employers", r::employers);
        r.on("care_team", r::careTeam);
        r.on("care_team/remove", (c, p) -> r.remove(p, "care_team", "id", c.params.has("id") ? c.params.get("id") : r.selected(c).get("id")));
        r.on("doctors", (c, p) -> r.opens("DoctorsList", "doctors", s.records(p, "doctors")));
        r.on("doctors/ehr", (c, p) -> r.opens("DoctorsListEHR", "doctors", r.seed(p, "ehr_doctors")));
        r.on("doctors/add", r::addDoctor);
        r.on("doctors/add_ehr", r::addEhrDoctor);
        r.on("doctors/detail", (c, p) -> r.opens("DoctorDetail", "selectedData", r.doctor(c, p)));
        r.on("doctors/edit_form", (c, p) -> r.opens("DoctorEdit", "selectedData", r.doctor(c, p)));
        r.on("doctors/edit", r::updateDoctor);
        r.on("doctors/remove", (c, p) -> r.remove(p, "doctors", "member_provider_relation_id", c.params.get("member_provider_relation_id")));
        r.on("pharmacies/search", (c, p) -> r.opens("PharmacyMap", "pharmacies_list_data", r.pharmaciesNear(c)));
        r.on("pharmacies/search_v2", (c, p) -> r.opens("PharmacyMapTemplated", "pharmacy_list_data", r.pharmaciesNear(c)));
        r.on("pharmacies/pick", (c, p) -> r.opens("PharmacyMapDetail", "pharmacy_data", r.selected(c)));
        r.on("pharmacies/choose", r::choosePharmacy);
        r.on("pharmacies/detail", (c, p) -> r.opens("PharmacyDetail", "selectedData", r.selected(c)));
        r.on("pharmacies/remove", (c, p) -> r.remove(p, "pharmacies", "pharmacy_id", r.selected(c).get("pharmacy_id")));
        r.on("pharmacies/phone", r::pharmacyByPhone);
        r.on("pharmacies/manual", r::manualPharmacy);
    }

    private void on(String path, Answer answer) {
        server.on(path, call -> MembersServer.signedIn(call, () -> answer.answer(call, call.member.get("person_id").getAsString())));
    }

    /** The named screen of the app's definitions, its data holding the value under the key. */
    private JsonObject opens(String name, String key, JsonElement value) throws Exception {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return opens(name, data);
    }

    /** The named screen, its definition's data updated with the given. */
    private JsonObject opens(String name, JsonObject data) throws Exception {
        JsonObject answer = server.opens(name);
        JsonObject screen = answer.getAsJsonArray("screens").get(0).getAsJsonObject();
        if (!screen.has("data")) screen.add("data", new JsonObject());
        data.entrySet().forEach(e -> screen.getAsJsonObject("data").add(e.getKey(), e.getValue()));
        return answer;
    }

    /** The row or item the app sends as selectedData (an object, or its JSON text). */
    private JsonObject selected(MembersServer.Call call) {
        JsonElement value = call.params.get("selectedData");
        if (value != null && value.isJsonPrimitive()) value = JsonParser.parseString(value.getAsString());
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    /** The member's records at the path; a member seen first gets the seed that care.json holds for the path. */
    private JsonArray mine(String personId, String path) {
        JsonArray list = server.records(personId, path);
        synchronized (list) {
            if (list.isEmpty() && !server.records.get(personId).containsKey("seeded/" + path)) {
                server.records(personId, "seeded/" + path);
                if (path.equals("care_team")) seed(personId, path).forEach(id -> list.add(provider(id.getAsString())));
            }
        }
        return list;
    }

    private JsonArray seed(String personId, String key) {
        JsonObject member = data.getAsJsonObject("members").getAsJsonObject(personId);
        return member != null && member.has(key) ? member.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    private JsonObject provider(String id) {
        for (JsonElement p : data.getAsJsonArray("providers")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) return p.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String name(JsonObject provider) {
        return "Dr. " + text(provider, "first_nm") + " " + text(provider, "last_nm");
    }

    private static JsonObject cell(String title, String subtitle) {
        JsonObject cell = new JsonObject();
        cell.addProperty("title", title);
        cell.addProperty("subtitle", subtitle);
        return cell;
    }

    /** A provider as a list row: its cell, the filters it answers to and the term it is searched by. */
    private static JsonObject providerRow(JsonObject p) {
        JsonObject cell = cell(name(p), text(p, "specialty"));
        cell.addProperty("location_subtitle", text(p, "state"));
        cell.addProperty("accepts_video", p.get("accepts_video").getAsBoolean());
        cell.addProperty("not_accepting_new_patients", !p.get("accepting").getAsBoolean());
        JsonObject filters = new JsonObject();
        filters.addProperty("accepting", p.get("accepting").getAsBoolean());
        filters.addProperty("gender", text(p, "gender"));
        filters.add("languages", p.get("languages"));
        cell.add("filterable_hash", filters);
        cell.addProperty("searchable_term", name(p) + " " + text(p, "specialty"));
        JsonObject row = new JsonObject();
        row.addProperty("id", text(p, "id"));
        row.add("cell_data", cell);
        return row;
    }

    // Lists: what the member's records hold, shown as a list, by kind, and one record in detail.

    private JsonArray recordRows(String personId) {
        JsonArray rows = new JsonArray();
        for (JsonElement d : server.records(personId, "doctors")) {
            JsonObject p = d.getAsJsonObject().getAsJsonObject("provider");
            rows.add(recordRow("doctor", d.getAsJsonObject().get("member_provider_relation_id").getAsString(), name(p), "Doctor"));
        }
        for (JsonElement rx : server.records(personId, "pharmacies")) {
            JsonObject p = rx.getAsJsonObject();
            rows.add(recordRow("pharmacy", text(p, "pharmacy_id"), text(p, "pharmacy_nm"), "Pharmacy"));
        }
        for (JsonElement c : mine(personId, "care_team")) {
            rows.add(recordRow("care_team", text(c.getAsJsonObject(), "id"), name(c.getAsJsonObject()), "Care team"));
        }
        return rows;
    }

    private static JsonObject recordRow(String kind, String id, String title, String subtitle) {
        JsonObject row = new JsonObject();
        row.addProperty("kind", kind);
        row.addProperty("id", id);
        row.add("cell_data", cell(title, subtitle));
        return row;
    }

    private Object records(MembersServer.Call call, String personId) throws Exception {
        return opens("List", "list_data", recordRows(personId));
    }

    private Object detail(MembersServer.Call call, String personId) throws Exception {
        JsonObject chosen = selected(call);
        for (JsonElement row : recordRows(personId)) {
            JsonObject r = row.getAsJsonObject();
            if (text(r, "kind").equals(text(chosen, "kind")) && text(r, "id").equals(text(chosen, "id"))) {
                JsonObject answer = opens("Detail", "field_defaults", r.getAsJsonObject("cell_data"));
                for (JsonElement f : answer.getAsJsonArray("screens").get(0).getAsJsonObject().getAsJsonArray("fields")) {
                    JsonObject field = f.getAsJsonObject();
                    String key = text(field, "name").replace("record_", "");
                    if (r.getAsJsonObject("cell_data").has(key)) field.addProperty("title", text(r.getAsJsonObject("cell_data"), key));
                }
                return answer;
            }
        }
        return MembersServer.errors("That record is no longer there.");
    }

    private Object sections(MembersServer.Call call, String personId) throws Exception {
        JsonArray sections = new JsonArray();
        for (String kind : new String[] {"Doctor", "Pharmacy", "Care team"}) {
            int count = 0;
            for (JsonElement row : recordRows(personId)) {
                if (text(row.getAsJsonObject().getAsJsonObject("cell_data"), "subtitle").equals(kind)) count++;
            }
            JsonObject section = new JsonObject();
            section.addProperty("section_title", kind);
            section.addProperty("section_subtitle", count + (count == 1 ? " record" : " records"));
            sections.add(section);
        }
        return opens("SectionedList", "list_data", sections);
    }

    /** The provider directory as a templated list, two to a page; each item carries its provider's id to send. */
    private Object templated(MembersServer.Call call, String personId) throws Exception {
        JsonArray items = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("providers")) {
            JsonObject item = new JsonObject();
            item.addProperty("title", name(p.getAsJsonObject()));
            JsonObject send = new JsonObject();
            send.addProperty("id", text(p.getAsJsonObject(), "id"));
            item.add("url_request_data", send);
            items.add(item);
        }
        JsonObject list = server.screen("TemplatedList").getAsJsonObject("data").getAsJsonObject("templated_list");
        list.getAsJsonObject("data").add("default", items);
        return opens("TemplatedList", "templated_list", list);
    }

    private Object images(MembersServer.Call call, String personId) throws Exception {
        JsonArray rows = new JsonArray();
        for (JsonElement image : seed(personId, "images")) {
            JsonObject row = new JsonObject();
            row.add("cell_data", image);
            rows.add(row);
        }
        return opens("ImagesList", "list_data", rows);
    }

    // Care: the directory searched by state and by name, a provider's profile, employers, the care team and doctors.

    private Object providersInState(MembersServer.Call call, String personId) throws Exception {
        String state = call.param("state");
        if (state == null || state.isBlank()) return MembersServer.errors("Choose a state to search in.");
        JsonArray rows = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("providers")) {
            JsonObject provider = p.getAsJsonObject();
            String code = text(provider, "state");
            boolean named = false;
            for (JsonElement s : data.getAsJsonArray("states")) {
                named |= text(s.getAsJsonObject(), "value").equals(code) && text(s.getAsJsonObject(), "text").equalsIgnoreCase(state.trim());
            }
            if (code.equalsIgnoreCase(state.trim()) || named) rows.add(providerRow(provider));
        }
        return opens("ProviderList", "list_data", rows);
    }

    private Object allProviders(MembersServer.Call call, String personId) throws Exception {
        JsonArray rows = new JsonArray();
        data.getAsJsonArray("providers").forEach(p -> rows.add(providerRow(p.getAsJsonObject())));
        return opens("NewProviderList", "list_data", rows);
    }

    private Object profile(MembersServer.Call call, String personId) throws Exception {
        JsonObject p = provider(call.param("id") != null ? call.param("id") : text(selected(call), "id"));
        if (p == null) return MembersServer.errors("That provider is no longer listed.");
        JsonObject answer = opens("ConsultationBhProviderProfile", "field_defaults", p);
        for (JsonElement f : answer.getAsJsonArray("screens").get(0).getAsJsonObject().getAsJsonArray("fields")) {
            JsonObject field = f.getAsJsonObject();
            if (text(field, "name").equals("provider_name")) field.addProperty("title", name(p));
            if (text(field, "name").equals("provider_details")) {
                field.addProperty("title", text(p, "specialty") + ", " + text(p, "state") + ". Speaks "
                        + String.join(", ", p.getAsJsonArray("languages").asList().stream().map(JsonElement::getAsString).toList())
                        + (p.get("accepting").getAsBoolean() ? ". Accepting new patients." : ". Not accepting new patients."));
            }
        }
        return answer;
    }

    private Object employers(MembersServer.Call call, String personId) {
        String text = call.param("employer") == null ? "" : call.param("employer").toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("employers")) {
            if (text(e.getAsJsonObject(), "name").toLowerCase(Locale.ROOT).contains(text)) found.add(e);
        }
        return MembersServer.responseData("employer", found);
    }

    private Object careTeam(MembersServer.Call call, String personId) throws Exception {
        JsonArray rows = new JsonArray();
        for (JsonElement c : mine(personId, "care_team")) {
            JsonObject row = providerRow(c.getAsJsonObject());
            row.getAsJsonObject("cell_data").addProperty("gray_subtitle", text(c.getAsJsonObject(), "state"));
            rows.add(row);
        }
        return opens("CareTeamMembersList", "list_data", rows);
    }

    /** Drops the member's record whose key has that value; an answer without screens. */
    private Object remove(String personId, String path, String key, JsonElement value) {
        JsonArray list = mine(personId, path);
        for (int i = 0; i < list.size(); i++) {
            if (value != null && list.get(i).getAsJsonObject().get(key).getAsString().equals(value.getAsString())) {
                list.remove(i);
                return new JsonObject();
            }
        }
        return MembersServer.errors("That record is no longer there.");
    }

    private Object addDoctor(MembersServer.Call call, String personId) {
        JsonObject doctor = new JsonObject();
        String problem = fillDoctor(doctor, call);
        if (problem != null) return MembersServer.errors(problem);
        JsonArray doctors = server.records(personId, "doctors");
        doctor.addProperty("member_provider_relation_id", doctors.size() + 1);
        doctors.add(doctor);
        return doctorsAnswer(personId);
    }

    private Object updateDoctor(MembersServer.Call call, String personId) {
        String id = call.param("member_provider_relation_id");
        for (JsonElement d : server.records(personId, "doctors")) {
            if (d.getAsJsonObject().get("member_provider_relation_id").getAsString().equals(id)) {
                String problem = fillDoctor(d.getAsJsonObject(), call);
                return problem == null ? doctorsAnswer(personId) : MembersServer.errors(problem);
            }
        }
        return MembersServer.errors("That doctor is no longer in your list.");
    }

    /** The doctor's record from the form's fields, as the doctors list reads it; the problem with them, else null. */
    private static String fillDoctor(JsonObject doctor, MembersServer.Call call) {
        String first = call.param("first_nm"), last = call.param("last_nm");
        if (first == null || first.isBlank() || last == null || last.isBlank()) return "Enter the doctor's first and last name.";
        JsonObject provider = new JsonObject();
        provider.addProperty("first_nm", first.trim());
        provider.addProperty("last_nm", last.trim());
        provider.addProperty("provider_id", Math.abs((first + last).hashCode() % 100000));
        String specialty = call.param("provider_specialties.0.provider_taxonomy_cd");
        JsonArray specialties = new JsonArray();
        if (specialty != null && !specialty.isBlank()) {
            JsonObject s = new JsonObject();
            s.addProperty("provider_specialty_id", 1);
            s.addProperty("provider_taxonomy_cd", specialty);
            s.addProperty("specialty_nm", specialty.substring(0, 1).toUpperCase(Locale.ROOT) + specialty.substring(1));
            specialties.add(s);
        }
        provider.add("provider_specialties", specialties);
        String phone = call.param("phone_faxes.0.phone_number") == null ? "" : call.param("phone_faxes.0.phone_number").replaceAll("\\D", "");
        JsonArray phones = new JsonArray();
        if (!phone.isEmpty()) {
            if (phone.length() != 10) return "Enter the doctor's 10-digit phone number.";
            JsonObject work = new JsonObject();
            work.addProperty("phone_fax_type_cd", "PHONEFAXTYPE_WORK");
            work.addProperty("formatted_phone_number", "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6));
            phones.add(work);
        }
        provider.add("party_phone_faxes", phones);
        doctor.add("provider", provider);
        doctor.addProperty("pcp_flg", "Y".equals(call.param("pcp_flg")) ? "Y" : "N");
        return null;
    }

    private JsonObject doctorsAnswer(String personId) {
        JsonObject answer = new JsonObject();
        answer.add("doctors", server.records(personId, "doctors"));
        return answer;
    }

    private Object addEhrDoctor(MembersServer.Call call, String personId) throws Exception {
        JsonObject chosen = selected(call);
        if (!chosen.has("provider")) return MembersServer.errors("Choose a doctor from your health record.");
        JsonArray doctors = server.records(personId, "doctors");
        JsonObject doctor = chosen.deepCopy();
        doctor.addProperty("member_provider_relation_id", doctors.size() + 1);
        doctors.add(doctor);
        return opens("DoctorsList", "doctors", doctors);
    }

    private JsonElement doctor(MembersServer.Call call, String personId) {
        String id = text(selected(call), "member_provider_relation_id");
        for (JsonElement d : server.records(personId, "doctors")) {
            if (d.getAsJsonObject().get("member_provider_relation_id").getAsString().equals(id)) return d;
        }
        return new JsonObject();
    }

    // Pharmacies: found near a ZIP code (its first three digits), picked, chosen as the member's, found by phone or entered.

    private JsonArray pharmaciesNear(MembersServer.Call call) {
        String zip = call.param("postal") == null ? "" : call.param("postal").trim();
        JsonArray found = new JsonArray();
        if (zip.length() < 3) return found;
        for (JsonElement rx : data.getAsJsonArray("pharmacies")) {
            if (text(rx.getAsJsonObject().getAsJsonObject("address"), "postal").startsWith(zip.substring(0, 3))) found.add(rx);
        }
        return found;
    }

    private JsonObject pharmacy(String id) {
        for (JsonElement rx : data.getAsJsonArray("pharmacies")) {
            if (text(rx.getAsJsonObject(), "pharmacy_id").equals(id)) return rx.getAsJsonObject();
        }
        return null;
    }

    /** Makes the pharmacy the member's (once) and shows the member's pharmacies. */
    private Object choosePharmacy(MembersServer.Call call, String personId) throws Exception {
        JsonObject chosen = selected(call);
        String id = chosen.has("pharmacy_id") ? text(chosen, "pharmacy_id") : call.param("pharmacy_id");
        JsonObject rx = pharmacy(id);
        if (rx == null) return MembersServer.errors("Choose a pharmacy from the list.");
        return addPharmacy(personId, rx, true);
    }

    private Object addPharmacy(String personId, JsonObject rx, boolean showList) throws Exception {
        JsonArray mine = server.records(personId, "pharmacies");
        if (!mine.contains(rx)) mine.add(rx);
        if (!showList) {
            JsonObject answer = new JsonObject();
            answer.add("pharmacies", mine);
            return answer;
        }
        return opens("PharmacyList", "pharmacies", mine);
    }

    private Object pharmacyByPhone(MembersServer.Call call, String personId) throws Exception {
        String phone = (call.param("phone_faxes.0.area_code") == null ? "" : call.param("phone_faxes.0.area_code"))
                + (call.param("phone_faxes.0.phone_number") == null ? "" : call.param("phone_faxes.0.phone_number"));
        for (JsonElement rx : data.getAsJsonArray("pharmacies")) {
            JsonObject work = rx.getAsJsonObject().getAsJsonObject("work_phone");
            if ((text(work, "area_code") + text(work, "phone_number")).equals(phone)) return addPharmacy(personId, rx.getAsJsonObject(), false);
        }
        return MembersServer.errors("No pharmacy has that phone number.");
    }

    private Object manualPharmacy(MembersServer.Call call, String personId) throws Exception {
        String name = call.param("manual_pharmacy.pharmacy_nm");
        if (name == null || name.isBlank()) return MembersServer.errors("Enter the pharmacy's name.");
        JsonObject rx = new JsonObject();
        rx.addProperty("pharmacy_id", "manual-" + (server.records(personId, "pharmacies").size() + 1));
        rx.addProperty("pharmacy_nm", name.trim());
        JsonObject address = new JsonObject();
        for (String key : new String[] {"address_line1", "city", "state_province", "postal"}) {
            address.addProperty(key, call.param("manual_pharmacy.address." + key) == null ? "" : call.param("manual_pharmacy.address." + key));
        }
        rx.add("address", address);
        String phone = call.param("manual_pharmacy.phone.phone_number") == null ? "" : call.param("manual_pharmacy.phone.phone_number").replaceAll("\\D", "");
        if (phone.length() == 10) {
            JsonObject work = new JsonObject();
            work.addProperty("area_code", phone.substring(0, 3));
            work.addProperty("phone_number", phone.substring(3));
            rx.add("work_phone", work);
        }
        rx.addProperty("pharmacy_view", call.param("pharmacy_view"));
        return addPharmacy(personId, rx, true);
    }
}
