package listeners;

/** Told once when ExoGPlayer's engine goes idle after a stop it was waiting for. */
public interface ReleaseCallback {
	void onReleased();
}
