/*
 * Stand-in for the members server's field endpoints (part of the members-server stand-in): the health videos that
 * videoPlayer fields name (the files of data/videos, served at videos/NAME), and the server validation of a question's
 * video name against them; the help page's banner and questions page that its webImage and authenticatedWebView fields
 * name (the files of data/help, served at help/NAME).
 */
package membersserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class FieldRoutes {
    private FieldRoutes() {
    }

    static void install(MembersServer s) {
        URL folder = MembersServer.class.getResource("data/videos");
        File[] videos = folder == null ? new File[0] : new File(URLDecoder.decode(folder.getPath(), StandardCharsets.UTF_8)).listFiles();
        for (File video : videos) {
            s.on("videos/" + video.getName(), call -> Files.readAllBytes(video.toPath()));
        }
        URL help = MembersServer.class.getResource("data/help");
        for (File page : help == null ? new File[0] : new File(URLDecoder.decode(help.getPath(), StandardCharsets.UTF_8)).listFiles()) {
            s.on("help/" + page.getName(), call -> Files.readAllBytes(page.toPath()));
        }
        s.on("video_name_validation", call -> MembersServer.signedIn(call, () -> {
            String name = String.valueOf(call.param("value")).trim();
            for (File video : videos) {
                if (video.getName().replaceFirst("\\.[^.]*$", "").equalsIgnoreCase(name)) return new JsonObject();
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("error", "No video is named " + name + ".");
            return answer;
        }));
    }
}
