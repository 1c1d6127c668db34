/*
 * Serializable value pairing a position with a finished flag, both fixed at construction.
 */
package app.model;

import java.io.Serializable;

public class Checkpoint implements Serializable {
    public final int position;
    public final boolean finished;

    public Checkpoint(int position, boolean finished) {
        this.position = position;
        this.finished = finished;
    }
}
