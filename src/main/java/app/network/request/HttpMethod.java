/*
 * Request verbs; JsonApiRequest maps each one to Volley's matching method constant.
 */
package app.network.request;

public enum HttpMethod {
    Get,
    Post,
    Put,
    Delete
}
