/*
 * Gives a boolean a mutable holder, so it can change by reference.
 */
package unnamed;

public final class Wrappers {
    public static final class BoolWrapper {
        public boolean flag = false;

        public BoolWrapper(boolean flag) {
            this.flag = flag;
        }
    }
}
