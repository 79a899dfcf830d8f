/*
 * Maps flag constants onto java.util.Base64. For example, encode turns one byte into two
 * characters rather than four padded ones, and uses - and _ in place of + and /.
 */
package com.ixvavan.readbook.publics.util;

/**
 * Base64 编码。encode 用于文件名（URL 安全字符，不补 =），encodeToString 用于上传数据。
 */
public class Base64 {
    /** encodeToString 的标志位，取值同 android.util.Base64 */
    public static final int NO_PADDING = 1;
    public static final int URL_SAFE = 8;

    /** 可作文件名的编码：- 和 _ 代替 + 和 /，不补 = */
    public static String encode(byte[] data) {
        return encodeToString(data, URL_SAFE | NO_PADDING);
    }

    public static String encodeToString(byte[] data, int flags) {
        // Flags other than URL_SAFE and NO_PADDING are ignored. Without URL_SAFE, the standard
        // alphabet with + and / is used.
        java.util.Base64.Encoder encoder = (flags & URL_SAFE) != 0
                ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
        if ((flags & NO_PADDING) != 0) {
            encoder = encoder.withoutPadding();
        }
        return encoder.encodeToString(data);
    }
}
