package app.callback;

/**
 * Answers of the Mega and Last.fm sign-in checks (result code 1 success, 2 failure).
 */
public interface ScrobbleListener {
	void onMegaSecretResult(String secret, int[] numbers, int resultCode);

	void onLastSecretResult(String secret, int resultCode);
}
