package com.obdavex.redpacket

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import org.litepal.LitePal

/**
 * Keeps the open activities so that a logout or an exit can finish them all.
 */
class RedPacketApplication : Application() {

    private val activities = ArrayList<Activity>()

    private var refWatcher: RefWatcher? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        LitePal.initialize(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        refWatcher = LeakCanary.install(this)
        // Every activity is kept, not only the BaseActivity ones that add themselves: the screens
        // hosted in BFragmentActivity close with the rest on a logout, an expired session or an exit.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = addActivity(activity)
            override fun onActivityDestroyed(activity: Activity) = removeActivity(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun addActivity(activity: Activity) {
        if (activity !in activities) activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAllActivities() {
        for (activity in ArrayList(activities)) {
            activity.finish()
        }
        activities.clear()
    }

    companion object {
        lateinit var context: Context
            private set

        lateinit var instance: RedPacketApplication
            private set

        fun getRefWatcher(context: Context): RefWatcher? {
            return (context.applicationContext as RedPacketApplication).refWatcher
        }

        /**
         * Closes every open screen; the callers clear the stored session and open the next one.
         */
        fun logout() {
            instance.finishAllActivities()
        }
    }
}
