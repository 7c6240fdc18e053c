/*
 * Outputs the local host IP from NetUtil, whatever the event contains.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.LoggingEvent;
import com.qq.fzlog.util.NetUtil;

public class IpConverter extends Converter{

    @Override
    public String convert(LoggingEvent le) {
        return NetUtil.getLocalIp();
    }

}
