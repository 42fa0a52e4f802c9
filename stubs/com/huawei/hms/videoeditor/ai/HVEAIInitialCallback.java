// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai;

/**
 * Told how an AI engine's initialisation went.
 */
public interface HVEAIInitialCallback {

    void onProgress(int progress);

    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
