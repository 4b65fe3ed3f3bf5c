package com.brilazo.ad.download.golshadi.majid.Utils.helper;

/**
 * SqlString.java : sql 字符串 util
 */

public class SqlString {

    // return sql array query value from string
    public static String String(String param) {
        // single quotes are doubled so the value stays a single literal
        return ("'" + (param == null ? null : param.replace("'", "''")) + "'");
    }

    // return sql array query value from integer
    public static String Int(int param) {
        // The number is quoted too, e.g. 5 becomes '5'.
        return ("'" + param + "'");
    }
}
