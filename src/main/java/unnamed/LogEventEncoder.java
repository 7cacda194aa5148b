/*
 * Encodes a LogEvent by writing its privacy context and a fixed product-id origin of
 * EVENT_OVERRIDE into the encoder context, each under its own field descriptor.
 */
package unnamed;

import java.io.IOException;

public final class LogEventEncoder implements Encoder {
    public static final LogEventEncoder INSTANCE = new LogEventEncoder();
    public static final FieldDescriptor PRIVACY_CONTEXT_KEY = FieldDescriptor.of("privacyContext");
    public static final FieldDescriptor PRODUCT_ID_ORIGIN_KEY = FieldDescriptor.of("productIdOrigin");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        LogEvent logEvent = (LogEvent) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        // The cast requires the concrete AutoValue_LogEvent; any other LogEvent implementation
        // throws ClassCastException.
        PrivacyContext privacyContext = ((AutoValue_LogEvent) logEvent).privacyContext;
        encoderContext.add(PRIVACY_CONTEXT_KEY, privacyContext);
        encoderContext.add(PRODUCT_ID_ORIGIN_KEY, ProductIdOrigin.EVENT_OVERRIDE);
    }
}
