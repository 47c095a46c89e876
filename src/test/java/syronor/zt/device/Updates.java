package syronor.zt.device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.UpdateServer;

/** Runs the weekly-update server stand-in on a folder of update files and points the game at it. */
public class Updates {
    public static File serve(String... ids) throws IOException {
        File folder = Files.createTempDirectory("updates").toFile();
        for (String id : ids) put(folder, id);
        System.setProperty("update.server", new UpdateServer(folder).address());
        return folder;
    }

    /** Copies an update file, from stubs/server/data or the test resources, into the folder. */
    public static void put(File folder, String id) throws IOException {
        File source = new File("stubs/server/data", id + ".txt");
        if (!source.exists()) source = new File("src/test/resources/updates", id + ".txt");
        Files.copy(source.toPath(), new File(folder, id + ".txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
