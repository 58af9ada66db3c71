/*
 * Categories of request failure that JsonApiRequest reports to an ErrorListener.
 */
package app.network.request;

public enum ErrorKind {
    NetworkError,
    TimeOutError,
    ParsingError,
    ServerError,
    AuthenticationError,
    NoData
}
