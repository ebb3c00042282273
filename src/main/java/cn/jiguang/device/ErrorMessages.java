package cn.jiguang.device;

/**
 * What the push server's result codes mean, as far as the library acts on them.
 */
public final class ErrorMessages {
    private ErrorMessages() {
    }

    /** The message for a code, or "" for a code with none. */
    public static String getMessage(int code) {
        // Codes share messages in pairs; an empty string means there is no message, so callers can
        // test with isEmpty.
        switch (code) {
            case 1005:
            case 1006:
                return "The server does not accept this app key.";
            case 1008:
            case 1009:
                return "The server does not accept this registration id.";
            case 10000:
                return "The server is busy; the request will be sent again.";
            default:
                return "";
        }
    }
}
