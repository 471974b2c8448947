/*
 * Runnable that scrolls a messages fragment's list back to its first row; that fragment's view
 * must already exist so that its recyclerView is set.
 */
package com.dalvevio.msegatey.Fragments;

public final class ScrollToTopRunnable implements Runnable {
    final SmsMessagesFragment fragment;

    public ScrollToTopRunnable(SmsMessagesFragment fr) {
        fragment = fr;
    }

    @Override
    public final void run() {
        fragment.recyclerView.scrollToPosition(0);
    }
}
