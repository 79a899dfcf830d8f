package com.ixvavan.readbook.publics.util;

import java.text.SimpleDateFormat;

/**
 * 共用的日期格式。
 */
public class SimpleDateFormatUtils {
    /** 年-月-日 时:分:秒 */
    public static final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
