package com.dalvivo.GOOSEE.constants;

public class AppConstants {

    /** The server every request goes to; tests and the start command point it at the server replacement. */
    public static String BASE_URL = "http://localhost:8080/";

    public static final String SENDER_ID_GOOSEE = "YOUR_GCM_SENDER_ID_GOOSEE";
    public static final String SENDER_ID_SAMPLEAPPLI = "YOUR_GCM_SENDER_ID_SAMPLEAPPLI";
}
