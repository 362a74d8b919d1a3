/*
 * Shows the contract preview step of a wizard. The hosting activity looks up the page object by
 * key, the page's title goes into the layout's title view, and a web view loads the contract text
 * from a fixed web address. The lifecycle order matters: onAttach stores the activity as the
 * callbacks, onCreate uses them to resolve the page from the key in the arguments, and
 * onCreateView reads that page's title.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.previewContract

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks

import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class PreviewContractFragment : Fragment(), KaskoPageInterface {
    /**
     * Page key, read from the arguments in onCreate and passed to the callbacks to look up the
     * page.
     */
    private var mKey: String? = null
    private var model: KaskoWizardModel? = null
    private var listData: ArrayList<DataInfoModel> = arrayListOf()

    lateinit var adapter: DataInfoListAdapter
    private var mPage: PreviewContractPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var selectedPos =0

    /**
     * Throws ClassCastException unless the host activity implements PageFragmentCallbacks, so
     * onCreate can rely on mCallbacks being set.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onDetach() {
        super.onDetach()
        Log.i("kasko","fragment detached")
        // Cleared so the fragment keeps no reference to the activity it was detached from.
        mCallbacks = null
    }

    override fun onShow() {

    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_preview_contract, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<WebView>(R.id.webViewContractText).loadUrl("https://api.carmarket.example/legal/kasko-agreement")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The arguments are set only in create, so a fragment built another way has none and fails
        // here.
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PreviewContractPage
    }

    override fun validate() {

    }


    companion object {
        private val ARG_KEY = "preview_kasko_price"

        /**
         * Stores the page key in the arguments bundle and sets the wizard model directly on the
         * new instance.
         */
        fun create(key: String, model: KaskoWizardModel): PreviewContractFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PreviewContractFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

}
