package com.iflytek.cyber.car.model.version;

/**
 * Client information sent to the collection endpoint.
 */
public class CollectionRequest {
    private String phone;
    private String system;
    private String version;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
