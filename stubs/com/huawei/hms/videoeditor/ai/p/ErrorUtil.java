// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai.p;

/**
 * Builds error messages and logs exceptions with them.
 */
public final class ErrorUtil {

    private ErrorUtil() {
    }

    /**
     * A message builder starting with the text, for callers to append details to.
     */
    public static StringBuilder newMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the message followed by the exception's class and message as a warning under the tag.
     */
    public static void logException(Exception exception, StringBuilder message, String tag) {
        LogUtil.w(tag, message.append(exception.getClass().getSimpleName())
                .append(": ").append(exception.getMessage()).toString());
    }
}
