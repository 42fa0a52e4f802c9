package top.tordedor.foundation.base;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the server's JSON answers parsed with Gson: a status code (200 on success) and a
 * message to show. Answers with a payload extend it with their own data field.
 */
public class BaseEntity {

    private int code;

    /**
     * Reads "message", or "msg" when the server uses that name instead.
     */
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
