package biometric;

import android.content.Context;

/**
 * Stand-in for the vendor biometric-sensor SDK's prompt texts and options, made with its Builder.
 */
public class MessageProvider {

    final Context context;
    final String title;
    final String subtitle;
    final String description;
    final boolean confirmationRequired;
    final String negativeButton;

    private MessageProvider(Builder b) {
        context = b.context;
        title = b.title;
        subtitle = b.subtitle;
        description = b.description;
        confirmationRequired = b.confirmationRequired;
        negativeButton = b.negativeButton;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String subtitle;
        private String description;
        private boolean confirmationRequired;
        private String negativeButton;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setConfirmationRequired(boolean confirmationRequired) {
            this.confirmationRequired = confirmationRequired;
            return this;
        }

        public Builder setNegativeButton(String negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public MessageProvider build() {
            return new MessageProvider(this);
        }
    }
}
