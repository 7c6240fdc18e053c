import com.qq.fzlog.api.Logger;
import com.qq.fzlog.api.LoggerFactory;
import com.qq.fzlog.api.config.FZConfigManager;
import com.qq.fzlog.local.LocalLogWriter;

import java.io.File;

/**
 * Logs a few lines to a local file, as set in the fzlog.properties beside this file.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Logger logger = LoggerFactory.getLogger("example");
        logger.debug("not written: below the INFO level");
        logger.info("hello from fzlog");
        logger.warn("{} of {} disks are nearly full", 1, 3);
        logger.error("something failed", new IllegalStateException("boom"));

        // the consumer threads write in the background
        Thread.sleep(1000);
        String path = LocalLogWriter.getLocalFilePath(FZConfigManager.getInstance().getConfig().getLogPath(), "example");
        System.out.println("log file: " + new File(path).getAbsolutePath());
        // the library's threads are not daemons
        System.exit(0);
    }
}
