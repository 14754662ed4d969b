// Part of the server replacement: one API endpoint, registered by name in AppServer.
package server;

/**
 * Works out the reply to one request. Returns a JSONObject built with Request.ok / fail, a
 * Request.Raw for plain content, or null for "not found".
 */
public interface Handler {
    Object handle(Request r) throws Exception;
}
