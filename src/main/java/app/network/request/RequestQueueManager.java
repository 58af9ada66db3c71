/*
 * Process-wide holder of the single Volley RequestQueue that JsonApiRequest.send uses. The first
 * getInstance call creates the manager and fixes its Context, and the queue is built lazily from
 * that Context's application context. The queue's cache is cleared on creation, on every getQueue
 * call and before every add, so responses are not served from Volley's cache. cancelAll and
 * cancelByTag stop requests that are queued or running.
 */
package app.network.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestQueueManager {

    private static Context appContext;
    private static RequestQueueManager instance;
    private RequestQueue queue;

    private RequestQueueManager(Context context) {
        // This must be set before getQueue runs, because getQueue reads it to build the queue.
        RequestQueueManager.appContext = context;
        queue = getQueue();
        queue.getCache().clear();

        new ImageLoader(queue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        queue.getCache().clear();
        return queue;
    }

    public <T> void addToQueue(Request<T> jsonApiRequest, String tag) {
        getQueue().getCache().remove(tag);
        getQueue().getCache().clear();
        getQueue().add(jsonApiRequest);
    }

    public void cancelAll() {

        getQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Matches requests whose setTag value equals tag. The tag given to addToQueue is used only as
     * a cache key and is not set on the request.
     */
    public void cancelByTag(Object tag) {
        getQueue().cancelAll(tag);
    }

}
