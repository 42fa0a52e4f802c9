package ad;

import android.os.Handler;
import android.os.Looper;

import callback.ActionCallback;
import helper.UserManager;
import top.tordedor.foundation.listener.StringCallBack;

/**
 * Stand-in for the app's ad and member-check service: it loads and shows no ads. The screens
 * call it before a member action; the action runs at once.
 */
public class AdLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Would show an ad first; with no ads, runs the action at once on the calling thread.
     */
    public void load(ActionCallback callback) {
        // A null callback is allowed; then nothing runs.
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * Would preload the next ad after a payment or when a page closes; with no ads there is
     * nothing to load.
     */
    public void refresh() {
    }

    /**
     * Asks whether a member-only save may go ahead and where it goes. A member gets path back; any
     * other user gets an empty path, so the caller's save fails and it sends the user to the
     * membership page. The answer comes on the main thread, like HttpUtil's.
     *
     * @param tag  what is saved, e.g. "frame" or "poster"
     * @param path where the caller means to save
     */
    public void requestSavePath(String tag, final String path, final StringCallBack callback) {
        // The answer is fixed now, before the post, so a later change of member state does not
        // alter it. A null path is refused like a non-member.
        final String answer = UserManager.isVip() && path != null ? path : "";
        // Posted even when called on the main thread, so callback, which must not be null, always
        // runs there and never inside this call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(answer);
            }
        });
    }
}
