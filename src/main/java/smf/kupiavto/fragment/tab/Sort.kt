package smf.kupiavto.fragment.tab

/**
 * MILEAGE and PRICE_YEAR have no separate ascending and descending variants.
 */
enum class Sort {
    PRICE_DESC, // по убыванию цены
    PRICE_ASC, // по возрастанию цены
    YEAR_DESC, // по убыванию года
    YEAR_ASC, // по возрастанию года
    DATE_DESC, // по убыванию даты публикации
    DATE_ASC, // по возрастанию даты публикации
    MILEAGE, // по пробегу
    PRICE_YEAR // по цене/году
}
