// Stand-in for Minecraft's net.minecraft.util.ActionResult (class_1269): what an interaction
// callback returns. The mod only returns PASS ("go on with other handlers and vanilla").
package net.minecraft;

public interface class_1269 {
    class_1269.class_9859 field_5811 = new class_1269.class_9859(); // PASS

    // Stand-in for ActionResult.Pass (class_1269$class_9859)
    final class class_9859 implements class_1269 {
        private class_9859() {
        }

        @Override
        public String toString() {
            return "PASS";
        }
    }
}
