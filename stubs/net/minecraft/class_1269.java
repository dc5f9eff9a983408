// Stand-in for Minecraft's net.minecraft.util.ActionResult (class_1269): what an interaction
// callback returns: PASS ("go on with other handlers and vanilla"), FAIL ("refused, stop here") or SUCCESS (done).
package net.minecraft;

public interface class_1269 {
    class_1269.class_9859 field_5811 = new class_1269.class_9859(); // PASS
    class_1269.class_9857 field_5814 = new class_1269.class_9857(); // FAIL
    class_1269.class_9860 field_5812 = new class_1269.class_9860(); // SUCCESS

    // Stand-in for ActionResult.Pass (class_1269$class_9859)
    final class class_9859 implements class_1269 {
        private class_9859() {
        }

        @Override
        public String toString() {
            return "PASS";
        }
    }

    // Stand-in for ActionResult.Fail (class_1269$class_9857)
    final class class_9857 implements class_1269 {
        private class_9857() {
        }

        @Override
        public String toString() {
            return "FAIL";
        }
    }

    // Stand-in for ActionResult.Success (class_1269$class_9860)
    final class class_9860 implements class_1269 {
        /**
         * Minecraft's Success record also holds a swing source and item context.
         */
        private class_9860() {
        }

        @Override
        public String toString() {
            return "SUCCESS";
        }
    }
}
