/*
 * Collects static string helpers for hashing, parsing, truncation, time and duration formatting,
 * and HTML stripping. Several helpers map null or unparsable input to an empty string, zero or a
 * supplied default rather than throwing. formatRelativeTime reuses two static Calendar fields as
 * scratch space and overwrites them on each call. htmlToPlainText chains removeHtmlTags and then
 * removeHtmlComments before handing the rest to Android's Html parser.
 */
package com.velbedex.jinri.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.text.BidiFormatter;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.text.Html;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class StringUtils {
    public static String CHARSET = "utf-8";
    /**
     * Lowercase digits indexed by nibble value 0 to 15, so toHex and md5 produce lowercase output.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
            'b', 'c', 'd', 'e', 'f'};
    private static Random random = new Random();

    /**
     * 万亿的单位.
     */
    private final static String[] COUNT_UNITS = {"", "万", "亿"};
    /**
     * 单位转换尾缀.
     */
    private final static String[] COUNT_SUFFIXES = {"K", "M", "G"};
    private static final AtomicLong sequence = new AtomicLong();
    /**
     * Scratch calendars reset at the start of each formatRelativeTime call; they carry no meaning
     * between calls.
     */
    private static Calendar calendarNow = Calendar.getInstance();
    private static Calendar calendarTarget = Calendar.getInstance();

    private static Pattern NUMBER_PATTERN = Pattern.compile("^\\d+([.]\\d+)?$");
    private static DecimalFormat THOUSANDS_FORMAT = new DecimalFormat("#,###");


    /**
     * Returns the 32-character lowercase hex MD5 digest. Null input gives an empty string, and a
     * JVM without an MD5 provider leaves the result as "error".
     */
    public static String md5(String rawString) {
        if (rawString == null) {
            return "";
        }
        String hashedString = "error";

        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");

            algorithm.reset();
            // getBytes() with no argument encodes with the platform default charset, not the
            // CHARSET field.
            algorithm.update(rawString.getBytes());

            hashedString = toHex(algorithm.digest());
        } catch (NoSuchAlgorithmException ignore) {
        } catch (ArrayStoreException ignore) {

        }

        return hashedString;
    }

    /**
     * Each byte becomes two characters, high nibble first. For example, byte 0xA7 (-89) gives
     * (0xA7 & 0xf0) >>> 4 = 10, which is 'a', and 0xA7 & 0x0f = 7, which is '7', so the pair is
     * "a7".
     */
    public static String toHex(byte[] bytes) {
        int hexLength = bytes.length;
        StringBuilder sb = new StringBuilder(hexLength * 2);
        final int lowHalfByteMask = 0x0f;
        final int highHalfByteMask = 0xf0;
        final int byteShiftNumber = 4;

        for (int i = 0; i < hexLength; i++) {
            // Masking first keeps the index in 0 to 15; the byte is promoted to int with its sign
            // bits set, and the mask clears them before the shift.
            sb.append(HEX_DIGITS[(bytes[i] & highHalfByteMask) >>> byteShiftNumber]);
            sb.append(HEX_DIGITS[bytes[i] & lowHalfByteMask]);
        }

        return sb.toString();
    }

    /**
     * 全角字符变半角字符
     */
    public static String toHalfWidth(String str) {
        if (isEmpty(str)) {
            return "";
        }
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The comment marks 12288 as the full-width space; it becomes ASCII space 32.
            if (c[i] == 12288) {//全角空格
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 按照中英文字符宽度截取字符串
     */
    public static String truncateByWidth(String name, int limit) {
        String result = name == null ? "" : name;
        // ASCII chars count 1 unit and all others 2, so limit is measured in wide-char units;
        // limit 3 allows 6 units.
        limit = limit * 2;
        if (name == null)
            return result;

        boolean atMaxUnit = true;

        int mark = 0;

        int i;

        int nameLen = 0;
        for (i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            nameLen += (c < 128 ? 1 : 2);
            // mark keeps the first index whose running width exceeds limit; the cut is made just
            // before that char.
            if (nameLen > limit && atMaxUnit) {
                mark = i;
                atMaxUnit = false;
            }
            // The scan stops once the width reaches limit + 2, since two more units show that text
            // would follow the cut.
            if (nameLen >= limit + 2)
                break;
        }

        // With limit 3, "abcdefghi" breaks at i = 7 with mark = 6, giving "abcdef...". For
        // "abcdefgh" the break falls on the last index, so the whole string is returned.
        if (nameLen >= limit + 2 && i != name.length() - 1) {
            name = name.substring(0, mark) + "...";
        }

        return name;
    }

    /**
     * Check String empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Any failure, including null, decimals or out-of-range text, yields 0, which cannot be told
     * apart from a parsed "0".
     */
    public static long parseLongOrZero(String str) {
        long i = 0;
        try {
            i = Long.valueOf(str);
        } catch (Exception e) {

        }
        return i;
    }

    public static int parseIntOrZero(String str) {
        int i = 0;
        try {
            i = Integer.valueOf(str);
        } catch (Exception e) {

        }
        return i;
    }


    /**
     * 返回 刚刚，3分钟前，3小时前，昨天，前天，月份日期，年月日
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatRelativeTime(long timeStamp, boolean withTime) {
        String str = "";
        // A zero timestamp returns 刚刚 without reading the clock.
        if (timeStamp == 0) {
            str = "刚刚";
            return str;
        }
        long nowTs = System.currentTimeMillis();
        calendarNow.setTimeInMillis(nowTs);
        calendarTarget.setTimeInMillis(timeStamp);
        // A future timestamp makes interval negative, so it falls into the first branch and shows
        // 刚刚.
        long interval = nowTs - timeStamp;
        if (interval < 60 * 1000) {
            str = "刚刚";

        } else if (interval < 60 * 60 * 1000) {
            // Integer division rounds down: 119 seconds gives 1分钟前.
            str = interval / (60 * 1000) + "分钟前";
        } else if (interval < 24 * 60 * 60 * 1000) {
            str = interval / (60 * 60 * 1000) + "小时前";
        } else if (interval < 2 * 24 * 60 * 60 * 1000) {

            // Between 24 and 48 hours, the choice follows the calendar date. Now at 01:00 and
            // target at 23:00 two dates back is 26 hours but shows 前天.
            if (isDaysBefore(calendarTarget, calendarNow, 1)) {
                str = "昨天";
            } else {
                str = "前天";
            }
        } else if (interval < 3 * 24 * 60 * 60 * 1000) {

            // Between 48 and 72 hours, it shows 前天 only when the target is exactly two calendar
            // dates back; otherwise it shows the month and day.
            if (isDaysBefore(calendarTarget, calendarNow, 2)) {
                str = "前天";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
                str = formatter.format(timeStamp);
            }

        } else if (calendarNow.get(Calendar.YEAR) > calendarTarget.get(Calendar.YEAR)) {
            // This is reached for anything 72 hours or older from an earlier calendar year, even a
            // date only a few days back across New Year.
            if (withTime) {
                SimpleDateFormat formatter = new SimpleDateFormat("y年M月d日 HH:mm");
                str = formatter.format(timeStamp);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yy年MM月dd日");
                str = formatter.format(timeStamp);
            }
        } else {
            if (withTime) {
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
                str = formatter.format(timeStamp);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
                str = formatter.format(timeStamp);
            }
        }

        return str;
    }

    /**
     * 同 formatRelativeTime，不展示具体时刻
     */
    public static String formatRelativeTimeShort(long timeStamp) {
        return formatRelativeTime(timeStamp, false);
    }

    /**
     * True when target moved forward by days lands on now's calendar date. Cloning leaves the
     * shared calendarTarget unchanged. For example, Dec 31 plus 1 day is Jan 1 of the next year,
     * and both YEAR and DAY_OF_YEAR match.
     */
    private static boolean isDaysBefore(Calendar target, Calendar now, int days) {
        Calendar shifted = (Calendar) target.clone();
        shifted.add(Calendar.DAY_OF_YEAR, days);
        return shifted.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && shifted.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    public static String nullToZero(String string) {
        return string == null ? "0" : string;
    }

    /**
     * Like parseIntOrZero, but the caller chooses the fallback.
     */
    public static int parseInt(String string, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.valueOf(string);
        } catch (Exception exp) {
        }
        return value;
    }

    public static String nullToZeroDecimal(String string) {
        return string == null ? "0.0" : string;
    }

    public static String[] nullToEmptyArray(String[] array) {
        return array == null ? new String[0] : array;
    }

    /**
     * joinItems must be non-null. Items pass through String.valueOf, so a null item becomes
     * "null". The separator goes only between items, and an empty list gives "".
     */
    public static String join(List<String> joinItems, String joinStr) {
        StringBuffer buf = new StringBuffer();

        int len = joinItems.size();

        for (int i = 0; i < len; i++) {
            buf.append(String.valueOf(joinItems.get(i)));

            if (i < len - 1) {
                buf.append(joinStr);
            }
        }

        return (buf.toString());
    }

    /**
     * html to plain text
     */
    public static String htmlToPlainText(String htmlStr) {
        // Tags whose body holds no '!' go first; comments survive that regex and are then cut by
        // removeHtmlComments. Null input reaches fromHtml as "".
        htmlStr = removeHtmlTags(htmlStr);
        htmlStr = removeHtmlComments(htmlStr);

        String plainStr;
        // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            plainStr = Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_COMPACT).toString();
        } else {
            plainStr = Html.fromHtml(htmlStr).toString();
        }

        return plainStr;
    }

    private static String removeHtmlComments(String htmlStr) {
        try {
            if (!StringUtils.isEmpty(htmlStr)) {
                if (htmlStr.contains("<!--")) {
                    // split drops trailing empty strings, and the extra char keeps text after the
                    // last comment as a real segment. For example, "a<!--x-->" plus 。 splits to
                    // ["a", "。"], joins to "a。" and is trimmed to "a".
                    htmlStr = htmlStr + "。"; // 末尾补一个字符，拼接后再去掉
                    // The lazy match ends each comment at its first '>', not necessarily at "-->".
                    String[] segments = htmlStr.split("<!--.*?>");
                    if (segments.length > 1) {
                        StringBuilder comments = new StringBuilder();
                        int maxNum = segments.length;
                        int lineBreakCount = 0;
                        for (int i = 0; i < maxNum; i++) {
                            // Empty segments left between adjacent comments are skipped; the final
                            // segment always holds the appended char.
                            if (isEmpty(segments[i]) && i != maxNum - 1) {
                                if (i != 0) {
                                    lineBreakCount++;
                                }
                            } else {
                                comments.append(segments[i]);
                                lineBreakCount = 0;
                            }
                        }
                        if (comments.length() >= 1) {
                            // Drops the char appended above.
                            htmlStr = comments.substring(0, comments.length() - 1);
                        } else {
                            htmlStr = comments.toString();
                        }
                    } else {
                        // The text contains "<!--" but no '>' followed, so the split found
                        // nothing; only the appended char is removed.
                        if (htmlStr.length() >= 1) {
                            htmlStr = htmlStr.substring(0, htmlStr.length() - 1);
                        }
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return htmlStr;
    }

    /**
     * remove html tags
     */
    public static String removeHtmlTags(String htmlStr) {
        String resultStr;
        if (isEmpty(htmlStr)) {
            resultStr = "";
        } else {
            // The regex removes a tag only if no '!' appears before its '>'. So "<b>hi</b>" gives
            // "hi", while "<!--c-->" stays for the comment pass.
            resultStr = htmlStr.replaceAll("<[^!]*?>", "");
        }

        return resultStr;
    }

    /**
     * 格式化时长（秒）为 mm:ss
     */
    public static String formatDuration(long duration) {
        // Minutes are not folded into hours, so 3725 seconds gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", duration / 60L, duration % 60L);
    }

    /**
     * Wraps the string with bidi marks for the default locale.
     *
     * @param str the source string
     * @return the wrapped string
     */
    public static String wrapUnicodeRtl(String str) {
        BidiFormatter formatter = BidiFormatter.getInstance(Locale.getDefault());
        // ANYRTL_LTR treats the string as right-to-left if it holds any strong RTL char and
        // otherwise as left-to-right. unicodeWrap then isolates that direction from the default
        // locale's.
        return formatter.unicodeWrap(str, TextDirectionHeuristicsCompat.ANYRTL_LTR);
    }
}
