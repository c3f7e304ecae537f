/*
 * Clickable text span that holds a URL and, on click, passes that URL to its listener instead of
 * acting on it itself; with no listener a click does nothing.
 */
package app.common;

import android.text.style.ClickableSpan;
import android.view.View;

import app.ui.listeners.AgreementCallback;

public class LinkSpan extends ClickableSpan {

    public interface LinkListener {
        void onLinkClicked(String url);
    }

    public String url;
    public LinkListener listener;

    public LinkSpan(String url, LinkListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            ((AgreementCallback) listener).onLinkClicked(url);
        }
    }
}
