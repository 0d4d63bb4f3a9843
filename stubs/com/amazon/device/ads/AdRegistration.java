/*
 * Stand-in for AdRegistration of Amazon's publisher ads SDK (com.amazon.device.ads), which no package
 * registry this build uses serves. Only the members AmazonCustomEventBanner calls are here. It keeps the
 * app key and the last slot group of each name it is given and contacts no ad server: no Amazon ad is
 * ever shown.
 */
package com.amazon.device.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRegistration {

    private static AdRegistration instance;
    private static final Map<String, SlotGroup> slotGroups = new HashMap<>();

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey))
            instance = new AdRegistration(appKey);
        return instance;
    }

    public static synchronized void addSlotGroup(SlotGroup group) {
        slotGroups.put(group.name, group);
    }

    public static class SlotGroup {
        private final String name;
        private final List<DTBAdSize> slots = new ArrayList<>();

        public SlotGroup(String name) {
            this.name = name;
        }

        public void addSlot(DTBAdSize size) {
            slots.add(size);
        }
    }
}
