// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai;

/**
 * Told how one AI processing run went, with its result on success.
 */
public interface HVEAIProcessCallback<T> {

    void onProgress(int progress);

    void onSuccess(T result);

    void onError(int errorCode, String errorMessage);
}
