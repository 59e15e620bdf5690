/*
 * Codes placed in NetResult.code; SUCCESS is compared with the server's own code field.
 * RESPONSE_ERROR and HTTP_ERROR share 80000, so only the message separates them.
 */
package app.net;

public class NetCodes {
    public static final int PARAM_ERROR = -1;
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 返回错误
     */
    public static final int RESPONSE_ERROR = 80000;

    /**
     * HTTP错误
     */
    public static final int HTTP_ERROR = 80000;

    /**
     * 无网络
     */
    public static final int NO_NETWORK = 80001;

    /**
     * 请求超时
     */
    public static final int TIMEOUT = 80002;
}
