package com.zenvatix.siodroid.cloud;

/**
 * DEFINICION DE VARIABLES UTILIZADAS PARA TERMINALES EN LA NUBE
 */

public class CommonVariables {
    /**
     * Codes for the cloud terminal screens, each distinct, from 1000 to 1005.
     */
    public static int ACTIVITY_WELCOME = 1000;
    public static int ACTIVITY_LOGIN = 1001;
    public static int ACTIVITY_COMPANY_STORE = 1002;
    public static int ACTIVITY_CONFIG = 1003;
    public static int ACTIVITY_STATUS = 1004;
    public static int ACTIVITY_RESEND = 1005;
}
