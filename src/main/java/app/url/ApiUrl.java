/*
 * Builds backend URLs on a host chosen from the stored city: API URLs made of an api path,
 * audience, resource and format query, and image URLs under the same host.
 */
package app.url;

import android.content.Context;

import app.ui.common.AppPreferences;

public class ApiUrl {
    private Context context;
    private Audience audience;
    private String resource;
    private ResponseFormat format;

    public ApiUrl(Context context) {
        this.context = context;
    }

    private String getBaseUrl() {
        String url = getDefaultBaseUrl(); // fallback url
        // Only the city value "es" switches to the Spanish host; every other city uses the
        // default.
        if(AppPreferences.from(context).getCity().equals("es")) {
            url = getSpanishBaseUrl();
        }
        return url;
    }

    public String build() {
        // Needs the three-argument constructor, since it reads audience and format. For example,
        // customer with login gives base + "api/customer/login?format=" + the JSON format's text.
        return getBaseUrl().concat("api/") + audience.toString() + "/" + resource + "?format=" + format.toString();
    }

    public String getStoreImageUrl() {
        return getBaseUrl().concat("store_image/");
    }

    public String getImagesUrl() { return getBaseUrl().concat("images"); }


    public ApiUrl(Audience audience, String resource, Context context) {
        this.audience = audience;
        this.resource = resource;
        this.format = ResponseFormat.JSON;
        this.context = context;
    }

    // The system properties api.base.url and api.es.base.url point the hosts elsewhere, such as
    // at a local server.
    private String getDefaultBaseUrl() { return System.getProperty("api.base.url", "https://api.example/"); }
    private String getSpanishBaseUrl() { return System.getProperty("api.es.base.url", "https://api-es.example/"); }
}
