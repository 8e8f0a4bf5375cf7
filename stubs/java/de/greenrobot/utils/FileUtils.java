/*
 * Stand-in for the file helper of the greenrobot utility library, which no registry serves: the
 * members this app calls, handing on to java.nio.file.Files.
 */
package de.greenrobot.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    public static byte[] readAllBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
