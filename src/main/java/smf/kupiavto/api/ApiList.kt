package smf.kupiavto.api

/**
 * Status titles of the user's own posts, parts and services, by the status the backend sends.
 */
object ApiList {
    const val STATUS_0 = "Опубликовано"
    const val STATUS_1 = "Завершено"
    const val STATUS_2 = "На модерации"
    const val STATUS_3 = "Отклонено"
    const val STATUS_4 = "Истёк срок"
    const val STATUS_5 = "Продано"
}
