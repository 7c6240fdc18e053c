/*
 * Keeps the disk use of tracked log files in check with two scheduled jobs, started by init() on
 * the single StorageManager built from a Policy. The cleaner deletes the oldest tracked files,
 * together with their numbered parts, while free space on the root filesystem is below the limit.
 * The roller splits tracked files larger than the rolling size through LocalFileRolling. Both jobs
 * read the shared static paths set and take the per-path lock from getLock, so one file is not
 * split and deleted at the same time.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.util.StdLogUtil;
import com.qq.fzlog.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.FileUtils;

public class StorageManager {

    /**
     * Log files the two jobs act on. Removing a path here stops both jobs from touching that file.
     */
    public static final Set<String> paths = Collections.synchronizedSet(new HashSet<String>());
    /**
     * A plain map. In this code it is read and written only inside the synchronized getLock.
     */
    public static final Map<String, Lock> fileLocks = new HashMap<String, Lock>();

    private static final long GB = 1024 * 1024 * 1024;
    private static final long MB = 1024 * 1024;

    /**
     * freeSpaceLimit is compared with whole gigabytes. Both periods are in seconds, and a value of
     * 0 or less disables that job.
     */
    public static class Policy{
        private long freeSpaceLimit;
        private long cleanPeriod;
        private long rollingSize;
        private long rollingPeriod;

        Policy(long limit, long cleanPeriod, int rollingSize, long rollingPeriod){
            this.freeSpaceLimit = limit;
            this.cleanPeriod = cleanPeriod;
            // The constructor takes megabytes and stores bytes: 100 becomes 104857600.
            this.rollingSize = rollingSize * MB;
            this.rollingPeriod = rollingPeriod;
        }

        public long getFreeSpaceLimit() {
            return freeSpaceLimit;
        }

        public void setFreeSpaceLimit(long freeSpaceLimit) {
            this.freeSpaceLimit = freeSpaceLimit;
        }

        public long getCleanPeriod() {
            return cleanPeriod;
        }

        public void setCleanPeriod(long cleanPeriod) {
            this.cleanPeriod = cleanPeriod;
        }

        public long getRollingSize() {
            return rollingSize;
        }

        /**
         * Stores the value unchanged, so this setter takes bytes, unlike the constructor.
         */
        public void setRollingSize(int rollingSize) {
            this.rollingSize = rollingSize;
        }

        public long getRollingPeriod() {
            return rollingPeriod;
        }

        public void setRollingPeriod(long rollingPeriod) {
            this.rollingPeriod = rollingPeriod;
        }
    }

    private Policy policy;

    private static StorageManager instance;

    private StorageManager(Policy policy){
        this.policy = policy;
    }

    /**
     * Only the first call's policy is used. Later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized StorageManager instance(Policy policy){
        if(instance == null){
            instance = new StorageManager(policy);
        }
        return instance;
    }

    /**
     * Whole gigabytes of the root filesystem, rounded down: 9.8 GB free reads as 9, which fails a
     * limit of 10.
     */
    private long getFreeSpace(){
        return new File("/").getFreeSpace() / GB;
    }

    private long getUsableSpace(){
        return new File("/").getUsableSpace() / GB;
    }

    private long getTotalSpace(){
        return new File("/").getTotalSpace() / GB;
    }

    private boolean isEnoughSpace(){
        return getFreeSpace() >= policy.getFreeSpaceLimit();
    }

    /**
     * Deletes tracked files from oldest lastModified onward, rechecking free space before each
     * one. A path with no file on disk has lastModified 0 and sorts first.
     */
    private void deleteOldLogFile(){
        showDiskInfo();
        if(!isEnoughSpace()) {
            // oldest files first
            List<String> files = new LinkedList<String>(paths);
            Collections.sort(files, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return Long.compare(new File(o1).lastModified(), new File(o2).lastModified());
                }
            });
            for (String f : files) {
                // Once enough space is free, the remaining files are passed over without being
                // deleted.
                if (isEnoughSpace()) {
                    continue;
                }
                Lock locker = getLock(f);
                try {
                    locker.lock();
                    try {
                        // Deletes parts 1 through the highest index. A number with no file fails
                        // on its own, is logged, and the loop moves on.
                        int idx = LocalFileRolling.getLastIndex(f);
                        StdLogUtil.log("getLastIndex of :" + f + " " + idx);
                        if (idx > 0) {
                            String prefix = LocalFileRolling.getPrefix(f);
                            for (int i = 1; i <= idx; i++) {
                                String splitFile = prefix + "." + i + "." + LocalFileRolling.LOG_EXT_NAME;
                                try {
                                    FileUtils.forceDelete(new File(splitFile));
                                    StdLogUtil.log("delete split log file:" + splitFile);
                                } catch (Exception e) {
                                    StdLogUtil.err("delete split files error:" + splitFile + " " + e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        StdLogUtil.err("delete split files error:" + f + " " + e);
                    }
                    // If this delete throws, the path stays in paths and is tried again on the
                    // next run.
                    FileUtils.forceDelete(new File(f));
                    paths.remove(f);
                    StdLogUtil.log("delete log file:" + f);
                } catch (Exception e) {
                    e.printStackTrace();
                    StdLogUtil.err("delete file " + f + " error:" + e);
                } finally {
                    if (locker != null) {
                        locker.unlock();
                    }
                }
            }
        }else{
            StdLogUtil.log("enough space left skip....");
        }
    }

    private void initSpaceClearThread(){
        // A single-thread scheduler at a fixed rate, so one clean run never overlaps another.
        ScheduledExecutorService cleaner = Executors.newSingleThreadScheduledExecutor(new FZLogThreadFactory("space-cleaner"));
        cleaner.scheduleAtFixedRate(new Runnable(){
            public void run() {
                StdLogUtil.log("start clean space task");
                deleteOldLogFile();
            }
        },5, policy.getCleanPeriod(), TimeUnit.SECONDS);
    }

    private void initRollingThread(){
        ScheduledExecutorService rolling = Executors.newSingleThreadScheduledExecutor(new FZLogThreadFactory("log-rolling"));
        rolling.scheduleAtFixedRate(new Runnable(){
            public void run() {
                StdLogUtil.log("start rolling task");
                rollingLogFile();
            }
        },5, policy.getRollingPeriod(), TimeUnit.SECONDS);
    }

    /**
     * Holds the same per-path lock as the cleaner, so a file is not deleted while it is being
     * split. It walks a copy of paths, as the cleaner and the writers change the set meanwhile.
     */
    private void rollingLogFile() {
        for(String p : new LinkedList<String>(paths)){
            Lock locker = null;
            try {
                locker = getLock(p);
                locker.lock();
                File f = new File(p);
                // A missing file has length 0, so it is never rolled.
                long size = f.length();
                if(size > policy.getRollingSize()){
                    // Order: split, delete the original, then move the remainder back to the
                    // original name. Example: 250 MB with 100 MB rolling leaves two 100 MB parts
                    // and a 50 MB file at p. A failed split throws, and p is kept.
                    String lastName = LocalFileRolling.cutFiles(p, policy.getRollingSize());
                    try {
                        FileUtils.forceDelete(new File(p));
                    }catch (Exception e){
                        // A failed delete is only logged. The move below then finds p still
                        // present.
                        StdLogUtil.err("rollingLogFile forceDelete err " + e);
                    }
                    // the remainder part becomes the current log file again
                    if(!StringUtils.isEmpty(lastName)){
                        try {
                            // The .last tail goes back to p, so writers keep appending to the same
                            // path.
                            FileUtils.moveFile(new File(lastName),new File(p));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    StdLogUtil.log("no need to rolling file size:" + f.length()/MB + " " + policy.getRollingSize()/MB);
                }
            }catch (Exception e){
                StdLogUtil.err("rollingLogFile err " + e);
            }
            finally {
                // The lock is released in finally, so an exception during rolling does not leave
                // the path locked.
                locker.unlock();
            }
        }
    }

    /**
     * Synchronized, so two threads asking for the same path get the same lock. Locks are never
     * removed, so there is one per path ever requested.
     */
    public static synchronized Lock getLock(String path){
        Lock locker = fileLocks.get(path);
        if(locker == null){
            fileLocks.put(path, new ReentrantLock());
            return fileLocks.get(path);
        }
        return locker;
    }

    private void showDiskInfo(){
        long freeSpace = getFreeSpace();
        long usableSpace = getUsableSpace();
        long totalSpace = getTotalSpace();

        StdLogUtil.log("total:" + totalSpace + " free:" + freeSpace + " usable:" + usableSpace + " limit: " + policy.getFreeSpaceLimit());
        try {
            // Converts commons-io's kilobyte figure to whole gigabytes. It only adds a second
            // reading to the log, and a failure there is printed and ignored.
            long freeGB = FileSystemUtils.freeSpaceKb() / 1024 / 1024;
            long rootFreeGB = FileSystemUtils.freeSpaceKb("/") / 1024 / 1024;
            StdLogUtil.log("freeGb:" + freeGB + " rootFreeGb:" + rootFreeGB);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates new executors and schedules the enabled jobs again.
     */
    public void init(){
        if(policy.getCleanPeriod() > 0) {
            initSpaceClearThread();
        }
        if(policy.getRollingPeriod() > 0) {
            initRollingThread();
        }
    }

}
