// Stand-in for the Easemob IM SDK (outside code that cannot be had here): a plain in-memory chat service.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
