package app.signinapi;

/**
 * Options of the sign-in client. The app sets none of its own.
 */
public final class SignInSettings {
}
