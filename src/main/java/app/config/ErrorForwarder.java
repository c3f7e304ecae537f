/*
 * Failure callback that discards the exception and calls onFailure on the held listener's
 * callback; with a null listener it does nothing.
 */
package app.config;

import app.presenters.location.LocationPresenter;
import k.b.a.c.k.e;

public final class ErrorForwarder implements e {

    public final NetworkMarker listener;

    @Override
    public final void d(final Exception e) {
        e.getMessage();
        final NetworkMarker listener = this.listener;
        if (listener != null) {
            e.getMessage();
            ((LocationPresenter) listener).callback.onFailure();

        }
    }

    public ErrorForwarder(NetworkMarker listener) {
        this.listener = listener;
    }
}
