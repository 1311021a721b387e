package com.zenvatix.siocloud.commons;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;

public class cCloudServices {

    //region Member Vars

    private static String mSiocloudLoginServer = "https://api.pos-cloud.example:5101/api/v1"; // Prod
    private static String mSiocloudLoginServer_test = "https://apitest.pos-cloud.example:5101/api/v1"; // PreProd

    private static String mSiocloudEnrollmentServer = "https://api.pos-cloud.example:5103/api/v1"; // Prod
    private static String mSiocloudEnrollmentServer_test = "https://apitest.pos-cloud.example:5103/api/v1"; // PreProd

    private static String mSiocloudReportingServer = "https://api.pos-cloud.example:5107/api/v1"; // Prod
    private static String mSiocloudReportingServer_test = "https://apitest.pos-cloud.example:5107/api/v1"; // PreProd

    private static String mSiocloudAccesoriesServer = "https://api.pos-cloud.example:5102/api/v1"; // Prod
    private static String mSiocloudAccesoriesServer_test = "https://apitest.pos-cloud.example:5102/api/v1"; // PreProd

    private static String mSiocloudLicenseServer = "https://api.pos-cloud.example:5301/api/v1"; // Prod
    private static String mSiocloudLicenseServer_test = "https://apitest.pos-cloud.example:5301/api/v1"; // PreProd

    private static String mSiocloudNotificationsServer = "https://api.pos-cloud.example:5105/api/v1"; // Prod
    private static String mSiocloudNotificationsServer_test = "https://apitest.pos-cloud.example:5105/api/v1"; // PreProd

    //endregion Member Vars

    //region Utils

    public static String getSiocloudLoginServer(){
        String res = "" ;

        // A configured override takes precedence; the gsConfigData getter is called once for the
        // test and again for the value returned.
        if (pBasics.isNotNullAndEmpty(gsConfigData.GetCloudServer_Login())){
            res = gsConfigData.GetCloudServer_Login() ;
        }else {
            // Only white_apitest selects the test address, and every other kind falls to the
            // production address.
            switch (psCommon.currentPragma.PRAGMAKIND){
                case white_apitest:
                    res = cCloudServices.mSiocloudLoginServer_test ;
                    break;
                default:
                    res = cCloudServices.mSiocloudLoginServer ;
                    break;
            }
        }

        return res;
    }

    public static String getSiocloudEnrollmentServer(){
        String res = "" ;

        // Resolves the same way as the login server, using the enrollment override and the
        // enrollment fallbacks.
        if (pBasics.isNotNullAndEmpty(gsConfigData.GetCloudServer_Enrollment())){
            res = gsConfigData.GetCloudServer_Enrollment() ;
        }else {
            switch (psCommon.currentPragma.PRAGMAKIND){
                case white_apitest:
                    res = cCloudServices.mSiocloudEnrollmentServer_test ;
                    break;
                default:
                    res = cCloudServices.mSiocloudEnrollmentServer ;
                    break;
            }
        }

        return res ;
    }

    public static String getSiocloudReportingServer(){
        String res = "" ;

        // Resolves the same way as the login server, using the reporting override and the
        // reporting fallbacks.
        if (pBasics.isNotNullAndEmpty(gsConfigData.GetCloudServer_Reporting())){
            res = gsConfigData.GetCloudServer_Reporting() ;
        }else {
            switch (psCommon.currentPragma.PRAGMAKIND){
                case white_apitest:
                    res = cCloudServices.mSiocloudReportingServer_test ;
                    break;
                default:
                    res = cCloudServices.mSiocloudReportingServer ;
                    break;
            }
        }

        return res ;
    }

    public static String getSiocloudAccesoriesServer(){
        String res = "" ;

        // Resolves the same way as the login server, using the accessories override and the
        // accessories fallbacks.
        if (pBasics.isNotNullAndEmpty(gsConfigData.GetCloudServer_Accesories())){
            res = gsConfigData.GetCloudServer_Accesories() ;
        }else {
            switch (psCommon.currentPragma.PRAGMAKIND){
                case white_apitest:
                    res = cCloudServices.mSiocloudAccesoriesServer_test ;
                    break;
                default:
                    res = cCloudServices.mSiocloudAccesoriesServer ;
                    break;
            }
        }

        return res ;
    }

    public static String getSiocloudLicenseServer(){
        String res = "" ;

        // Resolves the same way as the login server, using the override from
        // GetCloudServer_Licenses and the license fallbacks.
        if (pBasics.isNotNullAndEmpty(gsConfigData.GetCloudServer_Licenses())){
            res = gsConfigData.GetCloudServer_Licenses() ;
        }else {
            switch (psCommon.currentPragma.PRAGMAKIND){
                case white_apitest:
                    res = cCloudServices.mSiocloudLicenseServer_test ;
                    break;
                default:
                    res = cCloudServices.mSiocloudLicenseServer ;
                    break;
            }
        }

        return res ;
    }

    public static String getSiocloudNotificationsServer(){
        String res = "" ;

        // Resolves the same way as the login server, using the notifications override and the
        // notifications fallbacks.
        if (pBasics.isNotNullAndEmpty(gsConfigData.GetCloudServer_Notifications())){
            res = gsConfigData.GetCloudServer_Notifications() ;
        }else {
            switch (psCommon.currentPragma.PRAGMAKIND){
                case white_apitest:
                    res = cCloudServices.mSiocloudNotificationsServer_test ;
                    break;
                default:
                    res = cCloudServices.mSiocloudNotificationsServer ;
                    break;
            }
        }

        return res ;
    }

    //endregion Utils
}
