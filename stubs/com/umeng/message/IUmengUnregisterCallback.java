// Stand-in for the Umeng push SDK (outside code that cannot be had here).
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
