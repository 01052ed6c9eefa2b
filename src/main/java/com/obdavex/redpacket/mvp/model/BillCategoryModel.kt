/*
 * Fetches bill categories from the API service as a BaseResponse holding a List of
 * BillCategoryResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.BillCategoryResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class BillCategoryModel {
    /**
     * Unlike the other models here, the parameter is typed HashMap, so a caller holding a plain
     * Map must convert it first.
     */
    fun requestBillCategory(url: String, map: HashMap<String, Serializable>): Observable<BaseResponse<List<BillCategoryResponse>>> {
        return ApiManager.getService().getBillCategory(url, map).compose(TransformerFactory.create())
    }
}
