/*
 * Declares the server calls for Retrofit: each method becomes one HTTP POST, and its reply is
 * parsed into a BaseResponse holding the typed data. Most calls are form-encoded, with every map
 * entry sent as one field; uploadContact sends a ready-made body and uploadImg a multipart part,
 * both with the token in the query string. Each method returns a cold Observable, so nothing is
 * sent until it is subscribed, and each new subscription sends the request again. The models in
 * this package get the service from ApiManager and compose each Observable with
 * TransformerFactory.create().
 */
package com.obdavex.redpacket.mvp

import com.obdavex.redpacket.mvp.model.bean.response.AddBankCardResponse
import com.obdavex.redpacket.mvp.model.bean.response.AgentDepositBeforeInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.AgentDepositResponse
import com.obdavex.redpacket.mvp.model.bean.response.AgentReportResponse
import com.obdavex.redpacket.mvp.model.bean.response.AgentResponse
import com.obdavex.redpacket.mvp.model.bean.response.ApplyAgentResponse
import com.obdavex.redpacket.mvp.model.bean.response.BankCardResponse
import com.obdavex.redpacket.mvp.model.bean.response.BannerAdvResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.BillCategoryResponse
import com.obdavex.redpacket.mvp.model.bean.response.BillRecordResponse
import com.obdavex.redpacket.mvp.model.bean.response.CahOutInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.CashOutResponse
import com.obdavex.redpacket.mvp.model.bean.response.CheckUpdateResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.ConfigInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.DepositDetailResponse
import com.obdavex.redpacket.mvp.model.bean.response.DepositRecordResponse
import com.obdavex.redpacket.mvp.model.bean.response.GameListResponse
import com.obdavex.redpacket.mvp.model.bean.response.GameRoomResponse
import com.obdavex.redpacket.mvp.model.bean.response.GroupMemberResponse
import com.obdavex.redpacket.mvp.model.bean.response.GroupResponse
import com.obdavex.redpacket.mvp.model.bean.response.LoginResponse
import com.obdavex.redpacket.mvp.model.bean.response.ModifyInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.NextPlayerResponse
import com.obdavex.redpacket.mvp.model.bean.response.OssUploadResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformBankResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformNoticeResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketRecordResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketTitleResponse
import com.obdavex.redpacket.mvp.model.bean.response.RegisterResponse
import com.obdavex.redpacket.mvp.model.bean.response.ResetPsdResponse
import com.obdavex.redpacket.mvp.model.bean.response.RewardResponse
import com.obdavex.redpacket.mvp.model.bean.response.RobRedPacketLog
import com.obdavex.redpacket.mvp.model.bean.response.RobRedPacketResponse
import com.obdavex.redpacket.mvp.model.bean.response.RoomResponse
import com.obdavex.redpacket.mvp.model.bean.response.ServiceAddressResponse
import com.obdavex.redpacket.mvp.model.bean.response.ShareMoneyListResponse
import com.obdavex.redpacket.mvp.model.bean.response.ThirdPayDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineDepositResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineVerifyResponse
import com.obdavex.redpacket.mvp.model.bean.response.UploadContactList
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyCodeResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyRegisterResponse
import com.obdavex.redpacket.mvp.model.bean.response.WebPageResponse
import com.obdavex.redpacket.mvp.model.bean.response.WithdrawDetailResponse
import com.obdavex.redpacket.mvp.model.bean.response.WithdrawRecordResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url
import java.io.Serializable

/**
 * The server's endpoints. Every call takes the whole address, the line address plus "api/...".
 */
interface ApiService {
    @FormUrlEncoded
    @POST
    fun addBankCard(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<AddBankCardResponse>>

    /**
     * Data is one AgentDepositResponse; the field names are the map keys exactly as the caller
     * writes them.
     */
    @FormUrlEncoded
    @POST
    fun agentDeposit(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<AgentDepositResponse>>

    /**
     * Has its own reply type, apart from agentDeposit's, so either reply can change fields without
     * touching the other's parsing.
     */
    @FormUrlEncoded
    @POST
    fun agentDepositBeforeInfo(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<AgentDepositBeforeInfoResponse>>

    /**
     * Retrofit percent-encodes both keys and values here, since encoded is left false, so callers
     * pass raw text.
     */
    @FormUrlEncoded
    @POST
    fun applyAgent(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ApplyAgentResponse>>

    /**
     * Data is one CashOutResponse; because the Observable is cold, every subscription posts the
     * form once more.
     */
    @FormUrlEncoded
    @POST
    fun cashOut(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CashOutResponse>>

    /**
     * The only call whose reply is UnderLineVerifyResponse.
     */
    @FormUrlEncoded
    @POST
    fun checkRechargeOrder(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<UnderLineVerifyResponse>>

    /**
     * As a POST, its reply is never stored by OkHttp's HTTP cache, which keeps only GET replies,
     * so each check reaches the server.
     */
    @FormUrlEncoded
    @POST
    fun checkUpdate(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CheckUpdateResponse>>

    /**
     * Data is a bare ArrayList of AgentResponse, not wrapped in CommonDataResponse as the group,
     * room and record lists are.
     */
    @FormUrlEncoded
    @POST
    fun getAgentList(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ArrayList<AgentResponse>>>

    /**
     * One AgentReportResponse object rather than a list.
     */
    @FormUrlEncoded
    @POST
    fun getAgentReport(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<AgentReportResponse>>

    /**
     * A bare ArrayList of BankCardResponse, the same flat shape as getAgentList.
     */
    @FormUrlEncoded
    @POST
    fun getBankCardList(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ArrayList<BankCardResponse>>>

    /**
     * Also a bare ArrayList, here of BannerAdvResponse.
     */
    @FormUrlEncoded
    @POST
    fun getBannerAdv(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ArrayList<BannerAdvResponse>>>

    @FormUrlEncoded
    @POST
    fun getBillCategory(@Url url: String, @FieldMap map: HashMap<String, Serializable>): Observable<BaseResponse<List<BillCategoryResponse>>>

    /**
     * Data is one BillRecordResponse object, not the CommonDataResponse list shape.
     */
    @FormUrlEncoded
    @POST
    fun getBillRecord(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<BillRecordResponse>>

    /**
     * One CahOutInfoResponse object.
     */
    @FormUrlEncoded
    @POST
    fun getCahOutInfo(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CahOutInfoResponse>>

    /**
     * One ConfigInfoResponse object.
     */
    @FormUrlEncoded
    @POST
    fun getConfigInfo(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ConfigInfoResponse>>

    /**
     * One DepositDetailResponse, while getDepositRecord below returns the list form.
     */
    @FormUrlEncoded
    @POST
    fun getDepositDetail(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<DepositDetailResponse>>

    /**
     * Data is a CommonDataResponse around an ArrayList, the two-level shape shared by the game,
     * group, member, reward, rob, room, share-money and withdraw lists.
     */
    @FormUrlEncoded
    @POST
    fun getDepositRecord(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<DepositRecordResponse>>>>

    /**
     * ArrayList of GameListResponse inside CommonDataResponse.
     */
    @FormUrlEncoded
    @POST
    fun getGameList(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<GameListResponse>>>>

    /**
     * One GameRoomResponse, unlike getRoomList's list of RoomResponse.
     */
    @FormUrlEncoded
    @POST
    fun getGameRoom(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<GameRoomResponse>>

    /**
     * Data is a List of PlatformNoticeResponse, while getPlatformNotice returns one;
     * GlobalNoticeContract.View.onSuccess takes this reply type whole.
     */
    @FormUrlEncoded
    @POST
    fun getGlobalNotice(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<List<PlatformNoticeResponse>>>

    /**
     * ArrayList of GroupResponse inside CommonDataResponse.
     */
    @FormUrlEncoded
    @POST
    fun getGroupList(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<GroupResponse>>>>

    /**
     * ArrayList of GroupMemberResponse inside CommonDataResponse.
     */
    @FormUrlEncoded
    @POST
    fun getGroupMember(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<GroupMemberResponse>>>>

    @FormUrlEncoded
    @POST
    fun getNextPlayer(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable?>): Observable<BaseResponse<NextPlayerResponse>>

    /**
     * One WithdrawDetailResponse object.
     */
    @FormUrlEncoded
    @POST
    fun getWithdrawDetail(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<WithdrawDetailResponse>>

    /**
     * Bare ArrayList of PlatformBankResponse; PlatformBankModel calls it.
     */
    @FormUrlEncoded
    @POST
    fun getPlatformBanks(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ArrayList<PlatformBankResponse>>>

    /**
     * One PlatformNoticeResponse; PlatformNoticeModel calls it.
     */
    @FormUrlEncoded
    @POST
    fun getPlatformNotice(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<PlatformNoticeResponse>>

    /**
     * Reply type is RedPacketResponse; RedPacketBeforeInfoModel calls it.
     */
    @FormUrlEncoded
    @POST
    fun getRedPacketBeforeInfo(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<RedPacketResponse>>

    /**
     * Reply type is RedPacketTitleResponse; RedPacketTitleModel calls it as getRedPacketTitle.
     */
    @FormUrlEncoded
    @POST
    fun getRedPacketInfo(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<RedPacketTitleResponse>>

    /**
     * One RedPacketRecordResponse object, not a CommonDataResponse list; RedPacketRecordModel
     * calls it.
     */
    @FormUrlEncoded
    @POST
    fun getRedPacketRecordList(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<RedPacketRecordResponse>>

    /**
     * ArrayList of RewardResponse inside CommonDataResponse; RewardListModel calls it.
     */
    @FormUrlEncoded
    @POST
    fun getRewardList(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<RewardResponse>>>>

    /**
     * ArrayList of RobRedPacketLog inside CommonDataResponse; RedPacketDetailModel calls it for a
     * packet's detail.
     */
    @FormUrlEncoded
    @POST
    fun getRobList(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<RobRedPacketLog>>>>

    /**
     * ArrayList of RoomResponse inside CommonDataResponse.
     */
    @FormUrlEncoded
    @POST
    fun getRoomList(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<RoomResponse>>>>

    /**
     * One ServiceAddressResponse object.
     */
    @FormUrlEncoded
    @POST
    fun getServiceAddress(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ServiceAddressResponse>>

    /**
     * ArrayList of ShareMoneyListResponse inside CommonDataResponse.
     */
    @FormUrlEncoded
    @POST
    fun getShareMoneyList(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<ShareMoneyListResponse>>>>

    /**
     * One ThirdPayDataResponse object.
     */
    @FormUrlEncoded
    @POST
    fun getThirdPay(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ThirdPayDataResponse>>

    /**
     * Takes only the token, sent as the single form field named token, instead of a map.
     */
    @FormUrlEncoded
    @POST
    fun getUserInfo(@Url url: String, @Field("token") token: String): Observable<BaseResponse<UserInfoResponse>>

    /**
     * One VerifyCodeResponse object.
     */
    @FormUrlEncoded
    @POST
    fun getVerifyCode(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<VerifyCodeResponse>>

    /**
     * One WebPageResponse object.
     */
    @FormUrlEncoded
    @POST
    fun getWebPage(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<WebPageResponse>>

    /**
     * ArrayList of WithdrawRecordResponse inside CommonDataResponse.
     */
    @FormUrlEncoded
    @POST
    fun getWithdrawRecord(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<WithdrawRecordResponse>>>>

    /**
     * One LoginResponse object.
     */
    @FormUrlEncoded
    @POST
    fun login(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<LoginResponse>>

    /**
     * Data is a plain String; RedPacketApplication.logout is separate and only closes the open
     * screens.
     */
    @FormUrlEncoded
    @POST
    fun logout(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<String>>

    /**
     * One ModifyInfoResponse object.
     */
    @FormUrlEncoded
    @POST
    fun modifyInfo(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ModifyInfoResponse>>

    /**
     * One RegisterResponse; RegisterModel calls it.
     */
    @FormUrlEncoded
    @POST
    fun register(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<RegisterResponse>>

    /**
     * Shares ResetPsdResponse with setPayPassword; ResetPsdModel calls it.
     */
    @FormUrlEncoded
    @POST
    fun resetPsd(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ResetPsdResponse>>

    /**
     * One RobRedPacketResponse object.
     */
    @FormUrlEncoded
    @POST
    fun robRedPacket(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<RobRedPacketResponse>>

    /**
     * Data is declared String?, so callers must allow for a null value.
     */
    @FormUrlEncoded
    @POST
    fun sendRedPacket(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<String?>>

    /**
     * Reuses ResetPsdResponse as its reply type.
     */
    @FormUrlEncoded
    @POST
    fun setPayPassword(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<ResetPsdResponse>>

    /**
     * One UnderLineDepositResponse object.
     */
    @FormUrlEncoded
    @POST
    fun underLineDeposit(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<UnderLineDepositResponse>>

    /**
     * Not form-encoded: the body goes out as the caller built it, content type included, with the
     * token in the query string; data is a list of UploadContactList.
     */
    @POST
    fun uploadContact(@Url url: String, @Query("token") token: String, @Body body: RequestBody): Observable<BaseResponse<ArrayList<UploadContactList>>>

    @Multipart
    @POST
    fun uploadImg(@Url url: String, @Query("token") token: String, @Part file: MultipartBody.Part): Observable<BaseResponse<OssUploadResponse>>

    /**
     * One VerifyRegisterResponse object.
     */
    @FormUrlEncoded
    @POST
    fun verifyRegister(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Serializable>): Observable<BaseResponse<VerifyRegisterResponse>>
}
