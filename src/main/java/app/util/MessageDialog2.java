package app.util;

import java.awt.Component;

/**
 * A message that can also be shown without blocking the caller.
 */
public final class MessageDialog2 extends MessageDialog {

    public MessageDialog2(final Component owner, final String text) {
        super(owner, text, true);
    }

    public MessageDialog2(final Component owner, final String text, final boolean modal) {
        super(owner, text, modal);
    }
}
