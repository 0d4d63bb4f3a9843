/*
 * Lists device types, each returned by toString as its lowercase string value.
 */
package adsession;

public enum DeviceType {
    CTV("ctv"),
    MOBILE("mobile"),
    OTHER("other");

    private final String value;

    DeviceType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
