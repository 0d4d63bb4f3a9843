/*
 * Stand-in for DTBAdSize of Amazon's publisher ads SDK (com.amazon.device.ads), which no package
 * registry this build uses serves. It only holds a slot's width, height and id; no ad is shown.
 */
package com.amazon.device.ads;

public class DTBAdSize {

    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }
}
