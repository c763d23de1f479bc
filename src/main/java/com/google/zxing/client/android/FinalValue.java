/*
 * Distinct integer constants from 1001 to 1007, each named for a decode or scan step, so code
 * comparing them can tell them apart.
 */
package com.google.zxing.client.android;

public final class FinalValue {
    public static final int DECODE = 1007;
    public static final int DECODE_FAILED = 1001;
    public static final int DECODE_SUCCEEDED = 1002;
    public static final int LAUNCH_PRODUCT_QUERY = 1003;
    public static final int QUIT = 1004;
    public static final int RESTART_PREVIEW = 1005;
    public static final int RETURN_SCAN_RESULT = 1006;
}
