package top.tordedor.foundation.utils.ffmepg;

import java.util.ArrayList;

/**
 * The arguments of one ffmpeg run (without the program name), added in order and handed over as
 * an array.
 */
public class FFmpegCommandList extends ArrayList<String> {

    /**
     * @return the arguments as an array. Each argument goes to ffmpeg as it is, with no shell in
     * between, so the double quotes that {@link FFmpegUtil#escapeFFmpegPath(String)} puts around a
     * path with spaces are taken off again here.
     */
    public String[] build() {
        String[] command = new String[size()];
        for (int i = 0; i < command.length; i++) {
            String arg = get(i);
            // Only an argument that both starts and ends with a quote is stripped. For example,
            // "\"/sdcard/My Movies/a.mp4\"" becomes /sdcard/My Movies/a.mp4, and "\"\"" becomes
            // "".
            if (arg != null && arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\"")) {
                arg = arg.substring(1, arg.length() - 1);
            }
            command[i] = arg;
        }
        return command;
    }
}
