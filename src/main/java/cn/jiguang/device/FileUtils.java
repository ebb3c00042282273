/*
 * Reads trimmed, non-blank text lines from a stream and packs files and whole directory trees into
 * a zip archive. readLines decodes the stream with the charset named in strings[0] and returns
 * whatever lines it gathered, even if reading fails partway. zipFiles opens one ZipOutputStream
 * over the target and passes each element to addToZip. addToZip recurses into directories,
 * building each entry name from the parent path and the file name, and copies regular files in 1
 * MiB chunks. The archive is closed once every element is added, or as soon as one fails.
 */
package cn.jiguang.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.jiguang.log.JLogger;

public final class FileUtils {
    /**
     * Filled once by the static block: index 0 is the charset for readLines, 1 the first argument
     * to JLogger.info, and 2 and 3 the charset names used to re-encode zip entry names.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        strings = decoded;
    }

    // Each character is XORed with a key repeating every five positions.
    private static String decode(String obfuscatedString) {
        char[] chars = obfuscatedString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    public static ArrayList<String> readLines(InputStream stream) {
        ArrayList<String> arr = new ArrayList<>();
        InputStreamReader reader = null;
        try {
            // An unsupported charset name throws here and is caught below, so the result is an
            // empty list.
            reader = new InputStreamReader(stream, FileUtils.strings[0]);
            BufferedReader bufferedReader = new BufferedReader(reader, 2048);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Trimming before the emptiness test also drops whitespace-only lines; for example
                // "  a " is kept as "a" and "   " is skipped.
                line = line.trim();
                if ("".equals(line)) {
                    continue;
                }
                arr.add(line);
            }
            // Closing the BufferedReader also closes reader and stream, and the finally block
            // closes reader again for the exception path.
            bufferedReader.close();
        } catch (Exception e) {
            // Any read error ends the loop, and the lines already collected are still returned.
            JLogger.info(FileUtils.strings[1], e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return arr;
    }

    private static void addToZip(File file, ZipOutputStream zos, String parentPath) throws IOException {
        // With an empty parentPath the name is just the file name; with "logs" and "a.txt" it
        // becomes "logs", File.separator, then "a.txt".
        String realPath = new StringBuilder().append(parentPath).append(parentPath.trim().length() == 0 ? "" : File.separator).append(file.getName()).toString();
        // The re-encoded name is also passed down as the parent of each child, so nested entries
        // carry their full relative path.
        parentPath = new String(realPath.getBytes(FileUtils.strings[3]), FileUtils.strings[2]);
        if(!file.isDirectory()) {
            byte[] buff = new byte[1048576];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), 1048576);
            try {
                // The entry is opened before copying, and bytes are written until read returns -1.
                zos.putNextEntry(new ZipEntry(parentPath));
                while(true) {
                    int read = bis.read(buff);
                    if(read == -1) {
                        break;
                    }

                    zos.write(buff, 0, read);
                }
            }
            finally {
                // The input file is closed even if writing throws, but the entry is closed only
                // when the copy succeeds.
                bis.close();
            }
            zos.flush();
            zos.closeEntry();
        }
        else {
            // listFiles gives null on an I/O error, and that directory is then skipped silently;
            // an empty directory adds no entry.
            File[] files = file.listFiles();
            if(files == null) {
                return;
            }

            File[] children = files;
            for(int i = 0; i < children.length; ++i) {
                FileUtils.addToZip(children[i], zos, parentPath);
            }
        }
    }

    /**
     * FileOutputStream truncates an existing zipFile, and an empty collection yields an archive
     * with no entries.
     */
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 1048576));
        Iterator<File> iter = files.iterator();
        try {
            while(iter.hasNext()) {
                FileUtils.addToZip(iter.next(), zos, "");
            }
        }
        finally {
            zos.close();
        }
    }
}
