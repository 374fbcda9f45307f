package app.fingerprint;

/**
 * Texts and colours of the fingerprint dialog.
 */
public interface MessageProvider {
  String getTitle();

  String getCancelText();

  String getFailureMessage();

  boolean isFallbackEnabled();

  String getFallbackText();

  boolean isImageEnabled();

  /** Name of a drawable resource of the app. */
  String getImageName();

  int getBackgroundColor();

  int getTextColor();

  int getMessageColor();
}
