// Stand-in for the Easemob IM SDK (outside code that cannot be had here): a plain in-memory chat service.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
