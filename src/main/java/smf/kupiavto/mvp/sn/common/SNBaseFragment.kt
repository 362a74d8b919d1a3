/*
 * The base fragment that screens extend for shared helpers: hiding the soft keyboard, building
 * view models through the application-backed factory, and opening GenericRegisterActivity. It also
 * collects errors. As a Play services OnFailureListener, a failed Task arrives in onFailure.
 * onFailure hands the exception message to setErrorMessage, which publishes it through
 * errorMessage. commonViewModel is created per fragment in onCreate.
 */
package smf.kupiavto.mvp.sn.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.tasks.OnFailureListener

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

abstract class SNBaseFragment : Fragment(), OnFailureListener {

    /**
     * This is lateinit and assigned in onCreate, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commonViewModel: CommonViewModel

    private val _errorMessage = MutableLiveData<String>()
    /**
     * Observers get this read-only view. Only setErrorMessage writes the backing _errorMessage.
     */
    public val errorMessage: LiveData<String> = this._errorMessage

    fun hideKeyboard(context: Context, view: View?) {
        val imm: InputMethodManager =
            context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view may be null, and the call then receives a null window token.
        imm.hideSoftInputFromWindow(view?.getWindowToken(), 0)
    }


    // Магия Котлина: в реализованный класс зашиваем его тип универсальной в момент компиляции!
    inline fun <reified T : BaseViewModel> initViewModel(): T = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(
            (activity?.application as AvtoVseApplication)
        )
    ).get(
        T::class.java
    )

    fun needRegister() {
        val intent = Intent(requireContext(), GenericRegisterActivity::class.java)
        startActivity(intent);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With this fragment as the owner, the provider returns the same CommonViewModel instance
        // while the fragment's ViewModelStore lives.
        this.commonViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(CommonViewModel::class.java)
        this.commonViewModel.errorMessage.observe(this) {
        }
    }

    override fun onFailure(e: Exception) {
        // Exception.message can be null. setErrorMessage then drops it.
        setErrorMessage(e.message);
    }

    public fun setErrorMessage(message: String?) {
        // Null is skipped, so observers never receive a null message. Assigning value requires the
        // main thread.
        if(message != null) {
            this._errorMessage.value = message;
        }
    }

    companion object {
        const val TAG = "BaseActivity"
    }

    protected inline fun <reified VM : ViewModel> viewModelFactory(crossinline f: () -> VM) =
        object : ViewModelProvider.Factory {
            // Whatever f builds is returned with an unchecked cast. aClass is not consulted, so
            // the factory should only be asked for VM.
            override fun <T : ViewModel> create(aClass: Class<T>) = f() as T
    }
}
