package smf.kupiavto.mvp.sn.views.home.videoPlay

/**
 * Stored in TimelineItem.type and, together with id, defines item equality.
 */
enum class TimelineItemType {
    MAIN_FEED_PROFILE,
    PROFILE,
    ONLY_MEDIA, // TimelineItem with only media
    FEED_POST,
    SUGGEST,
    BANNER
}
