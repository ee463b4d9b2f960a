/*
 * Reports the platform target as a fixed value, with no check at runtime.
 */
package architectury_inject_HollowEngine_bridge_6df800914b864793bfe7c5819b2fcde9_77d040638088caccd9d6ccff6dc0d227929c4b2004fb7220c8f18335f25d96abHollowEngineBridge230jar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        {
            // Always "fabric", whatever environment runs the code.
            return "fabric";
        }
    }
}
