/*
 * Fetches, stores and shows a privacy consent dialog whose text can change on the server.
 * requestSyncTime runs doSyncTime on an executor, which reads the latest privacy version.
 * comparePrivacyVersion compares it with the stored version, or with the build timestamp in
 * seconds when none is stored, and on a newer version fetchPrivacyPopText saves the new content
 * and version to TokenPrefs and to privacyPopData. showPrivacyPopIfNeeded later parses that
 * content and posts the dialog to the main thread. Agreeing clears the content; disagreeing also
 * records non-agreement on PrivacyPopHelper and ends the process.
 */
package app.privacy

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.common.CommonParams
import app.common.TokenPrefs
import cn.velverio.component.log.FtLog
import task.Task
import task.TaskExecutor
import http.HttpHelper
import http.RequestMsg
import org.json.JSONException
import org.json.JSONObject
import app.core.AppContextHolder
import config.Statistics
import resources.BuildConfig
import resources.IdRes
import resources.LayoutRes
import resources.StringRes
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

/**
 * Holds the pending dialog, the activity that showed it, and the stored pop content. The content
 * is read from prefs in init and kept up to date by a fetch, so fetched content shows at the next
 * showPrivacyPopIfNeeded.
 */
object PrivacyPopHelper2 {

    /**
     * Weak so the helper never keeps a closed dialog alive; clearPrivacyPopData drops it so the
     * next content builds a new one.
     */
    private var dialogRef: WeakReference<Dialog>? = null
    /**
     * Kept to tell whether a reshow targets the same activity and to finish that activity in
     * exitApp.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null
    /**
     * JSON text of the server's "data" object; null or the sentinel from clearPrivacyPopData means
     * nothing to show.
     */
    private var privacyPopData: String? = null// 隐私弹窗内容

    /**
     * Runs on first access of the object, so content saved by an earlier process is shown without
     * a new fetch.
     */
    init {
        privacyPopData = TokenPrefs.getString(PrivacyPopConst.K_PRIVACY_POP_DATA)
        FtLog.i("PrivacyPopHelper", "privacyPopData:$privacyPopData")
    }


    /***
     * 比较上次记录的隐私版本号与隐私最新的版本号，如果有更新，拉取新的隐私弹窗内容
     * @param curVersion Long, 当前版本号，默认值-1
     * @param latestVersion Long，隐私最新的版本号，为0时不比较
     */
    private fun comparePrivacyVersion(curVersion: Long, latestVersion: Long) {
        FtLog.d(
            "PrivacyPopHelper",
            "curVersion" + curVersion + " latestVersion:" + latestVersion
        )
        // Zero means the server gave no version; doSyncTime already passes only positive values.
        if (latestVersion == 0L) {
            return
        }
        var localVersion: Long
        //没有记录版本号时，容错处理，使用代码编译的时间
        if (curVersion <= 0L) {
            try {
                localVersion = BuildConfig::class.java.getField("BUILD_TIMESTAMP").get(BuildConfig::class.java) as Long
                FtLog.i(
                    "PrivacyPopHelper",
                    "comparePrivacyVersion -> localVersion:$localVersion"
                )
            } catch (e: Exception) {
                FtLog.i("PrivacyPopHelper", "comparePrivacyVersion error, e:" + e.message)
                return
            }
            if (localVersion == 0L) {
                FtLog.i("PrivacyPopHelper", "comparePrivacyVersion BuildConfig time is empty")
                return
            }
        }else {
            // Zero here marks that the stored curVersion is used below instead of the build time.
            localVersion = 0L
        }
        try {
            // The build time is in milliseconds and becomes seconds, e.g. 5,000,000 ms becomes
            // 5,000; with latestVersion 5,200 the fetch runs, with 5,000 it does not.
            if (localVersion > 0L) {
                localVersion /= 1000//编译时间为毫秒
            } else {
                localVersion = curVersion
            }
            FtLog.i(
                "PrivacyPopHelper",
                "privacy version update, fetch latest privacy pop, curVersion:" + localVersion + ", latestVersion:" + latestVersion
            )
            if (latestVersion > localVersion) {
                // Runs synchronously on the same executor thread, so doSyncTime returns only after
                // the content fetch finishes.
                fetchPrivacyPopText(latestVersion, localVersion)
            }
        } catch (e: Exception) {
            FtLog.e("PrivacyPopHelper", "comparePrivacyVersion error -> $e")
        }
    }

    private fun exitApp() {
        // Finishes the remembered activity, then ends the whole process with status 0.
        activityRef?.get()?.finish()
        exitProcess(0)
    }

    @JvmStatic
    fun requestSyncTime() {
        TaskExecutor.getInstance().submit { input: Task.Context? -> doSyncTime(input) }
    }

    /**
     * Runs on the executor thread because requestSync blocks. It returns Unit when a body arrived
     * and null otherwise.
     */
    private fun doSyncTime(task: Task.Context?): Unit? {
        val requestMsg = RequestMsg()
        requestMsg.uri = RequestMsg.createUri(
            Statistics.privacySyncTimeUrl,
            CommonParams.getCommonParams()
        )
        requestMsg.headers = CommonParams.getHeaders()
        val result = HttpHelper.getInstance().requestSync(requestMsg)
        if (result != null && result.body != null) {
            FtLog.i("PrivacyPopHelper", result.body.toString())
            try {
                val json =  JSONObject(result.body.toString())
                // optInt returns 0 when "code" is absent, so a body without it is handled like a
                // success.
                val code: Int = json.optInt("code")
                if (code == 0) {
                    // A missing "data" gives an empty object, so "other" reads as 0 and no
                    // comparison is made.
                    val data = json.optJSONObject("data") ?: JSONObject()
                    val latestVersion = data.optLong("other")
                    if (latestVersion > 0) {
                        // A null from prefs becomes -1, which sends comparePrivacyVersion to the
                        // build-time fallback.
                        var curVersion = TokenPrefs.getLong(PrivacyPopConst.K_CUR_VERSION)
                        if (curVersion == null) {
                            curVersion = -1
                        }
                        comparePrivacyVersion(curVersion, latestVersion)
                    }
                }
            } catch (e: JSONException) {
                // A body that is not JSON is only logged; the method still returns Unit because a
                // body arrived.
                FtLog.i(
                    "PrivacyPopHelper",
                    "requestSyncTime --> JSONException RESULT: " + result.body
                )
                e.printStackTrace()
            }
            return Unit
        }
        return null
    }

    private fun onAgreeClick() {
        FtLog.i("PrivacyPopHelper", "privacy pop click agree")
        clearPrivacyPopData()
    }

    private fun onDisagreeClick() {
        FtLog.i("PrivacyPopHelper", "privacy pop click disagree")
        // Records the refusal before the content is cleared and the process exits.
        PrivacyPopHelper.INSTANCE.setAgreed(false)
        clearPrivacyPopData()
        exitApp()
    }

    private fun handleFetchPopContentFail(version: Long, reason: String) {
        FtLog.i("PrivacyPopHelper", "handleFetchPopContentFail e:$reason")
        // Stores the version that was compared, not the latest one, so a later sync retries the
        // fetch. For example, a build-time fallback of 5,000 is saved and skips the reflection
        // next time.
        TokenPrefs.putLong(PrivacyPopConst.K_CUR_VERSION, version)
    }

    private fun handleFetchPopContentSuccess(json: JSONObject, version: Long) {
        FtLog.i("PrivacyPopHelper", "handleFetchPopContentSuccess")
        // Saving the latest version first means an equal version from a later sync triggers no new
        // fetch.
        TokenPrefs.putLong(PrivacyPopConst.K_CUR_VERSION, version)
        TokenPrefs.putString(PrivacyPopConst.K_PRIVACY_POP_DATA, json.toString())
        privacyPopData = json.toString()
    }

    private fun hasPrivacyPopData(data: String?): Boolean {
        // The sentinel written on answer counts as no data, as does null or an empty string.
        return !TextUtils.isEmpty(data) && "privacy_date_null" != data
    }

    private fun fetchPrivacyPopText(latestVersion: Long, curVersion: Long) {
        FtLog.i("PrivacyPopHelper", "fetch privacy pop text")
        val requestMsg = RequestMsg()
        requestMsg.uri = RequestMsg.createUri(
            Statistics.privacyPopTextUrl,
            CommonParams.getCommonParams()
        )
        requestMsg.headers = CommonParams.getHeaders()
        val result = HttpHelper.getInstance().requestSync(requestMsg)
        // A null result stores nothing, so the next sync repeats the comparison and fetch.
        if (result != null) {
            val code = result.code
            if (code != 200) {
                handleFetchPopContentFail(curVersion, "code:$code")
                return
            }
            val responseMsg = result.body
            if (responseMsg != null) {
                FtLog.i("PrivacyPopHelper", result.body.toString())
                try {
                    val json = JSONObject(result.body.toString())
                    // A non-zero code, a missing "data" or a JSON error stores neither content nor
                    // version, so the same version is fetched again on a later sync.
                    if (json.optInt("code") == 0) {
                        val data: JSONObject? = json.optJSONObject("data")
                        if (data != null) {
                            handleFetchPopContentSuccess(data, latestVersion)
                        }
                    }
                } catch (e: JSONException) {
                    FtLog.i(
                        "PrivacyPopHelper",
                        "requestSyncTime --> JSONException RESULT: " + result.body
                    )
                    e.printStackTrace()
                }

            } else {
                handleFetchPopContentFail(curVersion, "result is null")
                return
            }
        }
    }


    @SuppressLint("InflateParams")
    private fun showPrivacyPop(activity: FragmentActivity, content: PopContent) {
        val lastActivity = activityRef?.get()
        activityRef = WeakReference(activity)
        // Reuses an unanswered dialog of this same activity while it is still referenced. Once it
        // is answered or collected, or the activity is a new one (e.g. after a rotation), a new
        // one is built.
        val dialog = dialogRef?.get()?.takeIf { lastActivity === activity }
        if (dialog != null) {
            FtLog.i("PrivacyPopHelper", "pop has shown, reshow")
            dialog.show()
        } else {
            FtLog.i("PrivacyPopHelper", "pop has not show, create and show")
            // If the layout or its TextView is missing, the dialog still shows its title and
            // buttons.
            val layout: View? = View.inflate(activity, LayoutRes.privacyPopLayout, null)
            var textView: TextView? = null
            if (layout != null) {
                textView = layout.findViewById<View>(IdRes.privacyPopContent) as TextView?
            }
            if (textView != null) {
                // Renders the content as HTML; the LinkMovementMethod below makes its links
                // clickable.
                textView.text = Html.fromHtml(content.content ?: "")
            }
            textView?.movementMethod = LinkMovementMethod.getInstance()
            val builder = AlertDialog.Builder(activity)
            val dialogNew: Dialog = builder.setTitle(content.title ?: "")
                .setView(layout)
                .setPositiveButton(
                    StringRes.privacyAgree
                ) { di, i -> onPositiveClick(di, i) }
                .setNegativeButton(
                    StringRes.privacyDisagree,
                    DialogInterface.OnClickListener { di, i ->  onNegativeClick(di, i) })
                .setCancelable(false)
                .create()
            dialogNew.setCanceledOnTouchOutside(false)
            FtLog.i("PrivacyPopHelper", "show privacy pop")
            // Only a weak reference is kept; the showing dialog stays reachable through its
            // window.
            dialogRef = WeakReference(dialogNew)
            dialogRef?.get()?.show()
        }

    }

    private fun onPositiveClick(di: DialogInterface,i:Int) {
        // Dismissing first closes the dialog before onNegativeClick's path ends the process.
        di.dismiss()
        onAgreeClick()
    }

    private fun onNegativeClick(di: DialogInterface,i:Int) {
        di.dismiss()
        onDisagreeClick()
    }

    fun clearPrivacyPopData() {
        // Writes the sentinel instead of removing the key, so the answered content is never shown
        // again, and lets go of the answered dialog, so newer content builds its own.
        TokenPrefs.putString(PrivacyPopConst.K_PRIVACY_POP_DATA, "privacy_date_null")
        privacyPopData = null
        dialogRef = null
    }

    fun showPrivacyPopIfNeeded(activity: FragmentActivity?) {
        if (activity == null) {
            return
        }
        // Fetched content appears only after this check sees it; answered content fails here.
        if (!hasPrivacyPopData(privacyPopData)) {
            return
        }
        val content: PopContent = PopContent.Companion.parse(privacyPopData ?: "")
        if (TextUtils.isEmpty(content.title) || TextUtils.isEmpty(content.content)) {
            FtLog.w("PrivacyPopHelper", "privacy pop text is empty!")
            return
        }
        // Runs before the dialog is posted, so it happens even if the activity is gone when the
        // post runs.
        PrivacyPopHelper.INSTANCE.setBoundEver(false)
        FtLog.i("PrivacyPopHelper", "show privacy pop , privacyPopData:$content")
        // Dialog creation and show run on the main thread; the lambda holds the activity strongly
        // until it runs.
        AppContextHolder.runOnMainThread { showPrivacyPop(activity, content) }
    }


}
