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

    /** Serves each file of data/NAME at NAME/FILE; returns the files. */
    private static File[] serve(MembersServer s, String name) {
        URL folder = MembersServer.class.getResource("data/" + name);
        File[] files = folder == null ? new File[0] : new File(URLDecoder.decode(folder.getPath(), StandardCharsets.UTF_8)).listFiles();
        for (File file : files) {
            s.on(name + "/" + file.getName(), call -> Files.readAllBytes(file.toPath()));
        }
        return files;
    }

    static void install(MembersServer s) {
        File[] videos = serve(s, "videos");
        serve(s, "help");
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
