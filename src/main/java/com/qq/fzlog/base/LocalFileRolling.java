/*
 * Splits an oversized log file into fixed-size parts written beside it, named prefix.N.log with N
 * continuing after the highest number already on disk, plus a shorter tail named prefix.last.log.
 * cutFiles drives the split, copying each part through splitFile, and returns the tail's name so
 * the caller can delete the source and move the tail back over it. getLastIndex, getPrefix and
 * getIdx parse those part names, and emptyFile truncates a file in place.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.util.StdLogUtil;
import com.qq.fzlog.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileRolling {

    public static final String LOG_EXT_NAME = "log";
    private static final int BUFFER_SZIE = 100 * 1024 * 1024;

    /**
     * Splits filepath into parts of eachSize bytes and leaves the source untouched. It returns
     * null when the file is missing or empty (length 0) or when it fits in one part.
     */
    public static String cutFiles(String filepath, long eachSize) throws IOException {
        File file = new File(filepath);
        long totalSize = file.length();

        if(totalSize <= 0){
            StdLogUtil.log("sth wrong happen file is zero size");
            return null;
        }
        // Each part is read into one int-sized array, so eachSize must fit in an int (under 2 GB).
        int newFileSize = (int) eachSize;
        // Integer division, then one extra pass for the remainder. For 250 MB at 100 MB: 250/100 =
        // 2, so 3 passes. For 50 MB: 0 + 1 = 1, so nothing is split.
        int rollingCount = Math.round(totalSize / eachSize);
        rollingCount = rollingCount + 1;
        if(rollingCount <= 1){
            StdLogUtil.log("no need to split file...");
            return null;
        }
        StdLogUtil.log("cutFiles to " + rollingCount + " files ");
        long nNextFrom = 0;

        // New parts continue the numbering: if app.1.log and app.2.log already exist, this run
        // writes app.3.log onward.
        int index = getLastIndex(filepath) + 1;

        long nTimeout1 = System.currentTimeMillis();
        long rest = totalSize;
        RandomAccessFile dataIn = null;
        String lastFileName = null;
        try {
            // Opening the source first makes a missing file fail with FileNotFoundException before
            // any part is written.
            dataIn = new RandomAccessFile(filepath, "r");
            if (dataIn != null) {
                String prefix = getPrefix(filepath);
                for (int i=0; i < rollingCount; i++) {
                    // Reached when the size is an exact multiple. For 200 MB at 100 MB there are 3
                    // passes, but the third finds rest 0 and stops, so no .last file is made.
                    if(rest <= 0){
                        break;
                    }
                    String dstName = prefix + "." + index + "." + LOG_EXT_NAME;
                    // a short remainder becomes the ".last" part
                    if ( i == (rollingCount - 1) ){
                        newFileSize = (int) rest;
                        if ( newFileSize < eachSize ) {
                            dstName = prefix + ".last." + LOG_EXT_NAME;
                            lastFileName = dstName;
                        }
                    }
                    if (!splitFile(filepath, nNextFrom, newFileSize, dstName)) {
                        throw new IOException("split failed: " + dstName);
                    }
                    // Advances the read offset by the bytes just written, so parts are contiguous
                    // and do not overlap.
                    nNextFrom += newFileSize;

                    rest -= newFileSize;
                    index ++;
                }
            }
            long nTimeout2 = System.currentTimeMillis();
            System.out.println("use time:" + (nTimeout2 - nTimeout1));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Printed and rethrown. An IOException from a failed part propagates without this
            // catch.
            throw e;
        } finally {
            if(dataIn != null){
                try {
                    dataIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null unless a short remainder was written. The caller moves this file back over the
        // source path. A part that fails throws, so the caller keeps the source file.
        return lastFileName;
    }

    /**
     * Copies newFileSize bytes starting at nNextFrom into dstFileName and holds the whole part in
     * memory at once. Errors are printed, and false tells the caller that the part failed.
     */
    private static boolean splitFile(String filePath, long nNextFrom, int newFileSize, String dstFileName) {
        // Opens the source in "rw" mode because a READ_WRITE mapping needs a writable channel.
        // Only the requested region is mapped.
        StdLogUtil.log("splitFile form:" + nNextFrom + "  length:" + newFileSize + " dst name:" + dstFileName);

        byte[] buffer = null;
        boolean written = false;
        MappedByteBuffer inputBuffer = null;

        long nTimeout1 = System.currentTimeMillis();

        RandomAccessFile dataIn = null;
        OutputStream dataOut = null;

        try {
            dataIn = new RandomAccessFile(filePath, "rw");
            try {
                    inputBuffer = dataIn.getChannel().map(FileChannel.MapMode.READ_WRITE, nNextFrom, newFileSize);
            } catch (IOException e1) {
                // A failed mapping leaves inputBuffer null, so nothing is written and false is
                // returned.
                e1.printStackTrace();
            }
            if (inputBuffer != null) {

                buffer = new byte[newFileSize];
                inputBuffer.get(buffer);
                dataOut = new FileOutputStream(dstFileName);
                dataOut.write(buffer);
                written = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(inputBuffer != null)
                    inputBuffer.clear();
            if(dataIn != null){
                try {
                    dataIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(dataOut != null){
                try {
                    dataOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        long nTimeout2 = System.currentTimeMillis();

        System.out.println("use time:" + (nTimeout2 - nTimeout1));
        return written;
    }

    /**
     * Returns the highest N among files named prefix.N.log in the same directory, or 0 if there is
     * none or the path has no parent.
     */
    public static int getLastIndex(String filepath) {
        // Works on absolute paths so the prefix can be compared with the absolute paths that
        // listFiles returns.
        File file = new File(filepath).getAbsoluteFile();
        final String prefix = getPrefix(file.getPath());
        String parentPath = file.getParent();
        if(StringUtils.isEmpty(parentPath)){
            return 0;
        }
        File dir = new File(parentPath);
        File[] files = dir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                String path = pathname.getAbsolutePath();
                // Any longer file sharing the prefix passes, e.g. /data/apple.log for prefix
                // /data/app. Its idx "le" then fails to parse and is skipped.
                return pathname.isFile() && path.length()>prefix.length() &&  path.startsWith(prefix);
            }
        });
        if(files != null){
            List<Integer> indexList = new ArrayList<Integer>(files.length);
            for(File f : files){
                String path = f.getAbsolutePath();
                String idxStr = getIdx(path, prefix);
                // The source file itself gives an empty idx (/data/app.log yields ".log", then
                // ".", then ""), so it is ignored.
                if(StringUtils.isEmpty(idxStr)){
                    continue;
                }
                try{
                    Integer index = Integer.parseInt(idxStr);
                    indexList.add(index);
                }catch (Exception e){
                    System.err.println("not valid idx number");
                }
            }
            // highest index first
            Collections.sort(indexList, new Comparator<Integer>() {

                public int compare(Integer o1, Integer o2) {
                    return o2 - o1;
                }
            });
            return indexList.isEmpty()? 0 : indexList.get(0);
        }
        return 0;
    }

    /**
     * The path without its extension, cut at the last dot: "/data/com.example.Foo.log" gives
     * "/data/com.example.Foo".
     */
    public static String getPrefix(String filepath) {
        int idx = filepath.lastIndexOf(".");
        if(idx == -1){
            return filepath;
        }
        return filepath.substring(0, idx);
    }

    /**
     * Strips the prefix, every "log" and every dot: "/data/app.3.log" with prefix "/data/app"
     * gives ".3.log", then ".3.", then "3". For "app.last.log" it gives "last", which the caller
     * cannot parse.
     */
    public static String getIdx(String filepath, String prefix) {
        return filepath.replace(prefix, "").replace(LOG_EXT_NAME, "").replace(".", "");
    }

    /**
     * Truncates the file to length 0; the file stays.
     */
    public static void emptyFile(String filepath) {
        // Mode "rw" creates the file if it does not exist. Errors are logged, not thrown.
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filepath, "rw");
            file.setLength(0);
        } catch (IOException e) {
            StdLogUtil.err("emptyFile err:" + filepath + " " + e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
