/*
 * The concrete LogEvent, holding its privacy context.
 */
package unnamed;

public final class AutoValue_LogEvent extends LogEvent {
    public final PrivacyContext privacyContext;

    public AutoValue_LogEvent(PrivacyContext privacyContext) {
        this.privacyContext = privacyContext;
    }
}
