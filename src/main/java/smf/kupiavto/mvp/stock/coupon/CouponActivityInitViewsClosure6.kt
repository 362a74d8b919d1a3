package smf.kupiavto.mvp.stock.coupon

import android.webkit.WebChromeClient

class CouponActivityInitViewsClosure6 internal constructor() : WebChromeClient()
