/*
 * Lists script types, each returned by toString as its lowercase string value.
 */
package adsession;

public enum ScriptType {
    HTML("html"),
    NATIVE("native"),
    JAVASCRIPT("javascript");

    private final String value;

    ScriptType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
