/*
 * Shows a splash screen while it fetches the system config from ServerConfig.getBaseUrl(), then
 * chooses which server line the app will use. If the config lists no lines, it fills the progress
 * bar and moves on at once. Otherwise it pings every line on a background thread, advances the bar
 * after each ping and stores the fastest line's ip under the base-address key before it moves on.
 * If a push-service address is present, that address is stored and a websocket with a 30-second
 * heartbeat is started.
 */
package com.obdavex.redpacket.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseActivity
import com.obdavex.redpacket.bean.PingNetBean
import com.obdavex.redpacket.mvp.contract.ConfigInfoContract
import com.obdavex.redpacket.mvp.contract.SystemLineView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ConfigInfoResponse
import com.obdavex.redpacket.mvp.presenter.ConfigInfoPresenter
import com.obdavex.redpacket.mvp.presenter.SystemLinePresenter
import com.obdavex.redpacket.ui.fragment.LoginTwoFragment
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PingNetUtil
import com.obdavex.redpacket.utils.PreferenceUtils
import kotlinx.android.synthetic.main.activity_splash.*
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import java.util.concurrent.TimeUnit

class SplashActivity: BaseActivity(), SystemLineView, ConfigInfoContract.View {
    private val systemLinePresenter: SystemLinePresenter by lazy {
        SystemLinePresenter()
    }     //检测线路
    private val configInfoPresenter: ConfigInfoPresenter by lazy {
        ConfigInfoPresenter()
    }
    private val pingResults = ArrayList<PingNetBean>()
    /**
     * A value from 1 to 100 inclusive, used as the bar's starting point while lines are pinged.
     */
    private val randomProgress: Int = Random().nextInt(100) + 1

    init {
        systemLinePresenter.attachView(this)
        configInfoPresenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both addresses are reset to their defaults on every launch, so a line chosen on an
        // earlier run is replaced until pinging picks a new one.
        PreferenceUtils.put(mActivity, "key_preference_line_on_address", ServerConfig.getBaseUrl())
        PreferenceUtils.put(mActivity, "key_preference_socket_line_on_address", ServerConfig.getSocketUrl())
        setContentView(R.layout.activity_splash);

        // This reads back the value stored just above, so the config request goes to
        // ServerConfig.getBaseUrl().
        val baseUrl = PreferenceUtils.get(RedPacketApplication.Companion.context, "key_preference_line_on_address", ServerConfig.getBaseUrl())
        val map = HashMap<String, String>()
        map["token"] = RedPacketApplication.context.getUserToken()
        configInfoPresenter.requestConfigInfo(baseUrl.toString() + "api/getSysConfig", map)
    }

    override fun detachView() {
    }

    override fun showLoading() {
    }

    /**
     * The push-service check below also runs after finish() in the empty-lines branch, so the
     * socket can start even when navigation has already begun.
     */
    override fun onSuccess(baseResponse: BaseResponse<ConfigInfoResponse>) {
        val configInfoResponse = baseResponse.data

        //systemLine 如果线路数组小于等于0 直接通过
        if (configInfoResponse.systemLine.isEmpty()) {
            progress_bar.progress = 100
            // A stored token leads to MainActivity, and no token leads to LoginTwoFragment.
            if(mActivity.hasUserToken()){
                startActivity(Intent(mActivity, MainActivity::class.java))
            }else{
                mActivity.startFragmentActivity("",LoginTwoFragment::class.java)
            }
            finish()
        } else {
            progress_bar.progress = randomProgress //从1到100
            pingLines(configInfoResponse.systemLine)
        }
        //获取socket地址
        if(!TextUtils.isEmpty(configInfoResponse.pushService)){
            PreferenceUtils.put(mActivity, "key_preference_socket_line_on_address",configInfoResponse.pushService) //socket
            startSocket()
        }
    }

    /**
     * A failed config request shows only a toast, so the app does not move past this screen.
     */
    override fun onFailure(errorMsg: String, code: Int) {
        showToast(errorMsg)
    }

    override fun onError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onDestroy() {
        super.onDestroy()
        systemLinePresenter.detachView()
        configInfoPresenter.detachView()
    }

    private fun pingLines(lines: ArrayList<String>) {
        Thread(Runnable {
            for (line in lines) {
                val pingResult = PingNetUtil.ping(PingNetBean(line, 1, 1, StringBuffer()))
                pingResults.add(pingResult)
                // Fills the range left above randomProgress in equal integer steps, for example
                // randomProgress 40 and 3 lines give 60, 80, 100.
                progress_bar.setProgress(randomProgress + pingResults.size * (100 - randomProgress) / lines.size) //从1到100
            }

            // Posting through a view runs the choice and the navigation on the main thread.
            splash_title_iv.post {
                val pingBean = pingResults
                    .minBy { it.pingTime!!.toFloat() }
                pingBean?.let {
                    // This ip replaces the default stored in onCreate, and other screens read this
                    // key as their base address.
                    PreferenceUtils.put(mActivity, "key_preference_line_on_address", it.ip!!)
                    if(mActivity.hasUserToken()){
                        startActivity(Intent(mActivity, MainActivity::class.java))
                    }else{
                        mActivity.startFragmentActivity("",LoginTwoFragment::class.java)
                    }
                    finish()
                }
            }
        }).start()
    }

    private fun startSocket(){
        val setting= com.zhangke.websocket.WebSocketSetting()
        // This key was overwritten with pushService just before this call, so that address takes
        // precedence over ServerConfig.getSocketUrl().
        setting.setConnectUrl(PreferenceUtils.get(this, "key_preference_socket_line_on_address", ServerConfig.getSocketUrl()).toString())
        // Fifteen seconds, written in milliseconds.
        setting.setConnectTimeout(1000 * 15)
        setting.setConnectionLostTimeout(10)
        setting.setReconnectFrequency(10)
        setting.setReconnectWithNetworkChanged(true)
        com.zhangke.websocket.WebSocketHandler.init(setting).start()
        //                  每次间隔秒数
        io.reactivex.Flowable.interval(30L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(LiveHeartbeatConsumer())
        // Works together with setReconnectWithNetworkChanged(true) above.
        com.zhangke.websocket.WebSocketHandler.registerNetworkChangedReceiver(this)
    }

    /**
     * Sends the JSON object {"act":"live"} through the default websocket handler and ignores the
     * tick number.
     */
    class LiveHeartbeatConsumer : io.reactivex.functions.Consumer<Long> {
        override fun accept(tick: Long) {
            val heartbeat= JSONObject()
            heartbeat.put("act","live")
            com.zhangke.websocket.WebSocketHandler.getDefault().send(heartbeat.toString())
        }
    }
}
