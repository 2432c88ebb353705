// Stand-in for the chat SDK's callback (the chat and sign-in service can't be had here).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
