package sentry.transport;

import io.sentry.SentryEnvelope;
import io.sentry.transport.Connection;

/**
 * Static helper only; it holds no state and is never instantiated by the shown code.
 */
public final class EnvelopeSender {

  /**
   * Sends the envelope through the given connection, with null as the second argument.
   * @param envelope a SentryEnvelope to send.
   */
  public static void sendEnvelope(Connection connection, SentryEnvelope envelope) {
    // The second argument is passed as null, so no extra per-send data goes with the envelope.
    connection.send(envelope, null);
  }
}
