/*
 * Result from HttpHelper: the status, the body text and the request it answers.
 */
package http;

public final class ResponseMsg {
    public Object body;
    public int code;
    public RequestMsg request;
}
