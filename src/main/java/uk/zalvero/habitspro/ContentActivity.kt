/*
 * Shows a list of content items fetched from a REST endpoint and opens the chosen one in
 * ViewContentActivity. onCreate binds the list view to an adapter over an empty array. Each
 * onStart calls api.content asynchronously. On success it replaces items with only those whose
 * platforms include "android" and installs a fresh adapter over them. The click listener reads
 * items at click time, so it indexes the same array the current adapter shows, and open passes
 * that item's fields as extras with a custom transition.
 */
package uk.zalvero.habitspro

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.squareup.okhttp.OkHttpClient

import org.jetbrains.anko.startActivity

import retrofit.Callback
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.client.OkClient
import retrofit.client.Response

import uk.zalvero.habitspro.api.ContentAPI
import uk.zalvero.habitspro.api.Item

class ContentActivity : AppCompatActivity() {
    val httpClient: OkHttpClient = OkHttpClient()
    val client: OkClient = OkClient(httpClient)
    /**
     * The endpoint comes from the content.endpoint system property, falling back to the built-in
     * default; Retrofit sends requests through the OkHttp-backed client and logs them at BASIC
     * level.
     */
    val api: ContentAPI = RestAdapter.Builder()
            .setEndpoint(System.getProperty("content.endpoint", "https://media-store.example/"))
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .setClient(client)
            .build()
            .create(ContentAPI::class.java)

    /**
     * Starts empty, so the list shows zero rows until the first successful response.
     */
    private var items: Array<Item> = Array(0, {Item()})

    private var listView: ListView? = null

    private var adapter: ContentListAdapter? = null

    /**
     * Wraps a fixed array that is never swapped, so showing new data takes a new adapter instance;
     * item ids are simply the row positions.
     */
    private class ContentListAdapter(context: Context, val contentItems: Array<Item>) : BaseAdapter() {

        private val mInflator: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            // Reuses the recycled row when the list offers one and inflates content_item only
            // otherwise; attachToRoot is false because the list adds the row itself.
            if (convertView != null) {
                view = convertView
            } else {
                view = mInflator.inflate(R.layout.content_item, parent, false)
            }

            val title = view.findViewById(R.id.item_title) as TextView
            val description = view.findViewById(R.id.item_description) as TextView

            val item = contentItems[position]
            title.text = item.title
            description.text = item.shortDescription
            Log.d("getView","Set up view for "+item.toString())

            return view
        }

        override fun getItem(position: Int): Item {
            return contentItems[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return contentItems.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)

        listView = findViewById(R.id.content_list_view) as ListView
        adapter = ContentListAdapter(this, items)
        listView?.adapter = adapter
        listView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is valid here because items is the same array that backs the
                // adapter currently set on the list.
                open(items[position])
            }
        }
    }

    fun open(item: Item) {
        // These extra keys must match the ones ViewContentActivity reads back with getString.
        startActivity<ViewContentActivity>("title" to item.title,
                "uri" to item.uri,
                "link" to item.link,
                "linkName" to item.linkName)
        overridePendingTransition(R.anim.reverse_menu_enter, R.anim.reverse_activity_exit)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this activity fetches the list again.
        api.content(object : Callback<List<Item>> {
            override fun success(responseItems: List<Item>, response: Response?) {
                Log.d("api.content","Gotten response items: "+responseItems.size.toString())
                // Example: 5 response items of which 3 list "android" in platforms leave a
                // 3-element array, and the other 2 are dropped.
                items = responseItems.filter { i -> i.platforms.contains("android") }.toTypedArray()
                listView?.adapter = ContentListAdapter(this@ContentActivity, items)
            }

            override fun failure(error: RetrofitError?) {
                // A failure is only logged, so whatever list was shown before stays on screen.
                Log.d("api.content",error.toString())
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.reverse_activity_enter, R.anim.reverse_menu_exit)
    }
}
