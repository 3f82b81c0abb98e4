/*
 * Routes an incoming link to a screen and then closes. For a signed-in user with an ACTION_VIEW
 * intent whose URI has a last path segment, a non-empty v_id query parameter opens the video
 * screen. Failing that, a non-empty last segment opens the category screen, with that segment as
 * sub_category_id and an optional title. An action other than ACTION_VIEW matches no branch, so
 * nothing is started and the activity stays open. Each other case goes to SplashActivity. Every
 * launch clears the task and starts a new one before this activity finishes.
 */
package com.normetix

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.normetix.util.AppSession

class DeepLinking : AppCompatActivity() {
    var appSession: AppSession? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deep_linking)

        appSession = AppSession.getInstance(this@DeepLinking)

        // Despite its name, uri holds the Intent; its data field is the link URI.
        val uri = intent

        val action = uri.action
        val data = uri.data

        if(appSession!!.user!=null){
            if (action != null) {
                if (action == Intent.ACTION_VIEW) {

                    // Getting last segment
                    val categoryId = data?.lastPathSegment

                    if (categoryId != null) {
                        // Example: a path ending in /12 with query v_id=34&title=Soup gives
                        // categoryId "12", videoId "34" and title "Soup".
                        val keys = data.queryParameterNames

                        // Both start empty, so a link without v_id or title leaves them as "".
                        var videoId: String? = ""
                        var title: String? = ""

                        for (param in keys) {
                            println("Params : $param")
                            println("Values : ${data.getQueryParameter(param)}")

                            if (param == "v_id")
                                videoId = data.getQueryParameter(param)
                            if (param == "title")
                                title = data.getQueryParameter(param)
                        }

                        println("Category Id : $categoryId")

                        // v_id takes priority: in the example above the video screen opens even
                        // though category 12 is present.
                        if (videoId!!.isNotEmpty()) {
                            val intent = Intent(this, VideoFoodActivityFromDeepLink::class.java)
                            // CLEAR_TASK only takes effect together with NEW_TASK, so the target
                            // becomes the root of a fresh task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("isFromDeepLink", true)
                            intent.putExtra("videoId", videoId)
                            startActivity(intent)
                            finish()
                        } else if (categoryId.isNotEmpty()) {
                            val intent = Intent(this, VideosByCategoryActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("isFromDeepLink", true)

                            // The title extra is added only when the link had a non-empty title,
                            // so the category screen must cope with it being absent.
                            if (!title.isNullOrEmpty())
                                intent.putExtra("title", title)

                            intent.putExtra("sub_category_id", categoryId)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this, SplashActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        // The URI has no path segment to use as a category.
                        val intent = Intent(this, SplashActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }
                }
            } else {
                val intent = Intent(this, SplashActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }

        }else{
            // Without a signed-in user, every link goes to the splash screen.
            val intent = Intent(this, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }

    }
}
