/*
 * Gathers fixed command frames, adjustable static settings, two Integer value tables and enums
 * that map device status and event history kinds to integer codes. Callers read these members
 * directly, since the class defines no methods beyond enum constructors.
 */
package com.quarirex.bledevicelib.requestresponse;

import java.io.Serializable;

public final class RotaryLaser {
    /**
     * tiltScale, both timeouts and protocolVersion are non-final statics, so an assignment
     * anywhere changes the value for every later reader in the process.
     */
    public static float tiltScale = 5.7f;

    public static int connectTimeoutMs = 10_000;
    public static int responseTimeoutMs = 10_000;

    public static byte protocolVersion = 1;

    /**
     * Every frame in this class is three bytes ending in 0x03, 0x00; only the first byte differs,
     * and no two frames share it.
     */
    public static final byte[] queryModeCommand           = new byte [] {0x06, 0x03, 0x00};
    public static final byte[] queryStatusCommand         = new byte [] {0x04, 0x03, 0x00};
    public static final byte[] setDirectionCommand        = new byte [] {0x03, 0x03, 0x00};
    public static final byte[] setPlacementCommand        = new byte [] {0x05, 0x03, 0x00};
    public static final byte[] setSlopeCommand            = new byte [] {0x02, 0x03, 0x00};
    public static final byte[] setAutoLevelCommand        = new byte [] {0x07, 0x03, 0x00};
    public static final byte[] getStatusCommand           = new byte [] {0x01, 0x03, 0x00};
    public static final byte[] setRotationCommand         = new byte [] {0x10, 0x03, 0x00};
    public static final byte[] resetCommand               = new byte [] {0x13, 0x03, 0x00};

    public static final Integer[] tiltAngles = {0, 15, 45, 90, 360};
    public static final Integer[] sampleIntervals = {150, 300, 600, 1200};


    public static final byte[] readEventHistoryCommand     = new byte[] {0x11, 0x03, 0x00};
    public static final byte[] clearEventHistoryCommand    = new byte[] {0x12, 0x03, 0x00};

    public static class DisturbanceEvent implements Serializable {
    }

    /**
     * Status
     * Direction: 0 CW, 1 CCW
     * Placement: 0 horizontal, 1 vertical
     * Slope mode: 0 normal, 1 hold, 2 slope, 3 Hi
     */
    public static final class StatusObject implements Serializable {
        /**
         * Package-private, so only code in this package can create a StatusObject.
         */
        StatusObject() {
        }

        public enum Direction {
            CW(0),
            CCW(1);

            Direction(int value) {
                this.value = value;
            }
            public int value;
        }

        public enum PlacementState {
            HORIZONTAL(0),
            VERTICAL(1);

            PlacementState(int value) {
                this.value = value;
            }
            public int value;
        }

        /**
         * Each value here equals the constant's ordinal, 0 to 3 in declaration order.
         */
        public enum SlopeMode {
            NORMAL(0),
            HOLD(0x01),
            SLOPE(0x02),
            HI(0x03);

            public int value;
            SlopeMode(int value) {
                this.value = value;
            }
        }
    }


    /**
     * Its value field is final, unlike the status enums, whose public value fields can be
     * reassigned.
     */
    public enum EventHistoryType {
        EVENT_HISTORY_DROPS(0),
        EVENT_HISTORY_DISTURBANCES(1);

        EventHistoryType(int value) {
            this.value = value;
        }
        public final int value;
    }
}
