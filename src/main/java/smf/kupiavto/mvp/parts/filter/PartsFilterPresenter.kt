package smf.kupiavto.mvp.parts.filter

import smf.kupiavto.mvp.post.filter.FilterPresenter

// Фильтр запчастей: те же параметры из полей фильтра, что у объявлений, и число найденных запчастей (parts_list)
class PartsFilterPresenter : FilterPresenter("parts_list")
