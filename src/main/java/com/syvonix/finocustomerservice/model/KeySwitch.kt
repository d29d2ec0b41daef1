/*
 * Immutable bundle of nineteen boolean feature switches with no logic, so callers decide what each
 * flag enables.
 */
package com.syvonix.finocustomerservice.model

/**
 * Generated equals compares every flag, so two instances match only when all nineteen agree.
 */
data class KeySwitch(
    val isContentDispatch: Boolean,
    val isViewpointManager: Boolean,
    val isActivityManager: Boolean,
    val isProductManager: Boolean,
    val isViewHistory: Boolean,
    val isVisitorList: Boolean,
    val isShareTrace: Boolean,
    val isFissionRadar: Boolean,
    val isMarketPoster: Boolean,
    val isFan: Boolean,
    val isKnowledgeBase: Boolean,
    val isWorkCircle: Boolean,
    val isDataOverview: Boolean,
    val isMyClue: Boolean,
    val isExclusivePoster: Boolean,
    val isVirtualTeam: Boolean,
    val isForwardAssist: Boolean,
    val isShareDisk: Boolean,
    val isNetdisk: Boolean
)
