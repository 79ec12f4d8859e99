/*
 * The ad settings are held as nullable strings that only getters expose, so each field reads null
 * until something fills it, and every caller must handle null.
 */
package com.soldenia.keyboardforiphone13.ComboAdsUtils.datamodel

/**
 * The ad settings stored in the database under the app's key. The database fills each field from
 * the JSON key of the same name.
 */
class AppAdAllData_Pojo {
    private var commanadstatus: String? = null
    private var admobadstatus: String? = null
    private var admobopenappadbetaid: String? = null
    private var qurekaurl: String? = null

    fun getCommanadstatus() = commanadstatus

    fun getAdmobadstatus() = admobadstatus

    fun getAdmobopenappadbetaid() = admobopenappadbetaid

    fun getQurekaurl() = qurekaurl
}
