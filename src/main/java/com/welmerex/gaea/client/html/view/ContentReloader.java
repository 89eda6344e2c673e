/*
 * Runnable that calls the owner's reloadContent, so a reload can be posted to a handler or thread.
 */
package com.welmerex.gaea.client.html.view;

class ContentReloader implements Runnable {
    final ExmobiWebView owner;
    
    ContentReloader(ExmobiWebView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.reloadContent();
    }
}
