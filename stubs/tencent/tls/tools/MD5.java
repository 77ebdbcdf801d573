// Stand-in for the Tencent IM SDK (in-process, no server): tls_sdk's MD5 helper, the same digest
// as qalsdk's.
package tencent.tls.tools;

public class MD5 {
    /** Lowercase hex MD5 of s's UTF-8 bytes. */
    public static String toMD5(String s) {
        return com.tencent.qalsdk.util.MD5.toMD5(s);
    }
}
