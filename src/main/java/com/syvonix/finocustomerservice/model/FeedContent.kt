package com.syvonix.finocustomerservice.model

data class FeedContent(
        val id: String, // id
        val type: String, // 消息类型，REPRINT转发，INDUSTRY行业，LONG长文，TIMELINE时间机
        val title: String?, // 消息标题
        val text: String?, // 消息文字
        val referNo: Int, // 转发或引用次数
        val contents: List<FeedContentDetail>, // 消息具体内容
        val version: Int, // 消息版本号
        val auditTime: Long?, // 审核时间
        val updateAt: Long // 更新时间
) {
    /**
     * type is a plain String, so values outside these constants are not rejected.
     */
    companion object {
        const val REPRINT = "REPRINT" // 转发
        const val INDUSTRY = "INDUSTRY" // 行业
        const val LONG = "LONG" // 长文
        const val TIMELINE = "TIMELINE" // 时间机
    }
}
