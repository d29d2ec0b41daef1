package com.syvonix.finochat.modules.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.Log

/**
 * Shows, under a title, the page the router has at a path. The route is looked up in the router's
 * tables; the page is made here, as ARouter 1.5.2's own fragment navigation checks for the
 * pre-AndroidX Fragment class.
 */
class FragmentContainerActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startRoute(context: Context, path: String, title: String?) {
            context.startActivity(Intent(context, FragmentContainerActivity::class.java)
                .putExtra("path", path).putExtra("title", title))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title") ?: ""
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        if (savedInstanceState != null) {
            return
        }
        val page = try {
            val postcard = ARouter.getInstance().build(intent.getStringExtra("path"))
            LogisticsCenter.completion(postcard)
            postcard.destination.getConstructor().newInstance() as Fragment
        } catch (e: Exception) {
            Log.e("FragmentContainerActivity", "no page at ${intent.getStringExtra("path")}", e)
            Toast.makeText(this, "页面不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        supportFragmentManager.beginTransaction().add(container.id, page).commit()
    }
}
