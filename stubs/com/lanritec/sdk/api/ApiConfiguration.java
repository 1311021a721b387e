// Stand-in for the LanriTec (EVO payments) SDK's ApiConfiguration (com.lanritec.sdk.api.ApiConfiguration); the SDK is
// not served by any registry. Written from cSecuence: the application profile, service id and service key.
package com.lanritec.sdk.api;

public class ApiConfiguration {

    private final boolean production;
    private String applicationProfileId;
    private String serviceId;
    private String serviceKey;

    public ApiConfiguration(boolean production) {
        this.production = production;
    }

    public void setApplicationProfileId(String applicationProfileId) {
        this.applicationProfileId = applicationProfileId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }
}
