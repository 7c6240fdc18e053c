package com.qq.fzlog.util;

import java.net.InetAddress;

/**
 * Network helpers.
 */
public class NetUtil {

    private static String localIp;

    /**
     * This machine's address as text, looked up once; the loopback address where the lookup fails.
     */
    public static String getLocalIp() {
        if (localIp == null) {
            try {
                localIp = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
                StdLogUtil.err("getLocalIp err:" + e);
                localIp = InetAddress.getLoopbackAddress().getHostAddress();
            }
        }
        return localIp;
    }
}
