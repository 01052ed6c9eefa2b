/*
 * Immutable report record: one title followed by four pairs of title and content text.
 */
package com.obdavex.redpacket.bean

data class AgentReportBean(
        val title: String,
        val titleOne: String,
        val contentOne: String,
        val titleTwo: String,
        val contentTwo: String,
        val titleThree: String,
        val contentThree: String,
        val titleFour: String,
        val contentFour: String
)
