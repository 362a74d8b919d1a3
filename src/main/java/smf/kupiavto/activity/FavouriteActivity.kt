package smf.kupiavto.activity

/** Избранные объявления: те же «Мои объявления» со списком избранного (myFavorites). */
class FavouriteActivity : MyAds() {
    override val isFavourite = true
}
