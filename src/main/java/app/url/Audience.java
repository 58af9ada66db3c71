/*
 * Names the API audience; toString supplies the URL path segment.
 */
package app.url;

public enum Audience {
    customer
    ;

    @Override
    public String toString() {
        if(customer == this) return "customer";
        return "";
    }
}
