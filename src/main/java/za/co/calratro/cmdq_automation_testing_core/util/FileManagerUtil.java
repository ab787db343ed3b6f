package za.co.calratro.cmdq_automation_testing_core.util;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.util.FileSystemUtils;

public class FileManagerUtil {

    /**
     * Deletes the file, or the directory with everything in it; false when nothing was there.
     */
    public static boolean deleteFileOrDirectory(Path path) throws IOException {
        return FileSystemUtils.deleteRecursively(path);
    }
}
