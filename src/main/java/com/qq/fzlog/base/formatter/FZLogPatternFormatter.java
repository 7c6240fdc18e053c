/*
 * Turns a pattern such as %time%level%message into an ordered list of converters, then formats
 * each event by running them in turn. compile splits the pattern on %, maps each piece's leading
 * keyword to a field converter and keeps any text after the keyword as a literal. format joins the
 * converter outputs with |, adds throwable text for FZLoggingEvent and, unless keepOldFormat is
 * set, a newline. The converter list is rebuilt whenever the pattern is set, so the pattern and
 * the list stay in step.
 */
package com.qq.fzlog.base.formatter;

import com.qq.fzlog.base.FZLoggingEvent;
import com.qq.fzlog.base.LoggingEvent;
import com.qq.fzlog.base.ThrowableInfo;
import com.qq.fzlog.base.converter.Converter;
import com.qq.fzlog.base.converter.DateTimeConverter;
import com.qq.fzlog.base.converter.IpConverter;
import com.qq.fzlog.base.converter.LevelConverter;
import com.qq.fzlog.base.converter.LineSeparatorConverter;
import com.qq.fzlog.base.converter.LiteralConverter;
import com.qq.fzlog.base.converter.MessageConverter;
import com.qq.fzlog.base.converter.SeparatorConverter;
import com.qq.fzlog.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按pattern将日志事件格式化为一行字符串，各项之间用|分隔。
 * 
 */
public class FZLogPatternFormatter {
    public static final String PATTERN_MARKER = "%";//解析的形式类似%time%level%message
    private static final String PATTERN_IP = "ip";
    private static final String PATTERN_TIME = "time";//时间
    private static final String PATTERN_LEVEL = "level";//级别
    private static final String PATTERN_MESSAGE  = "message";
    private static final String PATTERN_SEPARATOR = "sep";
    private static final String PATTERN_LINE_SEPARATOR = "n";
    
    private static final String SEPARATOR = "|";

    // pattern，拼装的格式
    private String pattern; 

    /**
     * Filled only by compile, in pattern order; format relies on that order and on the list size
     * to place separators.
     */
    private List<Converter> converters;//将多个converter放到converters这一列表中

    /**
     * Passed to each MessageConverter that compile creates.
     */
    private String msgEncoding;
    
    //为true时不在末尾追加换行，兼容旧格式
    private boolean keepOldFormat;


    
    /**
     * The pattern is parsed here and again by setPattern, and must be non-null because compile
     * splits it.
     */
    public FZLogPatternFormatter(String pattern, String msgEncoding, boolean keepOldFormat) {
        super();
        this.keepOldFormat = keepOldFormat;
        this.pattern = pattern;
        this.msgEncoding = msgEncoding;
        compile();
    }

    /**
     * 解析pattern，生成converter列表
     */
    private void compile() {
        // Splitting "%time%level" gives ["", "time", "level"]; the leading empty piece matches no
        // keyword and is dropped by the isEmpty check at the end of the chain.
        String[] parts = pattern.split(PATTERN_MARKER);
        converters = new ArrayList<Converter>();//初始化一个空的列表
        for (int i = 0; i < parts.length; i++) {
            // Each piece is matched by prefix in this order, so "%time-x" yields a
            // DateTimeConverter and then a literal "-x". Any piece that starts with n and is not
            // claimed by an earlier keyword becomes a line separator.
            if (parts[i].startsWith(PATTERN_IP)) { //IP converter
                converters.add(new IpConverter());
                //标记之后剩余的内容作为字面量
                addLiteral(parts[i], PATTERN_IP);
            } else if (parts[i].startsWith(PATTERN_TIME)) {
                converters.add(new DateTimeConverter());
                addLiteral(parts[i], PATTERN_TIME);
            } else if (parts[i].startsWith(PATTERN_LEVEL)) {
                converters.add(new LevelConverter());
                addLiteral(parts[i], PATTERN_LEVEL);
            } else if (parts[i].startsWith(PATTERN_MESSAGE)) {
                converters.add(new MessageConverter(msgEncoding));
                addLiteral(parts[i], PATTERN_MESSAGE);
            } else if(parts[i].startsWith(PATTERN_SEPARATOR)) {
                converters.add(new SeparatorConverter());
                addLiteral(parts[i], PATTERN_SEPARATOR);
            } else if(parts[i].startsWith(PATTERN_LINE_SEPARATOR)) {
                converters.add(new LineSeparatorConverter());
                addLiteral(parts[i], PATTERN_LINE_SEPARATOR);
            } else if (!StringUtils.isEmpty(parts[i])) {
                converters.add(new LiteralConverter(parts[i]));
            }
        }
    }

    /**
     * Adds the text after the keyword as its own literal converter, so format also puts | before
     * it: "%time-x%level" formats as time|-x|level. Nothing is added when the keyword fills the
     * whole piece.
     */
    private void addLiteral(String part, String key) {
        String str = part.substring(key.length());
        if (!StringUtils.isEmpty(str)) {
            converters.add(new LiteralConverter(str));
        }
    }

    /**
     * 格式化输出
     */
    public String format(LoggingEvent le) {
        // 初始容量128，减少扩容
        StringBuilder buf = new StringBuilder(128);
        // The counter suppresses the separator after the last converter; with three converters, |
        // is written only after the first two, giving a|b|c.
        int i = 0;
        for (Converter c : converters) {
            c.write(buf, le);
            //用|分隔
            if (i++ < converters.size() - 1) {
                buf.append(SEPARATOR);
            }
        }
        // Throwable text follows the last field directly with no | before it, and it is read only
        // from FZLoggingEvent.
        if(le instanceof FZLoggingEvent){
            ThrowableInfo th = ((FZLoggingEvent)le).getThrowableInfo();
            if(th != null){
                buf.append(th.getThrowableStr());
            }
        }
        // A literal \n is appended rather than LINE_SEPARATOR, so each line ends the same way on
        // every platform.
        if(!keepOldFormat){
            buf.append("\n");
        }
        return buf.toString();
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Replaces the converter list rather than editing it, so the new pattern takes effect from the
     * next format call.
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
        compile();
    }

    @Override
    public String toString() {
        return "PatternFormatter [pattern=" + pattern + "]";
    }
}
