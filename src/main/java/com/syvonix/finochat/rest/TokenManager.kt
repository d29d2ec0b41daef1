/*
 * Keeps two kinds of access token fresh, the IAM token in IAMTokenStore and the homeserver session
 * credentials, each through its own schedule, refresh and receiver path. Each init…RefreshWork
 * method computes when the token nears expiry and sets an exact wake-up alarm that broadcasts the
 * ACTION of the receiver it registered, and after a network reconnect it schedules again. Each
 * refresh method runs one blocking call on a private worker thread and hands every concurrent
 * caller the same subject. A successful or retryable result then schedules the next alarm.
 * showTokenInvalidDialog offers a relogin and keeps at most one dialog open.
 */
package com.syvonix.finochat.rest

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.syvonix.finochat.components.app.TaskManager
import com.syvonix.finochat.components.content.gotoLaunch
import com.syvonix.finochat.model.IAMTokenRsp
import com.syvonix.finochat.repository.login.IAMTokenStore
import com.syvonix.finochat.repository.login.LoginStorage
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import kotlin.math.max
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import okhttp3.Credentials
import org.matrix.androidsdk.HomeServerConnectionConfig
import org.matrix.androidsdk.listeners.IMXNetworkEventListener
import org.matrix.androidsdk.rest.client.LoginRestClient
import org.matrix.androidsdk.rest.model.login.RefreshTokenParams
import org.matrix.androidsdk.rest.model.login.RefreshTokenResponse
import retrofit2.Response

object TokenManager {
    /**
     * Non-null while a dialog is shown; the dismiss listener and a failed show reset it, so a new
     * dialog can appear.
     */
    private var dialog: Dialog? = null

    /**
     * Non-null only while a session refresh is in flight; callers arriving meanwhile receive this
     * same subject instead of starting a second request.
     */
    @Volatile
    private var task: Subject<Response<RefreshTokenResponse>>? = null

    @Volatile
    private var iamTask: Subject<Response<IAMTokenRsp>>? = null
    /**
     * Backed by its own HandlerThread, so the blocking execute calls never run on the caller's
     * thread and refreshes run one at a time.
     */
    private val handler: Handler

    private const val TAG = "RefreshTokenManager"

    private val receiver = RefreshTokenBroadcastReceiver()

    private val iamReceiver = RefreshIAMTokenBroadcastReceiver()

    /**
     * Makes receiver and network-listener registration happen once, though the method runs on
     * every reschedule.
     */
    private var hasIAMRegister = false

    private var hasRegister = false

    init {
        val worker = HandlerThread("tokenManager")
        worker.start()
        handler = Handler(worker.looper)
    }

    /**
     * Aims two minutes before expiry: with expires_in 3600 s and refreshTime 600000 ms ago, delay
     * is 3600000 - 600000 - 120000 = 2880000 ms; wait is added on top for retries.
     */
    fun initIAMRefreshWork(wait: Long = 0L) {
        val rsp = IAMTokenStore.INSTANCE.iamTokenRsp
        // Without a stored token, lifetime or last refresh time there is nothing to schedule, so
        // no alarm is set.
        if (rsp == null || rsp.expires_in == 0L || rsp.refreshTime == 0L) {
            return
        }
        val now = System.currentTimeMillis()

        val lastRefreshTime = rsp.refreshTime
        val diff = now - lastRefreshTime

        val delay = rsp.expires_in * 1000 - diff - 120000
        Log.d(TAG, "init iam work :$delay${if (wait != 0L) " wait:$wait" else ""}")
        if (!hasIAMRegister) {
            //注册刷新token的广播
            ServiceFactory.getInstance().sessionManager.applicationContext.registerReceiver(
                    iamReceiver,
                    IntentFilter(RefreshIAMTokenBroadcastReceiver.ACTION)
            )

            // On reconnect the schedule is recomputed with no extra wait, which replaces any
            // pending retry alarm.
            ServiceFactory.getInstance().sessionManager.currentSession?.networkConnectivityReceiver?.addEventListener(object : IMXNetworkEventListener {
                override fun onNetworkConnectionUpdate(isConnected: Boolean) {
                    if (isConnected) {
                        Log.d(TAG, "network connected")
                        initIAMRefreshWork()
                    }
                }
            })

            hasIAMRegister = true
        }

        val am = ContextCompat.getSystemService(ServiceFactory.getInstance().sessionManager.applicationContext, AlarmManager::class.java)!!
        // A negative delay (token already near or past expiry) is clamped to 0, so the alarm fires
        // at once plus any wait.
        val triggerTime = System.currentTimeMillis() + max(delay, 0L) + wait

        val intent = Intent(RefreshIAMTokenBroadcastReceiver.ACTION)
        // FLAG_CANCEL_CURRENT cancels the earlier PendingIntent for this action, so only the
        // latest trigger time stays pending.
        val pi = PendingIntent.getBroadcast(ServiceFactory.getInstance().sessionManager.applicationContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // From API 23 setExactAndAllowWhileIdle is used so the alarm can fire in Doze; older
        // versions fall back to setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android6.0以上
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pi)
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pi)
        }
    }

    /**
     * Same scheduling as the IAM path, but against the current session's credentials and with a
     * lead time that grows with the token lifetime.
     */
    fun initRefreshWork(wait: Long = 0L) {
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        val config = session?.homeServerConfig ?: return
        if (config.credentials.expiresIn == 0L || config.credentials.refreshTime == 0L) {
            return
        }
        val now = System.currentTimeMillis()

        val lastRefreshTime = config.credentials.refreshTime
        val diff = now - lastRefreshTime

        // Lead time: 1 min under 600 s, 5 min under 900 s, else 10 min. For expiresIn 700
        // refreshed 100000 ms ago, delay = 700000 - 100000 - 300000 = 300000 ms.
        val offset = when {
            config.credentials.expiresIn < 600 -> {
                60 * 1000
            }
            config.credentials.expiresIn < 900 -> {
                5 * 60 * 1000
            }
            else -> {
                10 * 60 * 1000
            }
        }
        val delay = config.credentials.expiresIn * 1000 - diff - offset
        Log.d(TAG, "init work :$delay${if (wait != 0L) " wait:$wait" else ""}")
        if (!hasRegister) {
            //注册刷新token的广播
            ServiceFactory.getInstance().sessionManager.applicationContext.registerReceiver(
                    receiver,
                    IntentFilter(RefreshTokenBroadcastReceiver.ACTION)
            )

            ServiceFactory.getInstance().sessionManager.currentSession?.networkConnectivityReceiver?.addEventListener(object : IMXNetworkEventListener {
                override fun onNetworkConnectionUpdate(isConnected: Boolean) {
                    if (isConnected) {
                        Log.d(TAG, "network connected")
                        initRefreshWork()
                    }
                }
            })

            hasRegister = true
        }

        val am = ContextCompat.getSystemService(ServiceFactory.getInstance().sessionManager.applicationContext, AlarmManager::class.java)!!
        val triggerTime = System.currentTimeMillis() + max(delay, 0L) + wait

        val intent = Intent(RefreshTokenBroadcastReceiver.ACTION)
        // Uses request code 1 like the IAM alarm; the intents differ by action, so neither
        // replaces the other.
        val pi = PendingIntent.getBroadcast(ServiceFactory.getInstance().sessionManager.applicationContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android6.0以上
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pi)
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pi)
        }
    }

    /**
     * Callers share one PublishSubject, which replays nothing, so a caller sees the result only if
     * it subscribed before the worker thread emits.
     */
    fun refreshIAMToken(): Subject<Response<IAMTokenRsp>> {
        return synchronized(this) {
            if (iamTask != null) {
                Log.d(TAG, "iam already refreshing, return task")
                return iamTask!!
            }

            Log.d(TAG, "create refresh iam task")
            iamTask = PublishSubject.create()
            // Runs on the worker thread after the synchronized block returns the subject.
            handler.post {
                try {
                    // A missing token or host throws here and takes the onError path, which still
                    // retries in two minutes.
                    val rsp = IAMTokenStore.INSTANCE.iamTokenRsp!!
                    Log.d(TAG, "refresh iam token")
                    val host = IAMTokenStore.INSTANCE.host!!
                    val iamApi = IAMApiKt.iamApi(host)
                    val call = iamApi.refreshToken(rsp.refresh_token, Credentials.basic(IAMApiKt.clientId, ""))
                    val result = call.execute()
                    if (result.isSuccessful) {
                        val newRsp = result.body()!!
                        // Stamping refreshTime before saving lets the following initIAMRefreshWork
                        // measure the new lifetime from now.
                        newRsp.refreshTime = System.currentTimeMillis()
                        IAMTokenStore.INSTANCE.saveToken(newRsp)
                    }
                    iamTask!!.onNext(result)
                    // A 401 schedules nothing, so refreshing stops until something calls
                    // initIAMRefreshWork again; other failures retry after a two-minute wait added
                    // to the computed delay.
                    if (result.isSuccessful) {
                        initIAMRefreshWork()
                    } else if (result.code() != 401) {
                        initIAMRefreshWork(2 * 60 * 1000)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "refresh iam token", e)
                    iamTask!!.onError(e)
                    initIAMRefreshWork(2 * 60 * 1000)
                } finally {
                    // Cleared after emitting, so the next call starts a new request rather than
                    // reusing a finished subject.
                    iamTask = null
                }
            }
            iamTask!!
        }
    }

    fun refreshToken(config: HomeServerConnectionConfig): Subject<Response<RefreshTokenResponse>> {
        return synchronized(this) {
            if (task != null) {
                Log.d(TAG, "already refreshing, return task")
                return task!!
            }

            Log.d(TAG, "create refresh task")
            task = PublishSubject.create()
            handler.post {
                try {
                    // The client is built from the passed config, but on success the current
                    // session's homeServerConfig is what gets persisted.
                    val apiPrefix = ServiceFactory.getInstance().options.apiPrefix
                    val client = LoginRestClient(
                            config, apiPrefix
                    )
                    val params = RefreshTokenParams()
                    params.userId = config.credentials.userId
                    params.refreshToken = config.credentials.refreshToken
                    Log.d(TAG, "refresh token:$params")
                    val result = client.refreshToken(params)
                    if (result.isSuccessful) {
                        LoginStorage(
                                ServiceFactory.getInstance().sessionManager.applicationContext
                        ).replaceCredentials(
                                ServiceFactory.getInstance().sessionManager.currentSession?.homeServerConfig
                        )
                    }
                    task!!.onNext(result)
                    // Same follow-up rule as the IAM path: reschedule on success, give up on 401,
                    // else retry two minutes later.
                    if (result.isSuccessful) {
                        initRefreshWork()
                    } else if (result.code() != 401) {
                        initRefreshWork(2 * 60 * 1000)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "refresh token", e)
                    task!!.onError(e)
                    initRefreshWork(2 * 60 * 1000)
                } finally {
                    task = null
                }
            }
            task!!
        }
    }

    /**
     * Does nothing if a dialog is already up, if there is no current activity, or if that activity
     * is finishing or destroyed.
     */
    fun showTokenInvalidDialog() {
        if (dialog != null) {
            return
        }
        TaskManager.currentActivity()?.let { act ->
            if (act.isFinishing || act.isDestroyed) {
                return
            }
            val builder = AlertDialog.Builder(act)
                    .setMessage("很抱歉，您的登录信息已过期，建议您重新登录")
                    .setPositiveButton("重新登录") { _, _ ->
                        ServiceFactory.getInstance().accountManager.logout()

                        act.gotoLaunch()
                    }
                    .setNegativeButton("再次尝试", null)
                    .setOnDismissListener(DialogInterface.OnDismissListener { dialog = null })

            dialog = builder.create()

            // If show throws, the field is reset so a later call can try again.
            try {
                dialog?.show()
            } catch (e: Exception) {
                dialog = null
                Log.e(TAG, "show", e)
            }
        }
    }
}
