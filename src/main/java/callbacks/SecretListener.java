package callbacks;

/** Told when a sign-in secret changes: mode 1 stores and saves it, mode 2 clears it. */
public interface SecretListener {
	void onSecretChanged(String secret, int mode);
}
