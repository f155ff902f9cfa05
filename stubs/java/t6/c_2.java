/*
 * Stand-in of a host app class known only by this name: the player controls that FocusListener's
 * other kind shows again for their timeout when focus moves.
 */
package t6;

public class c_2 {
    public int timeoutMs = 5000;
    public int shownForMs;

    /** The controls' show timeout. */
    public int v() {
        return timeoutMs;
    }

    /** Shows the controls for the given time. */
    public void t(int ms) {
        shownForMs = ms;
    }
}
