package smf.kupiavto.mvp.sn.models

/**
 * Marks which of the three profile kinds a profile belongs to.
 */
enum class ProfileType {
    PERSONAL,   //профиль обычного пользователя
    BUSINESS,   //профиль Бизнес пользователя
    GUEST       //профиль гостя
}
