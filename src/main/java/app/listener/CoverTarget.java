package app.listener;

/**
 * What the track editor is given to tell of a saved or removed cover: the editor casts it to the
 * player screen's entry (PlayerCoverTarget) and updates that item, its tag cache and its list.
 */
public interface CoverTarget {
}
