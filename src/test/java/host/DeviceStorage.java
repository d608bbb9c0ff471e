/*
 * Carries the app's data directory from one run to the next through a folder under target. The
 * shadowed Application.onCreate copies the saved files into the data directory. save, called after
 * the last input line, copies them back out. Both directions go through copy, which adds or
 * overwrites files but never deletes any, so a file removed on the device stays in the saved
 * folder.
 */
package host;

import android.app.Application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * The device's storage across runs of the start command: the app's data (preferences, files) is
 * kept in target/device and is back in place when the next run's Application.onCreate begins.
 */
@Implements(Application.class)
public class DeviceStorage extends ShadowApplication {
    /**
     * A relative path, so it resolves against the run's working directory.
     */
    static final Path SAVED = Paths.get("target", "device");

    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws IOException {
        copy(SAVED, application.getDataDir().toPath());
    }

    static void save(Application application) throws IOException {
        copy(application.getDataDir().toPath(), SAVED);
    }

    private static void copy(Path from, Path to) throws IOException {
        // A missing source, as on the first run before any save, leaves the target untouched.
        if (!Files.isDirectory(from)) {
            return;
        }
        List<Path> files;
        // Only regular files are collected. Folders are recreated from each file's parent, so
        // empty folders are not carried over.
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            // This keeps the layout: for example, shared_prefs/a.xml under the data directory
            // lands at target/device/shared_prefs/a.xml.
            Path target = to.resolve(from.relativize(file).toString());
            Files.createDirectories(target.getParent());
            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
