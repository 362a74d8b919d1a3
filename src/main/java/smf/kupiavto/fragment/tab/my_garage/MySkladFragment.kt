package smf.kupiavto.fragment.tab.my_garage

import android.os.Bundle
import smf.kupiavto.fragment.adsTabs.MyPartsFragment

// «Склад» в гараже — мои запчасти (MyPartsFragment со списком моих, не избранных запчастей)
class MySkladFragment : MyPartsFragment() {
    init {
        arguments = Bundle()
    }
}
