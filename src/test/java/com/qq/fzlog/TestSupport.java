package com.qq.fzlog;

import com.qq.fzlog.local.LocalLogWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.output.TeeOutputStream;

import static org.junit.Assert.fail;

/**
 * Test helpers: a temporary fzlog.properties on the classpath, and polling for what the consumer
 * threads write.
 */
public class TestSupport {

    /**
     * Writes fzlog.properties into a new temporary folder (logs and fail folders in it, storage
     * tasks off, then the given lines, which win) and puts that folder on the context classpath.
     */
    public static File configure(String... lines) throws IOException {
        File dir = Files.createTempDirectory("fzlog").toFile();
        StringBuilder sb = new StringBuilder();
        sb.append("fzlog.log_path=").append(new File(dir, "logs")).append('\n');
        sb.append("fzlog.fail_path=").append(new File(dir, "fail")).append('\n');
        sb.append("fzlog.clean_period=0\nfzlog.rolling_period=0\n");
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        write(new File(dir, "fzlog.properties"), sb.toString());
        Thread.currentThread().setContextClassLoader(
                new URLClassLoader(new URL[]{dir.toURI().toURL()}, TestSupport.class.getClassLoader()));
        return dir;
    }

    public static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static File logFile(File dir, String name) {
        return new File(LocalLogWriter.getLocalFilePath(dir.getPath(), name));
    }

    public static String read(File f, Charset cs) throws IOException {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), cs) : "";
    }

    /**
     * Polls for up to 15 seconds until the file holds every text; returns its content.
     */
    public static String waitFor(File f, Charset cs, String... texts) throws Exception {
        for (int i = 0; i < 150; i++) {
            String content = read(f, cs);
            boolean all = true;
            for (String t : texts) {
                all &= content.contains(t);
            }
            if (all) {
                return content;
            }
            Thread.sleep(100);
        }
        fail(f + " lacks one of " + String.join(", ", texts) + ": " + read(f, cs));
        return null;
    }

    public static String waitFor(File f, String... texts) throws Exception {
        return waitFor(f, StandardCharsets.UTF_8, texts);
    }

    /**
     * From now on, standard output is copied into the returned buffer as well.
     */
    public static ByteArrayOutputStream teeStdout() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeOutputStream(System.out, buf), true));
        return buf;
    }
}
