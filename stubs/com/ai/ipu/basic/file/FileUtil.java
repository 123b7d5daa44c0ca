/* Stand-in for the maker's framework file helper: writes a stream to a file and closes the stream. */
package com.ai.ipu.basic.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    public static void writeFile(InputStream in, String path) throws IOException {
        try (InputStream input = in) {
            Files.copy(input, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
