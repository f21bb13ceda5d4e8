/*
 * On run, removes any pending post of keepCallingRunnable from the handler, then calls
 * AVChatManager2.access$5900 on the manager.
 */
package com.netease.nimlib.avchat;

final
class KeepCallingTask implements Runnable {
    final AVChatManager2 manager;

    KeepCallingTask(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Removing first means a copy that is already queued does not also run after this one.
        this.manager.handler.removeCallbacks(this.manager.keepCallingRunnable);
        AVChatManager2.access$5900(this.manager);
    }
}
