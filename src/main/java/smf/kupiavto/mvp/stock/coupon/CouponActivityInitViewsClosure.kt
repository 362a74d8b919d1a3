/*
 * A plain WebChromeClient with no overrides, set on the coupon description WebView.
 */
package smf.kupiavto.mvp.stock.coupon

import android.webkit.WebChromeClient

class CouponActivityInitViewsClosure internal constructor() : WebChromeClient()
