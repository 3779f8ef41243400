/*
 * Reports the notice as enabled on every call, with no condition checked.
 */
package environment;

public class Environment2 {
    /**
     * The usage notice is shown unless a licence is installed, and no licence exists here.
     */
    public static boolean isNoticeEnabled() {
        return true;
    }
}
