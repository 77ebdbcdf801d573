package com.lanlelia.nvchuang.utils;

/**
 * The protocol's codec for the request field "para" and for replies, in its plainest form: both
 * directions hand the text on unchanged. The backend replacement decodes with the same codec.
 */
public class ResponseDecoder {

    public static String encode(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
