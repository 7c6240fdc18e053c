package com.qq.fzlog.base;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A throwable's stack trace as text, as printStackTrace writes it.
 */
public class ThrowableInfo {

    private final String throwableStr;

    public ThrowableInfo(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        this.throwableStr = sw.toString();
    }

    public String getThrowableStr() {
        return throwableStr;
    }
}
