package backend;

import java.io.File;
import java.nio.file.Files;

/**
 * Event backend stand-in, images: the image files that the event database's picture urls
 * name (https://127.0.0.1:38471/static/NAME), served from stubs/backend/seed/static; 404 for a name
 * it does not hold.
 */
public class ImageEndpoints implements EventBackend.Endpoints {

    @Override
    public void register(EventBackend backend) {
        backend.route("GET", "/static/{name}", call -> {
            File file = new File(new File(System.getProperty("backend.seedDir", "stubs/backend/seed"), "static"),
                    new File(call.param("name")).getName());
            if (!file.isFile()) {
                return EventBackend.Reply.text(404, "no such image");
            }
            // Every file that is found is answered as image/png, whatever its extension.
            return new EventBackend.Reply(200, "image/png", Files.readAllBytes(file.toPath()));
        });
    }
}
