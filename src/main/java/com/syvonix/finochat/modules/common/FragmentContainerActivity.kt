package com.syvonix.finochat.modules.common

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.Log
import org.jetbrains.anko.startActivity

/** Shows the fragment a route names, under the given title. */
class FragmentContainerActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startRoute(context: Context, route: String, title: String) {
            context.startActivity<FragmentContainerActivity>("route" to route, "title" to title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = android.R.id.primary }
        setContentView(container)
        title = intent.getStringExtra("title")
        if (savedInstanceState != null) {
            return
        }
        val postcard = ARouter.getInstance().build(intent.getStringExtra("route"))
        try {
            LogisticsCenter.completion(postcard)
        } catch (e: RuntimeException) {
            Log.e("FragmentContainerActivity", "no route ${postcard.path}", e)
            finish()
            return
        }
        val fragment = postcard.destination.newInstance() as Fragment
        fragment.arguments = postcard.extras
        supportFragmentManager.beginTransaction().replace(container.id, fragment).commit()
    }
}
