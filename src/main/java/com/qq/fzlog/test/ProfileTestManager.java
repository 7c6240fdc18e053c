/*
 * Load-test driver for the logging library. Settings come from fzlog.test.properties on the
 * classpath and lay over the field defaults. runTest then starts threads that each call a LogTask
 * logsNum × batchCount times with generated messages. A shared counter, advanced through
 * OneTaskDone, is checked against the total call count so that profile prints the elapsed time
 * since startTime. getInstance creates the single instance lazily, on its first call.
 */
package com.qq.fzlog.test;

import com.qq.fzlog.api.LoggerFactory;
import com.qq.fzlog.base.util.EncodingUtil;
import com.qq.fzlog.util.StdLogUtil;
import com.qq.fzlog.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ProfileTestManager {
    /**
     * These defaults stay in force when the properties file is missing, cannot be read, or a key
     * is absent or fails to parse.
     */
    private Integer threads = 10 ;
    private Integer logsNum = 100000;
    private Integer wordCount = 1;
    /**
     * 1 selects the English word in getLogMsg, and any other value selects the Chinese word.
     */
    private Integer textType = 1;
    /**
     * 0, or any negative value other than -1, means no pause between batches. A positive n gives a
     * random pause of 0 to n−1 ms after each batch.
     */
    private Integer sleepTime = 0;
    private final String confName = "fzlog.test.properties";
    private String chineseWord = "测试";
    private String enWord = "ceshi";
    private String testLoggerName = "fz_log_app_server";
    private String encoding = "UTF-8";
    /**
     * When true, every thread logs to testLoggerName. When false, thread i logs to file + "-" + i.
     */
    private Boolean fixedLogger = true;
    private String app;
    private String server;
    private String file;
    private Map<String, Long> times = new ConcurrentHashMap<>();
    private Map<String, Long> consumerTime = new ConcurrentHashMap<>();
    private AtomicLong counter = new AtomicLong(1);
    private AtomicLong conSumerCounter = new AtomicLong(1);
    /**
     * Set by runTest just before threads start, and read by profile to compute the elapsed time.
     */
    private long startTime ;
    private long endTime ;
    private static ProfileTestManager instance;
    /**
     * How many log calls each thread makes per task index before it may pause.
     */
    private Integer batchCount = 2;
    private Boolean fixedContent = true;


    private ProfileTestManager() {
        loadTestConfig();
    }

    /**
     * The file is looked up through the thread's context class loader. If it is missing, every
     * default is kept.
     */
    private void loadTestConfig() {
        InputStream inputStream =
                Thread.currentThread().getContextClassLoader().getResourceAsStream(confName);
        if (inputStream == null) {
            StdLogUtil.err("no " + confName + " found use default config");
            return;
        }
        Properties p = new Properties();
        try {
            p.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            StdLogUtil.err("loadTestConfig " + confName + " err:" + e);
            // A load failure keeps every default, but the finally block still closes the stream
            // first.
            return;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                StdLogUtil.err("close " + confName + " err:" + e);
            }
        }

        // Each key is parsed on its own, so one bad number logs an error and keeps only that
        // field's default.
        String threads = p.getProperty("fzlog.test.threads");
        if (!StringUtils.isEmpty(threads)) {
            try {
                this.threads = Integer.parseInt(threads);
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.threads error" + e);
            }
        }
        String logsNum = p.getProperty("fzlog.test.logs_num");
        if (!StringUtils.isEmpty(logsNum)) {
            try {
                this.logsNum = Integer.parseInt(logsNum);
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.logs_num error" + e);
            }
        }

        String testLoggerName = p.getProperty("fzlog.test.test_logger_name");
        if (!StringUtils.isEmpty(testLoggerName)) {
            this.testLoggerName = testLoggerName;
        }

        String fixedLogger = p.getProperty("fzlog.test.fixed_logger");
        if (!StringUtils.isEmpty(fixedLogger)) {
            try {
                // Boolean.parseBoolean does not throw. Any value other than "true", ignoring case,
                // gives false.
                this.fixedLogger = Boolean.parseBoolean(fixedLogger);
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.fixed_logger error" + e);
            }
        }

        String fixedContent = p.getProperty("fzlog.test.fixed_content");
        if (!StringUtils.isEmpty(fixedContent)) {
            try {
                this.fixedContent = Boolean.parseBoolean(fixedContent);
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.fixed_content error" + e);
            }
        }

        String wordCount = p.getProperty("fzlog.test.word_count");
        if (!StringUtils.isEmpty(wordCount)) {
            try {
                this.wordCount = Integer.parseInt(wordCount);
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.word_count error" + e);
            }
        }

        String textType = p.getProperty("fzlog.test.text_type");
        if (!StringUtils.isEmpty(textType)) {
            try {
                this.textType = Integer.parseInt(textType);
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.text_type error" + e);
            }
        }

        String sleepTime = p.getProperty("fzlog.test.sleep_time");
        if (!StringUtils.isEmpty(sleepTime)) {
            try {
                this.sleepTime = Integer.parseInt(sleepTime);
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.sleep_time error" + e);
            }
        }

        String batchCount = p.getProperty("fzlog.test.batch_count");
        if (!StringUtils.isEmpty(batchCount)) {
            try {
                this.batchCount = Integer.parseInt(batchCount);
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.batch_count error" + e);
            }
        }

        String encoding = p.getProperty("fzlog.test.encoding");
        if (!StringUtils.isEmpty(encoding)) {
            try {
                this.encoding = encoding;
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.encoding error" + e);
            }
        }

        String chineseWord = p.getProperty("fzlog.test.chinese_word");
        if (!StringUtils.isEmpty(chineseWord)) {
            try {
                this.chineseWord = chineseWord;
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.chinese_word error" + e);
            }
        }

        String enWord = p.getProperty("fzlog.test.en_word");
        if (!StringUtils.isEmpty(enWord)) {
            try {
                this.enWord = enWord;
            } catch (Exception e) {
                StdLogUtil.err("parse fzlog.test.en_word error" + e);
            }
        }

        StdLogUtil.log("test config " + toString());
    }

    public static ProfileTestManager getInstance() {
        // The instance is built on the first call, which also loads the properties file, and later
        // calls return the same object.
        if (instance == null) {
            instance = new ProfileTestManager();
            StdLogUtil.err("test config :" + instance);
        }
        return instance;
    }

    /**
     * Repeats chineseWord n times. For example, n = 3 with "测试" gives "测试测试测试", and n ≤ 0 gives an
     * empty string.
     */
    public String getChinesMsg(int n) {
        int i = 0;
        StringBuilder sb = new StringBuilder();
        // The post-increment comparison runs the body exactly n times, with i going from 1 to n.
        while (i++ < n) {
            sb.append(chineseWord);
        }
        return sb.toString();
    }

    public String getEnglishMsg(int n) {
        int i = 0;
        StringBuilder sb = new StringBuilder();
        while (i++ < n) {
            sb.append(enWord);
        }
        return sb.toString();
    }


    /**
     * i, j and k are the thread number, task index and batch index from runTest. With fixedContent
     * false, i=2, j=5 and k=1 add the prefix "profile test :thread:2 task:5 idx:1 ". The text is
     * then passed to EncodingUtil.convert with "UTF-8" and the configured encoding.
     */
    public String getLogMsg(int i,int j,int k,int type) {
        String indexInfo =fixedContent
                ?""
                :(  "profile test :thread:" + i + " task:" + j + " idx:" + k+" ");

        String s = indexInfo+
                (type == 1
                    ? getEnglishMsg(wordCount)
                    : getChinesMsg(wordCount));
        return EncodingUtil.convert(s,"UTF-8",encoding);
    }

    public void test() {
        runTest(new LogTask() {
            @Override
            public void log(boolean fixedLoggerName, int i, int j,int k, int type) {
                // When file has not been set, string concatenation gives names like "null-3".
                String name = fixedLoggerName ? testLoggerName : (file + "-" + i);
                String msg = getLogMsg(i,j,k,type);
                LoggerFactory.getLogger(name).info(msg);
            }
        }, fixedLogger, textType, wordCount);
    }

    /**
     * Runs a caller-supplied task with the same loaded thread, type and word settings as test.
     */
    public void testOld(LogTask logTask) {
        runTest(logTask, fixedLogger, textType, wordCount);
    }

    /**
     * Returns right after starting the threads, so "end run test" is logged while logging is still
     * running. Threads are numbered from 1 to threads.
     */
    private void runTest(final LogTask logTask, final boolean fixedLoggerName,
                         final int type, final int wordCount) {
        StdLogUtil.log("start run test ");
        int i = 0;
        final Random random = new Random();
        startTime = System.currentTimeMillis();
        final AtomicLong testSizes = new AtomicLong();
        while (i++ < threads) {
            final int finalI = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int j = 0;
                    StdLogUtil.log(
                            "start run logger " + finalI
                    );
                    // j runs from 1 to logsNum and k from 1 to batchCount. With the defaults, 10
                    // threads × 100000 × 2 give 2,000,000 log calls in total.
                    while (j++ < logsNum) {
                        int k = 0;
                        while (k++ < batchCount) {
                            logTask.log(fixedLoggerName, finalI, j,k,type);
                        }
                        // -1 means a random pause of up to 500 ms after each batch
                        if (sleepTime == -1) {
                            try {
                                Thread.sleep(random.nextInt(500));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (sleepTime > 0) {
                            try {
                                // nextInt(sleepTime) pauses for 0 to sleepTime−1 ms. It is reached
                                // only when sleepTime is positive, since nextInt rejects zero or
                                // negative bounds.
                                Thread.sleep(random.nextInt(sleepTime));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
        StdLogUtil.log("end run test ");
    }

    /**
     * Counts one finished task; counter starts at 1, so the n-th call hands n to profile.
     */
    public void OneTaskDone() {
        profile(counter.getAndIncrement());
    }


    public Integer getThreads() {
        return threads;
    }

    public void setThreads(Integer threads) {
        this.threads = threads;
    }

    public Integer getLogsNum() {
        return logsNum;
    }

    public void setLogsNum(Integer logsNum) {
        this.logsNum = logsNum;
    }

    public String getConfName() {
        return confName;
    }

    public String getChineseWord() {
        return chineseWord;
    }

    public void setChineseWord(String chineseWord) {
        this.chineseWord = chineseWord;
    }

    public String getEnWord() {
        return enWord;
    }

    public void setEnWord(String enWord) {
        this.enWord = enWord;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Map<String, Long> getTimes() {
        return times;
    }

    public void setTimes(Map<String, Long> times) {
        this.times = times;
    }

    public Map<String, Long> getConsumerTime() {
        return consumerTime;
    }

    public void setConsumerTime(Map<String, Long> consumerTime) {
        this.consumerTime = consumerTime;
    }


    /**
     * Replaces the shared instance. Setting null makes the next getInstance build and load a fresh
     * one.
     */
    public static void setInstance(ProfileTestManager instance) {
        ProfileTestManager.instance = instance;
    }

    public Integer getWordCount() {
        return wordCount;
    }

    public void setWordCount(Integer wordCount) {
        this.wordCount = wordCount;
    }

    public Integer getTextType() {
        return textType;
    }

    public void setTextType(Integer textType) {
        this.textType = textType;
    }

    public String getTestLoggerName() {
        return testLoggerName;
    }

    public void setTestLoggerName(String testLoggerName) {
        this.testLoggerName = testLoggerName;
    }

    public Boolean getFixedLogger() {
        return fixedLogger;
    }

    public void setFixedLogger(Boolean fixedLogger) {
        this.fixedLogger = fixedLogger;
    }

    public Integer getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(Integer sleepTime) {
        this.sleepTime = sleepTime;
    }

    public AtomicLong getCounter() {
        return counter;
    }

    public void setCounter(AtomicLong counter) {
        this.counter = counter;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public AtomicLong getConSumerCounter() {
        return conSumerCounter;
    }

    public void setConSumerCounter(AtomicLong conSumerCounter) {
        this.conSumerCounter = conSumerCounter;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Integer getBatchCount() {
        return batchCount;
    }

    public void setBatchCount(Integer batchCount) {
        this.batchCount = batchCount;
    }

    public Boolean getFixedContent() {
        return fixedContent;
    }

    public void setFixedContent(Boolean fixedContent) {
        this.fixedContent = fixedContent;
    }

    /**
     * Used by loadTestConfig and getInstance to log the active settings.
     */
    @Override
    public String toString() {
        return "ProfileTestManager{" +
                "threads=" + threads +
                ", logsNum=" + logsNum +
                ", wordCount=" + wordCount +
                ", textType=" + textType +
                ", sleepTime=" + sleepTime +
                ", confName='" + confName + '\'' +
                ", chineseWord='" + chineseWord + '\'' +
                ", enWord='" + enWord + '\'' +
                ", testLoggerName='" + testLoggerName + '\'' +
                ", encoding='" + encoding + '\'' +
                ", fixedLogger=" + fixedLogger +
                ", app='" + app + '\'' +
                ", server='" + server + '\'' +
                ", file='" + file + '\'' +
                ", times=" + times +
                ", consumerTime=" + consumerTime +
                ", counter=" + counter +
                ", conSumerCounter=" + conSumerCounter +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", batchCount=" + batchCount +
                ", fixedContent=" + fixedContent +
                '}';
    }

    /**
     * The target threads × logsNum × batchCount is computed in int, so with defaults it is
     * 2,000,000. A product above Integer.MAX_VALUE wraps before the comparison. The time is
     * printed on the call that reaches the target and again on every call after it.
     */
    public void profile(long size) {
        if (size >= (threads * logsNum * batchCount)) {
            System.out.println("use time:" + (System.currentTimeMillis() - startTime));
        }

    }

    /**
     * Callback for one log call: whether the name is fixed, the thread number, task index, batch
     * index and text type, where 1 means English.
     */
    public interface LogTask {
        void log(boolean fixedLoggerName, int i,int j,int k,int type);
    }

}
