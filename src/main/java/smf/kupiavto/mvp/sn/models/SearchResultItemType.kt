package smf.kupiavto.mvp.sn.models

/**
 * SearchResultItem defaults to TEXT. BRAND, MODEL and GENERATION are search branches.
 */
enum class SearchResultItemType {
    FEED_POST,
    POSTS,
    PARTS,
    SECTION,
    WEBLINK,
    USERS,
    HASHTAGS,
    COMPANIES,
    TEXT,
    NEWS,
    BRAND,       // веточка поиска по Бренду
    MODEL,       // веточка поиска по Модели
    GENERATION   // веточка поиска по Поколению
}
