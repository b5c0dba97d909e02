/*
 * The members server's identity routes, and the two outside services they need: the identity service's API
 * (identityservice.IdentityService, under /ixsafen/) and the OAuth provider (oauthprovider.OAuthProvider, under
 * /oauthprovider/), served by the members server's own HttpServer so that they start and stop with it.
 * - screens/quadaza/ixsafen_create_check: creates an identity check for the signed-in member from the applicant's
 *   face video held by the identity service.
 * - oauth/complete: the appAuth success action; exchanges the code at the OAuth provider and links its token to the member.
 */
package membersserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import identityservice.IdentityService;
import oauthprovider.OAuthProvider;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class IdentityRoutes {
    private IdentityRoutes() {
    }

    static void install(MembersServer s, HttpServer http) throws IOException {
        IdentityService identity = new IdentityService();
        OAuthProvider oauth = new OAuthProvider();
        http.createContext(IdentityService.PREFIX, identity::serve);
        http.createContext(OAuthProvider.PREFIX, oauth::serve);
        s.on("screens/quadaza/ixsafen_create_check", call -> MembersServer.signedIn(call, () -> {
            String applicantId = call.param("applicant_id");
            if (applicantId == null || !identity.applicants.containsKey(applicantId)) return MembersServer.errors("Unknown applicant.");
            List<JsonObject> videos = identity.motionCaptures(applicantId);
            if (videos.isEmpty()) return MembersServer.errors("No face video was uploaded for this applicant.");
            JsonObject check = new JsonObject();
            check.addProperty("id", "chk-" + UUID.randomUUID());
            check.addProperty("applicant_id", applicantId);
            check.addProperty("motion_capture", videos.get(videos.size() - 1).get("uuid").getAsString());
            check.addProperty("status", "in_progress");
            check.addProperty("created_at", Instant.now().toString());
            s.records(call.member.get("person_id").getAsString(), call.path).add(check);
            return MembersServer.responseData("check", check);
        }));
        s.on("oauth/complete", call -> MembersServer.signedIn(call, () -> {
            Map<String, String> request = new HashMap<>();
            request.put("grant_type", "authorization_code");
            for (String key : new String[] {"code", "client_id", "redirect_uri", "code_verifier"}) {
                if (call.param(key) != null) request.put(key, call.param(key));
            }
            JsonObject token = oauth.token(request);
            if (token.has("error")) return MembersServer.errors("The sign-in could not be completed (" + token.get("error").getAsString() + ").");
            JsonObject link = new JsonObject();
            link.addProperty("client_id", request.get("client_id"));
            link.addProperty("state", call.param("state"));
            link.addProperty("scope", token.get("scope").getAsString());
            link.addProperty("linked_at", Instant.now().toString());
            s.records(call.member.get("person_id").getAsString(), call.path).add(link);
            return MembersServer.responseData("link", link);
        }));
    }
}
