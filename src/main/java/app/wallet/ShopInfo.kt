/*
 * Holds a shop's name, since value and image URL as Gson fills them from the JSON keys shown, each
 * exposed through a nullable getter.
 */
package app.wallet

import com.google.gson.annotations.SerializedName

class ShopInfo {
    @SerializedName("name")
    private var name: String? = null

    @SerializedName("since")
    private var since: String? = null

    @SerializedName("image_url")
    private var imageUrl: String? = null

    // Getter Methods
    fun getName(): String? {
        return name
    }

    fun getSince(): String? {
        return since
    }

    fun getImageUrl(): String? {
        return imageUrl
    }
}
