/*
 * Lists owner kinds, each returned by toString as its lowercase string value.
 */
package adsession;

public enum Owner {
    NATIVE("native"),
    JAVASCRIPT("javascript"),
    NONE("none");

    private final String value;

    Owner(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
